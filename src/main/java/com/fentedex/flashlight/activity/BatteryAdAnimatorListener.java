/*
 * Reacts to the start and end of the ad panel's slide-in. BatterySaveActivity and
 * BatterySaveCheckTask attach it with showAd true when an ad has loaded, and false when it failed
 * or the wait timed out. At start it chooses what the panel shows: the ad view, or the
 * layout_ad_data fallback with the close button hidden. At end it clears the static isAnimating
 * flag, so back presses work again.
 */
package com.fentedex.flashlight.activity;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.flashlightfk.R;

final class BatteryAdAnimatorListener implements Animator.AnimatorListener {
    final BatterySaveActivity activity;
    final boolean showAd;

    BatteryAdAnimatorListener(BatterySaveActivity batterySaveActivity, boolean showAd) {
        this.activity = batterySaveActivity;
        this.showAd = showAd;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        BatterySaveActivity.isAnimating.set(false);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        if (this.showAd) {
            this.activity.findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.layout_ad_data).setVisibility(View.GONE);
            // When the loader reports a Facebook ad, the close button is shown. For other ads the
            // panel is made visible and the close button hidden only if the panel is still gone;
            // otherwise both stay as they are.
            if (this.activity.adLoader.isFacebookAd()) {
                this.activity.findViewById(R.id.iv_ad_close).setVisibility(View.VISIBLE);
                return;
            } else if (this.activity.findViewById(R.id.layout_ad_view).getVisibility() == View.GONE) {
                this.activity.findViewById(R.id.layout_ad_view).setVisibility(View.VISIBLE);
                this.activity.findViewById(R.id.iv_ad_close).setVisibility(View.GONE);
                return;
            } else {
                return;
            }
        }
        this.activity.findViewById(R.id.view_ad).setVisibility(View.GONE);
        this.activity.findViewById(R.id.layout_ad_data).setVisibility(View.VISIBLE);
        if (this.activity.findViewById(ImageView.class, R.id.iv_ad_close).getVisibility() == View.VISIBLE) {
            this.activity.findViewById(R.id.iv_ad_close).setVisibility(View.GONE);
        }
    }
}
