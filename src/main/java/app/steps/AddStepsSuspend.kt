/*
 * Inserts a steps record through the view model's DAO, flagged selected when checked, then reports
 * on the main thread whether the returned row id is positive.
 */
package app.steps

import com.rentelio.veldavel.data.model.StepsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun addStepsSuspend(checked: Boolean, viewModel: CustomViewModel, stepsData: StepsData, callback: ((Boolean) -> Unit)?) {
    if (checked) {
        viewModel.stepsDao.uncheck(false, stepsData.name, stepsData.direction)
    }
    val insertId = viewModel.stepsDao.insertSteps(stepsData.copy(isSelected = checked))
    withContext(Dispatchers.Main) {
        callback?.invoke(insertId > 0)
    }
}
