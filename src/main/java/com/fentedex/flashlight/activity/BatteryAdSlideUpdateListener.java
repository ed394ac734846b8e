/*
 * Drives the ad panel's slide-in frame by frame. Each update makes layout_ad_view visible and
 * jumps its Y translation to the animator's current integer. Callers run that value from the
 * screen height down to 0, so the panel rises into place from below the screen.
 */
package com.fentedex.flashlight.activity;

import android.animation.ValueAnimator;
import android.view.View;

import com.fentedex.flashlightfk.R;

final class BatteryAdSlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final BatterySaveActivity activity;

    BatteryAdSlideUpdateListener(BatterySaveActivity batterySaveActivity) {
        this.activity = batterySaveActivity;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.activity.findViewById(R.id.layout_ad_view).setVisibility(View.VISIBLE);
        int translation = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.activity.findViewById(R.id.layout_ad_view).animate().translationY(translation).setDuration(0).start();
    }
}
