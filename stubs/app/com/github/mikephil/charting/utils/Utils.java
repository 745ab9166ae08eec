// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;

/** Unit and text measures. */
public final class Utils {
    private Utils() {
    }

    public static float convertDpToPixel(float dp) {
        // Works without Utils.init, unlike MPAndroidChart.
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int calcTextHeight(Paint paint, String text) {
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.height();
    }
}
