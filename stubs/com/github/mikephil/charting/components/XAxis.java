// Stand-in for the MPAndroidChart renderer: x-axis settings holder, keeps its value formatter, draws nothing.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class XAxis {
    public enum XAxisPosition { BOTTOM, TOP }

    private ValueFormatter valueFormatter = new ValueFormatter();

    public void setPosition(XAxisPosition position) { }
    public void setDrawGridLines(boolean enabled) { }
    public void setValueFormatter(ValueFormatter f) { valueFormatter = f == null ? new ValueFormatter() : f; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setLabelCount(int count, boolean force) { }
}
