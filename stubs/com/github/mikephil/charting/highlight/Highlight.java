// Stand-in for the MPAndroidChart renderer: highlight marker type, carries nothing.
package com.github.mikephil.charting.highlight;

public class Highlight { }
