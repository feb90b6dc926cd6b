/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.Locale;

/**
 * Plain drawing (sizes in dp): no animation, touch, legend. postInvalidate() for timer threads.
 * As in MPAndroidChart, setData and notifyDataSetChanged redraw nothing: the caller invalidates.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Legend mLegend = new Legend();
    private final float[] mExtraOffsets = new float[4];
    private String mDescription = "";
    private float mDescriptionSize = 8f;
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription = "";
    private int mNoDataColor = Color.DKGRAY;

    public Chart(Context context) { super(context); }

    public Chart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setData(T data) {
        mData = data;
    }

    public T getData() { return mData; }
    public Legend getLegend() { return mLegend; }
    /**
     * Empty here, while MPAndroidChart recomputes data bounds, axes and offsets on this call.
     */
    public void notifyDataSetChanged() { }
    /**
     * MPAndroidChart animates over the given time; this stub ignores the duration and the easing
     * and only schedules a redraw.
     */
    public void animateX(int millis) { postInvalidate(); }
    public void animateY(int millis, Easing.EasingOption easing) { postInvalidate(); }
    public void setDescription(String desc) { mDescription = desc; }
    public void setDescriptionTextSize(float size) { mDescriptionSize = size; }
    public void setNoDataText(String text) { mNoDataText = text; }
    public void setNoDataTextDescription(String text) { mNoDataTextDescription = text; }
    public void setNoDataTextColor(int color) { mNoDataColor = color; }

    // No touch handling, so nothing is ever selected or highlighted.
    public void setTouchEnabled(boolean enabled) { }
    public void setHighlightPerTapEnabled(boolean enabled) { }
    public void setDragDecelerationFrictionCoef(float coef) { }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { }
    public void highlightValues(Highlight[] highs) { }

    /** Removes all data sets. */
    public void clearValues() {
        if (mData != null) {
            mData.clearValues();
        }
        postInvalidate();
    }

    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mExtraOffsets[0] = left;
        mExtraOffsets[1] = top;
        mExtraOffsets[2] = right;
        mExtraOffsets[3] = bottom;
    }

    protected abstract void drawContent(Canvas c, float left, float top, float right, float bottom);

    @Override
    protected void onDraw(Canvas c) {
        if (mData == null || mData.getEntryCount() == 0) {
            Paint p = text(12f, mNoDataColor, null, Paint.Align.CENTER);
            c.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, p);
            c.drawText(mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + p.getFontSpacing(), p);
            return;
        }
        float left = getPaddingLeft() + dp(mExtraOffsets[0]), top = getPaddingTop() + dp(mExtraOffsets[1]);
        float right = getWidth() - getPaddingRight() - dp(mExtraOffsets[2]);
        drawContent(c, left, top, right, getHeight() - getPaddingBottom() - dp(mExtraOffsets[3]));
        c.drawText(mDescription, right - dp(4), top + dp(mDescriptionSize + 2),
                text(mDescriptionSize, Color.BLACK, null, Paint.Align.RIGHT));
    }

    protected float dp(float v) {
        return v * getResources().getDisplayMetrics().density;
    }

    protected Paint text(float size, int color, Typeface tf, Paint.Align align) {
        mTextPaint.setTextSize(dp(size));
        mTextPaint.setColor(color);
        mTextPaint.setTypeface(tf);
        mTextPaint.setTextAlign(align);
        return mTextPaint;
    }

    /** Fills when strokeWidth is 0. */
    protected Paint paint(int color, float strokeWidth) {
        mPaint.setStyle(strokeWidth > 0 ? Paint.Style.STROKE : Paint.Style.FILL);
        mPaint.setStrokeWidth(dp(strokeWidth));
        mPaint.setColor(color);
        mPaint.setPathEffect(null);
        return mPaint;
    }

    /** Through the set's formatter, if any, in the set's value style. */
    protected void drawValue(Canvas c, IDataSet<?> s, float v, Entry e, int i, float x, float y) {
        ValueFormatter f = s.getValueFormatter();
        String t = f != null ? f.getFormattedValue(v, e, i)
                : v == (long) v ? String.valueOf((long) v) : String.format(Locale.US, "%.1f", v);
        c.drawText(t, x, y, text(s.getValueTextSize(), s.getValueTextColor(), s.getValueTypeface(),
                Paint.Align.CENTER));
    }
}
