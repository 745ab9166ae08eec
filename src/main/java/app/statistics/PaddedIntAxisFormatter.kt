/*
 * Renders an axis value's integer part, truncated toward zero, left-padded to ten characters in
 * the root locale.
 */
package app.statistics

import com.github.mikephil.charting.formatter.ValueFormatter
import java.util.Locale

class PaddedIntAxisFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        val locale = Locale.ROOT
        val format = "%10d"
        return String.format(locale, format, value.toInt())
    }
}
