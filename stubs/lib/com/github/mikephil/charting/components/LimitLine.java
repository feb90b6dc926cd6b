/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/** Drawn across the chart with its label above the right end. */
public class LimitLine extends ComponentBase {

    public enum LimitLabelPosition { RIGHT_TOP }

    private final float mLimit;
    private final String mLabel;
    private float mLineWidth = 2f;
    private DashPathEffect mDashPathEffect;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label;
    }

    public float getLimit() { return mLimit; }
    public String getLabel() { return mLabel; }
    /**
     * Stored as given, while MPAndroidChart clamps the width to 0.2-12 dp.
     */
    public void setLineWidth(float width) { mLineWidth = width; }
    public float getLineWidth() { return mLineWidth; }
    public DashPathEffect getDashPathEffect() { return mDashPathEffect; }
    public void setLabelPosition(LimitLabelPosition pos) { mLabelPosition = pos; }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[] {lineLength, spaceLength}, phase);
    }
}
