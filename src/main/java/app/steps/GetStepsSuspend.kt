/*
 * Loads the steps stored under a key, groups them by sort value and renumbers the groups into
 * consecutive positions starting at 0, writing any changed sort back through stepsDao. The result
 * goes to the view model and the callback on the main thread, and an empty load gives an empty
 * map.
 */
package app.steps

import com.rentelio.veldavel.data.model.StepsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun getStepsSuspend(
    viewModel: CustomViewModel,
    uniqueKey: String, callback: (Map<Int, List<StepsData>>) -> Unit
) {
    val steps = viewModel.stepsDao.getSteps(uniqueKey)
    val map = mutableMapOf<Int, List<StepsData>>()
    // 数据处理
    steps.ifEmpty {
        return@ifEmpty
    }
    steps.groupBy { it.sort }.apply {
        val list0 = getOrElse(0) { emptyList() }
        val list1 = getOrElse(1) { emptyList() }
        val list2 = getOrElse(2) { emptyList() }
        // The branch depends on how many distinct sort values there are; only the values 0, 1 and
        // 2 are looked up.
        when (keys.size) {
            1 -> {
                when {
                    // A single group always ends up at position 0, and if its sort was 1 or 2 its
                    // rows are saved again with sort 0.
                    list1.isEmpty() && list2.isEmpty() -> map[0] = list0
                    list1.isNotEmpty() -> {
                        viewModel.stepsDao.updateSortForIds(0, list1.map { it.id })
                        map[0] = list1
                    }

                    else -> {
                        viewModel.stepsDao.updateSortForIds(0, list2.map { it.id })
                        map[0] = list2
                    }
                }
            }

            2 -> {
                when {
                    (list0.isNotEmpty() && list1.isNotEmpty()) -> {
                        map[0] = list0
                        map[1] = list1
                    }

                    (list0.isNotEmpty() && list2.isNotEmpty()) -> {
                        // For sorts {0, 2}, group 2 becomes position 1 and its rows are saved with
                        // sort 1, so the stored order has no gap.
                        map[0] = list0
                        map[1] = list2
                        viewModel.stepsDao.updateSortForIds(1, list2.map { it.id })
                    }

                    (list1.isNotEmpty() && list2.isNotEmpty()) -> {
                        map[0] = list1
                        map[1] = list2
                        viewModel.stepsDao.updateSortForIds(0, list1.map { it.id })
                        viewModel.stepsDao.updateSortForIds(1, list2.map { it.id })
                    }
                }
            }

            // Three groups are copied as they are, without renumbering.
            3 -> map.putAll(this)
        }
    }
    // 切换前台线程
    withContext(Dispatchers.Main) {
        // The view model and the callback each get their own map object, so replacing entries in
        // one does not change the other.
        viewModel.stepsByPosition = map.toMutableMap()
        callback(map.toMutableMap())
    }
}
