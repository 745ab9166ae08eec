package com.rentelio.veldavel.ui.fragment.statistics

/**
 * No-argument callback that tells the fragment the record sheet has closed.
 */
class ReloadAction(private val fragment: StatisticsFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.onRecordSheetClosed()
    }
}
