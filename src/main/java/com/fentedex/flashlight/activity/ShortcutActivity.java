/*
 * Runs a memory-boost screen: if the last boost was under 30 minutes ago it slides in the result
 * panel at once, otherwise it plays a scan animation and a percent counter while a background task
 * fetches the list of cleanable items. A one-time pre-draw listener builds fly-to-center
 * animations for four icon views and calls startBoost, which fills packageNames and starts the
 * repeating updateTask that feeds package icons into those views. When the counter reaches 100 a
 * rocket animation runs and showResult slides in the result panel. packageNames, cleanList,
 * nextIconIndex and canFinish are shared between these steps; canFinish blocks back presses and
 * showResult until the counter finishes.
 */
package com.fentedex.flashlight.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.callflash.MemoryCleaner;
import com.fentedex.flashlight.callflash.PackageInfoCache;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.event.LongPressSetting;
import com.fentedex.flashlight.model.ConfigItem;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.AnimationHelper;
import com.fentedex.flashlight.util.AppIconCache;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.FileSizeFormatter;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

public class ShortcutActivity extends BaseActivity implements MemoryCleaner.MemoryCleanCallback {

    /**
     * Caps how many names startBoost takes from PackageInfoCache; packages added later from the
     * scan can push packageNames past it.
     */
    private static final int MAX_ICON_COUNT = 12;
    /**
     * Number of icon views animated at once; onPreDraw builds one AnimatedIcon per view, keyed 0
     * to 3.
     */
    private static final int VISIBLE_ICON_COUNT = 4;
    /**
     * Stagger between icon starts within one update tick: icons 0 to 3 start at 0, 200, 400 and
     * 600 ms.
     */
    private static final long ICON_SHOW_INTERVAL = 200;

    RelativeLayout scanLayout;
    private ImageView scanIcon;
    Animation scanAnimation;

    RelativeLayout boostLayout;
    TextView percentText;

    long startTime;
    /**
     * Collects names from the scan result so duplicate entries in the clean list are added to
     * packageNames only once per scan.
     */
    HashSet<String> scannedPackages = new HashSet<>();
    ArrayList<String> packageNames = new ArrayList<>();
    ArrayList<ConfigItem> cleanList = new ArrayList<>();

    SparseArray<AnimatedIcon> iconViews = new SparseArray<>();
    /**
     * Cursor into packageNames for the next icon to show; it only moves forward, so each name is
     * shown at most once.
     */
    int nextIconIndex = 0;
    /**
     * Set once the cursor has passed every package.
     */
    AtomicBoolean iconsReady = new AtomicBoolean(false);
    private AdManager adManager;
    private int selectedIndex = -1;
    private boolean flagUnused = false;
    /**
     * Starts true so the recent-boost path can be closed; startBoost clears it and the counter's
     * 100 handler sets it again, so back presses and showResult do nothing during a boost.
     */
    private boolean canFinish = true;
    private boolean openMainOnFinish = false;
    Animator.AnimatorListener animationEndListener = new Animator.AnimatorListener() {

        public final void onAnimationCancel(Animator animator) {
        }

        public final void onAnimationEnd(Animator animator) {
            if (iconsReady.get()) {
                isLastIconAnimating();
            }
        }

        public final void onAnimationRepeat(Animator animator) {
        }

        public final void onAnimationStart(Animator animator) {
        }
    };
    /**
     * Scheduled every second by startBoost and removed when the counter hits 100 or in onDestroy;
     * its body is posted to the UI thread because it touches views.
     */
    private Runnable updateTask = new Runnable() {
        public final void run() {
            TaskScheduler.runOnUiThread(new Runnable() {
                public final void run() {
                    if (ShortcutActivity.this.isFinishing()) {
                        return;
                    }
                    // Hands the next packages to the icon views in order. With 12 names, tick one
                    // fills views with names 0 to 3 and moves the cursor to 4, tick two uses 4 to
                    // 7, tick three 8 to 11.
                    synchronized (packageNames) {
                        int index = 0;
                        while (index < iconViews.size() && nextIconIndex < packageNames.size()) {
                            String packageName = packageNames.get(nextIconIndex);
                            AnimatedIcon icon = iconViews.get(index);
                            AppIconCache.setAppIcon(packageName, icon.icon);
                            icon.ready = true;
                            nextIconIndex++;
                            index++;
                        }
                    }
                    // Once the cursor is past the end, later ticks set no ready flags, so no icon
                    // restarts unless packageNames grows.
                    if (nextIconIndex >= packageNames.size()) {
                        iconsReady.set(true);
                    }
                    for (int i = 0; i < iconViews.size(); i++) {
                        final AnimatedIcon icon = iconViews.get(i);

                        // Each view is started after its own delay; the ready check lets an
                        // animation play once per assigned package, and views without a new
                        // package are skipped.
                        TaskScheduler.scheduleTaskOnUiThread(ICON_SHOW_INTERVAL * i, new Runnable() {
                            @Override
                            public void run() {
                                if (ShortcutActivity.this.isFinishing()) {
                                    return;
                                }

                                if (icon.ready) {
                                    icon.icon.setVisibility(View.VISIBLE);
                                    icon.animator.start();
                                    icon.ready = false;
                                }
                            }
                        });
                    }
                }
            });
        }
    };

    ValueAnimator percentAnimator = new ValueAnimator();
    /**
     * Drives the percent text and, on the frame where the value is exactly 100, starts the closing
     * sequence; the animator ends at 100, so this runs at the end of the boost.
     */
    private ValueAnimator.AnimatorUpdateListener percentUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(final ValueAnimator animation) {
            int value = (int) animation.getAnimatedValue();
            percentText.setText(FileSizeFormatter.formatLocaleInteger(value));
            if (value == 100) {
                // Stops icon feeding so no new fly-ins start during the exit animations.
                TaskScheduler.removeScheduledTask(updateTask);

                canFinish = true;
                // Shakes the rocket sideways after a one-second delay; when the shake ends the
                // rocket flies up 300 dp over one second while showResult runs.
                ObjectAnimator rocketAnimator = ObjectAnimator.ofFloat(findViewById(R.id.rocket), "translationX", -10, 10, -10, 10, -10, 10, 0);
                rocketAnimator.addListener(new AnimationHelper.AnimatorEndAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewPropertyAnimator animator = findViewById(R.id.rocket).animate();
                        animator.setListener(new AnimationHelper.AnimatorEndAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                            }
                        });
                        animator.translationY(-DisplayUtils.dp2Px(300)).setDuration(1000).setInterpolator(new AccelerateInterpolator()).start();

                        showResult(true);
                    }
                });
                rocketAnimator.setStartDelay(1000);
                rocketAnimator.start();

                scanLayout.animate().setDuration(2500).setStartDelay(1000).alpha(0).start();
                ((View) percentText.getParent()).animate().setStartDelay(1000).setDuration(1000).alpha(0).start();
            }
        }
    };

    /**
     * Only acts when canFinish is true. showAnimation is true after a real boost, which also
     * stores the boost time used by the 30-minute check in onCreate, and false on the recent-boost
     * path.
     */
    final void showResult(boolean showAnimation) {
        if (canFinish) {
            if (showAnimation) {
                PreferenceStore.setLong("LAST_BOOST_TIME", System.currentTimeMillis());
            }
            // Computed from how many cleanable items were found; a value of 0 or below, or no
            // animation, falls back to the best-performance text.
            int promotionInfo = MemoryCleaner.getInstance().getPromotionInfo(cleanList.size());
            if (!showAnimation || promotionInfo <= 0) {
                findViewById(TextView.class, R.id.tv_result).setText(R.string.best_performance);
            } else {
                // The percent is appended as a string and the formatted resource is rendered as
                // HTML, so markup in the string resource takes effect.
                findViewById(TextView.class, R.id.tv_result).setText(Html.fromHtml(String.format(ResourceUtils.getString(R.string.boost_memory), promotionInfo + "%")));
            }


            if (showAnimation) {
                getView(R.id.layout_boost_root).animate().alpha(0).setDuration(1000).start();
            } else {
                getView(R.id.layout_boost_root).setVisibility(View.GONE);
            }

            View resultLayout = getView(R.id.layout_result);
            // Slides the result panel from one parent height below its place up to its place over
            // 1.5 s; it is made visible only when the slide starts, and the close button appears
            // when it ends.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0);
            translateAnimation.setDuration(1500);
            translateAnimation.setAnimationListener(new AnimationHelper.AnimationListenerAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                    findViewById(R.id.layout_result).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getView(R.id.iv_close).setVisibility(View.VISIBLE);
                }
            });
            resultLayout.startAnimation(translateAnimation);

        }

    }

    /**
     * Counts icon animators that are running now and is true when exactly one is running.
     */
    private boolean isLastIconAnimating() {
        synchronized ((iconViews)) {
            int runningCount = 0;
            for (int i = 0; i < iconViews.size(); i++) {
                AnimatedIcon icon = iconViews.get(i);
                runningCount += icon.animator.isRunning() ? 1 : 0;
            }

            return runningCount == 1;
        }
    }

    /**
     * Tops up packageNames from PackageInfoCache, skipping names already present, until it holds
     * MAX_ICON_COUNT; if it already holds that many, nothing is added.
     */
    final void startBoost() {
        if (packageNames.size() < MAX_ICON_COUNT) {
            for (PackageInfo info : PackageInfoCache.getInstance().getPackageInfoList(false)) {
                if (!packageNames.contains(info.packageName)) {
                    packageNames.add(info.packageName);
                    if (packageNames.size() >= MAX_ICON_COUNT) {
                        break;
                    }
                }
            }
        }
        boostLayout.setVisibility(View.VISIBLE);
        canFinish = false;
        // Starts the icon feed at once and repeats every second.
        TaskScheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(0, 1000, updateTask);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while a boost is running.
        if (canFinish) {
            onFinish();
        }
    }

    @Override
    public void onClean(String name, long time) {

    }

    @Override
    public void onCleanFinish() {

    }

    @Override
    public void onCleanStart() {

    }

    /**
     * Builds the views and the ad, then picks the recent-boost path or the full boost animation.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_shortcut);
        scanLayout = (RelativeLayout) findViewById(R.id.layout_scan);
        boostLayout = (RelativeLayout) findViewById(R.id.layout_boost);
        scanIcon = (ImageView) findViewById(R.id.iv_scan);
        percentText = (TextView) findViewById(R.id.tv_boost_percent);
        percentText.setText(FileSizeFormatter.formatLocaleInteger(0));
        findViewById(TextView.class, R.id.tv_percent_unit).setText("%");
        getView(R.id.layout_result).setVisibility(View.GONE);
        getView(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFinish();
            }
        });

        // The ad manager is created only if absent and refreshed on every create.
        if (adManager == null) {
            adManager = new AdManager(new BoostAdBinding(getWindow().getDecorView(),
                    AdUnitIds.getInstance().getFacebookId(1020),
                    AdUnitIds.getInstance().getAdmobId(1020), 2, "", false));
            adManager.setRefreshWhenClicked(false);
        }
        adManager.refreshAD(true);
        EventBus.getDefault().register(this);
        // Boosted within the last 30 minutes: go straight to the result
        if (System.currentTimeMillis() - PreferenceStore.getLong("LAST_BOOST_TIME", 0) < 30 * 60 * 1000) {
            showResult(false);
        } else {

            boostLayout.setVisibility(View.VISIBLE);
            // Sizes are known only once layout is done, so the icon targets and the second counter
            // phase are set up in a pre-draw pass.
            boostLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    SparseArray<AnimatedIcon> array = iconViews;
                    for (int i = 0; i < VISIBLE_ICON_COUNT; i++) {
                        AnimatedIcon animatedIcon = new AnimatedIcon();
                        switch (i) {
                            case 0:
                                animatedIcon.icon = (ImageView) findViewById(R.id.iv_object_0);
                                break;
                            case 1:
                                animatedIcon.icon = (ImageView) findViewById(R.id.iv_object_1);
                                break;
                            case 2:
                                animatedIcon.icon = (ImageView) findViewById(R.id.iv_object_2);
                                break;
                            case 3:
                                animatedIcon.icon = (ImageView) findViewById(R.id.iv_object_3);
                                break;
                        }
                        View view = animatedIcon.icon;
                        float[] target;
                        if (view == null) {
                            target = new float[]{0.0F, 0.0F};
                        } else {
                            float[] center = new float[2];
                            View boostView = findViewById(R.id.layout_boost);
                            center[0] = boostView.getWidth() / 2;
                            center[1] = boostView.getHeight() / 2;
                            // Moves the icon's top-left so that its center lands on the boost
                            // layout's center. For a 1080 x 600 layout and a 100 x 100 icon the
                            // target is (490, 250).
                            target = new float[]{center[0] - (float) (view.getWidth() / 2), center[1] - (float) (view.getHeight() / 2)};
                        }
                        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(view, "x", view.getX(), target[0]);
                        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(view, "y", view.getY(), target[1]);
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.0F);
                        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.0F, 0.2F);
                        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.0F, 0.2F);
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.setInterpolator(new AccelerateInterpolator());
                        // All five properties run together for 500 ms, so each icon flies to the
                        // center while shrinking to 20% and fading out.
                        animatorSet.play(xAnimator).with(yAnimator).with(alphaAnimator).with(scaleXAnimator).with(scaleYAnimator);
                        animatorSet.setDuration(500);
                        animatorSet.addListener(animationEndListener);
                        animatedIcon.animator = animatorSet;
                        animatedIcon.ready = false;
                        array.put(i, animatedIcon);
                    }
                    startBoost();
                    // The first phase animator may still be running; it is cancelled so it can be
                    // reused from its current value up to 100.
                    if (percentAnimator.isRunning()) {
                        percentAnimator.cancel();
                    }
                    percentAnimator.setIntValues((Integer) percentAnimator.getAnimatedValue(), 100);

                    // The cast applies before the division, so it is integer division. For 12
                    // names, 12 / 4 = 3 gives 500 + 3000 = 3500 ms; being under 7000 it gains a
                    // random 0 to 5000 ms, giving 3500 to 8500 ms.
                    long dur = 500 + (long) packageNames.size() / 4 * 1000;
                    if (dur < 7000) {
                        dur += 5 * Math.random() * 1000;
                    }
                    percentAnimator.setDuration(dur);
                    percentAnimator.start();
                    // Removing the listener makes this setup run only for the first draw;
                    // returning true lets that draw go ahead.
                    boostLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
            scanAnimation = AnimationUtils.loadAnimation(this, R.anim.boost_scan_rotate_animation);
            scanAnimation.setInterpolator(new LinearInterpolator());
            scanIcon.startAnimation(scanAnimation);

            startTime = System.currentTimeMillis();
            // First phase: counts 0 to 30 over 8 s while the scan runs; the pre-draw setup usually
            // replaces it with the run to 100.
            percentAnimator.setIntValues(0, 30);
            percentAnimator.setDuration(8000);
            percentAnimator.addUpdateListener(percentUpdateListener);
            percentAnimator.start();

            // Fetches the cleanable list off the UI thread, then hands the result back to the UI
            // thread.
            TaskScheduler.run(new Runnable() {

                @Override
                public void run() {
                    final ArrayList<ConfigItem> canCleanListWrapper = MemoryCleaner.getInstance().getCanCleanListWrapper(true, true, true);
                    long dur =
                            Math.max(0, 2000 - (System.currentTimeMillis() - startTime));
                    TaskScheduler.scheduleTaskOnUiThread(dur, new Runnable() {

                        @Override
                        public void run() {

                            if (ShortcutActivity.this.isFinishing())
                                return;


                            cleanList.addAll(canCleanListWrapper);

                            for (ConfigItem configItem : canCleanListWrapper) {
                                scannedPackages.add(configItem.name);
                            }
                            // Scanned names join packageNames after the startBoost names, so the
                            // icon feed shows them on later ticks.
                            packageNames.addAll(scannedPackages);

                            TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {

                                @Override
                                public void run() {
                                    // The cleaner gets a shallow copy, so later changes to
                                    // cleanList do not change the list it was given.
                                    MemoryCleaner.getInstance().doMemoryClean(ShortcutActivity.this, (ArrayList<ConfigItem>) cleanList.clone(), 50L);
                                }
                            });
                        }
                    });
                }
            });
        }
        // openMainOnFinish makes onFinish open MainActivity; it is set only when callFrom matches
        // this label.
        if (callFrom("TOOLBAR - BOOST - click")) {
            Analytics.logEvent("TOOLBAR - BOOST - click");
            openMainOnFinish = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the icon feed and the counter so no UI runnable or update touches views after
        // destruction.
        TaskScheduler.removeScheduledTask(updateTask);
        percentAnimator.removeUpdateListener(percentUpdateListener);
        percentAnimator.cancel();
        EventBus.getDefault().unregister(this);
        if (adManager != null && !adManager.isClosed()) {
            adManager.close();
        }
    }

    /**
     * EventBus calls this on the main thread for each posted LongPressSetting; the screen closes
     * when longPress is false.
     */
    public void onEventMainThread(LongPressSetting longPressSetting) {
        if (!longPressSetting.longPress) {
            onFinish();
        }

    }

    /**
     * Finishes first; when openMainOnFinish is set, MainActivity then starts in a new task.
     */
    protected void onFinish() {
        finish();
        if (openMainOnFinish) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Ad view binding for this screen; it supplies the layouts used to show each ad type and the
     * server key for this screen.
     */
    private final class BoostAdBinding extends AdViewBinding {

        public BoostAdBinding(View adContainer, String facebookPlacementId, String admobPlacementId,
                              int minCount, String tag, boolean usingOutside) {
            super(adContainer, facebookPlacementId, admobPlacementId, minCount, tag, usingOutside, "SERVER_KEY_SHORTCUT_BOOST");
        }

        @Override
        public int getAdmobViewRes(int adType, boolean isApp) {
            // Chooses between the app-install and the content layout from the isApp flag.
            return isApp ? R.layout.layout_admob_advanced_app_install_shortcut : R.layout.layout_admob_advanced_content_shortcut;
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }

    /**
     * One animated icon view: the view, its fly-to-center animation, and a flag set when a new
     * package icon is assigned and cleared when that animation starts.
     */
    final class AnimatedIcon {

        ImageView icon;
        AnimatorSet animator;
        boolean ready;
    }

}
