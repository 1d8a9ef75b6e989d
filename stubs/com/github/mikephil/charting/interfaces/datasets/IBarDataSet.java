// Stand-in for the MPAndroidChart renderer: bar data set interface.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
    int getEntryCount();
}
