/*
 * Slides one list row left as the fraction runs from 0 to 1, with the activity's screenWidth as
 * the full distance; BatterySaveActivity.onCleanStart starts one per row when the clean begins.
 */
package com.fentedex.flashlight.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class BatteryCardSlideAnimation extends Animation {
    final BatterySaveActivity activity;
    final View view;

    BatteryCardSlideAnimation(BatterySaveActivity batterySaveActivity, View view) {
        this.activity = batterySaveActivity;
        this.view = view;
    }

    @Override
    protected void applyTransformation(float f, Transformation transformation) {
        // The row is hidden on the last frame rather than moved.
        if (f == 1.0f) {
            this.view.setVisibility(View.GONE);
            return;
        }
        // The offset is truncated: with screenWidth 1080, fraction 0.25 moves the row to -270, and
        // 0.333 moves it to -359, since 359.64 is cut to 359.
        this.view.setTranslationX((float) (-((int) (((float) this.activity.screenWidth) * f))));
        this.view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
