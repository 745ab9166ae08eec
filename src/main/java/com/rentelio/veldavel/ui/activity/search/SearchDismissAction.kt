/*
 * Dialog callback that dismisses the given dialog first and then has SearchActivity refresh its
 * device list.
 */
package com.rentelio.veldavel.ui.activity.search

import androidx.appcompat.app.AlertDialog

class SearchDismissAction(
    private val activity: SearchActivity
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        activity.refreshDevices()
    }
}
