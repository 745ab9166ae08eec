/*
 * Fills the hourly line chart from a map of hour keys to totals, then positions the visible
 * window. The callback clears any highlight and builds 24 entries. It scales the left axis to
 * whole steps of ten per division and reuses or creates the single styled data set. It then
 * scrolls so the first hour with data is in view, and starts the delayed highlight last, after the
 * chart is redrawn.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import androidx.lifecycle.lifecycleScope
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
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
    /**
     * Every chart access goes through the nullable binding, so once the view is gone the chart
     * steps are skipped but the delayed highlight is still launched.
     */
    override fun invoke(maxTotal: Float, timeMap: MutableMap<String, Float>) {
        val binding = fragment.binding
        binding?.lineChart?.highlightValue(null, false)
        binding?.lineChart?.setHighlightPerTapEnabled(false)

        val timeYValues = ArrayList<Entry>()
        var focusHour = -1
        // Keys are hour numbers as plain strings, "0" to "23"; a missing hour plots as 0, and
        // focusHour becomes the first hour whose key exists, even when its value is 0.
        for (hour in 0..23) {
            val value = timeMap[hour.toString()] ?: 0f
            timeYValues.add(Entry(hour.toFloat(), value))
            if (focusHour == -1 && timeMap[hour.toString()] != null) {
                focusHour = hour
            }
        }

        binding?.lineChart?.xAxis?.setAxisMaximum(23.2f)
        // Each division is rounded up to a multiple of 10: with axisDivisions 6 and maxTotal 123,
        // 123/5 = 24.6 rounds up to 30, giving an axis maximum of 150.
        binding?.lineChart?.axisLeft?.setAxisMaximum(
            (ceil((maxTotal / (fragment.axisDivisions - 1)) / 10) * 10) * (fragment.axisDivisions - 1)
        )

        val chartData = binding?.lineChart?.data
        if (chartData != null && chartData.dataSetCount > 0) {
            val lineDataSet = chartData.getDataSetByIndex(0) as LineDataSet
            // Swapping only the entries keeps the styling that was applied when the set was first
            // created.
            lineDataSet.entries = timeYValues
            lineDataSet.notifyDataSetChanged()
            lineDataSet.notifyDataSetChanged()
        } else {
            val lineDataSet = LineDataSet(timeYValues, "").also {
                it.setColor(Color.parseColor("#B47379"))
                it.lineWidth = 2f
                it.mode = LineDataSet.Mode.HORIZONTAL_BEZIER
                it.cubicIntensity = 0.05f
                it.setDrawCircles(true)
                it.circleRadius = 6.8f
                val color = fragment.highlightColor
                it.setCircleColor(color)
                it.setDrawValues(false)
                it.setDrawCircleHole(true)
                it.circleHoleColor = Color.parseColor("#B47379")
                it.circleHoleRadius = 3.4f
                it.setDrawVerticalHighlightIndicator(false)
                it.setDrawHorizontalHighlightIndicator(false)
                it.highLightColor = Color.parseColor("#B47379")
                it.highlightLineWidth = 1f
                it.setDrawFilled(true)
                it.fillAlpha = 255
                it.fillDrawable = GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    intArrayOf(Color.parseColor("#66B47379"), Color.parseColor("#00B47379"))
                )
            }
            binding?.lineChart?.data = LineData(lineDataSet)
        }

        // Fixing both bounds at 6.6 makes the chart show about six and a half hours at any zoom.
        binding?.lineChart?.setVisibleXRangeMaximum(6.6f)
        binding?.lineChart?.setVisibleXRangeMinimum(6.6f)
        binding?.lineChart?.notifyDataSetChanged()
        val chartLeft = binding?.lineChart?.lowestVisibleX ?: 0f
        if (focusHour > -1) {
            val chartRight = binding?.lineChart?.highestVisibleX ?: 0f
            val focusFloat = focusHour.toFloat()
            if (focusFloat < chartLeft || focusFloat > chartRight) {
                // Subtracting about 3 puts the focus hour near the middle of the window: hour 10
                // shows roughly hours 7 to 13.6.
                binding?.lineChart?.moveViewToX(focusFloat - 3.0001f)
            }
        } else {
            binding?.lineChart?.moveViewToX(chartLeft)
        }
        binding?.lineChart?.invalidate()

        fragment.lifecycleScope.launch {
            dayChartHighlightDelay(fragment)
        }
    }
}
