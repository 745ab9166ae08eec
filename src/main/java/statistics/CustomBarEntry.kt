package statistics

import com.github.mikephil.charting.data.BarEntry

/** A bar of the week chart that also carries the day's total and its left and right amounts. */
class CustomBarEntry(
    x: Float,
    y: Float,
    val totalValue: Float,
    val leftValue: Float,
    val rightValue: Float
) : BarEntry(x, y)
