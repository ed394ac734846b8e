/*
 * Settings screen with a single switch for FeatureToggle 10, the flashlight locker. onCreate shows
 * the current state and flips it on each tap of the lock row, keeping the icon in step. Turning it
 * off can show an AdDialog recommending an app, and onDestroy dismisses that dialog. Leaving with
 * back reopens MainActivity when the screen needs to return there and none is alive.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.ads.core.AppRecommendation;
import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.callflash.RecommendAppManager;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.view.dialog.AdDialog;
import com.fentedex.flashlightfk.R;

/**
 * 手电锁屏设置
 */
public class FlashLightLockerSettingActivity extends BaseActivity {

    /**
     * Stays set after the first dialog is created, so the recommendation is offered at most once
     * per instance of this screen.
     */
    private AdDialog smartLockDialog;

    @Override
    public void onBackPressed() {
        // Runs after the default back handling has closed this screen.
        super.onBackPressed();
        if (needBackToMain() && !MainActivity.isAlive) {
            startMainActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_light_locker_settings);
        getView(TextView.class, R.id.tv_title).setText(ResourceUtils.getString(R.string.flash_light_locker));
        final ImageView lockImage = (ImageView) findViewById(R.id.iv_lock);

        //根据设置初始化设置
        if (FeatureToggle.isOn(10)) lockImage.setImageResource(R.drawable.setting_on);
        else lockImage.setImageResource(R.drawable.setting_off);

        //开关按钮点击事件
        findViewById(R.id.lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon always follows the new toggle value.
                boolean turnOn = !FeatureToggle.isOn(10);
                if (turnOn) {
                    FeatureToggle.setOn(10);
                    lockImage.setImageResource(R.drawable.setting_on);
                } else {
                    FeatureToggle.setOff(10);
                    lockImage.setImageResource(R.drawable.setting_off);

                    // The dialog needs the remote guide switch on, a recommendation for source
                    // "PL_SMARTLOCK_CLOSE", and that package not already installed.
                    if (!FeatureToggle.isOn(10) && smartLockDialog == null) {
                        if (RemoteConfig.getInstance().sLGuideSwitch()) {
                            AppRecommendation ar = RecommendAppManager.getInstance().getAdDataWithSourceType("PL_SMARTLOCK_CLOSE");
                            if (ar != null && !AppManagerUtil.isAppInstalled(ar.packageName)) {

                                smartLockDialog = new AdDialog(FlashLightLockerSettingActivity.this);
                                smartLockDialog.setAdInfo(ar);
                                smartLockDialog.show();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses and drops the dialog together with the activity.
        if (smartLockDialog != null && smartLockDialog.isShowing()) {
            smartLockDialog.dismiss();
        }
        smartLockDialog = null;
    }
}
