// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.renderer.LineChartRenderer;

/** A chart of lines through points. */
public class LineChart extends BarLineChartBase<LineData> {
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new LineChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    protected float[] xExtent() {
        float min = mData == null ? 0f : mData.getXMin();
        float max = mData == null ? 0f : mData.getXMax();
        if (!Float.isNaN(getXAxis().getAxisMaximum())) max = getXAxis().getAxisMaximum();
        return new float[]{min, max};
    }
}
