/*
 * Shows a camera preview as a magnifier, with a vertical seek bar that drives the camera zoom and
 * a button that cycles the light between auto, on and off. The preview view reports back through
 * cameraReady or cameraNotAvailable: cameraReady sizes the seek bar to the camera's zoom range,
 * and once cameraNotAvailable sets the cameraUnavailable flag, the seek bar stops touching the
 * camera. In auto mode, updateLightMode registers a light sensor listener that switches the light
 * from each ambient reading, and onPause drops that listener. On create the screen may also save
 * and suspend the outside torch state, logs its entry source, shows a one-time intro, loads a
 * banner ad and, after one second, animates six cover pieces apart to reveal the preview.
 */
package com.fentedex.flashlight.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.TimeMarkers;
import com.fentedex.flashlight.torch.FlashlightController;
import com.fentedex.flashlight.event.message.FinishActivityEvent;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.AnimationHelper;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.ToastUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.GlassLightSurfacePreview;
import com.fentedex.flashlight.view.VerticalSeekBar;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class GlassLightActivity extends BaseActivity implements View.OnClickListener,
        GlassLightSurfacePreview.PreviewCallback {
    /**
     * Built at most once per activity instance in onCreate and refreshed there, then closed in
     * onDestroy unless it is already closed.
     */
    AdManager adBanner;
    private SensorManager sensorManager;
    private LightSensorListener lightSensorListener;
    /**
     * Set only by cameraNotAvailable and never cleared in this class; once it is true, seek bar
     * changes no longer read or write camera parameters and no longer hide the intro.
     */
    boolean cameraUnavailable;
    /**
     * Taken from the RESTORE_LIGHT_STATUS extra; when true, the torch state is saved in onCreate
     * and restored in onBackPressed.
     */
    private boolean restoreLightStatus;
    private boolean fromLocker;
    private final String TAG = "GlassLightActivity";
    /**
     * Guards against registering twice in updateLightMode and unregistering twice in
     * unregisterSensor. It is set before the sensor lookup, so it stays true even on a device
     * without a light sensor.
     */
    private boolean sensorRegistered = false;
    /**
     * The light button cycles ON to OFF to AUTO and back to ON; the initial 0 matches no mode and
     * is replaced by MODE_AUTO in onCreate.
     */
    private final int MODE_AUTO = 1, MODE_ON = 2, MODE_OFF = 3;
    private int lightMode = 0;

    @Override
    public void cameraNotAvailable() {
        cameraUnavailable = true;
        ToastUtil.showToast(R.string.glass_light_camera_init_fail, 0);
        if (getView(R.id.layout_intro_pic_container).getVisibility() == View.VISIBLE) {
            TaskScheduler.scheduleTaskOnUiThread(2000L, new Runnable() {
                @Override
                public void run() {
                    getView(R.id.layout_intro_pic_container).setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void cameraReady() {
        Camera.Parameters mCameraParam = findViewById(GlassLightSurfacePreview.class, R.id.view_glass_light).getCameraParam();
        int maxValue = mCameraParam.getMaxZoom();
        findViewById(SeekBar.class, R.id.progress_seek).setMax(maxValue);
        findViewById(SeekBar.class, R.id.progress_seek).setProgress(0);
    }

    @Override
    public void finish() {
        if (needBackToMain() && !MainActivity.isAlive) {
            startMainActivity();
        }

        super.finish();
    }

    @Override
    protected int getSourceType() {
        return 101;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if(restoreLightStatus) {
            FlashlightController.getInstance().restoreLightState();
        }

        if (fromLocker && needBackToMain() && !MainActivity.isAlive) {
            startMainActivity();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_return:
                onBackPressed();
                break;

            case R.id.iv_type_light:
                // Each tap advances the mode one step in the cycle, for example AUTO becomes ON
                // and ON becomes OFF.
                switch (lightMode) {
                    case MODE_ON:
                        lightMode = MODE_OFF;
                        break;
                    case MODE_OFF:
                        lightMode = MODE_AUTO;
                        break;
                    case MODE_AUTO:
                        lightMode = MODE_ON;
                        break;
                }

                // Applies the new mode to the icon, the sensor registration and the light in one
                // place.
                updateLightMode();

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_glass_light);

        restoreLightStatus = getIntent().getBooleanExtra("RESTORE_LIGHT_STATUS", false);
        fromLocker = getIntent().getBooleanExtra("FROM_LOCKER", false);
        // The current torch state is saved and the outside light turned off, so the preview
        // controls the light while this screen is open; onBackPressed restores the saved state.
        if(restoreLightStatus) {
            FlashlightController.getInstance().saveLightState();
            FlashlightController.getInstance().setLightOutside(false);
        }

        // Defaults to -1 when the extra is missing; the value is logged as a string parameter
        // under the key named key.
        int source_type = getIntent().getIntExtra("ENTER_TYPE", -1);

        Map<String, String> params = new HashMap<String, String>();

        params.put("key", String.valueOf(source_type));

        Analytics.logEvent("GLASS_LIGHT - enter - source_type", params);

        // Screens shorter than 1920 pixels get no bottom margin under the rail, and taller ones
        // get 20 dp converted to pixels.
        int iMarginBottom = DisplayUtils.getScreenHeight() < 1920 ? 0 : 20;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(
                RelativeLayout.class, R.id.layout_rail).getLayoutParams();

        layoutParams.bottomMargin = DisplayUtils.dp2Px(iMarginBottom);

        findViewById(RelativeLayout.class, R.id.layout_rail)
                .setLayoutParams(layoutParams);

        // Every launch starts in auto mode, and onResume then applies it through updateLightMode.
        lightMode = MODE_AUTO;
        findViewById(ImageView.class, R.id.iv_type_light).setImageResource(R.drawable.ico_switch_auto);

        // The intro shows only while the stored flag is unset, and the flag is written at once, so
        // later launches skip the intro even if this one closes early.
        if (!PreferenceStore.getBoolean("MAGNIFIER_INTRO_EVER_SHOW", false)) {
            getView(R.id.iv_intro_text).setVisibility(View.VISIBLE);
            getView(R.id.layout_intro_pic_container).setVisibility(View.VISIBLE);

            PreferenceStore.setBoolean("MAGNIFIER_INTRO_EVER_SHOW",
                    true);
        }

        findViewById(ImageView.class, R.id.iv_return).setOnClickListener(this);
        findViewById(ImageView.class, R.id.iv_type_light).setOnClickListener(this);
        findViewById(GlassLightSurfacePreview.class, R.id.view_glass_light).setCallback(this);
        findViewById(GlassLightSurfacePreview.class, R.id.view_glass_light).setIsViewfinder();


        findViewById(VerticalSeekBar.class, R.id.progress_seek).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progresss, boolean arg2) {
                // Progress is used directly as the camera zoom index in the range set by
                // cameraReady, for example progress 10 sets zoom 10. Any zoom above zero hides
                // whatever intro views are still visible.
                if (!cameraUnavailable) {
                    Camera.Parameters mCameraParam = findViewById(GlassLightSurfacePreview.class, R.id.view_glass_light).getCameraParam();

                    if (mCameraParam != null) {
                        mCameraParam.setZoom(progresss);

                        findViewById(GlassLightSurfacePreview.class, R.id.view_glass_light).setCameraParam(mCameraParam);
                    }

                    if (progresss > 0) {
                        if (getView(R.id.iv_intro_text).getVisibility() == View.VISIBLE) {
                            getView(R.id.iv_intro_text).setVisibility(View.GONE);
                        }
                        if (getView(R.id.layout_intro_pic_container).getVisibility() == View.VISIBLE) {
                            getView(R.id.layout_intro_pic_container).setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Every unit id comes from slot 1016, the same slot the click rules below read, and the ad
        // refreshes after it is clicked.
        if (adBanner == null) {
            GlassLightBannerAd bannerAd = new GlassLightBannerAd(getWindow()
                    .getDecorView(), AdUnitIds.getInstance().getFacebookId(1016), AdUnitIds
                    .getInstance().getAdmobId(1016), 2, "", "", AdUnitIds.getInstance()
                    .getBaiduId(1016), AdUnitIds.getInstance().getMopubNativeId(1016), "", true);

            adBanner = new AdManager(bannerAd);
            adBanner.setRefreshWhenClicked(true);
        }

        adBanner.refreshAD(true);

        // Records a time under USE_MAGNIFIER_TIME each time this screen is created.
        TimeMarkers.markTime("USE_MAGNIFIER_TIME");

        // Registered so that any FinishActivityEvent posted on the default bus closes this screen;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // One second after create, all six cover pieces slide outward together over 1.5 seconds,
        // and then the whole cover layer is hidden.
        TaskScheduler.scheduleTaskOnUiThread(1000L, new Runnable() {
            @Override
            public void run() {
                ImageView cover1 = getView(ImageView.class, R.id.iv_cover1);
                ImageView cover2 = getView(ImageView.class, R.id.iv_cover2);
                ImageView cover3 = getView(ImageView.class, R.id.iv_cover3);
                ImageView cover4 = getView(ImageView.class, R.id.iv_cover4);
                ImageView cover5 = getView(ImageView.class, R.id.iv_cover5);
                ImageView cover6 = getView(ImageView.class, R.id.iv_cover6);

                float top = getResources().getDimension(R.dimen.glass_light_top);

                // Offsets for sliding the six cover pieces apart at 60 degree steps
                float x = 0.866F * top;
                // With top at 100 px, x is 86.6 and y is 50, so every piece travels about 100 px,
                // because 0.866 squared plus 0.5 squared is about 1.
                float y = 0.5F * top;


                // Directions around the circle: cover1 moves up, cover2 up-right, cover3
                // down-right, cover4 down, cover5 down-left and cover6 up-left.
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(cover1, "translationY",
                        cover1.getTranslationY(),
                        cover1.getTranslationY()-top);

                ObjectAnimator animator2 = ObjectAnimator.ofFloat(cover2, "translationX",
                        cover2.getTranslationX(),
                        cover2.getTranslationX() +x);

                ObjectAnimator animator3 = ObjectAnimator.ofFloat(cover2, "translationY",
                        cover2.getTranslationY(),
                        cover2.getTranslationY()-y);

                ObjectAnimator animator4 = ObjectAnimator.ofFloat(cover3, "translationX",
                        cover3.getTranslationX(),
                        cover3.getTranslationX() +x);

                ObjectAnimator animator5 = ObjectAnimator.ofFloat(cover3, "translationY",
                        cover3.getTranslationY(),
                        cover3.getTranslationY()+y);

                ObjectAnimator animator6 = ObjectAnimator.ofFloat(cover4, "translationY",
                        cover4.getTranslationY(),
                        cover4.getTranslationY()+top);

                ObjectAnimator animator7 = ObjectAnimator.ofFloat(cover5, "translationX",
                        cover5.getTranslationX(),
                        cover5.getTranslationX() -x);

                ObjectAnimator animator8 = ObjectAnimator.ofFloat(cover5, "translationY",
                        cover5.getTranslationY(),
                        cover5.getTranslationY()+y);

                ObjectAnimator animator9 = ObjectAnimator.ofFloat(cover6, "translationX",
                        cover6.getTranslationX(),
                        cover6.getTranslationX() -x);

                ObjectAnimator animator10 = ObjectAnimator.ofFloat(cover6, "translationY",
                        cover6.getTranslationY(),
                        cover6.getTranslationY()-y);


                // The play/with chain starts all ten animators at the same moment, and each one
                // takes the set's 1.5 second duration.
                AnimatorSet animatorSet1 = new AnimatorSet();
                animatorSet1.play(animator1)
                        .with(animator2)
                        .with(animator3)
                        .with(animator4)
                        .with(animator5)
                        .with(animator6)
                        .with(animator7)
                        .with(animator8)
                        .with(animator9)
                        .with(animator10);
                animatorSet1.setDuration(1500);

                animatorSet1.addListener(new AnimationHelper.AnimatorEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Hiding the cover root leaves the preview fully visible and takes the
                        // moved pieces out of layout and touch handling.
                        getView(R.id.layout_cover_root).setVisibility(View.GONE);
                    }
                });
                animatorSet1.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Paired with the register call in onCreate, so the bus does not keep delivering events to
        // a destroyed screen.
        EventBus.getDefault().unregister(this);

        if (adBanner != null && !adBanner.isClosed()) {
            adBanner.close();
        }
    }

    /**
     * The event bus invokes this on the main thread for each FinishActivityEvent posted while the
     * screen is registered.
     */
    public void onEventMainThread(FinishActivityEvent msg) {
        finish();
    }

    /**
     * Clears the flag before unregistering, so a later updateLightMode in auto mode registers the
     * listener again; it does nothing if the listener was never registered.
     */
    private void unregisterSensor() {
        if (sensorRegistered && sensorManager != null) {
            sensorRegistered = false;
            sensorManager.unregisterListener(lightSensorListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Sensor updates stop while the screen is not in front; onResume registers the listener
        // again through updateLightMode if the mode is still auto.
        unregisterSensor();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateLightMode();
    }

    private void updateLightMode() {
        // In auto mode the light is left entirely to the sensor listener. The sensor service and
        // the sensor are looked up again on each new registration, and without a light sensor
        // nothing is registered, so the light keeps its current state.
        if (lightMode == MODE_AUTO) {
            if (!sensorRegistered) {
                sensorRegistered = true;

                sensorManager = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);
                Sensor mLightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                if (mLightSensor != null) {
                    lightSensorListener = new LightSensorListener();
                    sensorManager.registerListener(lightSensorListener, mLightSensor, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }

            findViewById(ImageView.class, R.id.iv_type_light).setImageResource(R.drawable.ico_switch_auto);
        } else if (lightMode == MODE_ON) {
            findViewById(ImageView.class, R.id.iv_type_light).setImageResource(R.drawable.ico_switch_on);

            // Dropping the sensor keeps later readings from turning the light back off while the
            // mode is on.
            unregisterSensor();

            findViewById(GlassLightSurfacePreview.class, R.id.view_glass_light).lightOn();
        } else if (lightMode == MODE_OFF) {
            findViewById(ImageView.class, R.id.iv_type_light).setImageResource(R.drawable.ico_switch_off);

            // In the button cycle, the OFF mode always follows the ON mode, and ON has already
            // unregistered the sensor.
            findViewById(GlassLightSurfacePreview.class, R.id.view_glass_light).lightOff();
        }
    }

    /**
     * Receives light readings only while registered in auto mode, and sets the preview light on
     * each reading.
     */
    private final class LightSensorListener implements SensorEventListener {
        private float lightValue;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                // For a light sensor, values[0] is the ambient light in lux. The cutoff is strict,
                // so 29.9 turns the light on and 30 turns it off, and with no margin between the
                // two, readings near 30 can switch the light on each event.
                lightValue = event.values[0];
                // Light on in dark surroundings, off otherwise
                if (lightValue < 30) {
                    findViewById(GlassLightSurfacePreview.class, R.id.view_glass_light).lightOn();
                } else {
                    findViewById(GlassLightSurfacePreview.class, R.id.view_glass_light).lightOff();
                }
            }
        }
    }

    /**
     * Binds the banner to the window's decor view, chooses a layout for each ad type, and reads
     * the click rules for slot 1016 each time they are asked for.
     */
    private final class GlassLightBannerAd extends AdViewBinding {

        public GlassLightBannerAd(View containerView, String faceBookId, String admobId,
                                  int duId, String duappid, String dusecrt, int type, String aid,
                                  String cid, boolean clickable) {
            // Passes the arguments through unchanged in their order and adds a fixed server key
            // for this banner.
            super(containerView, faceBookId, admobId, duId, duappid, dusecrt, type, aid, cid,
                    clickable, "SERVER_KEY_MAGNIFIER_BANNER");

        }

        @Override
        public int getAdmobViewRes(int admobType, boolean isAppInstall) {
            // App-install ads and content ads each use their own banner layout.
            return isAppInstall ? R.layout.layout_admob_banner_app_install_for_call_flash
                    : R.layout.layout_admob_banner_content_for_call_flash;
        }

        @Override
        public int getDuViewRes() {
            return R.layout.layout_baidu_ad_banner;
        }

        @Override
        public int getFbViewRes() {
            // banner is inherited from the base binding: true selects the small banner layout and
            // false selects the larger result layout.
            return banner ? R.layout.layout_facebook_ad_banner
                    : R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public boolean isFacebookBlankClickable() {
            // The rule is fetched from the shared config on each call, not cached, so the current
            // config always applies.
            return AdClickConfig.getInstance().isBlankClickable(1016);
        }

        @Override
        public boolean isFacebookButtonClickable() {
            return AdClickConfig.getInstance().isButtonClickable(1016);
        }

        @Override
        public boolean isFacebookIconClickable() {
            return AdClickConfig.getInstance().isIconClickable(1016);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return AdClickConfig.getInstance().isTextClickable(1016);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

        }
    }


}
