/*
 * Settings screen for the message flash feature. It previews the chosen style on a LED animation
 * view, lets the user switch the feature on or off, lets them pick one of four styles, and shows a
 * banner ad. The on/off flag lives in PreferenceStore under message_flash_on, while the style
 * index is kept in the flashType field and in com.flashlight_pref under message_flash_type.
 * refreshState redraws the switch and tiles from these on each resume and after each style change.
 * Leaving by back or by the return icon goes through showIntroDialog.
 */
package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.dialog.GenericDialog;
import com.fentedex.flashlight.view.flashled.FlashLedView;
import com.fentedex.flashlightfk.R;

public class MessageFlashShowActivity extends BaseActivity implements View.OnClickListener {
    AdManager adManager;
    private FlashLedView flashLedView;
    private boolean messageFlashOn = false;
    /**
     * Style index 0 to 3 for streamer, bloom, gradient and neon, matching the tile ids in onClick
     * and refreshState.
     */
    private int flashType;
    ImageView replyButton;

    @Override
    public void onBackPressed() {
        showIntroDialog();
    }

    private void refreshState() {
        // The flag is reloaded from PreferenceStore rather than taken from the field, so the
        // switch icon shows the stored value each time this runs.
        messageFlashOn = PreferenceStore.getBoolean("message_flash_on", false);
        ((ImageView) findViewById(R.id.iv_switch)).setImageResource(messageFlashOn ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
        ((ImageView) findViewById(R.id.iv_streamer)).setImageResource(flashType == 0 ? R.drawable.ic_streamer_on : R.drawable.ic_streamer_off);
        ((ImageView) findViewById(R.id.iv_bloom)).setImageResource(flashType == 1 ? R.drawable.ic_bloom_on : R.drawable.ic_bloom_off);
        ((ImageView) findViewById(R.id.iv_gradient)).setImageResource(flashType == 2 ? R.drawable.ic_gradient_on : R.drawable.ic_gradient_off);
        ((ImageView) findViewById(R.id.iv_neon)).setImageResource(flashType == 3 ? R.drawable.ic_neon_on : R.drawable.ic_neon_off);
        // A tile gets its on icon and dark grey background only when its index equals flashType,
        // and the others get the off icon and black. With flashType 2, only gradient is
        // highlighted.
        findViewById(R.id.ll_streamer).setBackgroundResource(flashType == 0 ? R.color.color_FF2B2B2B : R.color.black);
        findViewById(R.id.ll_bloom).setBackgroundResource(flashType == 1 ? R.color.color_FF2B2B2B : R.color.black);
        findViewById(R.id.ll_gradient).setBackgroundResource(flashType == 2 ? R.color.color_FF2B2B2B : R.color.black);
        findViewById(R.id.ll_neon).setBackgroundResource(flashType == 3 ? R.color.color_FF2B2B2B : R.color.black);
    }

    private void setFlashType(int type) {
        flashType = type;
        // commit() writes synchronously, so the stored type already matches the preview before the
        // animation restarts with it.
        getSharedPreferences("com.flashlight_pref", MODE_PRIVATE).edit().putInt("message_flash_type", flashType).commit();
        flashLedView.setFlashType(flashType);
        flashLedView.stopAnim();
        flashLedView.startAnim();
        refreshState();
    }

    /**
     * The offer appears only while the intro flag is unset and message_flash_on in
     * com.flashlight_pref is false; otherwise the activity finishes.
     */
    final void showIntroDialog() {
        boolean hasIntroShown = PreferenceStore.getBoolean("message_flash_show_has_intro", false);
        boolean isFlashOn = getSharedPreferences("com.flashlight_pref", MODE_PRIVATE).getBoolean("message_flash_on", false);
        if (!hasIntroShown && !isFlashOn) {
            GenericDialog dialog = new GenericDialog(this);
            dialog.setIcon(R.drawable.ic_launcher);
            dialog.setTitle(getString(R.string.app_name));
            dialog.setLeftBtnText(getString(R.string.text_cancel_upper));
            dialog.setRightBtnText(getString(R.string.text_open_upper));
            dialog.setContent(getString(R.string.dialog_message_flash_show_intro));
            dialog.setListener(new GenericDialog.ButtonListener() {
                @Override
                public void onCancel() {
                    // Cancel and the left button re-enter this method, which now finishes because
                    // the intro flag was set when the dialog was shown.
                    showIntroDialog();
                }

                @Override
                public void onBtnClicked(boolean isLeftBtnClicked) {
                    if (isLeftBtnClicked) {
                        showIntroDialog();
                    } else {
                        // The open button flips the flag through toggleFlash and then finishes
                        // through the re-entered showIntroDialog. It then starts the result screen
                        // with result type 2 and the feature and success texts.
                        toggleFlash();
                        showIntroDialog();
                        Intent intent = new Intent(MessageFlashShowActivity.this, CommonResultActivity.class);
                        intent.putExtra("KEY_RESULT_TYPE", 2);
                        intent.putExtra("KEY_FEATURE_TEXT", ResourceUtils.getString(R.string.screen_flash_msg_page_title));
                        intent.putExtra("KEY_RESULT_TEXT", ResourceUtils.getString(R.string.text_succeed_to_apply));
                        MessageFlashShowActivity.this.startActivity(intent);
                    }
                }
            });
            dialog.show();
            // The flag is set as soon as the dialog appears, so every later call takes the finish
            // branch.
            PreferenceStore.setBoolean("message_flash_show_has_intro", true);
        } else {
            finish();
        }
    }

    final void toggleFlash() {
        // Only the switch icon is redrawn here. The new flag is persisted, and one analytics event
        // is logged for on and a different one for off.
        messageFlashOn = !messageFlashOn;
        ((ImageView) findViewById(R.id.iv_switch)).setImageResource(messageFlashOn ? R.drawable.ic_switch_on : R.drawable.ic_switch_off);
        PreferenceStore.setBoolean("message_flash_on", messageFlashOn);
        if(messageFlashOn){
            Analytics.logEvent("短信闪屏-开启");
        }else{
            Analytics.logEvent("短信闪屏-关闭-设置页面");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn:
                showIntroDialog();
                break;
            case R.id.iv_switch:
                toggleFlash();
                break;
            case R.id.ll_streamer:
                setFlashType(0);
                break;
            case R.id.ll_bloom:
                setFlashType(1);
                break;
            case R.id.ll_gradient:
                setFlashType(2);
                break;
            case R.id.ll_neon:
                setFlashType(3);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_flash_show);
        // The style defaults to 0 when nothing is stored, and the preview starts with it before
        // any click can change it.
        flashType = getSharedPreferences("com.flashlight_pref", MODE_PRIVATE).getInt("message_flash_type", 0);
        flashLedView = (FlashLedView) findViewById(R.id.flash_led_view);
        flashLedView.setFlashType(flashType);
        flashLedView.startAnim();
        replyButton = (ImageView) findViewById(R.id.iv_message_reply);
        Animation buttonAnimation = AnimationUtils.loadAnimation(ApplicationEx.getInstance(), R.anim.reply_button_anim);
        replyButton.startAnimation(buttonAnimation);
        // The banner binds to the whole decor view and takes its ad ids from placement 1013.
        // FlashBannerAd uses the same number to choose its click rules.
        adManager = new AdManager(new FlashBannerAd(getWindow().getDecorView(), AdUnitIds.getInstance().getFacebookId(1013), "", 0,
                "", "", 0, AdUnitIds.getInstance()
                .getMopubNativeId(1013), "", true));
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD(true);
        findViewById(R.id.iv_switch).setOnClickListener(this);
        findViewById(R.id.ll_streamer).setOnClickListener(this);
        findViewById(R.id.ll_bloom).setOnClickListener(this);
        findViewById(R.id.ll_gradient).setOnClickListener(this);
        findViewById(R.id.ll_neon).setOnClickListener(this);
        findViewById(R.id.imgReturn).setOnClickListener(this);
        // A screen height below 1920 gives the default preview block a 130 dp top margin, and a
        // taller one gives 183 dp. The margin is converted to pixels before use.
        int dp = DisplayUtils.getScreenHeight() < 1920 ? 130 : 183;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(LinearLayout.class,R.id.layout_default_show).getLayoutParams();
        params.topMargin = DisplayUtils.dp2Px(dp);
        findViewById(LinearLayout.class,R.id.layout_default_show).setLayoutParams(params);

        PreferenceStore.setBoolean("message_flash_show_page_entered",true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (flashLedView != null) {
            flashLedView.stopAnim();
        }
        if (replyButton != null) {
            replyButton.clearAnimation();
        }
        if (adManager != null && !adManager.isClosed()) {
            adManager.close();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }
    /**
     * Supplies the message flash banner's ad layouts, using the call flash variants. Each
     * clickable area of a Facebook ad follows AdClickConfig for placement 1013, and the parent
     * receives SERVER_KEY_MESSAGE_FLASH_BANNER as its last argument.
     */
    private final class FlashBannerAd extends AdViewBinding {
        public FlashBannerAd(View adContainer, String facebookId, String facebookBannerId, int
                admobId, String mopubId, String mopubSmallId, int aduId, String mopubNativeId,
                             String fyberId, boolean retainChange) {
            super(adContainer, facebookId, facebookBannerId, admobId, mopubId, mopubSmallId, aduId, mopubNativeId, fyberId, retainChange,"SERVER_KEY_MESSAGE_FLASH_BANNER");
        }

        @Override
        public int getAdmobViewRes(int admobtype, boolean isAppInstall) {
            return isAppInstall ? R.layout.layout_admob_banner_app_install_for_call_flash :
                    R.layout.layout_admob_banner_content_for_call_flash;
        }

        @Override
        public int getFbViewRes() {
            // banner is inherited from AdViewBinding; it chooses the small banner layout over the
            // big result layout.
            return banner ? R.layout.layout_facebook_ad_banner : R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public boolean isFacebookBlankClickable() {
            return AdClickConfig.getInstance().isBlankClickable(1013);
        }

        @Override
        public boolean isFacebookButtonClickable() {
            return AdClickConfig.getInstance().isButtonClickable(1013);
        }

        @Override
        public boolean isFacebookIconClickable() {
            return AdClickConfig.getInstance().isIconClickable(1013);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return AdClickConfig.getInstance().isTextClickable(1013);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }
}
