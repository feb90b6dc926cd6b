/*
 * Base view that keeps mWidth and mHeight equal to the current view size and offers a line colour,
 * a Paint and a Path for subclasses to draw with.
 */
package com.belnevia.jass.myapp_belnevia.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 心电图样式的等待动画的基类，子类用mPaint、mPath画出折线
 */
public class CardiographHeartView extends View {
    /**
     * mPaint and mPath are never created here, so a subclass must assign them before drawing.
     */
    protected Paint mPaint;
    protected Path mPath;
    protected int mWidth;
    protected int mHeight;
    protected int mLineColor = Color.parseColor("#76f112");

    public CardiographHeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both stay 0 until the first layout calls this, so drawing code that scales by them must
        // allow for zero.
        mWidth = w;
        mHeight = h;
    }
}
