// Stand-in for the MPAndroidChart renderer: chart description component, draws nothing.
package com.github.mikephil.charting.components;

public class Description {
    public void setEnabled(boolean enabled) { }
}
