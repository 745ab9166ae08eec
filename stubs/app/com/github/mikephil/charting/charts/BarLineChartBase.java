// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A chart with an x axis and a left y axis starting at 0. It shows a window of at most
 * visibleXRangeMaximum x units that a horizontal drag or moveViewToX scrolls; a tap highlights the
 * entry nearest in x and tells the OnChartValueSelectedListener.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    protected T mData;
    protected DataRenderer mRenderer;
    protected final ChartAnimator mAnimator = new ChartAnimator();
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer transformer = new Transformer(mViewPortHandler);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private XAxisRenderer xAxisRenderer = new XAxisRenderer(mViewPortHandler, xAxis, transformer);
    private OnChartValueSelectedListener listener;
    private Highlight[] highlighted = new Highlight[0];
    private boolean highlightPerTapEnabled = true;
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float visibleXRangeMinimum = 0f;
    private float lowestVisibleX;
    private float downX;
    private float downLowestX;
    private boolean dragging;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        axisPaint.setColor(Color.GRAY);
        axisPaint.setTextSize(Utils.convertDpToPixel(10f));
        axisPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The x values the data (and a fixed axis maximum) spans; bars get half a unit each side. */
    protected abstract float[] xExtent();

    public T getData() { return mData; }

    public void setData(T data) {
        mData = data;
        highlighted = new Highlight[0];
        notifyDataSetChanged();
    }

    public void setRenderer(DataRenderer renderer) { mRenderer = renderer; }

    public DataRenderer getRenderer() { return mRenderer; }

    public ChartAnimator getAnimator() { return mAnimator; }

    public ViewPortHandler getViewPortHandler() { return mViewPortHandler; }

    public XAxis getXAxis() { return xAxis; }

    public void setXAxisRenderer(XAxisRenderer renderer) { xAxisRenderer = renderer; }

    public YAxis getAxisLeft() { return axisLeft; }

    /**
     * Returns the one shared transformer for any axis; MPAndroidChart keeps separate transformers
     * for the left and right axes.
     */
    public Transformer getTransformer(YAxis.AxisDependency axis) { return transformer; }

    /**
     * Always false here, whatever the axis; MPAndroidChart returns the axis's own inverted
     * setting.
     */
    public boolean isInverted(YAxis.AxisDependency axis) { return false; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }

    public boolean isHighlightPerTapEnabled() { return highlightPerTapEnabled; }

    public void setHighlightPerTapEnabled(boolean enabled) { highlightPerTapEnabled = enabled; }

    public void setVisibleXRangeMaximum(float range) { visibleXRangeMaximum = range; clampWindow(); }

    public void setVisibleXRangeMinimum(float range) { visibleXRangeMinimum = range; clampWindow(); }

    /** The data changed: ranges and buffers are computed again. */
    public void notifyDataSetChanged() {
        if (mData != null) mData.notifyDataChanged();
        if (mRenderer != null && mData != null) mRenderer.initBuffers();
        clampWindow();
        invalidate();
    }

    private float visibleRange() {
        float[] ext = xExtent();
        return Math.max(Math.min(ext[1] - ext[0], visibleXRangeMaximum), visibleXRangeMinimum);
    }

    private void clampWindow() {
        float[] ext = xExtent();
        float max = Math.max(ext[0], ext[1] - visibleRange());
        lowestVisibleX = Math.max(ext[0], Math.min(lowestVisibleX, max));
    }

    public float getLowestVisibleX() { return lowestVisibleX; }

    public float getHighestVisibleX() { return lowestVisibleX + visibleRange(); }

    /** Scrolls so that the window starts at this x, as far as the data allows. */
    public void moveViewToX(float xValue) {
        lowestVisibleX = xValue;
        clampWindow();
        invalidate();
    }

    /** Highlights the entry at this x and y of the first data set, and tells the listener. */
    public void highlightValue(float x, float y) {
        highlightValue(new Highlight(x, y, 0), true);
    }

    /** Highlights a value (null clears the highlight); with callListener the listener hears it. */
    public void highlightValue(Highlight high, boolean callListener) {
        Entry e = high == null || mData == null ? null : mData.getEntryForHighlight(high);
        highlighted = e == null ? new Highlight[0] : new Highlight[]{high};
        if (callListener && listener != null) {
            if (e == null) listener.onNothingSelected();
            else listener.onValueSelected(e, high);
        }
        invalidate();
    }

    /** The highlight of the entry nearest to a pixel column, or null without entries. */
    public Highlight getHighlightByTouchPoint(float px) {
        // Matches by x alone across every data set. MPAndroidChart's version takes both an x and a
        // y pixel and asks the chart's highlighter.
        if (mData == null) return null;
        prepareTransformer();
        float x = transformer.pixelToValueX(px);
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float d = Math.abs(e.getX() - x);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles only a horizontal drag and a tap. MPAndroidChart's touch listener also zooms by
        // pinch and double tap, flings, and clears the highlight when the same value is tapped
        // again.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downLowestX = lowestVisibleX;
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) dragging = true;
                if (dragging) {
                    float width = mViewPortHandler.getContentRect().width();
                    moveViewToX(downLowestX - dx / (width <= 0 ? 1 : width) * visibleRange());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging && highlightPerTapEnabled) {
                    performClick();
                    highlightValue(getHighlightByTouchPoint(event.getX()), true);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private String label(ValueFormatter formatter, float value) {
        return formatter == null ? String.valueOf((int) value) : formatter.getFormattedValue(value);
    }

    /** Sizes the content rectangle and maps the visible window onto it; returns the y maximum. */
    private float prepareTransformer() {
        mViewPortHandler.setChartDimens(getWidth(), getHeight(), Utils.convertDpToPixel(30f), Utils.convertDpToPixel(20f));
        float yMax = mData == null ? 0f : mData.getYMax() * 1.1f;
        if (!Float.isNaN(axisLeft.getAxisMaximum())) yMax = axisLeft.getAxisMaximum();
        transformer.prepareMatrixValuePx(lowestVisibleX, visibleRange(), yMax, false);
        return yMax <= 0 ? 1f : yMax;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float yMax = prepareTransformer();
        if (mData == null || mRenderer == null) return;
        android.graphics.RectF r = mViewPortHandler.getContentRect();
        MPPointF anchor = MPPointF.getInstance(0.5f, 0f);
        float shift = xAxis.isCenterAxisLabelsEnabled() ? 0.5f : 0f;
        for (int x = (int) Math.ceil(lowestVisibleX - shift); x + shift <= getHighestVisibleX(); x++) {
            float[] pt = {x + shift, 0f};
            transformer.pointValuesToPixel(pt);
            xAxisRenderer.drawLabel(canvas, label(xAxis.getValueFormatter(), x), pt[0], r.bottom + axisPaint.getTextSize() + 4f, anchor, 0f);
        }
        axisPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 4; i++) {
            float[] pt = {lowestVisibleX, yMax * i / 4f};
            transformer.pointValuesToPixel(pt);
            canvas.drawText(label(axisLeft.getValueFormatter(), yMax * i / 4f).trim(), r.left - 4f, pt[1], axisPaint);
            canvas.drawLine(r.left, pt[1], r.right, pt[1], axisPaint);
        }
        mRenderer.drawData(canvas);
        mRenderer.drawValues(canvas);
        mRenderer.drawHighlighted(canvas, highlighted);
    }
}
