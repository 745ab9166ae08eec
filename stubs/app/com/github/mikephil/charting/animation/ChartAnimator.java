// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.animation;

/** The chart's animation phases; this stand-in does not animate, so both stay at 1. */
public class ChartAnimator {
    public float getPhaseX() { return 1f; }

    public float getPhaseY() { return 1f; }
}
