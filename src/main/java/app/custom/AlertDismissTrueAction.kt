/*
 * Closes the given dialog, then asks the fragment to save its steps with true.
 */
package app.custom

import androidx.appcompat.app.AlertDialog

internal class AlertDismissTrueAction(private val fragment: CustomStepsFragment) :
    (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        fragment.saveSteps(true)
    }
}
