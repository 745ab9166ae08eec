package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.rentelio.veldavel.R
import com.rentelio.veldavel.ui.view.CustomCalendarView

/**
 * Inflates the loading view of the CustomCalendarView without attaching it to the view.
 */
internal class LoadingViewFactory(
    private val context: Context,
    private val calendarView: CustomCalendarView
) : () -> View {
    /**
     * The view is passed as parent so its layout parameters are resolved, but not attached; the
     * caller adds it.
     */
    override fun invoke(): View =
        LayoutInflater.from(context).inflate(R.layout.view_calendar_loading, calendarView, false)
}
