// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.components;

/** A vertical axis; it starts at 0. */
public class YAxis extends AxisBase {
    /** The side whose axis a data set is drawn against. */
    public enum AxisDependency { LEFT }
}
