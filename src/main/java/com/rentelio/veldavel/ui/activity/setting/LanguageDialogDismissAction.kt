/*
 * Callback that sets LanguageActivity.dialogShowing back to false.
 */
package com.rentelio.veldavel.ui.activity.setting

class LanguageDialogDismissAction(
    private val activity:LanguageActivity
) : () -> Unit {
    override fun invoke() {
        activity.dialogShowing = false
    }
}
