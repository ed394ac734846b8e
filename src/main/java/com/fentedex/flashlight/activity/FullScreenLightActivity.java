/*
 * Turns the whole screen into an adjustable light. onCreate reads the hide-mode extra, logs an
 * analytics event and calls lightOnScreen(1.0f), which shows the light layer, shows a one-time
 * slide guide, ties the layer's background to colors reported by FrontLightView, records the on
 * state in PreferenceStore and sets the window brightness. onDestroy asks InstrAdManager to try
 * showing ad 1.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.flashlight.ads.InstrAdManager;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.view.FrontLightView;
import com.fentedex.flashlightfk.R;

import java.util.HashMap;
import java.util.Map;

public class FullScreenLightActivity extends BaseActivity {

    /**
     * From the "color_light_hide_mode" extra; when true the iv_light view is hidden rather than
     * shown once the guide is out of the way.
     */
    private boolean hideMode;

    /**
     * lightOn is also the window brightness: exactly 1.0 turns the light layer on, any other value
     * hides it, records the off state, and is still applied as the brightness.
     */
    public void lightOnScreen(float lightOn) {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();

        // An exact float compare: 1.0f takes the on branch, while 0.99f goes to the off branch.
        if (lightOn == 1.0) {
            findViewById(R.id.view_screen_light).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_screen_light).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_screen_light).setBackgroundColor(ResourceUtils.getColor(R.color.white));

            // Read once and captured final, so the tap listener and timer below always see it as
            // false when they were created on this path.
            final boolean guideShown = PreferenceStore.getBoolean("screen_light_guide_status", false);
            if (!guideShown) {
                findViewById(R.id.screen_light_slide_guide).setVisibility(View.VISIBLE);
                findViewById(R.id.scrren_light_slide_guide_text).setVisibility(View.VISIBLE);
                // Stored before the guide is dismissed, so the guide shows only on the first run
                // ever, however it is closed.
                PreferenceStore.setBoolean("screen_light_guide_status", true);
                // A tap hides the guide, sets iv_light by hideMode and removes this listener so
                // later taps skip this step.
                findViewById(R.id.view_screen_light).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!guideShown) {
                            findViewById(R.id.screen_light_slide_guide).setVisibility(View.INVISIBLE);
                            findViewById(R.id.scrren_light_slide_guide_text).setVisibility(View.INVISIBLE);
                            if (hideMode) {
                                findViewById(R.id.iv_light).setVisibility(View.GONE);
                            } else findViewById(R.id.iv_light).setVisibility(View.VISIBLE);

                            findViewById(R.id.view_screen_light).setOnClickListener(null);
                        }
                    }
                });
                // A single 5000 ms period with a 5000 ms interval; onTick does nothing and
                // onFinish hides the guide the same way a tap does.
                CountDownTimer countDown = new CountDownTimer(5000, 5000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        if (!guideShown) {
                            TaskScheduler.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    findViewById(R.id.screen_light_slide_guide).setVisibility(View.INVISIBLE);
                                    findViewById(R.id.scrren_light_slide_guide_text).setVisibility(View.INVISIBLE);
                                    if (hideMode) {
                                        findViewById(R.id.iv_light).setVisibility(View.GONE);
                                    } else findViewById(R.id.iv_light).setVisibility(View.VISIBLE);
                                }
                            });
                            findViewById(R.id.view_screen_light).setOnClickListener(null);
                        }
                    }
                };
                countDown.start();
            } else if (hideMode) {
                findViewById(R.id.iv_light).setVisibility(View.GONE);
            } else findViewById(R.id.iv_light).setVisibility(View.VISIBLE);

            // The layer's background follows every color FrontLightView reports.
            findViewById(FrontLightView.class, R.id.view_screen_light).setListener(new FrontLightView.ColorCallback() {
                @Override
                public void colorCallback(int color) {
                    findViewById(R.id.layout_screen_light).setBackgroundColor(color);
                }
            });

            findViewById(FrontLightView.class, R.id.view_screen_light).restore();

            // Records whether the screen light is on, true here and false in the off branch.
            PreferenceStore.setBoolean("CURRENT_SCREEN_LIGHT_ON", true);
        } else {
            findViewById(R.id.layout_screen_light).setVisibility(View.INVISIBLE);
            PreferenceStore.setBoolean("CURRENT_SCREEN_LIGHT_ON", false);
        }
        // Applied in both branches; window brightness runs from 0 to 1, and a negative value hands
        // control back to the system setting.
        layoutParams.screenBrightness = lightOn;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_light);
        // Must be read before lightOnScreen runs, which uses hideMode.
        hideMode = getIntent().getBooleanExtra("color_light_hide_mode", false);
        Map<String, String> map = new HashMap<String, String>();
        // The event carries one parameter, "key" with value "1".
        map.put("key", "1");
        Analytics.logEvent("COLOR_LIGHT - full screen", map);
        lightOnScreen(1.0f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the screen has been torn down.
        InstrAdManager.getInstance().tryShowAd(1);
    }
}
