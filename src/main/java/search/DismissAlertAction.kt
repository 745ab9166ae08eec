/*
 * Dialog callback that dismisses the given alert, then notifies the search activity through
 * onAlertDismissed.
 */
package search

import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.ui.activity.search.SearchActivity

class DismissAlertAction(
    private val activity: SearchActivity
) : Function1<AlertDialog, Unit> {

    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        activity.onAlertDismissed()
    }
}
