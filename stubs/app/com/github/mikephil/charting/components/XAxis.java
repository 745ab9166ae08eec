// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels sit under the content at whole x values (or half a unit right). */
public class XAxis extends AxisBase {
    private boolean centerAxisLabels;

    /** Labels go half a unit right of their x, under the middle of a group of bars. */
    public void setCenterAxisLabels(boolean enabled) { centerAxisLabels = enabled; }

    public boolean isCenterAxisLabelsEnabled() { return centerAxisLabels; }
}
