// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.renderer.BarChartRenderer;

/** A chart of bars. */
public class BarChart extends BarLineChartBase<BarData> implements BarDataProvider {
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
    }

    @Override
    public BarData getBarData() { return mData; }

    @Override
    protected float[] xExtent() {
        // Always pads the x range by half a bar on each side; MPAndroidChart does this only after
        // setFitBars(true).
        float half = mData == null ? 0.5f : mData.getBarWidth() / 2f;
        float min = (mData == null ? 0f : mData.getXMin()) - half;
        float max = (mData == null ? 0f : mData.getXMax()) + half;
        if (!Float.isNaN(getXAxis().getAxisMaximum())) max = getXAxis().getAxisMaximum();
        return new float[]{min, max};
    }
}
