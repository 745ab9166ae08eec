/*
 * Asks the owner dialog to confirm discarding on back-key down, returning false so the event is
 * not consumed.
 */
package app.statistics2

import android.content.DialogInterface
import android.view.KeyEvent

class RecordDialogKeyListener(val owner: AddRecordSheetDialog) : DialogInterface.OnKeyListener {
    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Checking ACTION_DOWN makes this fire once per press, not again on release.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            owner.confirmDiscard()
        }
        return false
    }
}
