/*
 * Supplies the text color for days outside the displayed month, resolved from resources on each
 * call.
 */
package app.ui

import android.content.Context
import androidx.core.content.ContextCompat
import com.rentelio.veldavel.R

internal class OtherTextColorProvider(private val context: Context) : () -> Int {
    override fun invoke(): Int =
        ContextCompat.getColor(context, R.color.calendar_other_text)
}
