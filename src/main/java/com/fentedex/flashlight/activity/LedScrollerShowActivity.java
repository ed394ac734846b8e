/*
 * Shows the LED text full screen with the screen kept on, using the color, text and effect flag
 * sent by the setting screen, and manages an interstitial ad. onCreate preloads the ad unless one
 * is already cached or today's show count has reached maxDailyAds. Back press shows the ad only if
 * it is ready and the user stayed longer than minStayMillis. It then updates the persisted
 * last-show time and daily count that the preload check reads.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.view.WindowManager;

import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.GoogleAdCache;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.flashlight.view.ColorLedView;
import com.fentedex.flashlightfk.R;

public class LedScrollerShowActivity extends BaseActivity {

    private ColorLedView ledView;

    private final String placementKey = "scroller";
    /**
     * Resolved in the constructor, so it is ready before onCreate uses it.
     */
    private final String adUnitId;
    private long startTime;
    private final long minStayMillis = 5 * 1000;
    private final int maxDailyAds = 4;
    private long stayDuration = 0;

    public LedScrollerShowActivity(){
        adUnitId = AdUnitIds.getInstance().getGoogleInstId(1011);
    }

    @Override
    public void onBackPressed() {

        // Measured from the startTime stamped in onCreate; it must exceed 5000 ms, so leaving
        // after exactly 5 s shows nothing.
        stayDuration = System.currentTimeMillis() - startTime;

        if(GoogleAdCache.getInstance().canShow(adUnitId) && stayDuration > minStayMillis){
            GoogleAdCache.getInstance().showAd(adUnitId);

            String LAST_SHOW_TIME_KEY = "LED_SCROLLER_INTSL_AD_SHOW_LAST_TIME";
            String COUNT_TODAY_KEY = "LED_SCROLLER_INTSL_AD_SHOW_COUNT_TODAY";

            long lastTime =  PreferenceStore.getLong(LAST_SHOW_TIME_KEY, 0);
            PreferenceStore.setLong(LAST_SHOW_TIME_KEY, System.currentTimeMillis());


            int countToady = PreferenceStore.getInt(COUNT_TODAY_KEY, 0);
            // The count goes up by one if the previous show was today, else it restarts at 1: a
            // stored 2 from this morning becomes 3, while a first show on a new day writes 1.
            PreferenceStore.setInt(COUNT_TODAY_KEY, TimeUtil.isToday(lastTime) ? ++countToady : 1);
        }

        // finish is called directly instead of super, whether or not the ad was shown.
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_led_scroller_show);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String ledText = getIntent().getStringExtra("led_text_content");
        int ledTextColor = getIntent().getIntExtra("led_text_color", 0);
        boolean stopStatus = getIntent().getBooleanExtra("led_stop_status", false);

        ledView = (ColorLedView) findViewById(R.id.view_color_led);
        ledView.setLedMode(1);
        ledView.setLedString(ledText);
        ledView.setLedTextColor(ledTextColor);
        ledView.switchEffect(stopStatus);

        needLoadAd();
        startTime = System.currentTimeMillis();
    }

    private void needLoadAd(){
        if(!GoogleAdCache.getInstance().canShow(adUnitId)){//not ready
            String LAST_SHOW_TIME_KEY = "LED_SCROLLER_INTSL_AD_SHOW_LAST_TIME";
            String COUNT_TODAY_KEY = "LED_SCROLLER_INTSL_AD_SHOW_COUNT_TODAY";

            // the stored count only applies when the last show was today
            int countToday =  TimeUtil.isToday(PreferenceStore.getLong(LAST_SHOW_TIME_KEY, 0)) ? PreferenceStore.getInt(COUNT_TODAY_KEY, 0) : 0;
            if(countToday < maxDailyAds){
                GoogleAdCache.getInstance().loadAd(this, adUnitId);
            }
        }
    }
}
