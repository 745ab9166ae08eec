package app.steps

import com.rentelio.veldavel.data.model.StepsData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateStepsSuspend(
    checked: Boolean,
    viewModel: CustomViewModel,
    it: StepsData,
    callback: ((Boolean) -> Unit)?
) {
    // When checked is set, other steps with the same name and direction are unchecked first, before
    // this step is saved.
    if (checked) {
        viewModel.stepsDao.uncheck(
            false,
            it.name,
            it.direction,
        )
    }
    viewModel.stepsDao.updateSteps(
        it.title,
        it.data,
        it.macAddress,
        it.name,
        it.sort,
        it.direction,
        it.isSelected
    ).apply {
        // 切换前台线程
        withContext(Dispatchers.Main) {
            // callback gets true only when updateSteps returned a value greater than zero.
            callback?.invoke(this@apply > 0)
        }
    }
}
