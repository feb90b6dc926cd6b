/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {

    private boolean mEnabled = true;
    private float mYOffset = 5f;
    private float mTextSize = 10f;
    private int mTextColor = Color.BLACK;
    private Typeface mTypeface;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public boolean isEnabled() { return mEnabled; }
    public void setYOffset(float offset) { mYOffset = offset; }
    public float getYOffset() { return mYOffset; }
    /**
     * Stored as given, while MPAndroidChart clamps the size to 6-24 dp.
     */
    public void setTextSize(float size) { mTextSize = size; }
    public float getTextSize() { return mTextSize; }
    public void setTextColor(int color) { mTextColor = color; }
    public int getTextColor() { return mTextColor; }
    public void setTypeface(Typeface tf) { mTypeface = tf; }
    public Typeface getTypeface() { return mTypeface; }
}
