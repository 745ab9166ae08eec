// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws straight lines between the points, their circles, values and the highlight line. */
public class LineChartRenderer extends BarLineScatterCandleBubbleRenderer {
    private final LineChart mChart;

    public LineChartRenderer(LineChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
        mChart = chart;
    }

    @Override
    public void initBuffers() {
    }

    private float[] pixels(LineDataSet set) {
        float[] pts = new float[set.getEntryCount() * 2];
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            pts[i * 2] = e.getX();
            pts[i * 2 + 1] = e.getY();
        }
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        trans.pointValuesToPixel(pts);
        return pts;
    }

    @Override
    public void drawData(Canvas c) {
        LineData data = mChart.getData();
        // Unlike the library, this stub draws every entry rather than only those in the visible x
        // window, and it does not apply the animator's phases; only the clip keeps the drawing
        // inside the content rectangle.
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() == 0) continue;
            float[] pts = pixels(set);
            Path path = new Path();
            path.moveTo(pts[0], pts[1]);
            for (int i = 2; i < pts.length; i += 2) path.lineTo(pts[i], pts[i + 1]);
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
            mRenderPaint.setColor(set.getColor(0));
            c.save();
            c.clipRect(mViewPortHandler.getContentRect());
            c.drawPath(path, mRenderPaint);
            // Circles are filled without holes here, while the library draws the hole in every
            // circle when holes are enabled.
            if (set.isDrawCirclesEnabled()) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < pts.length; i += 2) {
                    mRenderPaint.setColor(set.getCircleColor(i / 2));
                    c.drawCircle(pts[i], pts[i + 1], Utils.convertDpToPixel(set.getCircleRadius()), mRenderPaint);
                }
            }
            c.restore();
        }
    }

    @Override
    public void drawValues(Canvas c) {
        LineData data = mChart.getData();
        for (LineDataSet set : data.getDataSets()) {
            if (!shouldDrawValues(set)) continue;
            mValuePaint.setColor(set.getValueTextColor());
            mValuePaint.setTextSize(set.getValueTextSize());
            float[] pts = pixels(set);
            for (int i = 0; i < pts.length; i += 2) {
                if (!mViewPortHandler.isInBoundsLeft(pts[i]) || !mViewPortHandler.isInBoundsRight(pts[i])) continue;
                String text = set.getValueFormatter().getFormattedValue(set.getEntryForIndex(i / 2).getY());
                c.drawText(text, pts[i], pts[i + 1] - Utils.convertDpToPixel(set.getCircleRadius()) - 4f, mValuePaint);
            }
        }
    }

    @Override
    public void drawHighlighted(Canvas c, Highlight[] indices) {
        LineData data = mChart.getData();
        for (Highlight h : indices) {
            LineDataSet set = data.getDataSetByIndex(h.getDataSetIndex());
            if (set == null) continue;
            float[] pt = {h.getX(), h.getY()};
            mChart.getTransformer(set.getAxisDependency()).pointValuesToPixel(pt);
            mHighlightPaint.setColor(set.getHighLightColor());
            mHighlightPaint.setStrokeWidth(Utils.convertDpToPixel(set.getHighlightLineWidth()));
            if (set.isVerticalHighlightIndicatorEnabled()) {
                c.drawLine(pt[0], mViewPortHandler.getContentRect().top, pt[0], mViewPortHandler.getContentRect().bottom, mHighlightPaint);
            }
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                c.drawLine(mViewPortHandler.getContentRect().left, pt[1], mViewPortHandler.getContentRect().right, pt[1], mHighlightPaint);
            }
            // The library draws only the highlight lines and skips sets with highlighting turned
            // off; this stub also draws a circle, with its hole, at the highlighted point.
            mRenderPaint.setStyle(Paint.Style.FILL);
            mRenderPaint.setColor(set.getCircleColor(0));
            c.drawCircle(pt[0], pt[1], Utils.convertDpToPixel(set.getCircleRadius()), mRenderPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mRenderPaint.setColor(set.getCircleHoleColor());
                c.drawCircle(pt[0], pt[1], Utils.convertDpToPixel(set.getCircleHoleRadius()), mRenderPaint);
            }
        }
    }
}
