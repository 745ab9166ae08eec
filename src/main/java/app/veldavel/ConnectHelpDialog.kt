package app.veldavel

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.rentelio.veldavel.R

/** How to connect a pump, for when a connection fails or the user asks. */
object ConnectHelpDialog {
    /** Shows the help; [dismissable] lets back and a tap outside close it too. */
    fun showConnectHelpDialog(context: Context, dismissable: Boolean): AlertDialog {
        val dialog = AlertDialog.Builder(context)
            .setTitle(R.string.connect_help_title)
            .setMessage(R.string.connect_help_content)
            .setPositiveButton(R.string.i_know, null)
            .setCancelable(dismissable)
            .create()
        dialog.show()
        return dialog
    }
}
