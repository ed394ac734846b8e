package com.fentedex.flashlight.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Copies of one drawable (heart, kiss or rose) rise from the bottom of the layout, drifting
 * sideways and fading out, one every EMIT_INTERVAL ms until stopAnim.
 */
public class InCallHeartAnimLayout extends RelativeLayout {

    private static final long EMIT_INTERVAL = 300;
    private static final long RISE_DURATION = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /** The animated copies added by this layout; children from XML are left alone. */
    private final List<ImageView> floatingViews = new ArrayList<ImageView>();
    private int animRes;
    private boolean running;

    private final Runnable emitTask = new Runnable() {
        @Override
        public void run() {
            emitOne();
            handler.postDelayed(this, EMIT_INTERVAL);
        }
    };

    public InCallHeartAnimLayout(Context context) {
        super(context);
    }

    public InCallHeartAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The drawable for copies emitted from now on; a running animation switches over as new copies
     * appear.
     */
    public void setAnimView(int drawableRes) {
        this.animRes = drawableRes;
    }

    /**
     * Does nothing while already running.
     */
    public void startAnim() {
        if (running) {
            return;
        }
        running = true;
        handler.post(emitTask);
    }

    /**
     * Safe to call when never started: it only cancels what is there.
     */
    public void stopAnim() {
        running = false;
        handler.removeCallbacks(emitTask);
        for (ImageView view : new ArrayList<ImageView>(floatingViews)) {
            // Cancelling ends the rise, whose end listener takes the copy out.
            ((Animator) view.getTag()).cancel();
            removeView(view);
        }
        floatingViews.clear();
    }

    private void emitOne() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || animRes == 0) {
            return;
        }
        final ImageView view = new ImageView(getContext());
        view.setImageResource(animRes);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        addView(view, params);
        floatingViews.add(view);

        // Random start across the width and a random sideways drift of up to a quarter width.
        float startX = random.nextFloat() * width * 0.8f;
        float drift = (random.nextFloat() - 0.5f) * width / 2f;
        float scale = 0.6f + random.nextFloat() * 0.6f;
        view.setTranslationX(startX);
        view.setScaleX(scale);
        view.setScaleY(scale);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "translationY", 0, -height),
                ObjectAnimator.ofFloat(view, "translationX", startX, startX + drift),
                ObjectAnimator.ofFloat(view, "alpha", 1f, 0f));
        set.setDuration(RISE_DURATION);
        set.setInterpolator(new AccelerateInterpolator(0.5f));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                floatingViews.remove(view);
                removeView(view);
            }
        });
        view.setTag(set);
        set.start();
    }
}
