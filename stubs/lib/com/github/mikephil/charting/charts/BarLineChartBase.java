/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/** The x axis at the bottom, the y axis at the left (the app turns the right one off). */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    protected final RectF mContent = new RectF();
    protected float mLowX, mHighX;
    protected boolean mYFromZero;
    private float mVisibleRange;
    private float mViewX = Float.NaN;
    private boolean mGridBackground = true; // kept only: the app turns it off

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public void setDrawGridBackground(boolean enabled) { mGridBackground = enabled; }

    // No touch handling.
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setHighlightPerDragEnabled(boolean enabled) { }

    /** At most this much x range is drawn, from where moveViewToX puts it (else the start). */
    public void setVisibleXRangeMaximum(float range) {
        mVisibleRange = range;
        postInvalidate();
    }

    public void moveViewToX(float x) {
        mViewX = x;
        postInvalidate();
    }

    /** Room on both sides of the data's x range. */
    protected float getXPadding() { return 0f; }

    protected abstract void drawData(Canvas c);

    protected float px(float x) {
        return mContent.left + (x - mLowX) / (mHighX - mLowX) * mContent.width();
    }

    protected float py(float y) {
        // Every value is scaled by the left axis, even for a data set that depends on the right
        // one, unlike MPAndroidChart, which maps each set to its own axis.
        YAxis a = mAxisLeft;
        float f = (y - a.mAxisMinimum) / (a.mAxisMaximum - a.mAxisMinimum);
        return mContent.bottom - f * mContent.height();
    }

    @Override
    protected void drawContent(Canvas c, float left, float top, float right, float bottom) {
        XAxis x = mXAxis;
        YAxis y = mAxisLeft;
        x.calculate(mData.getBound(0) - getXPadding(), mData.getBound(1) + getXPadding(), 0f);
        mLowX = x.mAxisMinimum;
        mHighX = x.mAxisMaximum;
        if (mVisibleRange > 0f && mHighX - mLowX > mVisibleRange) {
            if (!Float.isNaN(mViewX)) {
                mLowX = Math.max(mLowX, Math.min(mViewX, mHighX - mVisibleRange));
            }
            mHighX = mLowX + mVisibleRange;
            x.computeAxisValues(mLowX, mHighX);
        }
        float min = mData.getBound(2), max = mData.getBound(3), w = 0f;
        if (mYFromZero) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        y.calculate(min, max, 0.1f);
        Paint p = text(y.getTextSize(), y.getTextColor(), y.getTypeface(), Paint.Align.RIGHT);
        for (int i = 0; y.isEnabled() && i < y.mEntries.length; i++) {
            w = Math.max(w, p.measureText(y.getFormattedLabel(i)) + dp(5));
        }
        RectF r = mContent;
        float xh = x.isEnabled() ? dp(x.getTextSize() + x.getYOffset()) : 0f;
        r.set(left + w + dp(8), top + dp(8), right - dp(8), bottom - dp(8) - xh);
        if (r.width() <= 0 || r.height() <= 0) {
            return;
        }
        for (int i = 0; y.isEnabled() && i < y.mEntries.length; i++) {
            float ly = py(y.mEntries[i]);
            c.drawText(y.getFormattedLabel(i), r.left - dp(5), ly + p.getTextSize() / 3, p);
            if (y.isDrawGridLinesEnabled()) {
                // Grid lines are always light grey and axis lines grey, whatever grid or axis-line
                // colour the axis was given, unlike MPAndroidChart, which draws with those
                // colours.
                c.drawLine(r.left, ly, r.right, ly, paint(Color.LTGRAY, 1f));
            }
        }
        p = text(x.getTextSize(), x.getTextColor(), x.getTypeface(), Paint.Align.LEFT);
        for (int i = 0; x.isEnabled() && i < x.mEntries.length; i++) {
            String s = x.getFormattedLabel(i);
            float sw = p.measureText(s), lx = px(x.mEntries[i]);
            float tx = lx - sw / 2;
            if (x.isAvoidFirstLastClippingEnabled() && (i == 0 || i == x.mEntries.length - 1)) {
                tx = Math.max(r.left, Math.min(tx, r.right - sw));
            }
            c.drawText(s, tx, bottom - dp(8), p);
            if (x.isDrawGridLinesEnabled()) {
                c.drawLine(lx, r.top, lx, r.bottom, paint(Color.LTGRAY, 1f));
            }
        }
        if (y.isEnabled()) {
            c.drawLine(r.left, r.top, r.left, r.bottom, paint(Color.GRAY, 1f));
        }
        if (x.isEnabled()) {
            c.drawLine(r.left, r.bottom, r.right, r.bottom, paint(Color.GRAY, 1f));
        }
        c.save();
        c.clipRect(r);
        drawData(c);
        for (LimitLine l : y.getLimitLines()) {
            float ly = py(l.getLimit());
            // Limit lines are always red here, ignoring the colour set on the LimitLine, which
            // MPAndroidChart would use.
            p = paint(Color.RED, l.getLineWidth());
            p.setPathEffect(l.getDashPathEffect());
            c.drawLine(r.left, ly, r.right, ly, p);
            c.drawText(l.getLabel(), r.right - dp(4), ly - dp(l.getLineWidth() / 2 + 3),
                    text(l.getTextSize(), l.getTextColor(), l.getTypeface(), Paint.Align.RIGHT));
        }
        c.restore();
    }
}
