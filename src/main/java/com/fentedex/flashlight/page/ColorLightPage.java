/*
 * Runs a color-light screen: doInit starts a ColorLightView animating with the frame type given to
 * the constructor, and three buttons toggle hide mode, pause or resume the animation, or open a
 * full-screen activity. The animating flag holds the user's choice to pause or play. Visibility
 * changes and destruction stop the view without changing that flag, so showing the page again
 * restarts the animation only if the user had not paused it.
 */
package com.fentedex.flashlight.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.flashlight.activity.ColorLightFullScreenActivity;
import com.fentedex.flashlight.activity.FullScreenLightActivity;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.ColorLightView;
import com.fentedex.flashlightfk.R;

public final class ColorLightPage extends BasePage implements View.OnClickListener {
    ColorLightView colorLightView;
    /**
     * Starts false, is set true by doInit, and is then flipped only by the stop button.
     */
    boolean animating = false;
    /**
     * Time of the last accepted full-screen tap; because it starts at zero, the first tap always
     * passes.
     */
    private long lastClickTime;
    private final String tag = "ColorLightPage";
    private boolean hideMode;
    /**
     * Set at construction: 1 opens FullScreenLightActivity, and any other value opens
     * ColorLightFullScreenActivity with the type passed along as an extra.
     */
    private int frameType;
    /**
     * Only picks the stop button icon; it flips together with animating, so after doInit it is
     * always the opposite of animating.
     */
    private boolean stopped;

    public ColorLightPage(Activity activity, int layoutId, boolean inflate, int frameType) {
        super(activity, layoutId, inflate);
        this.frameType = frameType;
    }

    private void stopAnimation() {
        if (this.colorLightView != null) {
            this.colorLightView.stopAnim();
        }
    }

    public final void doInit() {
        // Page posts this to the UI thread, and its lifecycle forwarders skip the hooks until it
        // has run, so colorLightView is set before they use it.
        this.colorLightView = (ColorLightView) findViewById(ColorLightView.class, R.id.view_color_light);
        this.colorLightView.setFrameAnimType(this.frameType);
        this.colorLightView.startAnim();
        this.animating = true;
        bindClicks(new int[]{R.id.iv_control_hide, R.id.iv_control_stop, R.id.iv_full_screen}, this);
    }

    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_control_hide:
                if (this.hideMode) {
                    ((ImageView) findViewById(ImageView.class, R.id.iv_control_hide)).setImageResource(R.drawable
                            .ico_color_hide_center_off);
                    this.hideMode = false;
                } else {
                    ((ImageView) findViewById(ImageView.class, R.id.iv_control_hide)).setImageResource(R
                            .drawable.ico_color_hide_center_open);
                    this.hideMode = true;
                }
                this.colorLightView.setIsHideMode(this.hideMode);
                this.colorLightView.switchCenterViewStatus();
                Analytics.logEvent("COLOR_LIGHT - button - hide");
                return;
            case R.id.iv_full_screen:
                long currTime = System.currentTimeMillis();
                // Ignore repeated taps within one second
                if (currTime - this.lastClickTime > 1000) {
                    // Example: a tap at 10,000 ms is accepted, one at 10,800 ms is dropped because
                    // 800 is not over 1000, and one at 11,100 ms is accepted.
                    this.lastClickTime = currTime;
                    if (this.frameType == 1) {
                        Intent intent = new Intent(this.activityRef.get(), FullScreenLightActivity.class);
                        // The current hide mode is passed as the color_light_hide_mode extra; only
                        // the other branch also sends the frame type.
                        intent.putExtra("color_light_hide_mode", this.hideMode);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((Activity) this.activityRef.get()).startActivity(intent);
                    } else {
                        Intent openColorLightIntent = new Intent(this.activityRef.get(),
                                ColorLightFullScreenActivity.class);
                        openColorLightIntent.putExtra("color_light_type", this.frameType);
                        openColorLightIntent.putExtra("color_light_hide_mode", this.hideMode);
                        openColorLightIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ((Activity) this.activityRef.get()).startActivity(openColorLightIntent);
                    }
                }
                // Logged on every full-screen tap, including taps dropped by the one-second check.
                Analytics.logEvent("COLOR_LIGHT - button - full");
                return;
            case R.id.iv_control_stop:
                if (this.stopped) {
                    ((ImageView) findViewById(ImageView.class, R.id.iv_control_stop)).setImageResource(R.drawable
                            .ico_color_stop_anim_off);
                    this.stopped = false;
                } else {
                    ((ImageView) findViewById(ImageView.class, R.id.iv_control_stop)).setImageResource(R.drawable
                            .ico_color_stop_anim_open);
                    this.stopped = true;
                }
                // Example: after doInit, animating is true, so the first tap sets it false and
                // stops the view, and a second tap starts it again.
                this.animating = !this.animating;
                if (this.animating) {
                    this.colorLightView.startAnim();
                } else {
                    this.colorLightView.stopAnim();
                }
                Analytics.logEvent("COLOR_LIGHT - button - play");
                return;
            default:
                return;
        }
    }

    protected final void onVisibleChanged(boolean visible) {
        super.onVisibleChanged(visible);
        // A hidden page always stops; a shown page restarts only if the user has not paused it.
        if (visible) {
            if (this.animating && this.colorLightView != null) {
                this.colorLightView.startAnim();
            }
        } else {
            stopAnimation();
        }
    }

    protected final void pageOnDestroy() {
        super.pageOnDestroy();
        // Stops the animation when the host destroys the page; Page forwards this only after
        // doInit has run.
        stopAnimation();
    }

    protected final void pageOnResume() {
        super.pageOnResume();
    }
}
