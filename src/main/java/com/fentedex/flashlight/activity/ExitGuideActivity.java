/*
 * Shown on leaving the app, it promotes one feature chosen by the "KEY_GUIDE_TYPE" extra and shows
 * a native ad on a card that rises into view. onCreate fills the card's icon and texts for the
 * type, binds the two buttons, builds an AdManager around the ExitGuideAd binding and schedules
 * the rise animation. Until that animation ends the back key does nothing, and afterwards it only
 * shakes the card. The exit button posts CloseAppEvent and finishes; the use button opens the
 * promoted feature and finishes. onDestroy closes the ad manager.
 */
package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.event.CloseAppEvent;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.AnimationHelper;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

public class ExitGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supported values are 1, 2, 3, 4 and 7; any other value keeps the layout's own icon and
     * texts, and the use button then just finishes.
     */
    private int guideType = 0;

    private AdManager adManager;
    /**
     * Set by the rise animation's end callback; onBackPressed ignores the key until then.
     */
    boolean animationFinished = false;

    /**
     * Feature screens opened from here start with FLAG_ACTIVITY_NEW_TASK; only the call-show case
     * uses a plain startActivity.
     */
    private void startActivityNewTask(Class<?> targetClass) {
        Intent intent = new Intent(this, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never closes this screen; before the rise
        // ends it is ignored, afterwards it shakes the card.
        if (!animationFinished)
            return;

        Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.card_shake_anim);
        getView(R.id.layout_card_root).startAnimation(shakeAnim);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_button_exit:
                // CloseAppEvent is posted before finish, so subscribers hear of the exit while this
                // screen is still alive.
                EventBus.getDefault().post(new CloseAppEvent());
                finish();
                // finish() only requests the close, so this logging still runs.
                Analytics.logEvent("EXIT_GUIDE - exit");
                break;
            case R.id.tv_button_use:
                // Example: guideType 3 opens LedScrollerSettingActivity in a new task, logs
                // "EXIT_GUIDE - try - led scroller", then falls to finish().
                switch (guideType) {
                    case 1:
                        Intent intent = new Intent(this, CallFlashShowActivity.class);
                        // The call-show screen receives ENTER_TYPE 18 in its extras.
                        intent.putExtra("ENTER_TYPE", 18);
                        startActivity(intent);
                        Analytics.logEvent("EXIT_GUIDE - try - call show");
                        break;
                    case 3:
                        startActivityNewTask(LedScrollerSettingActivity.class);
                        Analytics.logEvent("EXIT_GUIDE - try - led scroller");
                        break;
                    case 4:
                        startActivityNewTask(ColorLightActivity.class);
                        Analytics.logEvent("EXIT_GUIDE - try - color light");
                        break;
                    case 2:
                        startActivityNewTask(BatterySaveActivity.class);
                        Analytics.logEvent("EXIT_GUIDE - try - battery saver");
                        break;
                    case 7:
                        startActivityNewTask(GlassLightActivity.class);
                        Analytics.logEvent("EXIT_GUIDE - try - magnifier");
                        break;
                }
                // Runs for every guideType, including ones with no matching case.
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exit_guide);

        guideType = getIntent().getIntExtra("KEY_GUIDE_TYPE", 0);

        // Each supported type sets its own icon, title and description; the values match the cases
        // in onClick.
        if (guideType == 1) {
            getView(ImageView.class, R.id.iv_feature_icon).setImageResource(R.drawable.ic_exit_caller_show);
            getView(TextView.class, R.id.tv_feature_title).setText(R.string.exit_title_call_show);
            getView(TextView.class, R.id.tv_feature_desc).setText(R.string.exit_desc_call_show);
        }

        else if (guideType == 2) {
            getView(ImageView.class, R.id.iv_feature_icon).setImageResource(R.drawable.ic_exit_battery_saver);
            getView(TextView.class, R.id.tv_feature_title).setText(R.string.exit_title_battery_saver);
            getView(TextView.class, R.id.tv_feature_desc).setText(R.string.exit_desc_battery_saver);
        }

        else if (guideType == 3) {
            getView(ImageView.class, R.id.iv_feature_icon).setImageResource(R.drawable.ic_exit_led_scroller);
            getView(TextView.class, R.id.tv_feature_title).setText(R.string.exit_title_led_scroller);
            getView(TextView.class, R.id.tv_feature_desc).setText(R.string.exit_desc_led_scroller);
        }

        else if (guideType == 4) {
            getView(ImageView.class, R.id.iv_feature_icon).setImageResource(R.drawable.ic_exit_color_light);
            getView(TextView.class, R.id.tv_feature_title).setText(R.string.exit_title_color_light);
            getView(TextView.class, R.id.tv_feature_desc).setText(R.string.exit_desc_color_light);
        }

        else if (guideType == 7) {
            getView(ImageView.class, R.id.iv_feature_icon).setImageResource(R.drawable.ic_exit_magnifier);
            getView(TextView.class, R.id.tv_feature_title).setText(R.string.exit_title_magnifier);
            getView(TextView.class, R.id.tv_feature_desc).setText(R.string.exit_desc_magnifier);
        }

        // Both buttons share this activity's onClick, which tells them apart by view id.
        bindClickListener(new int[]{R.id.tv_button_exit, R.id.tv_button_use}, this);

        if (adManager == null) {
            // The ad binds to the window's decor view and passes the same AdUnitIds entry, 1009,
            // for both the Facebook and the AdMob unit, with sequence strategy 2, an empty
            // AppLovin key and no big image.
            adManager = new AdManager(new ExitGuideAd(getWindow().getDecorView(),
                    AdUnitIds.getInstance().getFacebookId(1009),
                    AdUnitIds.getInstance().getFacebookId(1009),
                    2, "", false));
        }

        // Clicking the ad does not trigger a new load; refreshAD(true) asks for the first one now.
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD(true);

        // onAnimationStart makes the card visible as the rise begins, and onAnimationEnd unlocks
        // the back key.
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.card_rise_up);
        animation.setAnimationListener(new AnimationHelper.AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                getView(R.id.layout_card_root).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationFinished = true;
            }
        });

        // Handed to TaskScheduler with a delay of 0 rather than started directly inside onCreate.
        TaskScheduler.scheduleTaskOnUiThread(0, new Runnable() {
            public void run() {getView(R.id.layout_card_root).startAnimation(animation);
            }
        });
    }

    /**
     * Supplies the layouts and sizes AdViewBinding needs for this screen, under the server key
     * "SERVER_KEY_EXIT_GUIDE".
     */
    private final class ExitGuideAd extends AdViewBinding {
        public ExitGuideAd(View contentView, String fbUnitId,
                           String admobUnitId, int sequenceStrategy,
                           String appLovinSDKKey, boolean showBigImage) {
            super(contentView, fbUnitId, admobUnitId, sequenceStrategy,
                    appLovinSDKKey, showBigImage, "SERVER_KEY_EXIT_GUIDE");
        }

        @Override
        public int getAdContainerSpaceX() {
            // Reserves 56dp of horizontal space around the ad container.
            return DisplayUtils.dp2Px(56);
        }

        @Override
        public int getAdmobViewRes(int adType, boolean isAppInstallViewRes) {
            // Picks the app-install or content layout by the flag alone, reusing the call-end
            // layouts; adType is not consulted.
            return isAppInstallViewRes ? R.layout.layout_admob_advanced_app_install_ad_for_call_end : R.layout.layout_admob_advanced_content_ad_for_call_end;
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_exit;
        }

        /**
         * Ad clicks need no extra handling here.
         */
        @Override
        public void onAdClicked(String trackEvent) {
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null check covers a destroy that comes before onCreate built the manager.
        if (adManager != null) adManager.close();
    }
}
