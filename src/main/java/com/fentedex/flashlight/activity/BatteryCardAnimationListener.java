/*
 * Joins the end of each row's slide-out with the end of the memory clean. It sets
 * animationFinished, and if onCleanFinish has already set cleanFinished, it clears both and calls
 * showAnimResult. BatterySaveActivity.onCleanFinish does the mirror check, so whichever event
 * comes second shows the result.
 */
package com.fentedex.flashlight.activity;

import android.view.animation.Animation;

final class BatteryCardAnimationListener implements Animation.AnimationListener {
    final BatterySaveActivity activity;

    BatteryCardAnimationListener(BatterySaveActivity batterySaveActivity) {
        this.activity = batterySaveActivity;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.activity.animationFinished.set(true);
        if (this.activity.animationFinished.get() && this.activity.cleanFinished.get()) {
            this.activity.animationFinished.set(false);
            this.activity.cleanFinished.set(false);
            this.activity.showAnimResult();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
