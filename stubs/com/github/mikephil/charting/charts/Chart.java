// Stand-in for the MPAndroidChart renderer: base chart view that keeps its data, draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;

public abstract class Chart<T> extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private T data;

    public Chart(Context context) { super(context); }
    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public void setData(T data) { this.data = data; invalidate(); }
    public T getData() { return data; }
    /**
     * Does nothing in this stub, whereas MPAndroidChart recalculates ranges and offsets from the
     * current data.
     */
    public void notifyDataSetChanged() { }
}
