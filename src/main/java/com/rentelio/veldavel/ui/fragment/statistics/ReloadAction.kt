package com.rentelio.veldavel.ui.fragment.statistics

/**
 * No-argument callback that only asks the fragment to refresh its calendar.
 */
class ReloadAction(private val fragment: StatisticsFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.refreshCalendar()
    }
}
