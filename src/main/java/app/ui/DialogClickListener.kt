/*
 * Handles a tap on a SinglePickerDialog button: mode 0 only dismisses it, and any other mode
 * reports the picked option to both callbacks and then dismisses it.
 */
package app.ui

import android.view.View

class DialogClickListener(private val dialog: SinglePickerDialog, val mode: Int): View.OnClickListener {

    private companion object {
        private const val DEFAULT_INDEX = 0
    }

    override fun onClick(view: View?) {
        when (mode) {
            DEFAULT_INDEX -> dialog.dismiss()

            else -> {
                // selectedIndex holds the 1-based picker value, so a value of 3 reads options[2]
                // and reports index 2.
                dialog.options.let { options ->
                    dialog.onValueSelected?.invoke(options[dialog.selectedIndex - 1])
                    dialog.onValueSelectedWithIndex?.invoke(
                        options[dialog.selectedIndex - 1],
                        dialog.selectedIndex - 1 )
                }
                dialog.dismiss()
            }
        }
    }
}
