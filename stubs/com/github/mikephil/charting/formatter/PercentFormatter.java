// Stand-in for the MPAndroidChart renderer: formats values as percentages with one decimal.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.charts.PieChart;
import java.util.Locale;

public class PercentFormatter extends ValueFormatter {
    public PercentFormatter(PieChart chart) { }

    @Override
    public String getFormattedValue(float value) { return String.format(Locale.US, "%.1f %%", value); }
}
