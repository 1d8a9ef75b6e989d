// Stand-in for the MPAndroidChart renderer: fixed colour palettes.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/**
 * These colour values differ from MPAndroidChart's own palettes of the same names.
 */
public final class ColorTemplate {
    public static final int[] MATERIAL_COLORS = {
            Color.rgb(33, 150, 243), Color.rgb(76, 175, 80), Color.rgb(255, 152, 0), Color.rgb(156, 39, 176)
    };
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 90, 110), Color.rgb(254, 247, 120), Color.rgb(110, 200, 160),
            Color.rgb(90, 150, 230), Color.rgb(250, 170, 80)
    };

    private ColorTemplate() { }
}
