package com.fentedex.flashlight.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that can glide to a position over a chosen time, slower than
 * smoothScrollTo.
 */
public class SlowScrollView extends HorizontalScrollView {

    public SlowScrollView(Context context) {
        super(context);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Animates the scroll position to (x, y) over duration ms. scrollTo clamps each step to the
     * content, so a target past the end stops at the end.
     */
    public void smoothScrollToSlow(int x, int y, int duration) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofInt("scrollX", getScrollX(), x),
                PropertyValuesHolder.ofInt("scrollY", getScrollY(), y));
        animator.setDuration(duration);
        animator.start();
    }
}
