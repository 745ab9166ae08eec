// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels sit under the content at whole x values. */
public class XAxis extends AxisBase {
}
