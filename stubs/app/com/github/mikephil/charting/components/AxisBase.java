// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis: an optional fixed maximum and the formatter of its labels. */
public abstract class AxisBase {
    /**
     * NaN until set; MPAndroidChart's getter gives the computed maximum instead.
     */
    private float axisMaximum = Float.NaN;
    private ValueFormatter valueFormatter;

    /** NaN while the data decides the maximum. */
    public float getAxisMaximum() { return axisMaximum; }

    public void setAxisMaximum(float max) { axisMaximum = max; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }
}
