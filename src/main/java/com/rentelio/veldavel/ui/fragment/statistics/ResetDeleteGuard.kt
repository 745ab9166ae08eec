/*
 * Cancel callback for ShowDeleteDialogAction that clears the fragment's delete guard.
 */
package com.rentelio.veldavel.ui.fragment.statistics

/**
 * 重置删除保护，允许再次弹出删除确认框。
 */
class ResetDeleteGuard(
    private val fragment: StatisticsFragment
) : () -> Unit {
    override fun invoke() {
        fragment.deleteGuard = false
    }
}
