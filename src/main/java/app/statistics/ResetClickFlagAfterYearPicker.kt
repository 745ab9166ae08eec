/*
 * Waits 300 ms, then clears the fragment's clickFlag after the year picker.
 */
package app.statistics

import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import kotlinx.coroutines.delay

suspend fun resetClickFlagAfterYearPicker(fragment: StatisticsFragment) {
    delay(300L)
    fragment.clickFlag = false
}
