/*
 * Promotes a security app behind a pulsing shield image. The ad record is a static field, set
 * through setAdData before launch and shared by every instance. The button either opens the store
 * or launches the app, and for store visits it logs a click event and records the click time,
 * package and placement in preferences. An infinite alpha animation runs from onCreate until
 * onDestroy stops it.
 */
package com.fentedex.flashlight.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.fentedex.ads.core.AppRecommendation;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.StatsHelper;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;

public class PSLeadActivity extends BaseActivity {
    /**
     * Starts as an empty record until setAdData replaces it. setAdData accepts any value, and
     * onCreate checks for null before logging the display event.
     */
    static AppRecommendation adData = new AppRecommendation();
    String               sourceType;
    ImageView dunpaiImage;
    Button    actionButton;
    Handler   handler     = new Handler();
    private ValueAnimator animator;

    int maxValue = 100;

    int     repeatMode = ValueAnimator.REVERSE;
    boolean finished = false;

    public static void setAdData(AppRecommendation adData) {
        PSLeadActivity.adData = adData;
    }

    @Override
    public void finish() {
        super.finish();
        // Set after the framework's finish so the flag reflects that closing has started.
        finished = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ps_lead);
        dunpaiImage = (ImageView) findViewById(R.id.ps_dunpai);
        actionButton = (Button) findViewById(R.id.ps_lead_btn);

        boolean isOpen = AppManagerUtil.isAppInstalled("com.lm.powersecurity");
        actionButton.setText(isOpen ? R.string.btn_lead_ps_open : R.string.btn_lead_ps_install);

        actionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Install status is checked at click time, not when the label was set. A store
                // visit records the click time, package name and placement under fixed preference
                // keys.
                if (!AppManagerUtil.isAppInstalled("com.lm.powersecurity")) {
                    AppNavigator.gotoMarketUrl(adData.url);
                    Analytics.logEvent(StatsHelper.completeProductEvent("带量点击-%1$s-%2$s", "com.lm.powersecurity", sourceType));
                    PreferenceStore.setLong("last_self_ad_click_time", System.currentTimeMillis());
                    PreferenceStore.setString("last_self_ad_click_info", adData.packageName);
                    PreferenceStore.setString("last_self_ad_click_position", sourceType);
                } else {
                    if(!TextUtils.isEmpty(adData.packageName)){
                        AppNavigator.goToApp(adData.packageName);
                    }else{
                        AppNavigator.goToApp("com.lm.powersecurity");
                    }
                }
                finish();
            }
        });

        // Alpha goes 1 to 0 and back to 1 over each 2000 ms cycle, repeating without end.
        animator = ValueAnimator.ofFloat(1, 0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                dunpaiImage.setAlpha(alpha);
            }
        });
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();
        // Assigned after the click listener is created; the listener reads it only when clicked.
        sourceType = StatsHelper.getSourceType(4);

        // The display event is logged only when the ad record names a package.
        if (adData != null && !TextUtils.isEmpty(adData.packageName)){
            Analytics.logEvent(StatsHelper.completeProductEvent("带量显示-%1$s-%2$s", adData.packageName, sourceType));
        }

    }

    @Override
    protected void onDestroy() {
        // Listeners are removed and the infinite animator is cancelled so it stops updating the
        // image once the activity is destroyed.
        if (animator != null) {
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        super.onDestroy();
    }


}
