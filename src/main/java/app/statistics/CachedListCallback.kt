/*
 * Caches a delivered record list under its key and, while tab index 1 is active, resubmits the
 * record adapter's list.
 */
package app.statistics

import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import kotlin.jvm.internal.Lambda

class CachedListCallback(
    private val _fragment: StatisticsFragment,
    private val key: String
) : Lambda<kotlin.Unit>(1), Function1<List<SuckRecord>, kotlin.Unit> {

    override fun invoke(records: List<SuckRecord>) {
        _fragment.recordsCache[key] = records
        if (_fragment.tabIndex == 1) {
            // Uses selectedDate, not key; a missing entry shows an empty list.
            val listToDisplay = _fragment.recordsCache[_fragment.selectedDate] ?: emptyList()
            _fragment.recordAdapter.submitRecords(listToDisplay, true)
        }
    }
}
