/*
 * Applies a chosen year and month to the fragment, clears the highlight index (to -1) and entry,
 * then refreshes month data, updates the highlight and calls loadJob, in that order.
 */
package app.statistics

import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import kotlin.jvm.internal.Lambda

class YearMonthSelectedCallback(
    private val _fragment: StatisticsFragment
) : Lambda<kotlin.Unit>(2), Function2<Int, Int, kotlin.Unit> {

    override fun invoke(year: Int, month: Int) {
        _fragment.selectedYear = year
        _fragment.selectedMonth = month
        _fragment.highlightIndex = -1
        _fragment.highlightEntry = null
        _fragment.refreshMonthData()
        _fragment.updateHighlight()
        _fragment.loadJob()
    }
}
