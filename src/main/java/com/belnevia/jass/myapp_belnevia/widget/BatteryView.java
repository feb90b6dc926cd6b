/*
 * Draws a battery outline with a small terminal on the right, plus an inner fill whose width
 * follows a charge percentage. setPower and the two colour setters only store state and call
 * invalidate, and onDraw repaints from that state. One anti-aliased Paint is reused for all three
 * shapes, switched between stroke and fill style on each draw.
 */
package com.belnevia.jass.myapp_belnevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池图标：外框加按电量百分比填充的内芯
 */
public class BatteryView extends View {
    private float mPower = 0;
    private int mColor = Color.BLACK;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //电量百分比 0~100
    public void setPower(float power) {
        // Clamps into 0..100, so setPower(130) stores 100 and setPower(-5) stores 0.
        mPower = Math.max(0, Math.min(100, power));
        invalidate();
    }

    public float getPower() {
        return mPower;
    }

    public void setColorBlack() {
        mColor = Color.BLACK;
        invalidate();
    }

    public void setColorRed() {
        mColor = Color.RED;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The terminal takes the right tenth of the width: for w = 200 the body ends at x 180, and
        // the terminal spans 180..200 across the middle third of the height.
        float w = getWidth(), h = getHeight(), head = w / 10, stroke = 2;
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        canvas.drawRect(stroke, stroke, w - head, h - stroke, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - head, h / 3, w, h * 2 / 3, mPaint);
        // The fill sits 2 px inside the outline. With w = 200, head 20 and power 50, its right
        // edge is 4 + (200 - 20 - 8) * 0.5 = 90.
        canvas.drawRect(stroke * 2, stroke * 2, stroke * 2 + (w - head - stroke * 4) * mPower / 100, h - stroke * 2, mPaint);
    }
}
