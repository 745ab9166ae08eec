// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.utils;

/** The anchor of a label; the stand-in draws every label centred under its x. */
public class MPPointF {
    public static MPPointF getInstance(float x, float y) {
        // x and y are dropped, unlike MPAndroidChart.
        return new MPPointF();
    }
}
