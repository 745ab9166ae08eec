// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.utils;

/** Maps values to pixels: the visible x window and the y range onto the content rectangle. */
public class Transformer {
    private final ViewPortHandler viewPortHandler;
    private float xMin;
    private float xRange = 1f;
    private float yMax = 1f;
    private boolean inverted;

    public Transformer(ViewPortHandler viewPortHandler) {
        this.viewPortHandler = viewPortHandler;
    }

    /** The values from xMin to xMin + xRange and from 0 to yMax fill the content rectangle. */
    public void prepareMatrixValuePx(float xMin, float xRange, float yMax, boolean inverted) {
        this.xMin = xMin;
        this.xRange = xRange <= 0 ? 1f : xRange;
        // y starts at 0 here, unlike MPAndroidChart, which takes a y minimum.
        this.yMax = yMax <= 0 ? 1f : yMax;
        this.inverted = inverted;
    }

    /** Turns x, y pairs of values into pixels, in place. */
    public void pointValuesToPixel(float[] pts) {
        android.graphics.RectF r = viewPortHandler.getContentRect();
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = r.left + (pts[i] - xMin) / xRange * r.width();
            float share = pts[i + 1] / yMax;
            pts[i + 1] = inverted ? r.top + share * r.height() : r.bottom - share * r.height();
        }
    }

    /** The x value at a pixel column. */
    public float pixelToValueX(float px) {
        android.graphics.RectF r = viewPortHandler.getContentRect();
        return xMin + (px - r.left) / r.width() * xRange;
    }
}
