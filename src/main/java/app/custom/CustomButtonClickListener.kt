/*
 * Handles taps on a custom-steps screen, choosing a branch by the integer action fixed at
 * construction: 0 adds a right step, 1 opens a name input dialog, 2 asks to confirm saving, 3 asks
 * to confirm running, and any other value adds a left step. Every branch reads and changes state
 * on the shared CustomStepsFragment, such as its two adapters, its enabled and disabled flags and
 * its startingActivity flag. The dialog branches set startingActivity before showing a dialog and
 * clear it from a lifecycle coroutine 500 ms later, so further taps in that window are ignored.
 * After a step is inserted, a LayoutRefresher is posted to the matching list so it is measured
 * again after the insertion.
 */
package app.custom

import android.view.View
import androidx.lifecycle.lifecycleScope
import app.veldavel.AlertDialogs
import common.ToastUtils
import com.rentelio.veldavel.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Values other than 0 to 3 all take the add-left-step branch, so an unknown code still adds a
 * step.
 */
class CustomButtonClickListener(
    private val fragment: CustomStepsFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // 添加右关Step
                if (fragment.rightAdapter.itemCount == fragment.maxSteps) {
                    // 已经达到最大步骤
                    fragment.showMaxStepsTip()
                } else if (fragment.leftDisabled) {
                    // This check comes after the max-steps check, so a full list shows the
                    // max-steps tip even when the device is disabled.
                    fragment.showDeviceErrorTip()
                } else if (fragment.rightEnabled) {
                    // 右关启用
                    val newStep = fragment.createStep(false)
                    // The size is read before the add, so it is the index of the new item: with 3
                    // items the step goes to index 3 and notifyItemInserted(3) is sent.
                    val insertPos = fragment.rightAdapter.items.size
                    fragment.rightAdapter.items.add(newStep)
                    // The single-item notification lets the list animate just this row instead of
                    // rebinding every row.
                    fragment.rightAdapter.notifyItemInserted(insertPos)

                    // 更新高度
                    fragment.binding?.rightHeader?.recyclerView?.post(
                        LayoutRefresher(
                            fragment,
                            1
                        )
                    )
                } else {
                    // 右关未启用
                    ToastUtils.showToast(
                        fragment.getString(
                            R.string.add_device_tip,
                            fragment.getString(R.string.right_lowercase)
                        )
                    )
                }
            }

            1 -> {
                // 点击编辑名称
                if (!fragment.startingActivity) {
                    // The flag is set before the dialog opens, so a second tap in the next 500 ms
                    // cannot open a second dialog.
                    fragment.startingActivity = true

                    // When no context is available no dialog is shown, but the flag is still
                    // cleared by the coroutine below.
                    val safeContext = fragment.getSafeContext()
                    if (safeContext != null) {
                        // The dialog is prefilled with the current name, or with an empty string
                        // when the binding or its text is absent.
                        val nameText = fragment.binding?.nameText?.text?.toString().orEmpty()
                        AlertDialogs.showInputDialog(
                            safeContext,
                            fragment.getString(R.string.custom_ed_name),
                            fragment.getString(R.string.custom_ed_name_tip),
                            nameText,
                            "",
                            "",
                            null,
                            EditNameSaveAction(fragment),
                            null
                        )
                    }

                    // 启动协程，延迟后将startingActivity重置为false
                    fragment.lifecycleScope.launch {
                        // The reset depends only on time, not on the dialog closing, so taps are
                        // accepted again while the dialog may still be open; lifecycleScope
                        // cancels this coroutine if the fragment is destroyed first.
                        delay(500L)
                        fragment.startingActivity = false
                    }
                }
            }

            2 -> {
                // 点击保存
                if (fragment.leftDisabled) {
                    // Saving goes on only when either list has items or either side has stored
                    // step data; with all four empty the empty tip is shown instead.
                    fragment.showDeviceErrorTip()
                } else if (fragment.leftAdapter.itemCount != 0 || fragment.rightAdapter.itemCount != 0 || fragment.leftStepsData != null || fragment.rightStepsData != null) {
                    // 有左侧步骤，有右侧步骤，有左侧步骤数据，有右侧步骤数据
                    if (!fragment.startingActivity) {
                        fragment.startingActivity = true

                        val safeContext = fragment.getSafeContext()
                        if (safeContext != null) {
                            // Save and run use the same confirmation helper and differ only in the
                            // message and the positive action: AlertDismissFalseAction here,
                            // AlertDismissTrueAction for run.
                            AlertDialogs.showDeleteDialog(
                                context = safeContext,
                                message = fragment.getString(R.string.custom_save_tip),
                                positiveAction = AlertDismissFalseAction(fragment),
                            )
                        }

                        // 启动协程，延迟后将startingActivity重置为false
                        fragment.lifecycleScope.launch {
                            delay(500L)
                            fragment.startingActivity = false
                        }
                    }
                } else {
                    // 空白模式
                    ToastUtils.showToast(fragment.getString(R.string.custom_steps_empty_tip))
                }
            }

            3 -> {
                // 点击运行
                if (fragment.leftDisabled) {
                    // Unlike save, run does not check for empty steps before it asks for
                    // confirmation.
                    fragment.showDeviceErrorTip()
                } else if (!fragment.startingActivity) {
                    fragment.startingActivity = true

                    val safeContext = fragment.getSafeContext()
                    if (safeContext != null) {
                        AlertDialogs.showDeleteDialog(
                            context = safeContext,
                            message = fragment.getString(R.string.custom_run_tip),
                            positiveAction = AlertDismissTrueAction(fragment)
                        )
                    }

                    // 启动协程，延迟后将startingActivity重置为false
                    fragment.lifecycleScope.launch {
                        delay(500L)
                        fragment.startingActivity = false
                    }
                }
            }

            else -> {
                // 添加左关Step
                if (fragment.leftAdapter.itemCount == fragment.maxSteps) {
                    // 已经达到最大步骤
                    fragment.showMaxStepsTip()
                } else if (fragment.leftDisabled) {
                    // This branch mirrors the right-step branch, using leftAdapter,
                    // createStep(true) and LayoutRefresher action 0.
                    fragment.showDeviceErrorTip()
                } else if (fragment.leftEnabled) {
                    // 左关启用
                    val newStep = fragment.createStep(true)
                    // As on the right side, the size taken before the add is the new item's index.
                    val insertPos = fragment.leftAdapter.items.size
                    fragment.leftAdapter.items.add(newStep)
                    fragment.leftAdapter.notifyItemInserted(insertPos)

                    // 更新高度
                    fragment.binding?.leftHeader?.recyclerView?.post(
                        LayoutRefresher(
                            fragment,
                            0
                        )
                    )
                } else {
                    // 左关未启用
                    ToastUtils.showToast(
                        fragment.getString(
                            R.string.add_device_tip,
                            fragment.getString(R.string.left_lowercase)
                        )
                    )
                }
            }
        }
    }
}
