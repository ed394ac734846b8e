package com.fentedex.flashlight.view.lead;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Battery ring for the lead page, drawn like PCCircleView: a faint track and an arc that grows
 * from 0 to the battery percent, then AnimListener.animFinished is called.
 */
public class PBCircleView extends View {
    public PBCircleView(Context context) {
        super(context);
        initPaints();
    }

    public PBCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        mTrackPaint.setColor(0x80FFFFFF);
        mTrackPaint.setAntiAlias(true);
        mTrackPaint.setStyle(Style.STROKE);
        mTrackPaint.setStrokeWidth(10);
        mTrackPaint.setDither(true);
        mTrackPaint.setStrokeCap(Cap.ROUND);

        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStyle(Style.STROKE);
        mProgressPaint.setStrokeWidth(11);
        mProgressPaint.setStrokeCap(Cap.ROUND);
        mProgressPaint.setDither(true);
    }

    Paint mTrackPaint = new Paint();
    Paint mProgressPaint = new Paint();
    boolean isMeasured = false;
    boolean pendingRate = false;
    int targetRate = 0;
    int progress = 0;
    int mDiameter;
    ValueAnimator rateAnimator;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int cx = mDiameter / 2;
        int cy = mDiameter / 2;
        // The 20 inset keeps the track and the arc on the same circle.
        int radius = mDiameter / 2 - 20;
        canvas.drawCircle(cx, cy, radius, mTrackPaint);
        // Sweep starts at twelve o'clock and runs clockwise: 75 percent is 270 degrees.
        canvas.drawArc(new RectF(20, 20, mDiameter - 20, mDiameter - 20), 270, progress * 360 / 100, false, mProgressPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isMeasured) {
            isMeasured = true;
            mDiameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
        }
        // A rate requested before the first measure is started from here.
        if (pendingRate) {
            startRate(targetRate);
        }
    }

    public interface AnimListener {
        void animFinished();
    }

    AnimListener animListener = null;

    public void setPbAnimListener(AnimListener listener) {
        this.animListener = listener;
    }

    /**
     * Animates the ring from 0 to rate, one percent every 30 ms. Called before the view is
     * measured, the start waits for onMeasure. A new call restarts the ring.
     */
    public void startRate(final int rate) {
        targetRate = rate;
        pendingRate = !isMeasured;
        if (!isMeasured) {
            return;
        }
        if (rateAnimator != null) {
            rateAnimator.removeAllListeners();
            rateAnimator.cancel();
        }
        int target = Math.max(0, Math.min(100, rate));
        rateAnimator = ValueAnimator.ofInt(0, target);
        rateAnimator.setDuration(target * 30L);
        rateAnimator.setInterpolator(new LinearInterpolator());
        rateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Integer) animation.getAnimatedValue();
                // Low charge is red, middle orange, the rest green.
                if (progress < 20)
                    mProgressPaint.setColor(0xFFFF3B30);
                else if (progress < 50)
                    mProgressPaint.setColor(0xFFFF9500);
                else
                    mProgressPaint.setColor(0xFF4CD964);
                invalidate();
            }
        });
        rateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animListener != null)
                    animListener.animFinished();
            }
        });
        rateAnimator.start();
    }
}
