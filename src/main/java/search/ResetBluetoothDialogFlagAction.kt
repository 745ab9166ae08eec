/*
 * No-argument callback that sets the search activity's bluetoothDialogShown flag back to false.
 */
package search

import com.rentelio.veldavel.ui.activity.search.SearchActivity

class ResetBluetoothDialogFlagAction(
    private val activity: SearchActivity
) : Function0<Unit> {
    
    override fun invoke() {
        activity.bluetoothDialogShown = false
    }
}
