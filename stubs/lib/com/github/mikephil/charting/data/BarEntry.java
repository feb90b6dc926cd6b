/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private final float[] mYVals;

    public BarEntry(float x, float y) {
        super(x, y);
        mYVals = null;
    }

    public BarEntry(float x, float[] vals) {
        super(x, sum(vals));
        mYVals = vals;
    }

    public float[] getYVals() { return mYVals; }

    private static float sum(float[] vals) {
        float s = 0f;
        for (float v : vals) {
            s += v;
        }
        return s;
    }
}
