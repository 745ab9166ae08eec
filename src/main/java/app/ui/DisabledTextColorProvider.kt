/*
 * Supplies the text color for calendar days that cannot be selected, resolved on each call.
 */
package app.ui

import android.content.Context
import androidx.core.content.ContextCompat
import com.rentelio.veldavel.R

internal class DisabledTextColorProvider(private val context: Context) : () -> Int {
    override fun invoke(): Int =
        ContextCompat.getColor(context, R.color.calendar_disabled_text)
}
