package com.fentedex.flashlight.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * Copies of one drawable (heart, kiss or rose) rise from the bottom of the layout, drifting
 * sideways and fading out. A new copy starts every EMIT_INTERVAL ms until stopAnim. One repeating
 * animator drives all copies, which are drawn over the layout's children.
 */
public class InCallHeartAnimLayout extends RelativeLayout {

    private static final long EMIT_INTERVAL = 300;
    private static final long RISE_DURATION = 3000;

    private final Random random = new Random();
    private final List<Floater> floaters = new ArrayList<Floater>();
    private int animRes;
    private Drawable animDrawable;
    private ValueAnimator ticker;
    private long lastEmitTime;

    /** One rising copy: when it started, where, its sideways drift and its size. */
    private static final class Floater {
        long startTime;
        float startX;
        float drift;
        float scale;
    }

    public InCallHeartAnimLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public InCallHeartAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * The drawable for the copies. A running animation switches to it at once.
     */
    public void setAnimView(int drawableRes) {
        if (drawableRes != animRes) {
            animRes = drawableRes;
            animDrawable = getResources().getDrawable(drawableRes).mutate();
        }
    }

    /**
     * Does nothing while already running.
     */
    public void startAnim() {
        if (ticker != null) {
            return;
        }
        lastEmitTime = 0;
        ticker = ValueAnimator.ofFloat(0f, 1f);
        ticker.setDuration(RISE_DURATION);
        ticker.setRepeatCount(ValueAnimator.INFINITE);
        ticker.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tick(AnimationUtils.currentAnimationTimeMillis());
            }
        });
        ticker.start();
    }

    /**
     * Safe to call when never started.
     */
    public void stopAnim() {
        if (ticker != null) {
            ticker.cancel();
            ticker = null;
        }
        floaters.clear();
        invalidate();
    }

    /** Drops finished copies, starts a new one when due, and redraws. */
    private void tick(long now) {
        Iterator<Floater> it = floaters.iterator();
        while (it.hasNext()) {
            if (now - it.next().startTime >= RISE_DURATION) {
                it.remove();
            }
        }
        if (now - lastEmitTime >= EMIT_INTERVAL && getWidth() > 0) {
            lastEmitTime = now;
            Floater f = new Floater();
            f.startTime = now;
            // Random start across the width and a sideways drift of up to a quarter width.
            f.startX = random.nextFloat() * getWidth() * 0.8f;
            f.drift = (random.nextFloat() - 0.5f) * getWidth() / 2f;
            f.scale = 0.6f + random.nextFloat() * 0.6f;
            floaters.add(f);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (animDrawable == null || floaters.isEmpty()) {
            return;
        }
        long now = AnimationUtils.currentAnimationTimeMillis();
        int w = animDrawable.getIntrinsicWidth();
        int h = animDrawable.getIntrinsicHeight();
        for (Floater f : floaters) {
            float fraction = Math.min(1f, (now - f.startTime) / (float) RISE_DURATION);
            // Starts slowly and speeds up as it rises.
            float rise = (float) Math.pow(fraction, 1.5);
            float x = f.startX + f.drift * fraction;
            float y = getHeight() - h * f.scale - rise * getHeight();
            animDrawable.setAlpha((int) (255 * (1f - fraction)));
            animDrawable.setBounds(0, 0, w, h);
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(f.scale, f.scale);
            animDrawable.draw(canvas);
            canvas.restore();
        }
    }
}
