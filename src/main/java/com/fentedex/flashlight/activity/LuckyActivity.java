/*
 * Shows a short-lived page. A dandelion animation plays while either a cached interstitial is
 * shown or a native ad loads, and if no native ad has loaded after five seconds, a self-promotion
 * card appears instead. loadState, written by the LuckyAd callbacks, and displayState, written by
 * the fallback and by onAdLoaded, decide which of the ad view and the self card is revealed.
 * Whichever of the fallback timer and a successful load runs first wins. Both reveals use
 * playScaleIn, which pivots at the coordinates passed in the intent. Clicks on the close icon, on
 * the promotion action or on a native ad all finish the page.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fentedex.ads.core.AppRecommendation;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.ads.GoogleAdCache;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.RecommendAppManager;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.callflash.StatsHelper;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.AnimationHelper;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.FlyDandelionView;
import com.fentedex.flashlightfk.R;
import com.mopub.test.manager.TestManager;

import java.util.concurrent.atomic.AtomicInteger;

public class LuckyActivity extends BaseActivity implements View.OnClickListener {

    private final   String logTag = "LuckyActivity";

    /**
     * Animation shown while an ad is awaited; it is stopped by the fallback, by onAdLoaded and in
     * onDestroy.
     */
    FlyDandelionView dandelionView;
    /**
     * Native ad loader, created lazily by initAdLoader. It stays null when the interstitial path
     * finishes the page.
     */
    com.fentedex.flashlight.ads.AdManager adLoader;

    /**
     * Self-promotion app for sourceType, fetched by loadAdData. When it is null, the page uses a
     * built-in battery app promotion instead.
     */
    private AppRecommendation ad;
    private String sourceType;
    /**
     * Screen coordinates from the intent, used as the pivot for playScaleIn; 0 means the
     * coordinate was not supplied.
     */
    private int    targetX, targetY;

    private final int stateIdle = 0;
    private final int stateAd   = 1;

    /**
     * Which content has been revealed: -1 for none yet, stateIdle once the fallback has shown the
     * self card, and stateAd once onAdLoaded has shown the native ad.
     */
    private int displayState = -1;
    // 0 while loading, 1 once the ad is loaded, 2 on error
    private AtomicInteger loadState = new AtomicInteger(0);

    /**
     * Runs once, 5000 ms after scheduling, on the UI thread. It always stops and shrinks the
     * dandelion. It reveals the self card only if no native ad has loaded, that is, while
     * loadState is still 0 (loading) or 2 (error).
     */
    private void scheduleFallback() {
        TaskScheduler.scheduleTaskOnUiThread(5000, new Runnable() {
            @Override
            public void run() {
                dandelionView.stopAnimation(true);

                Animation closeAnim = AnimationUtils.loadAnimation(LuckyActivity.this, R.anim.common_shrink_anim);
                closeAnim.setAnimationListener(new AnimationHelper.AnimationListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dandelionView.setVisibility(View.GONE);
                    }
                });
                findViewById(R.id.fly_dandelion).startAnimation(closeAnim);

                if(loadState.get() != stateAd) {

                    int bgIds = R.drawable.ico_battery_save_result_pb_bg;
                    // Marking the state idle keeps a native ad that loads later from replacing the
                    // self card in onAdLoaded.
                    displayState = stateIdle;
                    findViewById(R.id.layout_ad_view).setVisibility(View.GONE);
                    playScaleIn(findViewById(RelativeLayout.class, R.id.layout_self_ad));
                    // Three known packages get their own icon and banner as Glide placeholders,
                    // shown until the remote images arrive. Any other package keeps the default
                    // icon and the default background.
                    if (ad != null) {
                        int resId;
                        if (CommonUtil.equalsWithoutNull(ad.packageName, "com.lm.powersecurity")) {
                            resId = R.drawable.ic_ad_icon_ps;
                            bgIds = R.drawable.ico_battery_save_result_ps_bg;
                        } else if (CommonUtil.equalsWithoutNull(ad.packageName, "com.fentedex.netmaster")) {
                            resId = R.drawable.ic_ad_icon_nm;
                            bgIds = R.drawable.ico_battery_save_result_nm_bg;
                        } else if (CommonUtil.equalsWithoutNull(ad.packageName, "com.fentedex.powerclean")) {
                            resId = R.drawable.ic_ad_icon_pc;
                            bgIds = R.drawable.ico_battery_save_result_pc_bg;
                        } else {
                            resId = R.drawable.ic_ad_icon_pb;
                        }
                        Glide.with(ApplicationEx.getInstance()).load(ad.logoUrl).crossFade().placeholder(ResourceUtils.getDrawable(resId)).into(findViewById(ImageView.class,R.id.nativeAdIcon));
                        Glide.with(ApplicationEx.getInstance()).load(ad.bannerUrl).crossFade().placeholder(ResourceUtils.getDrawable(bgIds)).into(findViewById(ImageView.class,R.id.iv_data_image));
                        findViewById(TextView.class,R.id.nativeAdBody).setText(ad.description);
                        // An installed app gets an Open label instead of the ad's own button text;
                        // this matches onClick, which launches installed apps directly.
                        if (AppManagerUtil.isAppInstalled(ad.packageName)) {
                            findViewById(TextView.class, R.id.tv_action).setText(ResourceUtils.getString(R.string.text_open_upper));
                        } else {
                            findViewById(TextView.class, R.id.tv_action).setText(ad.buttonText);
                        }
                        // The show is reported to AdManager and Analytics only for a fetched
                        // promotion, never for the built-in one below.
                        com.fentedex.ads.core.AdManager.getInstance(LuckyActivity.this).onAdShowBegin("PL_LUCKY", ad.productId);
                        Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u663e\u793a-%1$s-%2$s", ad.packageName, "PL_LUCKY"));
                    } else {
                        // With no promotion available, a static battery app card is built from
                        // local resources; onClick sends a tap on it to com.fentedex.battery.
                        findViewById(ImageView.class, R.id.nativeAdIcon).setImageResource(R.drawable.ic_ad_icon_pb);
                        findViewById(ImageView.class,R.id.iv_data_image).setImageResource(R.drawable.ico_battery_save_result_pb_bg);
                        findViewById(TextView.class,R.id.nativeAdBody).setText(ResourceUtils.getString(R.string.ad_pb_description));
                        if (AppManagerUtil.isAppInstalled("com.fentedex.battery")) {
                            findViewById(TextView.class, R.id.tv_action).setText(ResourceUtils.getString(R.string.text_open_upper));
                        } else {
                            findViewById(TextView.class, R.id.tv_action).setText(R.string.download);
                        }
                    }
                }
            }
        });
    }

    /**
     * Grows target from zero to full size over 1000 ms, pivoting at the intent coordinates taken
     * as a fraction of the screen. For example, targetX 540 on a 1080 px wide screen gives a pivot
     * of 0.5, and a missing targetX (0) uses 0.75. The float cast keeps the division from
     * truncating to 0.
     */
    private void playScaleIn(final View target) {
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_PARENT, targetX == 0 ? 0.75f : (float) targetX / DisplayUtils.getScreenWidth(),
                Animation.RELATIVE_TO_PARENT, targetY == 0 ? 0.6f : (float) targetY / DisplayUtils.getScreenHeight());
        // fillAfter keeps the view at full scale after the animation ends.
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setAnimationListener(new AnimationHelper.AnimationListenerAdapter(){
            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is switched on when the animation starts, so a hidden card appears
                // already scaled to zero and then grows.
                target.setVisibility(View.VISIBLE);
            }
        });
        target.startAnimation(scaleAnimation);
    }

    /**
     * Builds the loader only once and reuses it on later calls, then starts a load; the results
     * arrive through the LuckyAd callbacks.
     */
    private void initAdLoader() {
        if(adLoader == null) {
            // The same server key is passed for both of LuckyAd's mp and mp2 arguments.
            String key = TestManager.getInstance(ApplicationEx.getInstance()).getMopubId("SERVER_KEY_LUCKY_PAGE");
            adLoader = new com.fentedex.flashlight.ads.AdManager(new LuckyAd(getWindow().getDecorView(), AdUnitIds.getInstance().getFacebookId(1012), AdUnitIds.getInstance().getAdmobId(1012), 2, key, key, AdUnitIds.getInstance().getBaiduId(1012), AdUnitIds.getInstance().getMopubNativeId(1012), "", false));
        }
        adLoader.setRefreshWhenClicked(false);
        adLoader.refreshAD(true);
    }

    private void loadAdData() {
        ad = RecommendAppManager.getInstance().getAdDataWithSourceType(sourceType);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ad_close:
                finish();
                break;
            case R.id.layout_self_ad_action:
                AppRecommendation data = ad;
                String toOpenPkg;
                String marketUrl;
                // Without a fetched promotion, the battery app is the target, matching the
                // built-in card from scheduleFallback. A promotion with an empty package name also
                // falls back to the battery package but keeps its own url.
                if (data == null) {
                    toOpenPkg = "com.fentedex.battery";
                    marketUrl = StatsHelper.getMarketUrl("com.fentedex.battery", sourceType);
                } else {
                    toOpenPkg = !TextUtils.isEmpty(data.packageName)
                            ? data.packageName
                            : "com.fentedex.battery";
                    marketUrl = data.url;
                }
                // If the target is not installed, open its store url and record the click in
                // Analytics, PreferenceStore and AdManager; if it is installed, launch it. Either
                // way the page then finishes.
                if (!AppManagerUtil.isAppInstalled(toOpenPkg)) {
                    AppNavigator.gotoMarketUrl(marketUrl);
                    Analytics.logEvent(StatsHelper.completeProductEvent("\u5e26\u91cf\u70b9\u51fb-%1$s-%2$s", toOpenPkg, sourceType));
                    PreferenceStore.setLong("last_self_ad_click_time", System.currentTimeMillis());
                    PreferenceStore.setString("last_self_ad_click_info", toOpenPkg);
                    PreferenceStore.setString("last_self_ad_click_position", sourceType);
                    com.fentedex.ads.core.AdManager.getInstance(LuckyActivity.this).onClickAd(sourceType, data);
                } else {
                    AppNavigator.goToApp(toOpenPkg);
                }
                finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lucky);

        dandelionView = (FlyDandelionView) findViewById(R.id.fly_dandelion);

        // Missing extras default to 0, which playScaleIn treats as not supplied.
        targetX = getIntent().getIntExtra("TARGET_X", 0);
        targetY = getIntent().getIntExtra("TARGET_Y", 0);

        findViewById(R.id.layout_self_ad).setOnClickListener(this);
        findViewById(R.id.layout_self_ad_action).setOnClickListener(this);
        findViewById(R.id.iv_ad_close).setOnClickListener(this);

        sourceType = StatsHelper.getSourceType(5);

        // Every path starts the dandelion. When no interstitial ends up shown, the page loads its
        // native ad, fetches its promotion and arms the 5000 ms fallback.
        if (RemoteConfig.getInstance().enableLuckyInterstitial()) {
            dandelionView.startAnimation();
            // The ad is checked again after the 2000 ms delay because the cache can change in the
            // meantime. finish is called only if the ad was actually shown; otherwise the page
            // loads its native ad and fallback card as without the interstitial.
            if(GoogleAdCache.getInstance().canShow(AdUnitIds.getInstance().getGoogleInstId(1012))) {
                TaskScheduler.scheduleTaskOnUiThread(2000, new Runnable() {
                    @Override
                    public void run() {
                        if(GoogleAdCache.getInstance().canShow(AdUnitIds.getInstance().getGoogleInstId(1012))) {
                            GoogleAdCache.getInstance().showAd(AdUnitIds.getInstance().getGoogleInstId(1012));
                            finish();
                        } else {
                            initAdLoader();
                            loadAdData();
                            scheduleFallback();
                        }
                    }
                });
            } else {
                initAdLoader();
                loadAdData();
                scheduleFallback();
            }
        } else {
            dandelionView.startAnimation();
            initAdLoader();
            loadAdData();
            scheduleFallback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the animation in case the page closes before the fallback or onAdLoaded has
        // stopped it.
        dandelionView.stopAnimation(true);
        // adLoader is null when the interstitial path finished the page without loading a native
        // ad.
        if (adLoader != null && !adLoader.isClosed()) {
            adLoader.close();
        }
    }

    /**
     * Binds this page's layouts to the loader and turns loader events into page state. A
     * successful load updates loadState and may reveal the ad view, an error lets the fallback
     * show the self card, and a click closes the page. The clickability checks read AdClickConfig
     * for 1012, the same number passed to every AdUnitIds lookup on this page.
     */
    private final class LuckyAd extends AdViewBinding {
        public LuckyAd(View root, String fb, String ad, int adCount, String mp, String mp2, int du, String native_, String google, boolean b) {
            super(root, fb, ad, adCount, mp, mp2, du, native_, google, b, "SERVER_KEY_LUCKY_PAGE");
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_lucky;
        }

        @Override
        public int getAdmobViewRes(int template, boolean isInstall) {
            return (isInstall ? R.layout.layout_admob_advanced_app_install_ad_for_call_end : R.layout.layout_admob_advanced_content_ad_for_call_end);
        }

        @Override
        public int getDuViewRes() {
            return R.layout.layout_baidu_ad_big;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            loadState.set(stateAd);
            // Reveals the ad only if the fallback has not already shown the self card. If the ad
            // loads first, the later fallback sees loadState as stateAd and skips the self card.
            if(displayState != stateIdle){
                LuckyActivity.this.findViewById(R.id.layout_self_ad).setVisibility(View.GONE);
                playScaleIn(LuckyActivity.this.findViewById(RelativeLayout.class, R.id.layout_ad_view));
                dandelionView.stopAnimation(true);

                Animation closeAnim = AnimationUtils.loadAnimation(LuckyActivity.this, R.anim.common_shrink_anim);
                closeAnim.setAnimationListener(new AnimationHelper.AnimationListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        dandelionView.setVisibility(View.GONE);
                    }
                });
                LuckyActivity.this.findViewById(R.id.fly_dandelion).startAnimation(closeAnim);

                displayState = stateAd;
                // The close icon is shown only when the loaded ad is a Facebook ad.
                if (adLoader.isFacebookAd())
                    LuckyActivity.this.getView(R.id.iv_ad_close).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAdClicked(String sourceType) {
            LuckyActivity.this.finish();
        }

        @Override
        public void onAdError(boolean isFacebook) {
            // stateAd + 1 is the error value 2. The fallback treats it like loading and shows the
            // self card.
            loadState.set(stateAd + 1);
        }

        @Override
        public boolean isFacebookIconClickable() {
            return AdClickConfig.getInstance().isIconClickable(1012);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return AdClickConfig.getInstance().isTextClickable(1012);
        }

        @Override
        public boolean isFacebookButtonClickable() {
            return AdClickConfig.getInstance().isButtonClickable(1012);
        }

        @Override
        public boolean isFacebookBlankClickable() {
            return AdClickConfig.getInstance().isBlankClickable(1012);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return AdClickConfig.getInstance().isMediaClickable(1012);
        }

        @Override
        public int getAdChoseViewLeftMargin() {
            return 24;
        }
    }
}
