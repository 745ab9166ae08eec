package app.statistics

import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import kotlinx.coroutines.delay

// Clears the guard flag once the short delay has passed.
suspend fun resetStartingActivityAfterRecordSheet(_fragment: StatisticsFragment) {
    // Until this 300 ms delay passes, startingActivity stays true, so a second click cannot start
    // another activity.
    delay(300)
    // A cancelled delay skips this line, leaving startingActivity true.
    _fragment.startingActivity = false
}
