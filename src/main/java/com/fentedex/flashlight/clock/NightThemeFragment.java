/*
 * Night alarm theme that spins the circle view without end and pulses the container background's
 * alpha. The spin waits for the first pre-draw so layout sizes are known before the pivot is set.
 * Both infinite animators are cancelled in onDestroyView.
 */
package com.fentedex.flashlight.clock;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.fentedex.flashlightfk.R;

public class NightThemeFragment extends Fragment {

    private View circleView;
    private ValueAnimator rotateAnimator;
    private ValueAnimator viewAnim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clock_night_theme, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        circleView = view.findViewById(R.id.circle);
        rotateAnimator = new ValueAnimator();
        // One full turn every 500 ms at constant speed. With the default restart mode each cycle
        // jumps from 360 back to 0, which looks the same on screen.
        rotateAnimator.setFloatValues(0, 360);
        rotateAnimator.setDuration(500);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                circleView.setRotation(val);
            }
        });

        circleView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!rotateAnimator.isStarted()) {
                    // Pivot X, measured from the circle's own left edge, is set to half the
                    // parent's measured width. For example, a 1080 px parent gives 540.
                    int parentWidth = ((View) circleView.getParent()).getMeasuredWidth();
                    circleView.setPivotX(parentWidth / 2);
                    rotateAnimator.start();
                }
                // Removed after one call so later frames do not run it again; returning true lets
                // this frame draw.
                circleView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });

        final View layoutContainer = view.findViewById(R.id.layout_container);
        viewAnim = new ValueAnimator();
        // Alpha swings between 255 and 76 (0.3 × 255 = 76.5, truncated by the int cast), 500 ms
        // each way.
        viewAnim.setFloatValues(1f, 0.3f);
        viewAnim.setDuration(500);
        viewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                if (layoutContainer.getBackground() != null) {
                    layoutContainer.getBackground().setAlpha((int) (255 * val));
                }
            }
        });
        viewAnim.setRepeatCount(ValueAnimator.INFINITE);
        viewAnim.setRepeatMode(ValueAnimator.REVERSE);
        viewAnim.start();
    }

    @Override
    public void onDestroyView() {
        // The null checks let this run even if onViewCreated never did.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        if (viewAnim != null) {
            viewAnim.cancel();
        }
        super.onDestroyView();
    }
}
