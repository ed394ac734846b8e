/*
 * Screen that flashes an on-screen light image in response to sounds reported by VoiceDetector,
 * with an ad banner underneath. Window focus drives it. Gaining focus starts detection and forces
 * full window brightness. Losing focus stops detection, hides the light, releases any camera and
 * gives brightness back to the system. Each detection is handled by the mode picked with the title
 * icon: modes 0 and 1 fade the light from full to none over 1.5 s, and mode 2 toggles it on or
 * off.
 */
package com.fentedex.flashlight.activity;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.TimeMarkers;
import com.fentedex.flashlight.callflash.VoiceDetector;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlightfk.R;

public class VoiceLightActivity extends BaseActivity implements ValueAnimator.AnimatorUpdateListener, ViewTreeObserver.OnPreDrawListener, VoiceDetector.VoiceDetectListener {
    /**
     * Cycled by the title icon; the position of each icon in this array matches a case in
     * onVoiceDetected.
     */
    private static int[] switchIcons = {R.drawable.ico_switch_auto, R.drawable.ico_switch_off, R.drawable.ico_switch_on};
    private View lightOff;
    private View lightOn;
    private Camera camera;
    private Camera.Parameters cameraParams;

    /**
     * Grows by one per icon tap and is always read modulo switchIcons.length, so for example 4
     * selects mode 1.
     */
    private int modeIndex = 0;

    private ImageView rightTitleImage;

    private ValueAnimator fadeAnimator = new ValueAnimator();
    private TimeInterpolator interpolator = new DecelerateInterpolator();
    private AdManager adLoader;
    /**
     * With isAuto, a running fade is cancelled and restarted from 1, so every new sound relights
     * the image. Without it, a running fade is left to finish and the call is ignored.
     */
    private void fadeLight(boolean isAuto) {
        if (fadeAnimator.isRunning()) {
            if (isAuto) fadeAnimator.cancel();
            else return;
        }
        fadeAnimator.setFloatValues(1f, 0f);
        fadeAnimator.setInterpolator(interpolator);
        fadeAnimator.addUpdateListener(this);
        fadeAnimator.setDuration(1500);
        fadeAnimator.start();
    }

    /**
     * Applies the animated value, which goes from 1 to 0 with deceleration, directly as lightOn's
     * alpha.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        animation.getAnimatedFraction();
        float value = (Float) animation.getAnimatedValue();
        lightOn.setAlpha(value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_light);

        findViewById(R.id.layout_back_root).setBackgroundDrawable(null);
        getView(TextView.class, R.id.tv_title).setText(ResourceUtils.getString(R.string.voice_control_light));
        rightTitleImage = getView(ImageView.class, R.id.img_right_titile);
        rightTitleImage.setVisibility(View.GONE);
        rightTitleImage.setImageResource(switchIcons[modeIndex % switchIcons.length]);
        rightTitleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightTitleImage.setImageResource(switchIcons[++modeIndex % switchIcons.length]);
            }
        });
        lightOff = findViewById(R.id.light_off);
        lightOn = findViewById(R.id.light_on);

        // The tip is shown only on the first visit; the flag is saved right away, so later
        // launches skip it.
        if (!PreferenceStore.getBoolean("VOICE_LIGHT_SHOWED_TIPS", false)) {
            findViewById(R.id.tips).setVisibility(View.VISIBLE);
            PreferenceStore.setBoolean("VOICE_LIGHT_SHOWED_TIPS", true);
        }


        // While the tip is shown, a tap on the light's parent hides it, and it hides by itself
        // after 5 s in any case.
        if (findViewById(R.id.tips).getVisibility() == View.VISIBLE) {
            ((View) lightOn.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.tips).setVisibility(View.GONE);
                }
            });
            lightOn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.tips).setVisibility(View.GONE);
                }
            }, 5000);
        }

        // The light shows at full once on opening and then fades out.
        fadeLight(true);
        TimeMarkers.markTime("USE_SOUND_LIGHT");

        if (adLoader == null) {
            // Built only once, over the decor view, and set to refresh the ad after it is clicked.
            adLoader = new AdManager(new LightAdBanner(getWindow().getDecorView(), AdUnitIds.getInstance().getFacebookId(1017), "", 0, "", true));
            adLoader.setRefreshWhenClicked(true);
        }
        adLoader.refreshAD(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flash is switched off before the preview stops and the camera is released. The
        // fields are then nulled so onMyPause skips them.
        if (camera != null) {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
            camera.stopPreview();

            camera.release();
            camera = null;
            cameraParams = null;
        }
        if (adLoader != null) adLoader.close();
    }

    @Override
    public void onErrorOccurred(int resultCode) {

    }

    /**
     * Called whenever the window loses focus. It stops detection, turns the light image off, and
     * releases any camera.
     */
    protected void onMyPause() {
        VoiceDetector.destroy();
        lightOn.setAlpha(0);
        lightOn.getViewTreeObserver().removeOnPreDrawListener(this);
        if (camera != null) {
            cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(cameraParams);
            camera.stopPreview();

            camera.release();
            camera = null;
            cameraParams = null;
        }
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands screen brightness back to the system setting.
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(layoutParams);
    }

    /**
     * Each focus gain starts detection anew, paired with VoiceDetector.destroy in onMyPause. 1.0f
     * is the highest window brightness.
     */
    protected void onMyResume() {
        VoiceDetector.startDetect(this, this);

        lightOn.getViewTreeObserver().addOnPreDrawListener(this);

        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = 1.0f;
        window.setAttributes(layoutParams);
    }

    /**
     * Returning true lets every frame draw as normal.
     */
    @Override
    public boolean onPreDraw() {
        return true;
    }

    @Override
    public void onVoiceDetected() {
        // Uses the same modulo as the icon, so the icon shown and the behavior always agree.
        switch (modeIndex % switchIcons.length) {
            case 0:
                fadeLight(true);
                break;
            case 1:
                fadeLight(false);
                break;
            case 2:
                if (fadeAnimator.isRunning()) {
                    fadeAnimator.cancel();
                }
                // Alpha above 0.1 counts as lit: for example 0.6 is set to 0, while 0.05 is set to
                // 1.
                if (lightOn.getAlpha() > 0.1) lightOn.setAlpha(0);
                else lightOn.setAlpha(1);
                break;
            default:
                break;
        }
    }

    /**
     * Uses window focus rather than onResume and onPause, so a dialog taking focus also stops
     * detection and brightness.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) onMyResume();
        else onMyPause();
    }

    /**
     * Picks the call-flash ad layouts and passes the remaining arguments, plus an empty final
     * string, to AdViewBinding.
     */
    private final class LightAdBanner extends AdViewBinding {

        public LightAdBanner(View rootView, String pid1, String pid2, int defaultPriority, String optionalTag, boolean allowClickRefresh) {
            super(rootView, pid1, pid2, defaultPriority, optionalTag, allowClickRefresh, "");
        }

        @Override
        public final int getAdmobViewRes(int mMobAppads, boolean isAppInstallAds) {
            return isAppInstallAds ? R.layout.layout_admob_banner_app_install_for_call_flash : R.layout.layout_admob_banner_content_for_call_flash;
        }

        @Override
        public final int getFbViewRes() {
            // The banner flag inherited from AdViewBinding chooses between the banner layout and
            // the big result layout.
            return this.banner ? R.layout.layout_facebook_ad_banner_for_call_flash : R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }

}
