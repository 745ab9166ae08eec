/*
 * Hides the keyboard when an amount field's IME sends Done, Next or an unspecified action, and
 * returns true so the field's default handling of that action is skipped.
 */
package app.statistics2

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class EditorActionListener(
    private val dialog: AddRecordSheetDialog
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        val handled = actionId == EditorInfo.IME_ACTION_DONE ||
                actionId == EditorInfo.IME_ACTION_NEXT ||
                actionId == EditorInfo.IME_ACTION_UNSPECIFIED
        if (handled) dialog.hideKeyboard()
        return handled
    }
}
