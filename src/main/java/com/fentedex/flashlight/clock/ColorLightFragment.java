/*
 * Full-screen colour-light alarm theme. The mode field picks the variant: mode 0 shows the dial
 * and hides the alarm-clock icon, while mode 1 uses frame animation type 5 and rocks the icon. In
 * both modes the clock text pulses in scale. Every animator started in onViewCreated is cancelled
 * in onDestroyView.
 */
package com.fentedex.flashlight.clock;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.flashlight.view.ColorLightView;
import com.fentedex.flashlightfk.R;

public class ColorLightFragment extends Fragment {

    /**
     * Read only in onViewCreated, so it must be set before the view is created; later changes take
     * effect only when the view is recreated.
     */
    public int mode = 0;

    private ValueAnimator viewAnim;
    private ValueAnimator viewAnim2;
    private ColorLightView colorLightView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clock_color_theme, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mode == 0) {
            view.findViewById(R.id.dial).setVisibility(View.VISIBLE);
            view.findViewById(R.id.alarm_clock).setVisibility(View.GONE);
        }

        colorLightView = view.findViewById(R.id.view_color_light);
        // Type 3 is the default, and mode 1 overrides it before the animation starts.
        colorLightView.setFrameAnimType(3);
        if (mode == 1) {
            colorLightView.setFrameAnimType(5);
        }
        colorLightView.startAnim();
        colorLightView.setIsHideMode(true);
        colorLightView.switchCenterViewStatus();

        final View clockView = view.findViewById(R.id.textClock);
        viewAnim = new ValueAnimator();
        viewAnim.setFloatValues(1f, 1.5f);
        viewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                clockView.setScaleX(value);
                clockView.setScaleY(value);
            }
        });
        // Mode 0 pulses slowly (800 ms each way) after an 800 ms delay, and mode 1 pulses every
        // 200 ms. The start delay applies only before the first cycle, not between repeats.
        viewAnim.setDuration(mode == 0 ? 800 : 200);
        if (mode == 0) {
            viewAnim.setStartDelay(800);
        }
        viewAnim.setRepeatCount(ValueAnimator.INFINITE);
        viewAnim.setRepeatMode(ValueAnimator.REVERSE);
        viewAnim.start();


        if (mode == 1) {
            final View alarmClockView = view.findViewById(R.id.alarm_clock);

            viewAnim2 = new ValueAnimator();
            // Rocks the icon between -20 and 20 degrees, one swing per 200 ms, reversing forever.
            viewAnim2.setIntValues(-20, 20);
            viewAnim2.setDuration(200);
            viewAnim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    alarmClockView.setRotation(value);
                    alarmClockView.setRotation(value);
                }
            });
            if (mode == 0) {
                viewAnim2.setStartDelay(800);
            }
            viewAnim2.setRepeatCount(ValueAnimator.INFINITE);
            viewAnim2.setRepeatMode(ValueAnimator.REVERSE);
            viewAnim2.start();
        }
    }

    @Override
    public void onDestroyView() {
        // The animators repeat forever, so they must be cancelled here or they keep updating views
        // that are being torn down.
        colorLightView.stopAnim();
        if (viewAnim != null) {
            viewAnim.cancel();
            viewAnim = null;
        }
        if (viewAnim2 != null) {
            viewAnim2.cancel();
            viewAnim2 = null;
        }
        super.onDestroyView();
    }
}
