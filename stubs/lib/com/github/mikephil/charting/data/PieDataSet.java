/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private float mSliceSpace;
    private float mPart1Length = 0.3f;
    private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;
    // Kept only: no value lines are drawn.
    private float mPart1Offset = 75f;
    private float mPart2Length = 0.4f;

    public PieDataSet(List<PieEntry> yVals, String label) { super(yVals, label); }

    /**
     * Keeps the value unchanged, while MPAndroidChart clamps it to 0–20 and converts it from dp to
     * pixels.
     */
    public void setSliceSpace(float space) { mSliceSpace = space; }
    public float getSliceSpace() { return mSliceSpace; }
    public void setValueLinePart1Length(float length) { mPart1Length = length; }
    public float getValueLinePart1Length() { return mPart1Length; }
    public void setYValuePosition(ValuePosition pos) { mYValuePosition = pos; }
    public ValuePosition getYValuePosition() { return mYValuePosition; }
    public void setValueLinePart1OffsetPercentage(float percent) { mPart1Offset = percent; }
    public void setValueLinePart2Length(float length) { mPart2Length = length; }
    public void setSelectionShift(float shift) { } // nothing is highlighted
}
