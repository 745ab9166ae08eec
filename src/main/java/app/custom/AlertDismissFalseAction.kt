/*
 * Closes the given dialog, then asks the fragment to save its steps with false.
 */
package app.custom

import androidx.appcompat.app.AlertDialog

internal class AlertDismissFalseAction(private val fragment: CustomStepsFragment) :
    (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        dialog.dismiss()
        fragment.saveSteps(false)
    }
}
