/*
 * Shows a result page whose icon and texts come from the launching intent, and places a native ad
 * in the activity's window. The result texts are written twice, once into a top block and once
 * into a centred block. The inner binding supplies the ad layouts and the per-element click flags
 * for placement 1007. When an ad loads, the centred block fades out and the top block scales in,
 * so the result stays visible above the ad. The ad manager is created in onCreate and closed in
 * onDestroy.
 */
package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.AnimationHelper;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlightfk.R;

public class CommonResultActivity extends BaseActivity {
    private String             featureText;
    private AdManager          adLoader;
    private String             resultText;
    private int                resultType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_result);
        Intent mIntent = getIntent();
        // A missing KEY_RESULT_TYPE extra gives 0. Only the value 1 changes the icons; every other
        // value keeps the icons defined in the layout.
        resultType = mIntent.getIntExtra("KEY_RESULT_TYPE", 0);
        featureText = mIntent.getStringExtra("KEY_FEATURE_TEXT");
        resultText = mIntent.getStringExtra("KEY_RESULT_TEXT");
        getView(TextView.class, R.id.tv_title).setText(ResourceUtils.getString(R.string.page_title_setting_result));
        getView(ImageView.class, R.id.iv_back_arrow).setImageResource(R.drawable.ic_ad_page_close);
        // Both the top and the centre icon are swapped, so the icon stays the same after the
        // post-ad animation switches blocks.
        if (resultType == 1) {
            getView(ImageView.class, R.id.iv_top_icon).setImageResource(R.drawable.ic_result_call_show);
            getView(ImageView.class, R.id.iv_center_icon).setImageResource(R.drawable.ic_result_call_show);
        }
        getView(TextView.class, R.id.tv_top_feature_text).setText(featureText);
        getView(TextView.class, R.id.tv_center_feature_text).setText(featureText);
        getView(TextView.class, R.id.tv_top_result_text).setText(resultText);
        getView(TextView.class, R.id.tv_center_result_text).setText(resultText);
        // The manager is kept in a field so that onDestroy can close the same instance.
        if (adLoader == null) {
            // Placement 1007 supplies both network ids. The admob type is 2, the interstitial id
            // is empty, and false is passed as the app-install flag.
            adLoader = new AdManager(new CommonResultAd(getWindow().getDecorView(),
                AdUnitIds.getInstance().getFacebookId(1007),
                AdUnitIds.getInstance().getAdmobId(1007),
                2, "", false));
        }
        // With this set to false, a click on the ad does not cause a reload. The ad is then
        // requested right away with refreshAD(true).
        adLoader.setRefreshWhenClicked(false);
        adLoader.refreshAD(true);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isClosed check stops the manager from being closed a second time.
        if (adLoader != null && !adLoader.isClosed()) {
            adLoader.close();
        }

    }

    private final class CommonResultAd extends AdViewBinding {
        public CommonResultAd(View itemView, String fbId, String admobId, int admobType,
            String interstitialId, boolean nativeAppInstall) {
            super(itemView, fbId, admobId, admobType, interstitialId, nativeAppInstall,
                "SERVER_KEY_COMMON_RESULT");
        }

        /**
         * Picks the app-install or the content layout from the flag alone; the type argument is
         * not used.
         */
        @Override
        public final int getAdmobViewRes(int type, boolean mNativeAppInstall) {
            return mNativeAppInstall ? R.layout.layout_admob_advanced_app_install_result
                : R.layout.layout_admob_advanced_content_result;
        }

        @Override
        public final int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public final boolean isFacebookIconClickable() {
            return AdClickConfig.getInstance().isIconClickable(1007);
        }

        @Override
        public final boolean isFacebookMediaClickable() {
            return AdClickConfig.getInstance().isMediaClickable(1007);
        }

        @Override
        public final boolean isFacebookTextClickable() {
            return AdClickConfig.getInstance().isTextClickable(1007);
        }

        /**
         * Left empty on purpose: a click needs no extra handling on this page.
         */
        @Override
        public final void onAdClicked(String adPreviousName) {

        }

        @Override
        public final void onAdLoaded() {
            super.onAdLoaded();
            // The fade, the scale and the close-button wiring all touch views, so they are posted
            // to the UI thread.
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    // This fades the centred block from opaque to transparent over 500 ms. No
                    // fill-after is set, so the block would snap back when the fade ends;
                    // onAnimationEnd therefore sets it to GONE.
                    AlphaAnimation mAnim = new AlphaAnimation(1.0f, 0f);
                    mAnim.setDuration(500);
                    mAnim.setAnimationListener(new AnimationHelper.AnimationListenerAdapter() {
                        @Override
                        public final void onAnimationEnd(Animation animation) {
                            getView(R.id.layout_center_result).setVisibility(View.GONE);
                            // This scales the top block from 0 to full size around the parent's
                            // centre (0.5, 0.5) over 1000 ms. Fill-after keeps it at full size
                            // once the scale ends.
                            Animation am = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_PARENT, 0.5f,
                                Animation.RELATIVE_TO_PARENT, 0.5f);
                            am.setFillAfter(true);
                            am.setDuration(1000);
                            am.setAnimationListener(new AnimationHelper.AnimationListenerAdapter() {
                                @Override
                                public final void onAnimationEnd(Animation animation) {

                                }

                                @Override
                                public final void onAnimationStart(Animation animation) {
                                    // The top block is made visible only when the scale starts, so
                                    // it never shows at full size before it grows.
                                    getView(R.id.layout_top_result).setVisibility(View.VISIBLE);
                                }
                            });
                            getView(R.id.layout_top_result).startAnimation(am);
                        }
                    });
                    getView(R.id.layout_center_result).startAnimation(mAnim);
                    // The close view may not exist in the ad layout that was inflated, hence the
                    // null check. A tap on it hides the whole ad container.
                    View cView = getView(R.id.iv_ad_close);
                    if (cView != null) {
                        cView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                getView(R.id.layout_ad_view).setVisibility(View.GONE);
                            }

                        });
                    }
                }
            });
        }
    }

}
