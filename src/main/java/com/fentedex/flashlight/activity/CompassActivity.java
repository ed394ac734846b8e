/*
 * Runs a compass screen in which a CompassSensor turns one of two pointer images, one for each
 * skin layout. A strong shake, seen by the accelerometer listener, toggles the skin stored under
 * COMPASS_SHAKE_SKIN_VALUE. It then plays a cover animation that splits apart over the new skin.
 * In onResume the pointer first rotates from 0 to the current heading, and only then does the
 * sensor helper take over. Shakes are ignored until that intro ends, through animationFinished.
 * The accelerometer listener is registered in onResume and unregistered in onPause, and a banner
 * ad for placement 1008 is loaded in onCreate.
 */
package com.fentedex.flashlight.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.callflash.CompassSensor;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.AnimationHelper;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;
import com.mopub.test.manager.TestManager;

public class CompassActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set to true only when the intro rotation ends. It is never reset in this class, so shakes
     * are ignored only before the first intro has completed.
     */
    boolean animationFinished;
    /**
     * showSkin reassigns the helper's compassView to whichever pointer image is visible at the
     * time.
     */
    CompassSensor compassHelper;
    Vibrator vibrator;
    /**
     * These are constant variables, which the shake handler's switch needs for its case labels.
     */
    private final int skinOne = 1;
    private final int skinTwo = 2;
    AdManager adLoader;
    private SensorEventListener sensorListener = new SensorEventListener() {
        // Starts at 0, so the first accepted shake always passes the two-second gap test.
        private long lastShakeTime = 0;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // 19 m/s² is roughly twice gravity, so a device lying still, which reads about 9.8
                // on one axis, never triggers it.
                float maxZone = 19;

                // a strong shake switches the compass skin, at most once every two seconds
                if (Math.abs(x) > maxZone || Math.abs(y) > maxZone || Math.abs(z) > maxZone) {
                    long currentShakeTime = System.currentTimeMillis();

                    // The time is updated only when a shake is accepted. Example: accepted at
                    // 10000 ms, a shake at 11500 ms is ignored (gap 1500), and one at 12100 ms is
                    // accepted (gap 2100).
                    if (currentShakeTime - lastShakeTime > 2000 && animationFinished) {

                        if (findViewById(R.id.layout_guide_shake).getVisibility() == View.VISIBLE) {
                            findViewById(R.id.layout_guide_shake).setVisibility(View.GONE);
                        }

                        // The stored value is written before showShakeCover runs, because that
                        // method's start callback reads the preference again. A stored value other
                        // than 1 or 2 matches neither case, but the event is still logged and the
                        // time still updated.
                        switch (PreferenceStore.getInt("COMPASS_SHAKE_SKIN_VALUE", 1)) {
                            case skinOne:
                                PreferenceStore.setInt("COMPASS_SHAKE_SKIN_VALUE", skinTwo);
                                showShakeCover(skinTwo);
                                break;
                            case skinTwo:
                                PreferenceStore.setInt("COMPASS_SHAKE_SKIN_VALUE", skinOne);
                                showShakeCover(skinOne);
                                break;
                        }
                        Analytics.logEvent("COMPASS - shake");
                        lastShakeTime = currentShakeTime;
                    }
                }
            }
        }

    };

    /**
     * Shows the layout for the given skin and points the helper at that skin's pointer. Any value
     * other than 1 or 2 leaves both layouts and the helper unchanged.
     */
    final void showSkin(int skin) {

        if (skin == skinOne) {
            findViewById(R.id.layout_compass_one).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_compass_two).setVisibility(View.GONE);
            compassHelper.compassView = findViewById(ImageView.class, R.id.compass_pointer);
        } else if (skin == skinTwo) {
            findViewById(R.id.layout_compass_one).setVisibility(View.GONE);
            findViewById(R.id.layout_compass_two).setVisibility(View.VISIBLE);
            compassHelper.compassView = findViewById(ImageView.class, R.id.compass_pointer2);

        }
    }

    /**
     * Paints both cover halves with the new skin's background and shows the cover. After 400 ms it
     * slides the top half up and the bottom half down together over 1000 ms. When the slide
     * starts, it swaps the skin underneath and schedules a vibration; when the slide ends, it
     * hides the cover.
     */
    private void showShakeCover(int skin) {
        if (skin == skinOne) {
            findViewById(LinearLayout.class, R.id.layout_cover_top).setBackgroundResource(
                    R.drawable.ic_compass_background);
            findViewById(LinearLayout.class, R.id.layout_cover_bottom).setBackgroundResource(
                    R.drawable.ic_compass_background);
        } else if (skin == skinTwo) {
            findViewById(LinearLayout.class, R.id.layout_cover_top).setBackgroundResource(R.drawable.ico_compress_bg);
            findViewById(LinearLayout.class, R.id.layout_cover_bottom).setBackgroundResource(
                    R.drawable.ico_compress_bg);
        }

        findViewById(R.id.layout_shake_cover).setVisibility(View.VISIBLE);

        TaskScheduler.scheduleTaskOnUiThread(400, new Runnable() {
            @Override
            public void run() {
                ObjectAnimator ysTop = ObjectAnimator.ofFloat(findViewById(LinearLayout.class, R.id.layout_cover_top),
                        "translationY", 0, -DisplayUtils.getScreenHeight() / 2);
                ObjectAnimator ysBottom = ObjectAnimator.ofFloat(
                        findViewById(LinearLayout.class, R.id.layout_cover_bottom), "translationY", 0,
                        DisplayUtils.getScreenHeight() / 2);

                AnimatorSet set = new AnimatorSet();
                set.play(ysTop).with(ysBottom);
                set.setDuration(1000);
                set.setInterpolator(new AccelerateDecelerateInterpolator());
                set.addListener(new AnimationHelper.AnimatorEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        findViewById(R.id.layout_shake_cover).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {

                        // The 400 ms vibration fires 200 ms into the slide, on the UI thread. It
                        // is skipped when the device has no vibrator service.
                        TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
                            @Override
                            public void run() {
                                if (vibrator != null) {
                                    vibrator.vibrate(400);
                                }
                            }
                        });
                        // The skin is read back from preferences rather than passed in, which
                        // relies on the shake handler having stored it first.
                        int skin = PreferenceStore.getInt("COMPASS_SHAKE_SKIN_VALUE", skinOne);
                        showSkin(skin);
                    }
                });
                set.start();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * A tap on either the guide or the item layout dismisses the shake guide if it is showing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_item:
                if (findViewById(R.id.layout_guide_shake).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.layout_guide_shake).setVisibility(View.GONE);
                }
                break;
            case R.id.layout_guide_shake:
                if (findViewById(R.id.layout_guide_shake).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.layout_guide_shake).setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass);

        findViewById(R.id.layout_guide_shake).setOnClickListener(this);
        findViewById(R.id.layout_item).setOnClickListener(this);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        compassHelper = new CompassSensor(this);
        compassHelper.setCompassMode(false);
        // This gives the helper a compassView before onResume calls its start method.
        showSkin(PreferenceStore.getInt("COMPASS_SHAKE_SKIN_VALUE", skinOne));

        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (adLoader == null) {
            // The same MoPub id for COMPASS_PAGE is passed as both the interstitial id and the
            // banner id.
            String fallId = TestManager.getInstance(ApplicationEx.getInstance()).getMopubId("COMPASS_PAGE");
            // Both network ids come from placement 1008, along with the Baidu app id and the MoPub
            // native id. The search argument is empty, and true is passed as the app-install flag.
            adLoader = new AdManager(new CompassAd(getWindow().getDecorView(), AdUnitIds.getInstance().getFacebookId(
                    1008), AdUnitIds.getInstance().getAdmobId(
                    1008), 2, fallId, fallId, AdUnitIds
                    .getInstance().getBaiduId(1008), AdUnitIds.getInstance().getMopubNativeId(
                    1008), "", true));
            adLoader.setRefreshWhenClicked(false);
        }
        adLoader.refreshAD(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the compass helper and removes the shake listener, undoing what onResume started.
        compassHelper.stop();
        SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorMgr.unregisterListener(sensorListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        compassHelper.start();

        // After 500 ms, the current heading is turned into an intro rotation. Headings above 180
        // are wrapped to negatives, so the pointer takes the shorter way round. Example: an
        // azimuth of 270 becomes -90, so the pointer rotates from 0 to +90 instead of to -270.
        TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
            @Override
            public void run() {
                float azimuth = compassHelper.getAzimuth();
                if (azimuth > 180) {
                    azimuth = azimuth - 360;
                }
                final float initAzimuth = azimuth;
                Animation mAnimation = new RotateAnimation(0, -azimuth, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);

                mAnimation.setDuration(1500);
                mAnimation.setRepeatCount(0);
                // Fill-after holds the pointer at its end angle until the helper resumes control.
                // The decelerate curve slows it as it nears the heading.
                mAnimation.setFillAfter(true);
                mAnimation.setInterpolator(new DecelerateInterpolator());
                mAnimation.setAnimationListener(new AnimationHelper.AnimationListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        animationFinished = true;
                        // The helper receives the angle the pointer ended at and is restarted.
                        // onAnimationStart stopped it so that live updates would not fight the
                        // rotation.
                        compassHelper.setInitAnimEnd(true, initAzimuth);
                        compassHelper.start();
                        // The shake guide is shown only once, because the flag is stored right
                        // away. It hides itself after 5 s: the delay runs through
                        // TaskScheduler.schedule, and the view change is posted back to the UI
                        // thread.
                        if (PreferenceStore.getBoolean("COMPASS_SHAKE_GUIDE_FIRST", false) == false) {
                            findViewById(R.id.layout_guide_shake).setVisibility(View.VISIBLE);
                            PreferenceStore.setBoolean("COMPASS_SHAKE_GUIDE_FIRST", true);

                            TaskScheduler.schedule(5000, new Runnable() {
                                @Override
                                public void run() {
                                    TaskScheduler.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (findViewById(R.id.layout_guide_shake).getVisibility() == View.VISIBLE) {
                                                findViewById(R.id.layout_guide_shake).setVisibility(View.GONE);
                                            }
                                        }
                                    });

                                }
                            });

                        }
                    }

                    @Override
                    public void onAnimationStart(Animation arg0) {
                        compassHelper.stop();
                    }
                });
                // The intro rotation is applied to the pointer of the stored skin. A value other
                // than 1 or 2 starts no rotation, so the end callback, which sets
                // animationFinished, never runs.
                int skin = PreferenceStore.getInt("COMPASS_SHAKE_SKIN_VALUE", skinOne);
                if (skin == 1) {
                    findViewById(ImageView.class, R.id.compass_pointer).startAnimation(mAnimation);
                } else if (skin == 2) {
                    findViewById(ImageView.class, R.id.compass_pointer2).startAnimation(mAnimation);
                }

            }
        });

        SensorManager sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Registration happens only when the device has an accelerometer; without one, shakes have
        // no effect.
        Sensor accel = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accel != null) {
            sensorMgr.registerListener(sensorListener, accel, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Binds the compass banner ad and supplies its layouts and per-element click flags for
     * placement 1008.
     */
    private final class CompassAd extends AdViewBinding {
        public CompassAd(View itemView, String fbId, String admobId, int admobType, String interstitialId,
                         String bannerId, int appId, String placementId, String search, boolean nativeAppInstall) {
            super(itemView, fbId, admobId, admobType, interstitialId, bannerId, appId, placementId, search,
                    nativeAppInstall, "COMPASS_PAGE");
        }

        /**
         * Chooses the app-install or the content banner layout from the flag; the type argument is
         * ignored.
         */
        @Override
        public final int getAdmobViewRes(int type, boolean mNativeAppInstall) {
            return mNativeAppInstall ? R.layout.layout_admob_banner_app_install_for_call_flash
                    : R.layout.layout_admob_banner_content_for_call_flash;
        }

        @Override
        public final int getDuViewRes() {
            return R.layout.layout_baidu_ad_banner;
        }

        @Override
        public final int getFbViewRes() {
            return R.layout.layout_facebook_ad_banner;
        }

        @Override
        public final boolean isFacebookBlankClickable() {
            return AdClickConfig.getInstance().isBlankClickable(1008);
        }

        @Override
        public final boolean isFacebookButtonClickable() {
            return AdClickConfig.getInstance().isButtonClickable(1008);
        }

        @Override
        public final boolean isFacebookIconClickable() {
            return AdClickConfig.getInstance().isIconClickable(1008);

        }

        @Override
        public final boolean isFacebookTextClickable() {
            return AdClickConfig.getInstance().isTextClickable(1008);
        }

        @Override
        public final void onAdLoaded() {
            super.onAdLoaded();
        }

    }

}
