// Stand-in for MPAndroidChart (not served here): only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** A list of entries, ordered by x, with the style they are drawn in. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {
    private static final ValueFormatter DEFAULT_FORMATTER = new ValueFormatter() { };

    private List<T> entries;
    private final List<Integer> colors = new ArrayList<>();
    private boolean drawValues = true;
    private final int valueTextColor = Color.BLACK;
    private final float valueTextSize = 10f;
    private ValueFormatter valueFormatter;
    private float xMin;
    private float xMax;
    private float yMax;

    /**
     * The label is ignored here, whereas MPAndroidChart keeps it for the legend.
     */
    public DataSet(List<T> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        colors.add(Color.rgb(140, 234, 255));
        calcMinMax();
    }

    public List<T> getEntries() { return entries; }

    public void setEntries(List<T> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    /** Call after the entries changed. */
    public void notifyDataSetChanged() { calcMinMax(); }

    @Override
    public void calcMinMax() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        // Starting at 0 means an all-negative set reports yMax 0, while the library starts from
        // -Float.MAX_VALUE and reports the largest y.
        yMax = 0f;
        for (T e : entries) {
            xMin = Math.min(xMin, e.getX());
            xMax = Math.max(xMax, e.getX());
            yMax = Math.max(yMax, e.getY());
        }
    }

    @Override public int getEntryCount() { return entries.size(); }

    @Override public T getEntryForIndex(int index) { return entries.get(index); }

    @Override public int getEntryIndex(T entry) { return entries.indexOf(entry); }

    @Override public float getXMin() { return xMin; }

    @Override public float getXMax() { return xMax; }

    @Override public float getYMax() { return yMax; }

    /**
     * This stub always returns LEFT and has no setter; the library also defaults to LEFT but lets
     * it be changed.
     */
    @Override public YAxis.AxisDependency getAxisDependency() { return YAxis.AxisDependency.LEFT; }

    public void setColor(int color) {
        colors.clear();
        colors.add(color);
    }

    @Override public int getColor(int index) { return colors.get(index % colors.size()); }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    @Override public boolean isDrawValuesEnabled() { return drawValues; }

    @Override public int getValueTextColor() { return valueTextColor; }

    @Override public float getValueTextSize() { return com.github.mikephil.charting.utils.Utils.convertDpToPixel(valueTextSize); }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    @Override public ValueFormatter getValueFormatter() { return valueFormatter == null ? DEFAULT_FORMATTER : valueFormatter; }
}
