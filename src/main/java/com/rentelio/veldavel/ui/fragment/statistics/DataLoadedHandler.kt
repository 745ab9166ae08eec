/*
 * Receives loaded daily stats keyed by string, stores them on the fragment and shows them, then
 * clears the loading flag and the refresh spinner before starting loadDayData in the fragment's
 * lifecycle scope, which cancels it when that lifecycle is destroyed.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import androidx.lifecycle.lifecycleScope
import app.ui.binding.StatisticsBinding
import com.rentelio.veldavel.data.model.dao.DailyStats
import kotlinx.coroutines.launch

class DataLoadedHandler(
    private val binding: StatisticsBinding,
    private val fragment: StatisticsFragment
) : Function1<LinkedHashMap<String, MutableList<DailyStats>>, Unit> {
    override fun invoke(linkedHashMap: LinkedHashMap<String, MutableList<DailyStats>>) {
        fragment.dailyStatsByDate = linkedHashMap
        fragment.showDailyRecords()
        fragment.dayLoading = false
        binding.refreshLayout.isRefreshing = false
        fragment.lifecycleScope.launch { loadDayData(linkedHashMap, binding) }
    }
}
