package app.statistics

import android.graphics.Canvas
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF

/** The week chart's weekday labels; the label of the picked bar ([selectedIndex]) is drawn in [selectedColor]. */
class WeekXAxisRenderer(
    chart: BarChart,
    private val labels: List<String>,
    private val selectedColor: Int
) : XAxisRenderer(chart.viewPortHandler, chart.xAxis, chart.getTransformer(YAxis.AxisDependency.LEFT)) {

    /** The picked weekday, 0 = Monday; -1 for none. */
    var selectedIndex = -1

    override fun drawLabel(c: Canvas, formattedLabel: String, x: Float, y: Float, anchor: MPPointF, angleDegrees: Float) {
        // One paint draws every label, so its colour is put back after each one.
        val color = mAxisLabelPaint.color
        // Matched by text: any label equal to the picked one's text is coloured too.
        if (selectedIndex >= 0 && labels.getOrNull(selectedIndex) == formattedLabel) mAxisLabelPaint.color = selectedColor
        super.drawLabel(c, formattedLabel, x, y, anchor, angleDegrees)
        mAxisLabelPaint.color = color
    }
}
