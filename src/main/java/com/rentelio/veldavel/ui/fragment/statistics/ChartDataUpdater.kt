package com.rentelio.veldavel.ui.fragment.statistics

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.lifecycle.lifecycleScope
import i.j_2
import i.k_2
import i.l_2
import kotlinx.coroutines.launch
import statistics.dayChartHighlightDelay
import java.util.ArrayList
import kotlin.math.ceil

/**
 * 图表数据回调，填充折线图数据并刷新视图。
 */
class ChartDataUpdater(
    private val fragment: StatisticsFragment
) : (Float, MutableMap<String, Float>) -> Unit {
    override fun invoke(maxDayWhole: Float, timeMap: MutableMap<String, Float>) {
        val binding = fragment.binding
        binding?.lineChart?.j(null, false)
        binding?.lineChart?.setHighlightPerTapEnabled(false)

        val timeYValues = ArrayList<j_2>()
        var setFocuue = -1
        // The loop always builds 24 points, one per hour 0..23, and an hour missing from the map
        // plots as 0.
        for (hour in 0..23) {
            val value = timeMap[hour.toString()] ?: 0f
            timeYValues.add(j_2(hour.toFloat(), value))
            // This tests the raw map rather than the value, so an hour stored as 0 still counts as
            // the first recorded hour.
            if (setFocuue == -1 && timeMap[hour.toString()] != null) {
                setFocuue = hour
            }
        }

        // 23.2 sits just past the last hour, so hour 23 is not clipped at the edge.
        binding?.lineChart?.xAxis?.e(23.2f)
        // This rounds the per-division step up to a multiple of 10. For example, with 5 divisions
        // and a max of 123: 123/4 = 30.75, rounded up to 40, times 4 gives 160.
        binding?.lineChart?.axisLeft?.e(
            (ceil((maxDayWhole / (fragment.axisDivisions - 1)) / 10) * 10) * (fragment.axisDivisions - 1)
        )

        val chartData = binding?.lineChart?.data
        // Existing data is reused and only its points are swapped. The style block below runs only
        // when the chart has no data yet.
        if (chartData != null && chartData.c() > 0) {
            val lineDataSet = chartData.b(0) as l_2
            lineDataSet.o = timeYValues
            lineDataSet.o0()
            lineDataSet.o0()
        } else {
            val lineDataSet = l_2("", timeYValues).also {
                it.m0(Color.parseColor("#B47379"))
                it.A = q.f_2.c(2f)
                it.C = 4
                it.H = 0.05f
                it.J = true
                it.F = q.f_2.c(6.8f)
                val color = fragment.highlightColor
                if (it.D == null) {
                    it.D = ArrayList()
                }
                it.D.clear()
                it.D.add(color)
                it.j = false
                it.K = true
                it.E = Color.parseColor("#B47379")
                it.G = q.f_2.c(3.4f)
                it.u = false
                it.v = false
                it.t = Color.parseColor("#B47379")
                it.w = q.f_2.c(1f)
                it.B = true
                it.z = 255
                it.y = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(Color.parseColor("#66B47379"), Color.parseColor("#00B47379"))
                )
            }
            binding?.lineChart?.data = k_2(lineDataSet)
        }

        // Equal minimum and maximum fix the visible window at 6.6 hours.
        binding?.lineChart?.setVisibleXRangeMaximum(6.6f)
        binding?.lineChart?.setVisibleXRangeMinimum(6.6f)
        binding?.lineChart?.l()
        val chartLeft = binding?.lineChart?.lowestVisibleX ?: 0f
        // The chart only moves when the first recorded hour falls outside the visible range. The
        // 3.0001 offset is taken from that hour.
        if (setFocuue > -1) {
            val chartRight = binding?.lineChart?.highestVisibleX ?: 0f
            val focusFloat = setFocuue.toFloat()
            if (focusFloat < chartLeft || focusFloat > chartRight) {
                binding?.lineChart?.p(focusFloat - 3.0001f)
            }
        } else {
            binding?.lineChart?.p(chartLeft)
        }
        binding?.lineChart?.e()

        // The highlight runs in a coroutine after the data has been set.
        fragment.lifecycleScope.launch {
            dayChartHighlightDelay(fragment)
        }
    }
}
