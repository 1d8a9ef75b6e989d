// Stand-in for the MPAndroidChart renderer: the single pie data set of a pie chart; value styling draws nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class PieData {
    private final PieDataSet dataSet;

    public PieData(PieDataSet dataSet) { this.dataSet = dataSet; }

    public PieDataSet getDataSet() { return dataSet; }
    public void setValueFormatter(ValueFormatter f) { }
    public void setValueTextSize(float size) { }
    public void setValueTextColor(int color) { }
}
