/*
 * One click listener class serves several search-screen buttons, with kind choosing the action. 0
 * sets finishing and closes the activity, 1 refreshes devices, 2 checks Bluetooth and scans, and
 * any other value opens the connect-help dialog.
 */
package search

import android.view.View
import com.rentelio.veldavel.ui.activity.search.SearchActivity
import app.veldavel.ConnectHelpDialog

class SearchClickListener(private val activity: SearchActivity, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                activity.finishing = true
                activity.finish()
                return
            }
            1 -> {
                activity.refreshDevices()
                return
            }
            2 -> {
                activity.checkBluetoothAndScan()
                return
            }
            else -> {
                ConnectHelpDialog.showConnectHelpDialog((activity), true)
                return
            }
        }
    }
}
