/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class AxisBase extends ComponentBase {

    private int mLabelCount = 6;
    private boolean mDrawGridLines = true;
    private boolean mGranularityEnabled;
    private float mCustomMin = Float.NaN;
    private float mCustomMax = Float.NaN;
    private AxisValueFormatter mValueFormatter;
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private int mDecimals;
    public float mAxisMinimum, mAxisMaximum;
    public float[] mEntries = new float[0];

    public void setLabelCount(int count) { mLabelCount = Math.max(2, Math.min(25, count)); }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public void setGranularityEnabled(boolean enabled) { mGranularityEnabled = enabled; }
    public void setAxisMinValue(float min) { mCustomMin = min; }
    public void setAxisMaxValue(float max) { mCustomMax = max; }
    public void setValueFormatter(AxisValueFormatter f) { mValueFormatter = f; }
    public void addLimitLine(LimitLine l) { mLimitLines.add(l); }
    public void removeAllLimitLines() { mLimitLines.clear(); }
    public List<LimitLine> getLimitLines() { return mLimitLines; }

    public void calculate(float dataMin, float dataMax, float space) {
        float pad = (dataMax - dataMin) * space;
        float min = Float.isNaN(mCustomMin) ? dataMin - pad : mCustomMin;
        float max = Float.isNaN(mCustomMax) ? dataMax + pad : mCustomMax;
        if (max <= min) {
            if (Float.isNaN(mCustomMax)) {
                max = min + 1f;
            } else {
                min = max - 1f;
            }
        }
        computeAxisValues(min, max);
    }

    /** Labels at multiples of a round step giving about the label count. */
    public void computeAxisValues(float min, float max) {
        mAxisMinimum = min;
        mAxisMaximum = max;
        double raw = (max - min) / (double) mLabelCount;
        double mag = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = Math.max(mGranularityEnabled ? 1 / mag : 1, Math.round(raw / mag)) * mag;
        if (step > 5 * mag) { // as MPAndroidChart: a step beginning with 6-9 becomes the next power of ten
            step = 10 * mag;
        }
        double first = Math.ceil(min / step) * step;
        int n = (int) Math.floor((max - first) / step + 1e-6) + 1;
        mEntries = new float[Math.max(0, Math.min(100, n))];
        for (int i = 0; i < mEntries.length; i++) {
            mEntries[i] = (float) (first + i * step);
        }
        mDecimals = Math.max(0, (int) Math.ceil(-Math.log10(step)));
    }

    public String getFormattedLabel(int index) {
        return mValueFormatter != null ? mValueFormatter.getFormattedValue(mEntries[index], this)
                : String.format(Locale.US, "%." + mDecimals + "f", mEntries[index]);
    }
}
