/*
 * Tower alarm theme that cross-fades the beacon and moon images and pulses the clock text in
 * scale, both in endless 500 ms half-cycles. The cross-fade animator and its listener are fields
 * made once with the fragment and reused each time the view is recreated. onDestroyView detaches
 * the listener so the next onViewCreated does not stack a second one.
 */
package com.fentedex.flashlight.clock;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fentedex.flashlightfk.R;

public class TowerThemeFragment extends Fragment {

    private View beaconView;
    private View moonView;

    private ValueAnimator alphaAnimator = new ValueAnimator();
    private ValueAnimator viewAnim;

    /**
     * The two alphas always sum to 1: at val 0.25 the beacon is 0.75 and the moon 0.25.
     */
    private ValueAnimator.AnimatorUpdateListener alphaListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float val = (float) animation.getAnimatedValue();
            beaconView.setAlpha(1 - val);
            moonView.setAlpha(val);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clock_tower_theme, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        beaconView = view.findViewById(R.id.beacon_light);
        moonView = view.findViewById(R.id.moon_light);

        alphaAnimator.setFloatValues(1f, 0f);
        alphaAnimator.setDuration(500);
        alphaAnimator.addUpdateListener(alphaListener);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.start();

        final View clockView = view.findViewById(R.id.textClock);
        viewAnim = new ValueAnimator();
        // Scale runs from 1 to 1.5 and back again.
        viewAnim.setFloatValues(1, 1.5f);
        viewAnim.setDuration(500);
        viewAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (float) animation.getAnimatedValue();
                clockView.setScaleX(val);
                clockView.setScaleY(val);
            }
        });
        viewAnim.setDuration(500);
        viewAnim.setRepeatCount(ValueAnimator.INFINITE);
        viewAnim.setRepeatMode(ValueAnimator.REVERSE);
        viewAnim.start();
    }

    @Override
    public void onDestroyView() {
        // Cancelling first stops update calls from reaching views that are being destroyed.
        alphaAnimator.cancel();
        alphaAnimator.removeUpdateListener(alphaListener);
        if (viewAnim != null) {
            viewAnim.cancel();
            viewAnim.removeAllUpdateListeners();
            viewAnim = null;
        }
        super.onDestroyView();
    }
}
