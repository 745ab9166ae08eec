// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws the labels of the x axis; the chart hands it each label with its place. */
public class XAxisRenderer {
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mAxisLabelPaint.setColor(Color.GRAY);
        mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10f));
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Draws one label centred on x, its baseline at y. */
    public void drawLabel(Canvas c, String formattedLabel, float x, float y, MPPointF anchor, float angleDegrees) {
        // Unlike MPAndroidChart, the anchor and rotation angle are ignored here.
        c.drawText(formattedLabel, x, y, mAxisLabelPaint);
    }
}
