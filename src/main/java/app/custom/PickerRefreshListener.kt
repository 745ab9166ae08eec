/*
 * Serves two roles, chosen by how it is used. As a number picker listener, it keeps a duration
 * sheet's durationSeconds in line with its minutes and seconds pickers. As a swipe refresh
 * listener, it reloads the statistics view. For picker changes, type 0 is for the minutes picker
 * and any other type is for the seconds picker. In both, payload is the seconds picker, and the
 * casts throw if fragment or payload do not match the role.
 */
package app.custom

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.binding.StatisticsBinding
import com.rentelio.veldavel.ui.fragment.statistics.StatisticsFragment
import com.shawnlin.numberpicker.NumberPicker
import kotlinx.coroutines.launch

internal class PickerRefreshListener(
    private val fragment: Fragment,
    private val payload: Any,
    private val type: Int,
) : NumberPicker.OnValueChangeListener, SwipeRefreshLayout.OnRefreshListener {
    // Keeps the picked duration between 0:30 and maxMinutes:00.
    override fun onValueChange(picker: NumberPicker, oldVal: Int, value: Int) {
        when (type) {
            0 -> {
                val sheet = fragment as CustomStepsFragment.DurationPickerSheet
                val secondsPicker = payload as NumberPicker
                // With maxMinutes 10: picking 10 minutes forces the seconds to 0, giving 600.
                // Picking 0 while the seconds are 0 moves the seconds picker to 1, giving 30.
                // Picking 3 while keeping 30 seconds gives 210.
                var seconds = sheet.durationSeconds % 60
                if (value == sheet.maxMinutes) {
                    secondsPicker.value = 0
                    seconds = 0L
                } else if (value == 0 && seconds == 0L) {
                    secondsPicker.value = 1
                    seconds = 30L
                }
                sheet.durationSeconds = value * 60 + seconds
            }

            else -> {
                val sheet = fragment as CustomStepsFragment.DurationPickerSheet
                val secondsPicker = payload as NumberPicker
                // The seconds picker has slot 1 for 30 seconds and any other slot for 0. At
                // maxMinutes, slot 1 is pushed back to 0, and at 0 minutes another slot is pushed
                // to 30, so neither 0:00 nor max:30 results here.
                val minutes = (sheet.durationSeconds / 60).toInt()
                var seconds = 0
                if (value == 1) {
                    if (minutes == sheet.maxMinutes) {
                        secondsPicker.value = 0
                    } else {
                        seconds = 30
                    }
                } else if (minutes == 0) {
                    secondsPicker.value = 1
                    seconds = 30
                }
                sheet.durationSeconds = minutes * 60L + seconds
            }
        }
    }

    /**
     * Launches the reload in the statistics fragment's lifecycle scope, so it is cancelled if that
     * lifecycle is destroyed.
     */
    override fun onRefresh() {
        val statisticsFragment = fragment as StatisticsFragment
        val binding = payload as StatisticsBinding
        statisticsFragment.lifecycleScope.launch { statisticsFragment.run { binding.reloadOpenView() } }
    }
}
