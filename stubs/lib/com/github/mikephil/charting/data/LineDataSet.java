/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private int mCircleColor = Color.rgb(100, 170, 230);
    private float mCircleRadius = 4f;
    // Kept only: nothing turns the fill on.
    private int mFillAlpha = 85;
    private int mFillColor;

    public LineDataSet(List<Entry> yVals, String label) { super(yVals, label); }

    /**
     * Stores the width as given, while MPAndroidChart clamps it to 0.2–10 and converts it from dp
     * to pixels.
     */
    public void setLineWidth(float width) { mLineWidth = width; }
    @Override
    public float getLineWidth() { return mLineWidth; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    @Override
    public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    public void setCircleColor(int color) { mCircleColor = color; }
    @Override
    public int getCircleColor() { return mCircleColor; }
    public void setCircleRadius(float radius) { mCircleRadius = radius; }
    @Override
    public float getCircleRadius() { return mCircleRadius; }
    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }
    public void setFillColor(int color) { mFillColor = color; }
    public void setHighLightColor(int color) { } // nothing is highlighted
}
