/*
 * Loads one month's totals from the view model's record DAO, scaled by scale, and passes the
 * result, which may be null, to the callback on the main dispatcher.
 */
package app.statistics2

import com.rentelio.veldavel.ui.activity.statistics.RecordViewModel
import com.rentelio.veldavel.data.model.dao.MonthlyStats
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MonthTotalsCoroutine(
    private val viewModel: RecordViewModel,
    private val month: String,
    private val scale: Float,
    private val callback: (MonthlyStats?) -> Unit
) {

    suspend operator fun invoke() {
        val monthTotals = viewModel.recordDao.getMonthTotals(month, scale)

        withContext(Dispatchers.Main) {
            callback(monthTotals)
        }
    }
}
