/*
 * Maps an action number, fixed at construction, to what a tap does on the language screen: 0
 * closes it, 3 asks to confirm a language switch, and every other number selects a language slot
 * through updateSelection.
 */
package app.share

import android.view.View
import com.rentelio.veldavel.R
import app.veldavel.AlertDialogs
import com.rentelio.veldavel.ui.activity.setting.LanguageActivity
import com.rentelio.veldavel.ui.activity.setting.LanguageConfirmAction
import com.rentelio.veldavel.ui.activity.setting.LanguageDialogDismissAction

/**
 * LanguageActivity 的点击监听器。
 *
 * 按动作编号分发返回、语言选择与确认切换的点击行为。
 */
internal class LanguageClickListener(
    private val activity: LanguageActivity,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.run {
            when (action) {
                0 -> finish()
                // Actions come in pairs that share a slot: 1 and 2 pick slot 4, 4 and 5 slot 0, 6
                // and 7 slot 1, 8 and 9 slot 2, and 10 or any other number slot 3.
                1 -> updateSelection(4)
                2 -> updateSelection(4)
                3 -> {
                    // The dialog opens only when none is showing and the chosen language differs
                    // from the saved one; dialogShowing is set first, so a second tap cannot open
                    // another dialog.
                    if (!dialogShowing && savedLanguage != selectedLanguage) {
                        dialogShowing = true
                        AlertDialogs.showTwoButtonDialog(
                            this,
                            null,
                            getString(R.string.switch_language_msg),
                            getString(R.string.ok2),
                            getString(R.string.cancel2),
                            LanguageConfirmAction(this),
                            LanguageDialogDismissAction(this)
                        )
                    }
                }
                4 -> updateSelection(0)
                5 -> updateSelection(0)
                6 -> updateSelection(1)
                7 -> updateSelection(1)
                8 -> updateSelection(2)
                9 -> updateSelection(2)
                10 -> updateSelection(3)
                else -> updateSelection(3)
            }
        }
    }
}
