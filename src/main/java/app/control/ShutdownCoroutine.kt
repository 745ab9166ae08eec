/*
 * Waits 300 ms, then switches to the main dispatcher to show the record sheet for deviceAddress.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.DB6030ControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun DB6030ControlActivity.shutdown() {
    delay(300)
    withContext(Dispatchers.Main) {
        DB6030ControlActivity.showRecordSheet(this@shutdown, deviceAddress)
    }
}
