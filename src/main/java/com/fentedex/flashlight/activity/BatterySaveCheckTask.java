/*
 * Runs 2 s after the result panel finishes sliding in, when the ad had neither loaded nor failed.
 * If that is still the case, it slides the ad panel in with showAd false, so the fallback content
 * shows in place of an ad. In either case it sets bit 16, which stops a later onAdLoaded from
 * sliding the panel in.
 */
package com.fentedex.flashlight.activity;

import android.animation.ValueAnimator;
import android.widget.RelativeLayout;

import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.MiscUtil;
import com.fentedex.flashlightfk.R;

final class BatterySaveCheckTask implements Runnable {
    final BatterySaveActivity activity;

    BatterySaveCheckTask(BatterySaveActivity batterySaveActivity) {
        this.activity = batterySaveActivity;
    }

    @Override
    public void run() {
        if (!MiscUtil.typeMatch(this.activity.adState.get(), 2) && !MiscUtil.typeMatch(this.activity.adState.get(), 4)) {
            RelativeLayout relativeLayout = (RelativeLayout) this.activity.findViewById(R.id.layout_ad_view);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
            // Uses the same placement as the activity: 16 dp below the description block.
            layoutParams.topMargin = this.activity.findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16);
            relativeLayout.setLayoutParams(layoutParams);
            ValueAnimator slideIn = ValueAnimator.ofInt(DisplayUtils.getScreenHeight(), 0);
            slideIn.setDuration(1000);
            slideIn.addUpdateListener(new BatteryAdSlideUpdateListener(this.activity));
            slideIn.addListener(new BatteryAdAnimatorListener(this.activity, false));
            slideIn.setStartDelay(100);
            slideIn.start();
        }
        this.activity.adState.set(this.activity.adState.get() | 16);
    }
}
