package com.rentelio.veldavel.ui.activity.statistics

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.statistics2.MonthlyDetailStatsCoroutine
import app.statistics2.MonthTotalsCoroutine
import app.statistics2.MonthlyStatsCoroutine
import app.statistics2.WeekStatsLoader
import app.statistics2.YearlyStatsLoader
import app.statistics2.addRecord as addRecordNow
import app.statistics2.deleteRecord as deleteRecordNow
import app.statistics2.getDayDetailStats as getDayDetailStatsNow
import app.statistics2.getDayStats as getDayStatsNow
import app.veldavel.WeekBean
import com.rentelio.veldavel.MyApp
import com.rentelio.veldavel.data.model.SuckRecord
import com.rentelio.veldavel.data.model.dao.DailyStats
import com.rentelio.veldavel.data.model.dao.MonthlyStats
import com.rentelio.veldavel.data.model.dao.WeekStats
import com.rentelio.veldavel.data.model.dao.YearlyStats
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The records of the statistics tab and of the record sheet. Each operation runs its query off the
 * main thread and hands the result to its callback on the main thread. [scale] divides the stored
 * millilitres: 1 for ml, 29.5735 for fl oz.
 */
class RecordViewModel(app: MyApp) : AndroidViewModel(app) {
    /**
     * updateRecord writes through it directly.
     */
    val recordDao = app.recordDao

    /** Inserts the record, or updates it when its id is stored; the callback gets its id. */
    fun addRecord(record: SuckRecord, callback: ((Long) -> Unit)?) {
        // Jobs run in viewModelScope: if the view model is cleared first, the job is cancelled and
        // the callback may never run.
        viewModelScope.launch(Dispatchers.IO) { addRecordNow(record, callback) }
    }

    /** Stores the edited record under its id; the callback gets that id. */
    fun updateRecord(record: SuckRecord, callback: (Long) -> Unit) {
        // The update runs on IO; only the callback moves to Main, so callers can touch views in
        // it.
        viewModelScope.launch(Dispatchers.IO) {
            recordDao.updateRecord(record)
            withContext(Dispatchers.Main) { callback(record.id) }
        }
    }

    /**
     * The callback gets whether a record was deleted.
     */
    fun deleteRecord(record: SuckRecord, callback: ((Boolean) -> Unit)?) {
        viewModelScope.launch(Dispatchers.IO) { deleteRecordNow(record, callback) }
    }

    /**
     * scale divides the stored millilitres: with 29.5735, 59.147 ml shows as 2 fl oz.
     */
    fun getDayStats(scale: Float, callback: (LinkedHashMap<String, MutableList<DailyStats>>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) { getDayStatsNow(scale, callback) }
    }

    /** The records of one day, [date] as "yyyy-M-d". */
    fun getDayDetailStats(date: String, callback: (List<SuckRecord>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) { getDayDetailStatsNow(date, callback) }
    }

    /** The months of a [year] ("2024"), grouped by year. */
    fun getMonthlyStats(year: String, scale: Float, callback: (Map<String, List<MonthlyStats>>) -> Unit) {
        // Each loader gets this view model and runs at once inside the IO coroutine.
        viewModelScope.launch(Dispatchers.IO) { MonthlyStatsCoroutine(this@RecordViewModel, year, scale, callback)() }
    }

    /** The totals of one [month] ("2024-3"). */
    fun getMonthTotals(month: String, scale: Float, callback: (MonthlyStats?) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) { MonthTotalsCoroutine(this@RecordViewModel, month, scale, callback)() }
    }

    /** The days of one [month] ("2024-3") with their records. */
    fun getMonthlyDetailStats(month: String, scale: Float, callback: (Map<String, List<DailyStats>>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) { MonthlyDetailStatsCoroutine(this@RecordViewModel, month, scale, callback)() }
    }

    /** The days of two weeks with their records; the callback gets the previous week first. */
    fun getWeeklyStats(
        currentRange: WeekBean,
        previousRange: WeekBean,
        scale: Float,
        callback: (LinkedHashMap<String, List<WeekStats>>, LinkedHashMap<String, List<WeekStats>>) -> Unit
    ) {
        // The current week goes first here; the callback gets the previous week first.
        viewModelScope.launch(Dispatchers.IO) { WeekStatsLoader(this@RecordViewModel, currentRange, previousRange, scale, callback).load() }
    }

    fun getYearlyStats(scale: Float, callback: (List<YearlyStats>) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) { YearlyStatsLoader(this@RecordViewModel, scale, callback).load() }
    }
}
