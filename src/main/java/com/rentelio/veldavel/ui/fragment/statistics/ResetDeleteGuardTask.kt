/*
 * Cancel callback for ShowDeleteDialogTask that clears deleteGuard so another dialog may open.
 */
package com.rentelio.veldavel.ui.fragment.statistics

/**
 * 重置删除保护，允许再次弹出删除确认框。
 */
class ResetDeleteGuardTask(
    private val fragment: StatisticsFragment
) : () -> Unit {
    override fun invoke() {
        fragment.deleteGuard = false
    }
}
