/*
 * Supplies the calendar's default day text color, read from resources each time it is invoked.
 */
package app.ui

import android.content.Context
import androidx.core.content.ContextCompat
import com.rentelio.veldavel.R

internal class DefaultTextColorProvider(private val context: Context) : () -> Int {
    override fun invoke(): Int =
        ContextCompat.getColor(context, R.color.calendar_default_text)
}
