// Stand-in for the MPAndroidChart renderer: turns a chart value into label text.
package com.github.mikephil.charting.formatter;

public class ValueFormatter {
    public String getFormattedValue(float value) { return String.valueOf(value); }
}
