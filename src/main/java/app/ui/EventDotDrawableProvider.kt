package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.rentelio.veldavel.R

/**
 * Loads the event dot drawable used by the calendar.
 */
internal class EventDotDrawableProvider(private val context: Context) : () -> Drawable? {
    /**
     * Returns null when the drawable cannot be resolved.
     */
    override fun invoke(): Drawable? =
        ContextCompat.getDrawable(context, R.drawable.circle_event_dot)
}
