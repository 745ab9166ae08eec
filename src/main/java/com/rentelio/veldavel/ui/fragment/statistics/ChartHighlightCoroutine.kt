/*
 * After an 800 ms pause, highlights the fragment's saved entry on the second line chart at the y
 * read from the shared ref at that moment, then re-enables tap highlighting even when no entry is
 * saved.
 */
package com.rentelio.veldavel.ui.fragment.statistics

import app.ui.binding.StatisticsBinding
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

suspend fun ChartHighlightCoroutine(
    fragment: StatisticsFragment,
    binding: StatisticsBinding,
    yValue: Ref.FloatRef
) {
    delay(800)
    fragment.highlightEntry?.let {
        binding.secondLineChart.highlightValue(it.x, yValue.element)
    }
    binding.secondLineChart.isHighlightPerTapEnabled = true
}
