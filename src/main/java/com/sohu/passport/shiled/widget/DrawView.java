/*
 * Draws a ring-shaped progress indicator: a full dark circle with a blue arc on top of it. The arc
 * starts at twelve o'clock and sweeps mAngle degrees clockwise. Each setter stores its value and
 * calls invalidate(), which schedules a redraw through onDraw.
 */
package com.sohu.passport.shiled.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sohu.passport.shiled.util.Metric;

/**
 * IndicatorLoader Drawer
 */
public class DrawView extends View {


    /**
     * These defaults hold only until a constructor replaces them with Metric.p results for the
     * same numbers.
     */
    private int mWidth = 160;
    private int mHeight = 160;
    private int mStrokeWidthOut = 16;
    private int mStrokeWidthIn = 14;
    private int mMargin = 8;
    private int mAngle = 0;

    public DrawView(Context context) {
        super(context);
        mWidth = Metric.p(160, context);
        mHeight = Metric.p(160, context);
        mStrokeWidthOut = Metric.p(16, context);
        mStrokeWidthIn = Metric.p(14, context);
        mMargin = Metric.p(8, context);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWidth = Metric.p(160, context);
        mHeight = Metric.p(160, context);
        mStrokeWidthOut = Metric.p(16, context);
        mStrokeWidthIn = Metric.p(14, context);
        mMargin = Metric.p(8, context);
    }

    public void setWidth(int w) {
        mWidth = w;
        invalidate();
    }

    public void setHeight(int h) {
        mHeight = h;
        invalidate();
    }

    public void setStrokeWidthOut(int swo) {
        mStrokeWidthOut = swo;
        invalidate();
    }

    public void setStrokeWidthIn(int swi) {
        mStrokeWidthIn = swi;
        invalidate();
    }

    public void setMargin(int m) {
        mMargin = m;
        invalidate();
    }

    public void setAngle(int angle) {
        mAngle = angle;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs from the parent are ignored, so the view always asks for exactly
        // mWidth by mHeight.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);

        paint.setStrokeWidth(mStrokeWidthOut);
        paint.setColor(Color.parseColor("#151515"));
        // Both oval edges come from mHeight, so mWidth does not change the ring. With height 160
        // and margin 8, the oval spans 8 to 152. A 16-wide stroke is centred on that edge and
        // reaches from 0 to 160, exactly filling the view.
        RectF oval = new RectF(mMargin, mMargin, mHeight - mMargin,
                mHeight - mMargin);
        paint.setStyle(Paint.Style.STROKE);
        // The full 360° sweep draws the background track.
        canvas.drawArc(oval, 0, 360, false, paint);

        paint.setColor(Color.parseColor("#0e75cf"));
        // The blue stroke is 2 narrower than the track, so with these values about 1 of the dark
        // track shows on each side of the arc.
        paint.setStrokeWidth(mStrokeWidthIn);
        paint.setStyle(Paint.Style.STROKE);
        // A start angle of 270 is twelve o'clock, and a positive sweep runs clockwise. For
        // example, setAngle(90) draws from the top to the three o'clock position.
        canvas.drawArc(oval, 270, mAngle, false, paint);
    }
}
