// Stand-in for the MPAndroidChart renderer: list of chart entries; colour and value styling draws nothing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class DataSet<E extends Entry> {
    private List<E> values;

    public DataSet(List<E> values, String label) { setValues(values); }

    public void setValues(List<E> values) { this.values = values == null ? new ArrayList<>() : values; }
    public List<E> getValues() { return values; }
    public int getEntryCount() { return values.size(); }
    public E getEntryForIndex(int index) { return values.get(index); }
    public void setColors(List<Integer> colors) { }
    public void setDrawValues(boolean enabled) { }
    public void setDrawIcons(boolean enabled) { }
}
