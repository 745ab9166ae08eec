/*
 * Confirms the language choice: it closes the dialog, saves the code for
 * LanguageActivity.selectedLanguage and then navigates through NavigateToMainAction.
 */
package com.rentelio.veldavel.ui.activity.setting

import app.share.NavigateToMainAction
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit

class LanguageConfirmAction(
    private val activity: LanguageActivity
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        // Mirrors the index mapping in LanguageActivity, so both must change together; any other
        // index saves "en".
        val languageCode = when (activity.selectedLanguage) {
            0 -> "zh" // 中文
            1 -> "en" // 英文
            2 -> "es" // 西班牙文
            3 -> "vi" // 越南文
            4 -> "ru" // 俄文
            else -> "en"
        }
        val navigateAction = NavigateToMainAction(activity)
        activity.apply {
            // The code is stored under "language" in the "app_settings" preferences before
            // navigateAction runs.
            getSharedPreferences("app_settings", Context.MODE_PRIVATE).edit {
                putString("language", languageCode)
            }
        }
        navigateAction.invoke()
    }
}
