/*
 * Draws a scrolling heartbeat-style trace using the paint, path, height and line colour fields it
 * inherits. Each frame draws the trace, scrolls the view one pixel further, and schedules the next
 * redraw about 10 ms later. The scroll wraps at 150, the width of one beat, so the pattern appears
 * to move without end.
 */
package com.belnevia.jass.myapp_belnevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

public class PathHeartView extends CardiographHeartView{

    public PathHeartView(Context context) {
        this(context, null);
    }

    public PathHeartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PathHeartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint();
        mPath = new Path();
    }

    private void drawPath(Canvas canvas) {
        mPath.reset();
        mPath.moveTo(0, mHeight / 2);
        int tmp = 0;
        // Twenty-six beats of 150 px each give a 3900 px path. Each beat goes up to y=200, then to
        // 50 px below the middle at +35, back to the middle at +40, and runs flat to +150.
        for (int i = 0; i < 26; i++) {
            mPath.lineTo(tmp + 10, 200);
            mPath.lineTo(tmp + 35, mHeight / 2 + 50);
            mPath.lineTo(tmp + 40, mHeight / 2);
            mPath.lineTo(tmp+150,mHeight/2);
            tmp+=150;
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mLineColor);
        mPaint.setStrokeWidth(5);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPath(canvas);
        // Scroll a pixel each frame so the trace appears to move; the trace repeats every 150 px, so wrap there
        scrollTo((getScrollX() + 1) % 150, 0);
        postInvalidateDelayed(10);
    }

}
