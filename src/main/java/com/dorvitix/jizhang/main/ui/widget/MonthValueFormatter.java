package com.dorvitix.jizhang.main.ui.widget;

import com.github.mikephil.charting.formatter.ValueFormatter;

/**
 * Bar chart x labels: month index 0 to 11 as "1月" to "12月".
 */
public class MonthValueFormatter extends ValueFormatter {
    public static int getLength() {
        return 12;
    }

    @Override
    public String getFormattedValue(float value) {
        return ((int) value + 1) + "月";
    }
}
