/*
 * Waits 300 ms, then shows the record sheet for the given text on the main thread, where view work
 * must run.
 */
package app.control

import com.rentelio.veldavel.ui.activity.control.AMTControlActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * Auto add record after a brief delay
 */
public suspend fun autoAddRecordCoroutine(activity: AMTControlActivity, recordText: String) {
    delay(300L)
    kotlinx.coroutines.withContext(Dispatchers.Main) {
        AMTControlActivity.showRecordSheet(activity, recordText)
    }
}
