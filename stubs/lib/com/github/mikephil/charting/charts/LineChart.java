/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** Polylines over the drawn x range (entries in x order); values while fewer than 100 show. */
public class LineChart extends BarLineChartBase<LineData> {

    private final Path mPath = new Path();

    public LineChart(Context context) { super(context); }

    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected void drawData(Canvas c) {
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            ILineDataSet s = mData.getDataSetByIndex(i);
            int n = s == null ? 0 : s.getEntryCount();
            int from = Math.max(0, find(s, mLowX, n) - 1), to = Math.min(n - 1, find(s, mHighX, n));
            mPath.reset();
            for (int j = from; j <= to; j++) {
                Entry e = s.getEntryForIndex(j);
                if (j == from) {
                    mPath.moveTo(px(e.getX()), py(e.getY()));
                } else {
                    mPath.lineTo(px(e.getX()), py(e.getY()));
                }
            }
            if (n > 0) {
                // The whole line takes the set's first colour, whereas MPAndroidChart colours each
                // segment separately when a set has several colours.
                c.drawPath(mPath, paint(s.getColor(0), s.getLineWidth()));
            }
            boolean values = n > 0 && s.isDrawValuesEnabled() && to - from < 100;
            for (int j = from; j <= to && (values || s.isDrawCirclesEnabled()); j++) {
                Entry e = s.getEntryForIndex(j);
                float x = px(e.getX()), y = py(e.getY()), r = dp(s.getCircleRadius());
                if (s.isDrawCirclesEnabled()) {
                    // Circles are solid discs here, whereas MPAndroidChart by default also draws a
                    // hole in each.
                    c.drawCircle(x, y, r, paint(s.getCircleColor(), 0));
                }
                if (values) {
                    drawValue(c, s, e.getY(), e, i, x, y - r - dp(3));
                }
            }
        }
    }

    /** The first index whose x is not below x. */
    private static int find(ILineDataSet s, float x, int n) {
        int lo = 0;
        while (lo < n) {
            int mid = (lo + n) >>> 1;
            if (s.getEntryForIndex(mid).getX() < x) {
                lo = mid + 1;
            } else {
                n = mid;
            }
        }
        return lo;
    }
}
