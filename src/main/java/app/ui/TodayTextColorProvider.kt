package app.ui

import android.content.Context
import androidx.core.content.ContextCompat
import com.rentelio.veldavel.R

/**
 * Resolves the text color used for today's date in the calendar.
 *
 * @return The resolved color value.
 */
internal class TodayTextColorProvider(private val context: Context) : () -> Int {
    /**
     * Resolves the color on each call, so the current theme applies.
     */
    override fun invoke(): Int =
        ContextCompat.getColor(context, R.color.calendar_today_text)
}
