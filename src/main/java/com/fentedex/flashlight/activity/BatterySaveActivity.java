/*
 * Runs the battery-saving screen: it lists apps to clean, counts down and cleans them, slides each
 * row away, then slides up a result panel with an ad panel beneath it. onCreate schedules
 * BatterySaveLoadTask, whose result task fills cleanItems and starts the countdown. startClean
 * hands a copy of the list to MemoryCleaner, whose callbacks start the row animations and mark the
 * clean done. When both rows and clean have finished, showAnimResult runs showResultAnimation,
 * which reads the adState bits set by the ad loader's callbacks to decide how the ad panel enters.
 * Static flags carry animation and click state into onBackPressed.
 */
package com.fentedex.flashlight.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.ads.InterstitialAdManager;
import com.fentedex.flashlight.callflash.BatterySaveManager;
import com.fentedex.flashlight.callflash.MemoryCleaner;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.ProductTypeManager;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.callflash.StatsHelper;
import com.fentedex.flashlight.callflash.TimeMarkers;
import com.fentedex.flashlight.torch.FlashlightController;
import com.fentedex.flashlight.model.ConfigItem;
import com.fentedex.flashlight.config.AdLayout;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.AppIconCache;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.flashlight.util.BatteryMonitor;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.FileSizeFormatter;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.util.MiscUtil;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.BatteryChargeProgressBar;
import com.fentedex.flashlight.view.BatteryProgressBar;
import com.fentedex.flashlight.view.ListViewForScrollView;
import com.fentedex.flashlight.view.ViewHolder;
import com.fentedex.flashlightfk.R;
import com.fentedex.ads.core.AdManager;
import com.fentedex.ads.core.AppRecommendation;
import com.mopub.test.manager.TestManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class BatterySaveActivity extends BaseActivity implements View.OnClickListener, MemoryCleaner.MemoryCleanCallback {
    /**
     * Static, so every instance shares it, and onCreate resets it. A recommendation click or a
     * native ad click sets it, and a true value stops onBackPressed from showing the interstitial.
     */
    private static AtomicBoolean adClicked = new AtomicBoolean(false);
    /**
     * Set when the result panel starts sliding in; onBackPressed shows the interstitial only once
     * this is true.
     */
    private static AtomicBoolean resultShown = new AtomicBoolean(false);
    BatteryResultAdapter adapter;
    LinearLayout bottomLayout;
    int screenWidth;
    /**
     * Apps to clean, sorted largest time first by BatterySaveLoadResultTask. The adapter shows
     * them, onCleanStart animates one row per entry, and showAnimResult empties the list.
     */
    ArrayList<ConfigItem> cleanItems = new ArrayList<>();
    /**
     * Set by BatteryCardAnimationListener when a row slide ends; it is paired with cleanFinished
     * below.
     */
    AtomicBoolean animationFinished = new AtomicBoolean(false);
    /**
     * Set by onCleanFinish. Whichever of the two flags is set second finds both true, clears them
     * and calls showAnimResult.
     */
    AtomicBoolean cleanFinished = new AtomicBoolean(false);
    // Bit flags: 2 = ad loaded, 4 = ad failed, 8 = result animation finished, 16 = ad wait timed out
    AtomicInteger adState = new AtomicInteger(1);
    /**
     * Created on the first loadResultAd call and closed in onDestroy if still open.
     */
    com.fentedex.flashlight.ads.AdManager adLoader;
    /**
     * True while the result panel slides in. It is cleared at the end of that slide or of the ad
     * panel's slide, and onBackPressed does nothing while it is true.
     */
    static AtomicBoolean isAnimating = new AtomicBoolean(false);
    /**
     * Shown in turn, one per tick, as the suffix of the save button's label.
     */
    String[] countdownTexts = {"3", "2", "1", "0"};
    /**
     * toggleCountdown(true) schedules this every 1000 ms with no initial delay, and each tick hops
     * to the UI thread. Ticks at 0, 1000, 2000 and 3000 ms show (3), (2), (1) and (0), and the
     * fourth tick also starts the clean.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The modulo wraps the index of 4 left by a finished countdown back to 0 if
                    // the countdown is started again.
                    BatterySaveActivity.this.countdownIndex = BatterySaveActivity.this.countdownIndex % 4;
                    String str = ResourceUtils.getString(R
                            .string.save_battery_now) + "(" +
                            BatterySaveActivity.this.countdownTexts[BatterySaveActivity.this.countdownIndex] +
                            ")";
                    BatterySaveActivity.this.findViewById(TextView.class, R
                            .id.tv_battery_save).setText(str);
                    BatterySaveActivity.this.countdownIndex++;
                    // The button keeps its space but can no longer be tapped while the clean
                    // runs.
                    if (BatterySaveActivity.this.countdownIndex == 4) {
                        BatterySaveActivity.this.findViewById(LinearLayout.class, R
                                .id.layout_bottom).setVisibility(View.INVISIBLE);
                        // Removing the task here keeps a later tick from wrapping back to (3) and
                        // starting a second clean.
                        TaskScheduler.removeScheduledTask(BatterySaveActivity.this.countdownTask);
                        BatterySaveActivity.this.startClean();
                    }
                }
            });
        }
    };
    private ListViewForScrollView batteryList;
    private LinearLayout saveBatteryLayout;
    LinearLayout loadingLayout;
    private LinearLayout saveResultLayout;
    private TextView actionText;
    TextView appCountText;
    private TextView currentPercentText;
    private BatteryChargeProgressBar batteryProgressBar;
    private boolean cleaning;
    private LinearLayout adViewRoot;
    private AppRecommendation recommendation;
    private ArrayList<AppRecommendation> recommendations = new ArrayList<>();
    private String sourceType;
    private boolean fromNotification;
    private AtomicBoolean adLoading = new AtomicBoolean(false);
    /**
     * Comes from the need_back_to_main intent extra; when true, back always opens the main screen
     * before finishing.
     */
    private boolean needBackToMain = false;
    /**
     * Index into countdownTexts for the next tick; only the countdown task advances it.
     */
    private int countdownIndex = 0;

    /**
     * Orders items by ascending time and returns 0 for equal times; BatterySaveLoadResultTask
     * reverses the sorted list so the largest time comes first.
     */
    final class ItemSizeComparator implements Comparator<ConfigItem> {
        @Override
        public int compare(ConfigItem configItem, ConfigItem configItem2) {
            double first = configItem.time;
            double second = configItem2.time;
            return first == second ? 0 : first > second ? 1 : -1;
        }
    }

    /**
     * Marks a click so that back skips the interstitial. It then opens the recommended app if it
     * is installed, or its store page if not. A null recommendation, or one with an empty package
     * name, falls back to a fixed package.
     */
    private void onRecommendationClick(AppRecommendation appRecommendation) {
        String marketUrl;
        String str;
        adClicked.set(true);
        if (appRecommendation == null) {
            str = "com.fentedex.battery";
            // With no recommendation, the store link is built from the fixed package and this
            // screen's sourceType.
            marketUrl = StatsHelper.getMarketUrl("com.fentedex.battery", this.sourceType);
        } else {
            str = TextUtils.isEmpty(appRecommendation.packageName) ? "com.fentedex.battery" : appRecommendation.packageName;
            // A recommendation with an empty package name still uses its own url, while the
            // installed check uses the fixed package.
            marketUrl = appRecommendation.url;
        }
        if (!AppManagerUtil.isAppInstalled(str)) {
            Analytics.logEvent(StatsHelper.completeProductEvent("带量点击-%1$s-%2$s", str, this.sourceType));
            AppNavigator.gotoMarketUrl(marketUrl);
            // Stores the time, package and placement of this store click.
            PreferenceStore.setLong("last_self_ad_click_time", System .currentTimeMillis());
            PreferenceStore.setString("last_self_ad_click_info", str);
            PreferenceStore.setString("last_self_ad_click_position", this
                    .sourceType);
            AdManager.getInstance(this).onClickAd(this.sourceType, appRecommendation);
            return;
        }
        // An installed app is launched directly, and nothing is logged or reported.
        AppNavigator.goToApp(str);
    }

    /**
     * Starting runs countdownTask at once and then every second. Stopping removes the task and
     * restores the button label without the (n) suffix. A stop does not reset the countdown index.
     */
    void toggleCountdown(boolean start) {
        if (start) {
            TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, 1000, this.countdownTask);
        } else {
            TaskScheduler.removeScheduledTask(this.countdownTask);
            findViewById(TextView.class, R.id.tv_battery_save).setText(ResourceUtils
                    .getString(R.string.save_battery_now));
        }
    }

    /**
     * When BatterySaveManager reports optimal, the result panel wins over the loading flag and the
     * result animation starts at once. Otherwise loading chooses between the spinner panel and the
     * app list panel.
     */
    final void updateLayoutState(boolean loading) {
        if (BatterySaveManager.getInstance().isOptimal()) {
            this.saveResultLayout.setVisibility(View.VISIBLE);
            this.loadingLayout.setVisibility(View.GONE);
            this.saveBatteryLayout.setVisibility(View.GONE);
            showResultAnimation();
            return;
        }
        if (loading) {
            this.loadingLayout.setVisibility(View.VISIBLE);
            this.saveBatteryLayout.setVisibility(View.GONE);
            this.saveResultLayout.setVisibility(View.GONE);
        } else {
            this.loadingLayout.setVisibility(View.GONE);
            this.saveBatteryLayout.setVisibility(View.VISIBLE);
            this.saveResultLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the ad loader for slot 1003 on first use, with a layout for each ad network, then
     * refreshes it and passes z through to refreshAD. onCreate calls it with true; the close
     * button calls it with false.
     */
    private void loadResultAd(boolean z) {
        // This runs before the null check below, so a false call needs the loader to exist
        // already. The only false call comes from the close button, after onCreate has created the
        // loader.
        if (!z) {
            this.adLoader.setCurrentLoadingAdType("admob");
        }
        if (this.adLoader == null) {
            String mopubId = TestManager.getInstance(ApplicationEx.getInstance()).getMopubId("BATTERY_SAVE_RESULT");
            this.adLoader = new com.fentedex.flashlight.ads.AdManager(new AdViewBinding((View)getWindow().getDecorView(),AdUnitIds.getInstance().getFacebookId
                    (1003), AdUnitIds.getInstance().getAdmobId(1003), 2,
                    mopubId, mopubId, AdUnitIds.getInstance().getBaiduId(1003),
                    AdUnitIds.getInstance().getMopubNativeId(1003), "", false, "BATTERY_SAVE_RESULT") {
                @Override
                public int getFbViewRes() {
                    return R.layout.layout_facebook_ad_big_result_for_battery;
                }

                @Override
                public int getDuViewRes() {
                    return R.layout.layout_baidu_ad_splash;
                }

                @Override
                public int getAdmobViewRes(int i, boolean z) {
                    return z ? R.layout.layout_admob_advanced_app_install_battery_save : R.layout.layout_admob_advanced_content_ad_battery_save;
                }

                @Override
                public int getAdmobHeight() {
                    // Content-style ads get half the screen height.
                    return DisplayUtils.getScreenHeight() / 2;
                }

                @Override
                public void adjustAdmobView(FrameLayout frameLayout) {
                    try {
                        // Space for the ad is the screen height minus 56 dp, the top layout's
                        // measured height and the status bar. For example, a 1920 px screen less
                        // 168 px for 56 dp, a 600 px top and a 72 px bar leaves 1080 px. AdLayout
                        // turns that, with two views inside view_ad, into a minimum text height.
                        int screenHeight = DisplayUtils.getScreenHeight();
                        int dp2Px = DisplayUtils.dp2Px(56);
                        int admobContentTextMinHeight = AdLayout.getAdmobContentTextMinHeight(screenHeight - dp2Px - BatterySaveActivity.this.findViewById(R.id.layout_top).getMeasuredHeight() - AdLayout.statusBarHeight, BatterySaveActivity.this.findViewById(R.id.view_ad).findViewById(R.id.iv_content), BatterySaveActivity.this.findViewById(R.id.view_ad).findViewById(R.id.btn_callToAction));
                        TextView textView = (TextView) frameLayout.findViewById(R.id.tv_content);
                        // Only a positive minimum is applied. Any exception above is only logged,
                        // so the ad still shows.
                        if (textView != null && admobContentTextMinHeight > 0) {
                            textView.setMinHeight(admobContentTextMinHeight);
                        }
                    } catch (Exception e) {
                        LogUtils.error(e);
                    }
                }

                @Override
                public boolean hideIconViewWhenNone() {
                    return false;
                }

                @Override
                public boolean isFacebookBlankClickable() {
                    return AdClickConfig.getInstance().isBlankClickable(1003);
                }

                @Override
                public boolean isFacebookButtonClickable() {
                    return AdClickConfig.getInstance().isButtonClickable(1003);
                }

                @Override
                public boolean isFacebookIconClickable() {
                    return AdClickConfig.getInstance().isIconClickable(1003);
                }

                @Override
                public boolean isFacebookTextClickable() {
                    return AdClickConfig.getInstance().isTextClickable(1003);
                }

                @Override
                public boolean isFacebookMediaClickable() {
                    return AdClickConfig.getInstance().isMediaClickable(1003);
                }

                @Override
                public void onAdClicked(String str) {
                    BatterySaveActivity.adClicked.set(true);
                }

                @Override
                public void onAdError(boolean z) {
                    // Sets the failed bit, so the end of the result animation slides in the
                    // fallback panel.
                    BatterySaveActivity.this.adLoading.set(false);
                    BatterySaveActivity.this.adState.set(BatterySaveActivity.this.adState.get() | 4);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Sets the loaded bit. If the result panel has finished sliding in (bit 8) and
                    // the 2-second wait has not fired (bit 16), the ad slides in here. Before bit
                    // 8 the end of showResultAnimation does it instead, and after bit 16 this
                    // callback does not slide it in.
                    BatterySaveActivity.this.adState.set(BatterySaveActivity.this.adState.get() | 2);
                    if (!MiscUtil.typeMatch(BatterySaveActivity.this.adState.get(), 16) && MiscUtil.typeMatch(BatterySaveActivity.this
                            .adState.get(), 8)) {
                        RelativeLayout relativeLayout = (RelativeLayout) BatterySaveActivity.this.findViewById(R.id.layout_ad_view);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                        // Puts the ad panel 16 dp below the description block's bottom edge; at 3x
                        // density a bottom of 900 px gives a margin of 948 px.
                        layoutParams.topMargin = BatterySaveActivity.this.findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16);
                        relativeLayout.setLayoutParams(layoutParams);
                        // Values run from the screen height down to 0 over 1 s after a 100 ms
                        // delay, so the panel rises from below the screen.
                        ValueAnimator slideIn = ValueAnimator.ofInt(DisplayUtils.getScreenHeight(), 0);
                        slideIn.setDuration(1000);
                        slideIn.addUpdateListener(new BatteryAdSlideUpdateListener(BatterySaveActivity.this));
                        slideIn.addListener(new BatteryAdAnimatorListener(BatterySaveActivity.this, true));
                        slideIn.setStartDelay(100);
                        slideIn.start();
                    }
                }
            });
        }
        // Clicking the ad does not start a new load.
        this.adLoader.setRefreshWhenClicked(false);
        this.adLoader.refreshAD(z);
    }

    private void startClean() {
        // The cleaner gets a shallow copy, so clearing cleanItems in showAnimResult does not
        // change the list it is working on.
        MemoryCleaner.getInstance().doMemoryClean(this, (ArrayList) this.cleanItems.clone(), 0);
    }

    private void showResultAnimation() {
        // Slides layout_scrollview from one screen height down to 0 over 1 s after a 100 ms delay.
        // On start it shows the top bar, blocks back presses and marks the result shown.
        ValueAnimator slideIn = ValueAnimator.ofInt(DisplayUtils.getScreenHeight(), 0);
        slideIn.setDuration(1000).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                BatterySaveActivity.this.findViewById(R.id.layout_scrollview).setVisibility(View.VISIBLE);
                int translation = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                BatterySaveActivity.this.findViewById(R.id.layout_scrollview).animate().translationY(translation).setDuration(0).start();
            }
        });
        slideIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                BatterySaveActivity.this.findViewById(R.id.layout_top).setVisibility(View.VISIBLE);
                BatterySaveActivity.isAnimating.set(true);
                BatterySaveActivity.resultShown.set(true);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                BatterySaveActivity.this.adLoading.set(false);
                BatterySaveActivity.isAnimating.set(false);
                // The loaded bit is checked before the failed bit, so a loaded ad wins if both are
                // set.
                if (MiscUtil.typeMatch(BatterySaveActivity.this.adState.get(), 2)) {
                    RelativeLayout relativeLayout = (RelativeLayout) BatterySaveActivity.this.findViewById(R.id.layout_ad_view);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                    layoutParams.topMargin = BatterySaveActivity.this.findViewById(R.id.layout_des).getBottom() + DisplayUtils.dp2Px(16);
                    relativeLayout.setLayoutParams(layoutParams);
                    ValueAnimator slideIn = ValueAnimator.ofInt(DisplayUtils.getScreenHeight(), 0);
                    slideIn.setDuration(1000);
                    slideIn.addUpdateListener(new BatteryAdSlideUpdateListener(BatterySaveActivity.this));
                    slideIn.addListener(new BatteryAdAnimatorListener(BatterySaveActivity.this, true));
                    slideIn.setStartDelay(100);
                    slideIn.start();
                } else if (MiscUtil.typeMatch(BatterySaveActivity.this.adState.get(), 4)) {
                    RelativeLayout relativeLayout = (RelativeLayout) BatterySaveActivity.this
                            .findViewById(R.id.layout_ad_view);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
                    layoutParams.topMargin = BatterySaveActivity.this.findViewById(R.id.layout_des)
                            .getBottom() + DisplayUtils.dp2Px(16);
                    relativeLayout.setLayoutParams(layoutParams);
                    ValueAnimator slideIn = ValueAnimator.ofInt(DisplayUtils.getScreenHeight(), 0);
                    slideIn.setDuration(1000);
                    slideIn.addUpdateListener(new BatteryAdSlideUpdateListener(BatterySaveActivity.this));
                    // A failed ad still slides the panel in, but with showAd false, so
                    // layout_ad_data shows instead of the ad.
                    slideIn.addListener(new BatteryAdAnimatorListener(BatterySaveActivity.this, false));
                    slideIn.setStartDelay(100);
                    slideIn.start();
                } else {
                    // Neither result has arrived yet: BatterySaveCheckTask looks again after 2 s
                    // and marks the wait as timed out.
                    TaskScheduler.scheduleTaskOnUiThread(2000, new BatterySaveCheckTask(BatterySaveActivity.this));
                }
                // Marks the result animation as finished, so an ad that loads later slides itself
                // in from onAdLoaded.
                BatterySaveActivity.this.adState.set(BatterySaveActivity.this.adState.get() | 8);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        slideIn.setStartDelay(100);
        slideIn.start();
    }

    @Override
    protected int getSourceType() {
        // Source type is 51 when the screen was opened from the notification toolbar, and 50
        // otherwise.
        return this.fromNotification ? 51 : 50;
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the result panel or the ad panel is sliding in.
        if (!isAnimating.get()) {
            // Opens the main screen first when the intent asked for it or no main screen is alive,
            // then finishes in either case.
            if (this.needBackToMain) {
                startMainActivity();
            } else if (!MainActivity.isAlive) {
                startMainActivity();
            }
            finish();
            // The interstitial follows only a shown result with no click on the ad or
            // recommendation, and only when remote config enables it.
            if (resultShown.get() && !adClicked.get() && RemoteConfig.getInstance()
                    .isBatteryInterstitialAdEnabled()) {
                InterstitialAdManager.getInstance().tryShow(1003);
            }
        }
    }

    @Override
    public void onClean(String name, long time) {
    }

    @Override
    public void onCleanFinish() {
        // Mirror of BatteryCardAnimationListener.onAnimationEnd: the second of the two completions
        // clears both flags and shows the result.
        this.cleanFinished.set(true);
        if (this.animationFinished.get() && this.cleanFinished.get()) {
            this.animationFinished.set(false);
            this.cleanFinished.set(false);
            showAnimResult();
        }
    }

    @Override
    public void onCleanStart() {
        // Hops to the UI thread and staggers one 800 ms slide per clean item, 100 ms apart; with 4
        // items the slides start at 0, 100, 200 and 300 ms.
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < BatterySaveActivity.this.cleanItems.size(); i++) {
                    // Copy of the loop index, so the delayed runnable can capture it.
                    final int finalI = i;
                    TaskScheduler.scheduleTaskOnUiThread(i * 100, new Runnable() {
                        @Override
                        public void run() {
                            // getChildAt counts the list's current child views, so an index with
                            // no child view is skipped.
                            View childAt = BatterySaveActivity.this.batteryList.getChildAt(finalI);
                            if (childAt != null) {
                                childAt.clearAnimation();
                                BatteryCardSlideAnimation cardSlideAnimation = new BatteryCardSlideAnimation(BatterySaveActivity.this, childAt);
                                cardSlideAnimation.setAnimationListener(new BatteryCardAnimationListener(BatterySaveActivity.this));
                                cardSlideAnimation.setDuration(800);
                                cardSlideAnimation.setRepeatCount(0);
                                // Fill-after keeps the last frame's transformation applied once
                                // the animation ends.
                                cardSlideAnimation.setFillAfter(true);
                                cardSlideAnimation.setFillBefore(false);
                                childAt.startAnimation(cardSlideAnimation);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgReturn:
                onBackPressed();
                return;
            case R.id.layout_bottom:
                Analytics.logEvent("省电页面-点击一键省电");
                // A tap skips the rest of the countdown and cleans at once; the button is only
                // enabled after the list has loaded.
                toggleCountdown(false);
                startClean();
                return;
            case R.id.layout_ad_view_root:
                onRecommendationClick(this.recommendation);
                return;
            case R.id.tv_action:
                onRecommendationClick(this.recommendation);
                return;
            case R.id.iv_ad_close:
                // Closing hides the ad panel and loads a replacement with false, which first sets
                // the loading type to admob.
                findViewById(R.id.layout_ad_view).setVisibility(View.GONE);
                loadResultAd(false);
                Analytics.logEvent("BATTERY_RESULT - close - click");
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_battery_save);
        Intent intent = getIntent();
        if (intent != null) {
            // Reads the back-to-main extra and the caller; the caller picks the analytics event
            // and, for the notification, the source type.
            if (intent.getBooleanExtra("need_back_to_main", false)) {
                this.needBackToMain = true;
            }
            if (callFrom("call_from_notification")) {
                this.fromNotification = true;
                Analytics.logEvent("TOOLBAR - BATTERY - click");
                Analytics.logEvent("省电页面-从工具栏");
            } else if (callFrom("call_from_main_page")) {
                Analytics.logEvent("省电页面-从主界面");
            } else if (callFrom("call_from_call_end")) {
                Analytics.logEvent("省电页面-来电结束");
            } else if (callFrom("call_from_lock_screen")) {
                Analytics.logEvent("省电页面-锁屏界面");
            } else if (callFrom("NOTIFY_LOW_BATTERY")) {
                Analytics.logEvent("NOTIFY_CLICK - low battery");
            }
        }
        findViewById(R.id.iv_ad_close).setOnClickListener(this);
        this.adViewRoot = (LinearLayout) findViewById(R.id.layout_ad_view_root);
        this.adViewRoot.setOnClickListener(this);
        this.actionText = (TextView) findViewById(R.id.tv_action);
        this.actionText.setOnClickListener(this);
        this.loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
        this.saveBatteryLayout = (LinearLayout) findViewById(R.id.layout_save_battery);
        this.saveResultLayout = (LinearLayout) findViewById(R.id.layout_save_result);
        // Shows the current battery percent, formatted for the locale, in both the text and the
        // progress bar.
        String format = String.format(ResourceUtils.getString(R.string.format_percent), new Object[]{FileSizeFormatter.formatLocaleInteger(BatteryMonitor.getInstance()
                .availBatteryPercent())});
        this.currentPercentText = (TextView) findViewById(R.id.tv_current_percent);
        this.currentPercentText.setText(format);
        this.appCountText = (TextView) findViewById(R.id.tv_app_count);
        this.batteryProgressBar = (BatteryChargeProgressBar) findViewById(R.id.progress_battery);
        this.batteryProgressBar.setBatteryColor(Color.rgb(135, 200, 55));
        this.batteryProgressBar.setProgress(BatteryMonitor.getInstance().availBatteryPercent());
        this.bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        this.bottomLayout.setOnClickListener(this);
        // Stays disabled until BatterySaveLoadResultTask has filled the list.
        this.bottomLayout.setEnabled(false);
        findViewById(R.id.imgReturn).setOnClickListener(this);
        this.adapter = new BatteryResultAdapter();
        this.batteryList = (ListViewForScrollView) findViewById(R.id.battery_list);
        this.batteryList.setAdapter(this.adapter);
        // Full slide distance for BatteryCardSlideAnimation.
        this.screenWidth = DisplayUtils.getScreenWidth();
        // Starts on the loading panel; when the battery is already optimal, this jumps straight to
        // the result.
        updateLayoutState(true);
        // The app list is loaded, 1 s later, only when a clean is needed.
        if (!BatterySaveManager.getInstance().isOptimal()) {
            TaskScheduler.schedule(1000, new BatterySaveLoadTask(this));
        }
        // The ad starts loading right away, so it may arrive before or after the result animation;
        // adState records which.
        loadResultAd(true);
        // The interstitial is preloaded only when a clean will run and remote config enables it.
        if (!BatterySaveManager.getInstance().isOptimal() && RemoteConfig.getInstance().
                isBatteryInterstitialAdEnabled()) {
            InterstitialAdManager.getInstance().tryLoad(this, 1003);
        }
        // The static flags are reset for each new screen, so a previous visit's click or result
        // does not carry over.
        adClicked.set(false);
        resultShown.set(false);
        // An optimal battery skips the clean, so the next product type is refreshed here instead
        // of in showAnimResult.
        if (BatterySaveManager.getInstance().isOptimal()) {
            ProductTypeManager.getInstance().refreshNextType();
        }
        this.sourceType = StatsHelper.getSourceType(3);
        TimeMarkers.markTime("USE_BATTERY_SAVER_TIME");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When a recommendation is set, it is reported as shown as the screen goes away.
        if (!(this.recommendation == null || this.recommendation == null)) {
            AdManager.getInstance(this).onAdShowSuccess(this.sourceType, this.recommendation);
        }
        // Stops the countdown so it cannot tick or start a clean after destroy.
        TaskScheduler.removeScheduledTask(this.countdownTask);
        // Closes the ad loader if one was created and is still open.
        if (!(this.adLoader == null || this.adLoader.isClosed())) {
            this.adLoader.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Ends the clean. It always empties the list; unless the screen is finishing, it also records
     * the save time, syncs the tool status, swaps to the result panel and starts its slide-in. It
     * is called from the clean and animation join, and from BatterySaveLoadResultTask when there
     * is nothing to clean.
     */
    public void showAnimResult() {
        this.cleanItems.clear();
        this.adapter.notifyDataSetChanged();
        if (!isFinishing()) {
            PreferenceStore.setLong("last_battery_save_time", System.currentTimeMillis());
            FlashlightController.getInstance().syncUpdateToolStatus(true);
            this.cleaning = false;
            this.saveBatteryLayout.setVisibility(View.GONE);
            this.saveResultLayout.setVisibility(View.VISIBLE);
            showResultAnimation();
            ProductTypeManager.getInstance().refreshNextType();
        }
    }

    /**
     * Shows one row per cleanItems entry and reuses rows through convertView and ViewHolder.
     */
    final class BatteryResultAdapter extends BaseAdapter {
        private BatteryResultAdapter() {
        }

        @Override
        public int getCount() {
            return BatterySaveActivity.this.cleanItems.size();
        }

        @Override
        public Object getItem(int i) {
            return BatterySaveActivity.this.cleanItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return (long) i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = BatterySaveActivity.this.getLayoutInflater().inflate(R.layout.layout_battery_save_item, null);
            }
            ConfigItem configItem = (ConfigItem) getItem(i);
            ((TextView) ViewHolder.get(view, R.id.tv_name)).setText(AppManagerUtil.getNameByPackage(configItem.name));
            AppIconCache.setAppIcon(configItem.name, (ImageView) ViewHolder.get(view, R.id.iv_app_icon));
            // The row percent is the item's time over available memory, times 100, rounded; 200
            // over 1000 gives 20.
            int round = (int) Math.round((float) configItem.time / AppNavigator.getAvailMemory(ApplicationEx.getInstance()) * 1.0d * 100.0d);
            ((BatteryProgressBar) ViewHolder.get(view, R.id.progress_battery)).setProgressColor(Color.rgb(135, 200, 55));
            ((BatteryProgressBar) ViewHolder.get(view, R.id.progress_battery)).setProgress(round);
            ((TextView) ViewHolder.get(view, R.id.tv_percent)).setText(String.format(ResourceUtils.getString(R.string.format_percent), new Object[]{FileSizeFormatter.formatLocaleInteger(round)}));
            ((LinearLayout) ViewHolder.get(view, R.id.layout_item)).setTag(Integer.valueOf(i));
            return view;
        }
    }
}
