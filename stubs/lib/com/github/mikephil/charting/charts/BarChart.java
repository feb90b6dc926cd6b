/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

/** Bars from 0, the value above; stacked parts take the set's colours in turn. */
public class BarChart extends BarLineChartBase<BarData> {

    // Kept only: the app turns shadows off and values above bars on.
    private boolean mShadow;
    private boolean mValueAbove = true;

    public BarChart(Context context) {
        super(context);
        mYFromZero = true;
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mYFromZero = true;
    }

    public void setDrawBarShadow(boolean enabled) { mShadow = enabled; }
    public void setDrawValueAboveBar(boolean enabled) { mValueAbove = enabled; }

    @Override
    protected float getXPadding() { return mData.getBarWidth() / 2f; }

    @Override
    protected void drawData(Canvas c) {
        float half = mData.getBarWidth() / 2f;
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            IBarDataSet s = mData.getDataSetByIndex(i);
            for (int j = 0; s != null && j < s.getEntryCount(); j++) {
                BarEntry e = s.getEntryForIndex(j);
                float l = px(e.getX() - half), r = px(e.getX() + half), base = 0f;
                float[] vals = e.getYVals() != null ? e.getYVals() : new float[] {e.getY()};
                for (int k = 0; k < vals.length; k++) {
                    float y0 = py(base), y1 = py(base += vals[k]);
                    Paint p = paint(s.getColor(vals.length > 1 ? k : j), 0);
                    c.drawRect(l, Math.min(y0, y1), r, Math.max(y0, y1), p);
                }
                if (s.isDrawValuesEnabled()) {
                    // The label always goes 3 dp above the end of the summed value, even after
                    // setDrawValueAboveBar(false), unlike MPAndroidChart, which then draws it
                    // inside the bar.
                    drawValue(c, s, e.getY(), e, i, (l + r) / 2, py(e.getY()) - dp(3));
                }
            }
        }
    }
}
