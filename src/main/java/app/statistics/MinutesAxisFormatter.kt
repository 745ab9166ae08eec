/*
 * Formats an axis value by passing its truncated integer times 60 (2.5 gives 120) to
 * ToastUtils.formatMinutes with the default locale.
 */
package app.statistics

import com.github.mikephil.charting.formatter.ValueFormatter
import common.ToastUtils
import java.util.Locale

class MinutesAxisFormatter : ValueFormatter() {
    override fun getFormattedValue(value: Float): String {
        val locale = Locale.getDefault()
        return ToastUtils.formatMinutes(value.toInt() * 60, locale)
    }
}
