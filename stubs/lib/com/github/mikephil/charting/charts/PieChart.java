/* Stand-in for MPAndroidChart 3.0.0-beta1, written for this project. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

/** Slices from the rotation angle (degrees from 3 o'clock), hole, centre text (no spans). */
public class PieChart extends Chart<PieData> {

    private final RectF mOval = new RectF();
    private boolean mPercent;
    private boolean mHole = true;
    private boolean mDrawCenterText = true;
    private boolean mSliceText = true; // kept only: the app turns it off
    private CharSequence mCenterText = "";
    private Typeface mCenterTypeface;
    private int mHoleColor = Color.WHITE;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private float mRotation = 270f;

    public PieChart(Context context) { super(context); }

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setUsePercentValues(boolean enabled) { mPercent = enabled; }
    public void setCenterText(CharSequence text) { mCenterText = text; }
    public void setCenterTextTypeface(Typeface tf) { mCenterTypeface = tf; }
    public void setDrawCenterText(boolean enabled) { mDrawCenterText = enabled; }
    public void setDrawHoleEnabled(boolean enabled) { mHole = enabled; }
    public void setHoleColor(int color) { mHoleColor = color; }
    public void setHoleRadius(float percent) { mHoleRadius = percent; }
    public void setTransparentCircleRadius(float percent) { mTransparentCircleRadius = percent; }
    public void setTransparentCircleColor(int color) { mTransparentCircleColor = color; }
    public void setTransparentCircleAlpha(int alpha) { mTransparentCircleAlpha = alpha; }
    public void setRotationAngle(float angle) { mRotation = angle; }
    public void setRotationEnabled(boolean enabled) { } // no touch handling
    public void setDrawSliceText(boolean enabled) { mSliceText = enabled; }

    @Override
    protected void drawContent(Canvas c, float left, float top, float right, float bottom) {
        PieDataSet s = mData.getDataSet();
        boolean out = s.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float cx = (left + right) / 2, cy = (top + bottom) / 2, total = 0f, angle = mRotation;
        float part1 = s.getValueLinePart1Length();
        float r = Math.min(right - left, bottom - top) / (out ? 2.5f + 2 * part1 : 2f);
        float gap = (float) Math.toDegrees(dp(s.getSliceSpace()) / r);
        float hole = mHole ? r * mHoleRadius / 100 : 0;
        for (int j = 0; j < s.getEntryCount(); j++) {
            total += Math.abs(s.getEntryForIndex(j).getY());
        }
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        for (int j = 0; total > 0 && j < s.getEntryCount(); j++) {
            float sweep = 360f * Math.abs(s.getEntryForIndex(j).getY()) / total;
            if (sweep > gap) {
                c.drawArc(mOval, angle + gap / 2, sweep - gap, true, paint(s.getColor(j), 0));
            }
            angle += sweep;
        }
        if (mHole) {
            Paint p = paint(mTransparentCircleColor, 0);
            p.setAlpha(mTransparentCircleAlpha);
            c.drawCircle(cx, cy, r * mTransparentCircleRadius / 100, p);
            c.drawCircle(cx, cy, hole, paint(mHoleColor, 0));
        }
        boolean center = mDrawCenterText && mCenterText != null;
        String[] lines = center ? mCenterText.toString().split("\\n") : new String[0];
        Paint t = text(12f, Color.BLACK, mCenterTypeface, Paint.Align.CENTER);
        for (int i = 0; i < lines.length; i++) {
            float dy = (i + 0.3f - (lines.length - 1) / 2f) * t.getFontSpacing();
            c.drawText(lines[i], cx, cy + dy, t);
        }
        angle = mRotation;
        for (int j = 0; total > 0 && s.isDrawValuesEnabled() && j < s.getEntryCount(); j++) {
            PieEntry e = s.getEntryForIndex(j);
            float v = Math.abs(e.getY()) / total, d = dp(s.getValueTextSize());
            // No value lines are drawn: for OUTSIDE_SLICE the stub only sets the text beyond the
            // rim, while MPAndroidChart joins each value to its slice with a two-part line.
            float rv = out ? r + r * part1 : mHole ? (r + hole) / 2 : r * 0.65f;
            double mid = Math.toRadians(angle + 180 * v);
            float x = cx + rv * (float) Math.cos(mid), y = cy + rv * (float) Math.sin(mid);
            angle += 360 * v;
            if (v > 0) {
                drawValue(c, s, mPercent ? v * 100 : e.getY(), e, 0, x, y + d / 3);
            }
        }
    }
}
