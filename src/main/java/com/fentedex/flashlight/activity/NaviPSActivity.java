/*
 * Promotes a separate security app: a shield image pulses in and out and one button installs or
 * opens that app. onCreate picks the label by install state, wires the click that opens the market
 * page (recording the click) or launches the app, then finishes and advances the product type. A
 * ValueAnimator drives the shield's alpha 1→0→1 every 2000 ms forever; it is kept in pulseAnimator
 * so onDestroy can detach its listener and cancel it. A display event is logged at the end of
 * onCreate.
 */
package com.fentedex.flashlight.activity;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.ProductTypeManager;
import com.fentedex.flashlight.callflash.StatsHelper;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;

public class NaviPSActivity extends BaseActivity {
    ImageView shieldImage;
    Button leadButton;
    boolean finished = false;
    ValueAnimator pulseAnimator;

    @Override
    public void finish() {
        super.finish();
        // Set only after the base finish has run.
        finished = true;
    }

    @Override
    protected int getSourceType() {
        return 8;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!MainActivity.isAlive) {
            startMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must precede setContentView; Android throws if a window feature is
        // requested after content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ps_lead);

        shieldImage = (ImageView) findViewById(R.id.ps_dunpai);
        leadButton = (Button) findViewById(R.id.ps_lead_btn);
        leadButton.setText(AppManagerUtil.isAppInstalled("com.lm.powersecurity") ? R.string.btn_lead_ps_open
                : R.string.btn_lead_ps_install);


        leadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Install state is rechecked at click time rather than trusting the label set in
                // onCreate.
                if (!AppManagerUtil.isAppInstalled("com.lm.powersecurity")) {
                    AppNavigator.gotoMarketUrl(StatsHelper.getMarketUrl("com.lm.powersecurity", "LOCAL_NAVI_PS"));
                    Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u70b9\u51fb-%1$s-%2$s", "com.lm.powersecurity", "LOCAL_NAVI_PS"));
                    PreferenceStore.setLong("last_self_ad_click_time", System.currentTimeMillis());
                    PreferenceStore.setString("last_self_ad_click_info", "com.lm.powersecurity");
                    PreferenceStore.setString("last_self_ad_click_position", "LOCAL_NAVI_PS");
                } else {
                    AppNavigator.goToApp("com.lm.powersecurity");
                }
                finish();
                ProductTypeManager.getInstance().refreshNextType();
            }
        });

        View flag = findViewById(R.id.iv_ad_flag);
        flag.setVisibility(View.VISIBLE);
        // One cycle fades the shield fully out and back in.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1.0f, 0.0f, 1.0f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                shieldImage.setAlpha(progress);
            }
        });

        valueAnimator.setDuration(2000);
        // Infinite repeat means the animator never ends by itself; only onDestroy stops it.
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.start();
        pulseAnimator = valueAnimator;
        Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u663e\u793a-%1$s-%2$s", "com.lm.powersecurity", "LOCAL_NAVI_PS"));
    }


    @Override
    protected void onDestroy() {
        // Listeners are removed before cancel so no further alpha updates reach the image.
        if (pulseAnimator != null) {
            pulseAnimator.removeAllUpdateListeners();
            pulseAnimator.cancel();
        }
        super.onDestroy();
    }
}
