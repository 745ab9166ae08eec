/*
 * Click callback that passes the tapped record to the fragment's record sheet.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import com.rentelio.veldavel.data.model.SuckRecord

/**
 * 记录点击回调，交给 fragment 展示该记录。
 */
class RecordSelectAction(
    private val fragment: StatisticsFragment
) : (SuckRecord) -> Unit {
    override fun invoke(item: SuckRecord) {
        fragment.showRecordSheet(item)
    }
}
