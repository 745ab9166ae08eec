/*
 * Replaces the bar chart library's default drawing with bars rounded only at the top, value labels
 * placed just above each bar, and an optional gradient backdrop behind one x group. drawData
 * paints the backdrop for highlightX first, then hands off to the base class, which calls
 * drawDataSet for each data set. drawValues is called separately to place the labels. drawDataSet
 * and drawValues share textOffsetRatio and valueThreshold, so a bar's raised top and its label
 * move together, and a y of -1 hides both. The library's own highlight drawing is turned off.
 */
package app.statistics

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.github.mikephil.charting.animation.ChartAnimator
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.renderer.BarChartRenderer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler

class RoundedBarRenderer(
    chart: BarChart,
    animator: ChartAnimator,
    viewPortHandler: ViewPortHandler
) : BarChartRenderer(chart, animator, viewPortHandler) {

    /**
     * X index of the group that gets the gradient backdrop; null draws none. Callers must set it
     * before the chart redraws.
     */
    var highlightX: Int? = null

    // 不绘制选中高亮
    override fun drawHighlighted(canvas: Canvas, highlights: Array<Highlight>) {

    }

    override fun drawData(canvas: Canvas) {
        // 高亮绘制区域
        highlightX?.let { index ->
            val barData = mChart.barData ?: return@let
            val dataSetCount = barData.dataSetCount
            if (dataSetCount == 0) return@let

            // 获取坐标转换器
            val trans = mChart.getTransformer(barData.getDataSetByIndex(0).axisDependency)

            // 计算高亮位置
            val centerX = index.toFloat() + (barData.barWidth + 0.08f - 0.01f) / 2
            // Worked example with barWidth 0.3 and two data sets: centerX is index + 0.185 and
            // totalWidth is 0.6 + 0.32 = 0.92. That gives startX index − 0.275 and endX index +
            // 0.645 in value units.
            val totalWidth = barData.barWidth * dataSetCount + 0.32f * (dataSetCount - 1)
            val startX = centerX - totalWidth / 2
            val endX = centerX + totalWidth / 2

            // 转换坐标到屏幕位置
            val pointArray = floatArrayOf(startX, 0f, endX, 0f)
            // Only the x values are used after the in-place conversion; the y slots are
            // placeholders.
            trans.pointValuesToPixel(pointArray)

            val startXVal = pointArray[0]
            val endXVal = pointArray[2]
            // The backdrop spans the full content height, whatever the bar values are.
            val topY = mViewPortHandler.contentRect.top
            val bottomY = mViewPortHandler.contentRect.bottom

            // 1. 创建渐变（从下到上：半透明→透明）
            val gradient = LinearGradient(
                startXVal, bottomY, // 起点（底部）
                startXVal, topY,    // 终点（顶部）
                gradientStartColor,
                gradientEndColor,
                Shader.TileMode.CLAMP
            )
            // A new shader is built on every draw because the pixel edges change with zoom and
            // scroll.
            gradientPaint.setShader(gradient)

            // 2. 矩形区域
            barRect.set(startXVal, topY, endXVal, bottomY)

            // 3. 仅顶部圆角
            val radii = FloatArray(8).apply {
                this[0] = cornerRadius  // 左上X
                this[1] = cornerRadius  // 左上Y
                this[2] = cornerRadius  // 右上X
                this[3] = cornerRadius  // 右上Y
                // 底部保持0
            }
            roundRectPath.reset()
            roundRectPath.addRoundRect(barRect, radii, Path.Direction.CW)
            canvas.drawPath(roundRectPath, gradientPaint) // 绘制渐变底色
        }

        // The backdrop is drawn before super.drawData so the bars are painted over it.
        super.drawData(canvas)
    }




    // 文字绘制参数
    private val labelTextSizeDp: Float = 0f
    /**
     * With labelTextSizeDp at 0 this is 0 pixels, so it adds nothing to the label position.
     */
    private val labelTextSize by lazy { Utils.convertDpToPixel(labelTextSizeDp) }
    /**
     * Fraction of the content height used as the bar and label lift; a 600 px content area gives
     * an 18 px lift.
     */
    private val textOffsetRatio = 0.03f
    /**
     * Shared cut-off: any y at or below 0.1, including 0 and negatives other than -1, gets a
     * fixed-height stub bar instead of a scaled one.
     */
    private val valueThreshold = 0.1f

    /**
     * Replaces the library's label placement so that labels follow the raised bar tops drawn by
     * drawDataSet.
     */
    override fun drawValues(canvas: Canvas) {
        val barChart = mChart
        if (barChart.barData == null) return

        val barData = barChart.barData
        val textPaint = mValuePaint
        val viewPortBounds = mViewPortHandler.contentRect
        val viewPortHeight = viewPortBounds.bottom - viewPortBounds.top
        val textOffset = viewPortHeight * textOffsetRatio
        val fontHeight = Utils.calcTextHeight(textPaint, "0")
        val pointsBuffer = FloatArray(32)

        for (dataSetIndex in 0 until barData.dataSetCount) {
            val dataSet = barData.getDataSetByIndex(dataSetIndex) as IBarDataSet?
            if (dataSet != null && shouldDrawValues(dataSet)) {
                textPaint.setColor(dataSet.valueTextColor)
                textPaint.setTextSize(dataSet.valueTextSize)
                val valueFormatter = dataSet.valueFormatter
                val transformer = barChart.getTransformer(dataSet.axisDependency)
                val bounds = mXBounds
                bounds.set(barChart, dataSet)

                val startIndex = bounds.min
                val endIndex = bounds.max
                // Worked example: visible entries 3 to 10 need (10 − 3 + 1) × 2 = 16 floats, which
                // fits the shared buffer.
                val pointsCount = (endIndex - startIndex + 1) * 2
                val pointsArray = if (32 >= pointsCount) pointsBuffer else FloatArray(pointsCount)

                var arrayIndex = 0
                for (entryIndex in startIndex..endIndex) {
                    val entry = dataSet.getEntryForIndex(entryIndex) as BarEntry
                    pointsArray[arrayIndex++] = entry.x
                    pointsArray[arrayIndex++] = entry.y * 1.0f
                }

                transformer.pointValuesToPixel(pointsArray)

                for (coordIndex in startIndex.until(endIndex + 1)) {
                    // The offset is relative to the first visible entry, so coordIndex 5 with
                    // startIndex 3 reads slots 4 and 5.
                    val baseIndex = coordIndex * 2 - startIndex * 2
                    val x = pointsArray[baseIndex]
                    val y = pointsArray[baseIndex + 1]

                    // Labels whose bar centre lies outside the content area horizontally are
                    // skipped.
                    if (x < viewPortBounds.left || x > viewPortBounds.right) continue

                    val entry = dataSet.getEntryForIndex(coordIndex) as BarEntry
                    val value = entry.y
                    // A value of -1 marks a missing value and gets neither a label nor a bar. The
                    // same check appears in drawDataSet().
                    if (value == -1.0f) continue

                    // Values at or below 0.1 are lifted by textOffset so their labels sit just
                    // above the bottom edge, matching the minimum bar height drawn in drawDataSet().
                    val displayY = if (value <= valueThreshold) {
                        // Places the label above the fixed stub, bottom − textOffset, whatever the
                        // bar's scaled height would be.
                        viewPortBounds.bottom - textOffset
                    } else {
                        // This simplifies to y − textOffset, the same raised top that drawDataSet
                        // gives the bar.
                        viewPortBounds.bottom.let { bottom ->
                            bottom - (bottom - y + textOffset)
                        }
                    }

                    // The text baseline sits one digit height above the bar top, so the label
                    // clears the bar.
                    val labelY = displayY - labelTextSize - fontHeight
                    val formattedValue = valueFormatter.getFormattedValue(value) ?: value.toString()

                    // 直接绘制文字，无背景矩形
                    canvas.drawText(formattedValue, x, labelY, textPaint)
                }
            }
        }
    }
    /**
     * Used for data bars, in raw pixels with no dp conversion; the backdrop uses cornerRadius
     * instead.
     */
    private val barCornerRadius = 20f // 仅顶部圆角半径
    private val gradientStartColor = Color.parseColor("#330099FF") // 渐变起始颜色（半透明蓝）
    private val gradientEndColor = Color.parseColor("#000099FF")   // 渐变结束颜色（完全透明）
    private val cornerRadius = 8f // 顶部圆角半径

    // 绘图对象
    private val roundRectPath = Path()
    private val barRect = RectF()
    private val highlightPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        alpha = 120
    }
    /**
     * Its shader is replaced on each drawData call, so this paint holds no fixed colour.
     */
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }


    // 绘制数据集，柱子仅顶部圆角
    override fun drawDataSet(canvas: Canvas, dataSet: IBarDataSet, index: Int) {
        // Draws one data set's bars with only the top corners rounded, applying the same lift and
        // stub rules as drawValues.
        val trans = mChart.getTransformer(dataSet.axisDependency)
        dataSet.barBorderWidth
        mBarBorderPaint.setStrokeWidth(Utils.convertDpToPixel(0f))
        dataSet.barBorderWidth
        val buffer = mBarBuffers[index].apply {
            // Phases fixed at 1 mean bars are always fed at full size, ignoring the chart
            // animator.
            setPhases(1.0f, 1.0f)
            setInverted(this@RoundedBarRenderer.mChart.isInverted(dataSet.axisDependency))
            setBarWidth(this@RoundedBarRenderer.mChart.barData.barWidth)
            feed(dataSet)
        }
        // The buffer holds four floats per entry (left, top, right, bottom), converted to pixels
        // in place on the next line.
        val bars = buffer.buffer
        trans.pointValuesToPixel(bars)
        val viewPortBounds = mViewPortHandler.contentRect
        val textMargin = (viewPortBounds.bottom - viewPortBounds.top) * textOffsetRatio

        for (j in bars.indices step 4) {
            // Bars wholly left of the content area are skipped, and the loop stops at the first
            // bar that starts past the right edge.
            if (mViewPortHandler.isInBoundsLeft(bars[j + 2])) {
                if (!mViewPortHandler.isInBoundsRight(bars[j])) break

                // Four floats per bar, so j = 8 is entry 2, which also picks that entry's colour.
                val entryIndex = j / 4
                mRenderPaint.setColor(dataSet.getColor(entryIndex))

                val left = bars[j]
                val top = bars[j + 1]
                val right = bars[j + 2]
                val bottom = bars[j + 3]
                val entry = dataSet.getEntryForIndex(entryIndex) as BarEntry
                val value = entry.y
                if (value == -1.0f) continue

                // Worked example with textMargin 18: bottom 500 and top 300 give adjustedTop 282,
                // a bar lifted 18 px. A value of 0.05 gives adjustedTop 482, an 18 px stub.
                val heightAdjustment = if (value <= valueThreshold) 0f else (bottom - top)
                val adjustedTop = bottom - (heightAdjustment + textMargin)

                // 创建圆角路径
                roundRectPath.reset()
                // Corner pairs run top-left, top-right, bottom-right, bottom-left, so only the top
                // two get a radius.
                val radii = FloatArray(8)
                radii[0] = barCornerRadius
                radii[1] = barCornerRadius
                radii[2] = barCornerRadius
                radii[3] = barCornerRadius
                radii[4] = 0f
                radii[5] = 0f
                radii[6] = 0f
                radii[7] = 0f
                barRect.set(left, adjustedTop, right, bottom) // top值使用调整后的顶部
                roundRectPath.addRoundRect(barRect, radii, Path.Direction.CW)

                canvas.drawPath(roundRectPath, mRenderPaint) // 绘制柱子
            }
        }
    }
}
