// Stand-in for the MPAndroidChart renderer: chart legend component, draws nothing.
package com.github.mikephil.charting.components;

public class Legend {
    public void setEnabled(boolean enabled) { }
}
