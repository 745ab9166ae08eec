package app.statistics

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.github.mikephil.charting.charts.BarChart

/**
 * A bar renderer that draws bars with rounded tops only, a gradient backdrop behind the
 * highlighted index, and value labels placed relative to those adjusted bar tops.
 */
class RoundedBarRenderer(
    chart: BarChart,
    animator: e.a_2,
    viewPortHandler: q.g_2
) : p.b(chart, animator, viewPortHandler) {

    /**
     * When non-null, a full-height gradient column is drawn behind the bars at this x index. A
     * null value draws nothing.
     */
    var highlightX: Int? = null

    // 不绘制选中高亮
    override fun d(canvas: Canvas, highlights: Array<k.c>) {

    }

    override fun b(canvas: Canvas) {
        // 高亮绘制区域
        highlightX?.let { index ->
            val barData = g.barData ?: return@let
            // With no data sets there is no axis dependency to choose a transformer from, so
            // drawing stops here.
            val dataSetCount = barData.c()
            if (dataSetCount == 0) return@let

            // 获取坐标转换器
            val trans = g.b(barData.b(0).Q())

            // 计算高亮位置
            val centerX = index.toFloat() + (barData.j + 0.08f - 0.01f) / 2
            // The width spans every data set's bar plus a 0.32 gap between adjacent sets. For 2
            // sets with bar width 0.4 this gives 0.4*2 + 0.32 = 1.12 in x units.
            val totalWidth = barData.j * dataSetCount + 0.32f * (dataSetCount - 1)
            val startX = centerX - totalWidth / 2
            val endX = centerX + totalWidth / 2

            // 转换坐标到屏幕位置
            val pointArray = floatArrayOf(startX, 0f, endX, 0f)
            // Converts the value-space x range to pixels. The y values are ignored and the
            // viewport's top and bottom are used instead.
            trans.f(pointArray)

            val startXVal = pointArray[0]
            val endXVal = pointArray[2]
            val topY = a_5.b.top
            val bottomY = a_5.b.bottom

            // 1. 创建渐变（从下到上：半透明→透明）
            val gradient = LinearGradient(
                startXVal, bottomY, // 起点（底部）
                startXVal, topY,    // 终点（顶部）
                gradientStartColor,
                gradientEndColor,
                Shader.TileMode.CLAMP
            )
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

        // The backdrop is drawn before super.b so the bars are painted over it.
        super.b(canvas)
    }




    // 文字绘制参数
    private val labelTextSizeDp: Float = 0f
    private val labelTextSize by lazy { q.f_2.c(labelTextSizeDp) }
    private val textOffsetRatio = 0.03f
    private val valueThreshold = 0.1f

    override fun e(canvas: Canvas) {
        val barChart = g
        if (barChart.data == null) return

        val barData = barChart.data
        val textPaint = e
        val viewPortBounds = a_5.b
        val viewPortHeight = viewPortBounds.bottom - viewPortBounds.top
        val textOffset = viewPortHeight * textOffsetRatio
        val fontHeight = q.f_2.a(textPaint, "0")
        val pointsBuffer = FloatArray(32)

        for (dataSetIndex in 0 until barData.c()) {
            val dataSet = barData.b(dataSetIndex) as m.b?
            if (dataSet != null && p.c.i(dataSet)) {
                textPaint.setColor(dataSet.B())
                textPaint.setTextSize(com.rentelio.veldavel.R())
                val valueFormatter = dataSet.S()
                val transformer = barChart.b(dataSet.Q())
                val bounds = f
                bounds.a(barChart, dataSet)

                val startIndex = bounds.a
                val endIndex = bounds.b
                val pointsCount = (endIndex - startIndex + 1) * 2
                // The shared 32-float buffer is reused when at most 16 entries are visible, to
                // avoid allocating on every frame. Larger ranges get their own array.
                val pointsArray = if (32 >= pointsCount) pointsBuffer else FloatArray(pointsCount)

                var arrayIndex = 0
                for (entryIndex in startIndex..endIndex) {
                    val entry = dataSet.c0(entryIndex) as i.c
                    pointsArray[arrayIndex++] = entry.d
                    pointsArray[arrayIndex++] = entry.b * 1.0f
                }

                transformer.f(pointsArray)

                for (coordIndex in startIndex.until(endIndex + 1)) {
                    // The buffer is filled starting at startIndex, so the offset is relative to
                    // that. For startIndex 3, entry 5 reads slots 4 and 5.
                    val baseIndex = coordIndex * 2 - startIndex * 2
                    val x = pointsArray[baseIndex]
                    val y = pointsArray[baseIndex + 1]

                    if (x < viewPortBounds.left || x > viewPortBounds.right) continue

                    val entry = dataSet.c0(coordIndex) as i.c
                    val value = entry.b
                    // A value of -1 marks a missing value and gets neither a label nor a bar. The
                    // same check appears in j().
                    if (value == -1.0f) continue

                    // Values at or below 0.1 are lifted by textOffset so their labels sit just
                    // above the bottom edge, matching the minimum bar height drawn in j().
                    val displayY = if (value <= valueThreshold) {
                        viewPortBounds.bottom - textOffset
                    } else {
                        viewPortBounds.bottom.let { bottom ->
                            bottom - (bottom - y + textOffset)
                        }
                    }

                    val labelY = displayY - labelTextSize - fontHeight
                    val formattedValue = valueFormatter.b(value) ?: value.toString()

                    // 直接绘制文字，无背景矩形
                    canvas.drawText(formattedValue, x, labelY, textPaint)
                }
            }
        }
    }
    private val highlightCornerRadius = 20f // 仅顶部圆角半径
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
    private val gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }


    // 绘制数据集，柱子仅顶部圆角
    override fun j(canvas: Canvas, dataSet: m.a_2, index: Int) {
        val trans = g.b(dataSet.Q())
        dataSet.A()
        k.setStrokeWidth(q.f_2.c(0f))
        dataSet.A()
        val buffer = i[index].apply {
            c = 1.0f
            d = 1.0f
            this@RoundedBarRenderer.g.a(dataSet.Q())
            e = false
            f = this@RoundedBarRenderer.g.barData.j
            a(dataSet)
        }
        val bars = buffer.b
        trans.f(bars)
        val viewPortBounds = a_5.b
        val textMargin = (viewPortBounds.bottom - viewPortBounds.top) * textOffsetRatio

        for (j in bars.indices step 4) {
            // Skips bars whose right edge is left of the viewport, and stops once a left edge
            // passes the right bound, because later bars lie further right.
            if (a_5.f(bars[j + 2])) {
                if (!a_5.g(bars[j])) break

                // Each bar takes four floats (left, top, right, bottom), so dividing by 4 gives
                // the entry index.
                val dataSetIndex = j / 4
                c_3.setColor(dataSet.l0(dataSetIndex))

                val left = bars[j]
                val top = bars[j + 1]
                val right = bars[j + 2]
                val bottom = bars[j + 3]
                val entry = dataSet.c0(dataSetIndex) as i.c
                val value = entry.b
                if (value == -1.0f) continue

                // Small values get a bar of only textMargin height so they remain visible. Other
                // bars are extended upward by the same margin.
                val heightAdjustment = if (value <= valueThreshold) 0f else (bottom - top)
                val adjustedTop = bottom - (heightAdjustment + textMargin)

                // 创建圆角路径
                roundRectPath.reset()
                // Radii are x/y pairs in the order top-left, top-right, bottom-right, bottom-left.
                // Zeros for the last four keep the bottom corners square.
                val radii = FloatArray(8)
                radii[0] = highlightCornerRadius
                radii[1] = highlightCornerRadius
                radii[2] = highlightCornerRadius
                radii[3] = highlightCornerRadius
                radii[4] = 0f
                radii[5] = 0f
                radii[6] = 0f
                radii[7] = 0f
                barRect.set(left, adjustedTop, right, bottom) // top值使用调整后的顶部
                roundRectPath.addRoundRect(barRect, radii, Path.Direction.CW)

                canvas.drawPath(roundRectPath, c_3) // 绘制柱子
            }
        }
    }
}
