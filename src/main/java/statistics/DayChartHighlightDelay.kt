package statistics

import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import kotlinx.coroutines.delay

/** After the day chart got new points: a short pause, then taps may highlight a point again. */
suspend fun dayChartHighlightDelay(fragment: StatisticsFragment) {
    delay(300)
    fragment.binding?.lineChart?.isHighlightPerTapEnabled = true
}
