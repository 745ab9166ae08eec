// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.formatter;

/** Turns a value into the text drawn for it (value labels and axis labels). */
public abstract class ValueFormatter {
    /** One decimal at most, like "12" or "12.5". */
    public String getFormattedValue(float value) {
        // MPAndroidChart's default returns String.valueOf(value), such as "12.0".
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(Math.round(value * 10) / 10f);
    }
}
