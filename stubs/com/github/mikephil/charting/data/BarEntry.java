// Stand-in for the MPAndroidChart renderer: one bar chart entry.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) { super(x, y); }
}
