// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.renderer;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** A renderer of x-ordered data, which draws only the entries inside the visible x window. */
public abstract class BarLineScatterCandleBubbleRenderer extends DataRenderer {
    protected final XBounds mXBounds = new XBounds();

    public BarLineScatterCandleBubbleRenderer(ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(animator, viewPortHandler);
    }

    /** The first and last entry index of a data set that fall in the chart's visible x window. */
    public class XBounds {
        public int min;
        public int max;

        /**
         * Unlike MPAndroidChart, this stub ignores the animator's x phase when picking the bounds.
         */
        public void set(Object chart, IDataSet<?> dataSet) {
            BarLineChartBase<?> c = (BarLineChartBase<?>) chart;
            float low = c.getLowestVisibleX();
            float high = c.getHighestVisibleX();
            min = 0;
            max = dataSet.getEntryCount() - 1;
            while (min < max && dataSet.getEntryForIndex(min).getX() < low - 1) min++;
            while (max > min && dataSet.getEntryForIndex(max).getX() > high + 1) max--;
        }
    }
}
