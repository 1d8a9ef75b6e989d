// Stand-in for the MPAndroidChart renderer: y-axis settings holder, draws nothing.
package com.github.mikephil.charting.components;

public class YAxis {
    public void setDrawGridLines(boolean enabled) { }
    public void setAxisMinimum(float min) { }
    public void setEnabled(boolean enabled) { }
}
