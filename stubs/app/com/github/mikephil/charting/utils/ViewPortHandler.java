// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

/** The rectangle, in pixels, that the values are drawn in. */
public class ViewPortHandler {
    final RectF mContentRect = new RectF();

    public RectF getContentRect() { return mContentRect; }

    /** The content rectangle of a chart of this size, less the room for the axis labels. */
    public void setChartDimens(float width, float height, float offsetLeft, float offsetBottom) {
        // The fixed 8dp gap is this stub's own.
        float gap = Utils.convertDpToPixel(8f);
        mContentRect.set(offsetLeft, gap, width - gap, height - offsetBottom);
    }

    public boolean isInBoundsLeft(float x) { return mContentRect.left <= x + 1; }

    public boolean isInBoundsRight(float x) { return mContentRect.right >= x - 1; }
}
