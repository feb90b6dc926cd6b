/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

/** Synchronized, as timer threads feed some charts. */
public abstract class DataSet<T extends Entry> implements IDataSet<T> {

    private List<T> mValues;
    private final float[] mBounds = new float[4];
    private final List<Integer> mColors = new ArrayList<>();
    private boolean mDrawValues = true;
    private int mValueTextColor = Color.BLACK;
    private float mValueTextSize = 9f;
    private Typeface mValueTypeface;
    private ValueFormatter mValueFormatter;
    // Kept only: there is no legend and one y axis.
    private final String mLabel;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<T> values, String label) {
        mLabel = label;
        mColors.add(Color.rgb(100, 170, 230));
        setValues(values);
    }

    public synchronized void setValues(List<T> values) {
        // The given list is copied entry by entry, so later changes to the caller's list never
        // reach the set, unlike MPAndroidChart, which keeps the list itself.
        mValues = new ArrayList<>();
        if (values != null) {
            values.forEach(this::addEntry);
        }
    }

    @Override
    public synchronized int getEntryCount() { return mValues.size(); }

    @Override
    public synchronized T getEntryForIndex(int i) {
        // An index out of range gives null here, whereas MPAndroidChart's list lookup throws.
        return i >= 0 && i < mValues.size() ? mValues.get(i) : null;
    }

    @Override
    public synchronized boolean addEntry(T e) {
        float[] b = mBounds;
        boolean first = mValues.isEmpty();
        b[0] = first ? e.getX() : Math.min(b[0], e.getX());
        b[1] = first ? e.getX() : Math.max(b[1], e.getX());
        b[2] = first ? e.getY() : Math.min(b[2], e.getY());
        b[3] = first ? e.getY() : Math.max(b[3], e.getY());
        return mValues.add(e);
    }

    @Override
    public synchronized float[] getBounds() { return mBounds.clone(); }

    public void setColor(int color) { setColors(color); }

    public void setColors(int... colors) {
        mColors.clear();
        for (int c : colors) {
            mColors.add(c);
        }
    }

    public void setColors(List<Integer> colors) {
        mColors.clear();
        mColors.addAll(colors);
    }

    @Override
    public int getColor(int i) { return mColors.get(i % mColors.size()); }

    public void setAxisDependency(YAxis.AxisDependency axis) { mAxisDependency = axis; }
    public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
    @Override
    public boolean isDrawValuesEnabled() { return mDrawValues; }
    @Override
    public void setValueTextColor(int color) { mValueTextColor = color; }
    @Override
    public int getValueTextColor() { return mValueTextColor; }
    @Override
    public void setValueTextSize(float size) { mValueTextSize = size; }
    @Override
    public float getValueTextSize() { return mValueTextSize; }
    @Override
    public void setValueTypeface(Typeface tf) { mValueTypeface = tf; }
    @Override
    public Typeface getValueTypeface() { return mValueTypeface; }
    @Override
    public void setValueFormatter(ValueFormatter f) { mValueFormatter = f; }
    @Override
    public ValueFormatter getValueFormatter() { return mValueFormatter; }
}
