package com.fentedex.flashlight.util;

import android.animation.AnimatorListenerAdapter;
import android.view.animation.Animation;

/**
 * Listener bases with empty callbacks, so callers override only the ones they need.
 */
public final class AnimationHelper {

    /**
     * For Animator.addListener and ViewPropertyAnimator.setListener.
     */
    public static class AnimatorEndAdapter extends AnimatorListenerAdapter {
        public AnimatorEndAdapter() {
        }
    }

    /**
     * For view Animation.setAnimationListener.
     */
    public static class AnimationListenerAdapter implements Animation.AnimationListener {
        public AnimationListenerAdapter() {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
