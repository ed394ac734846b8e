/*
 * Singleton that shows a full-screen lock view as a window added directly to the WindowManager
 * instead of as an activity. startLockScreenPage inflates the layout and fills a two-page
 * ViewPager, with an empty page at 0 and the lock page at 1, then opens it on page 1. It hides the
 * system bars, adds the window, registers a receiver for "action_finish_lock_screen", launches
 * DismissKeyguardActivity and posts LockScreenShowEvent. Selecting page 0 or receiving that
 * broadcast calls unlockScreen, which undoes these steps. A non-null lockScreenView is the one
 * marker that the lock screen is up; both entry points check it, so the window is never added or
 * removed twice.
 */
package com.fentedex.flashlight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.charging.ChargingPageController;
import com.fentedex.flashlight.event.CheckState;
import com.fentedex.flashlight.model.event.LockScreenEvent;
import com.fentedex.flashlight.model.event.LockScreenShowEvent;
import com.fentedex.flashlight.page.EmptyLockScreenPage;
import com.fentedex.flashlight.page.LockScreenPage;
import com.fentedex.flashlight.util.MiuiUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LockScreenManager {

    private static LockScreenManager instance;
    /**
     * Last pager position reported by onPageSelected.
     */
    int              currentPage;
    /**
     * Views backing the pager adapter, rebuilt on each show. Their order matters: index 0 is the
     * page that unlocks.
     */
    ArrayList<ViewGroup> pages = new ArrayList<ViewGroup>();
    private WindowManager      windowManager;
    private ViewGroup          lockScreenView;
    private UnlockReceiver     unlockReceiver = new UnlockReceiver();
    private LockScreenPage     lockScreenPage;
    /**
     * Ensures unregisterReceiver is called only after a matching registerReceiver, so repeated
     * unlocks don't unregister twice.
     */
    private boolean receiverRegistered = false;
    /**
     * Kept as one instance because removeOnWindowFocusChangeListener needs the very object that
     * was added.
     */
    private ViewTreeObserver.OnWindowFocusChangeListener focusListener;

    private LockScreenManager() {
        // Re-hides the bars each time the lock window regains focus, since focus changes can bring
        // them back.
        focusListener = new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (hasFocus) hideSystemUiBarFromView(lockScreenView);
            }
        };
    }

    /**
     * Fetched lazily from the application context, so the overlay does not depend on any activity.
     */
    private WindowManager getWindowManager() {
        if (windowManager == null)
            windowManager = (WindowManager) ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE);
        return windowManager;
    }

    /**
     * Creation is synchronized on the class, so concurrent first calls build a single instance.
     */
    public static LockScreenManager getInstance() {
        synchronized (LockScreenManager.class) {
            if (instance == null) {
                instance = new LockScreenManager();
            }
        }
        return instance;
    }

    /**
     * Uses the TYPE_SYSTEM_ERROR overlay by default. It falls back to TYPE_TOAST only when
     * MiuiUtil.isMiui() is true and MiuiUtil.isMiuiPopupAllowed returns false.
     */
    public static int getWindowType(Context context) {
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        if (MiuiUtil.isMiui()) {
            if (!MiuiUtil.isMiuiPopupAllowed(context)) { // 需MIUI弹框权限
                type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        }
        return type;
    }

    /**
     * IMMERSIVE_STICKY serves as the "already hidden" marker, so the flags are only written when
     * that bit is absent, and OR-ing keeps any existing bits. For example, starting from 0 it sets
     * low profile, the layout flags and immersive, then hide-navigation, fullscreen and sticky by
     * API level. Below API 18 sticky is never set, so every call reapplies the flags.
     */
    public static void hideSystemUiBarFromView(View decorView) {
        int visibility = decorView.getSystemUiVisibility();
        if ((visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != visibility) {
            int viewFlag = visibility | View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                viewFlag = viewFlag | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewFlag = viewFlag | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                viewFlag = viewFlag | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            decorView.setSystemUiVisibility(viewFlag);
        }
    }

    /**
     * Mirror of the hide method: it acts only when the sticky bit is present. It masks out
     * hide-navigation, fullscreen and sticky but leaves the low-profile, layout and immersive bits
     * set.
     */
    public static void showSystemUiBarFromView(View decorView) {
        int visibility = decorView.getSystemUiVisibility();
        if ((visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == visibility) {
            int viewFlag = visibility;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                viewFlag = viewFlag & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                viewFlag = viewFlag & ~View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                viewFlag = viewFlag & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }
            decorView.setSystemUiVisibility(viewFlag);
        }
    }

    public static void startDismissKeyguardActivity(Context context) {
        Intent intent = new Intent(context, DismissKeyguardActivity.class);
        // NEW_TASK is needed because callers pass the application context, not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public boolean isShowing() {
        return lockScreenView != null;
    }

    public void onEventAsync(LockScreenEvent event) {
    }

    public void startLockScreenPage(final boolean checked) {
        // A second call while the lock screen is showing, or while
        // ClockThemeActivity.isAlarmShowing is true, skips building. The charging-page callback
        // and the CheckState post at the end still run on every call.
        if (lockScreenView == null && ! ClockThemeActivity.isAlarmShowing) {

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, LockScreenManager
                    .getWindowType(ApplicationEx.getInstance()), WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager
                    .LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.OPAQUE);

            // Fixes the overlay to portrait whatever the device's rotation.
            layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            lockScreenView = (ViewGroup) LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout_lockscreen, null);
            ((ImageView) lockScreenView.findViewById(R.id.wallpaper_layout)).setImageResource(R.drawable.bg_torch_locker);

            ViewPager viewPager = (ViewPager) lockScreenView.findViewById(R.id.lockscreen_viewpager);
            // Cleared first so repeated shows don't pile up page views from earlier lock screens.
            pages.clear();
            EmptyLockScreenPage emptyPage = new EmptyLockScreenPage(ApplicationEx.getInstance());
            pages.add(emptyPage);
            lockScreenPage = new LockScreenPage(ApplicationEx.getInstance());
            pages.add(lockScreenPage);

            // Hands out the prebuilt page views directly. instantiateItem returns the view itself
            // as the key, so isViewFromObject compares by identity, and destroyItem detaches the
            // view so it can be added again later.
            viewPager.setAdapter(new PagerAdapter() {

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }

                @Override
                public int getCount() {
                    return pages.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {

                    View view = pages.get(position);
                    container.addView(view);
                    return view;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }
            });

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Moving to page 0 tears the window down through unlockScreen; selecting page 1
                // only records the position.
                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                    // swiping to the empty first page unlocks
                    switch (position) {
                        case 0:
                            unlockScreen();
                            break;
                    }
                }
            });

            // Set before the window is added, so the lock page is visible first and the user must
            // move back to page 0 to unlock.
            viewPager.setCurrentItem(1);

            // Flags go on before addView, so the window appears without bars.
            hideSystemUiBarFromView(lockScreenView);
            getWindowManager().addView(lockScreenView, layoutParams);
            // addOnWindowFocusChangeListener exists only from API 18. The isAlive check avoids
            // calling into a dead observer, which would throw.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && lockScreenView.getViewTreeObserver().isAlive()){
                lockScreenView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("action_finish_lock_screen");
            // Registered on the application context to match the unregister in unlockScreen. The
            // flag is set right after so that teardown knows to unregister.
            ApplicationEx.getInstance().registerReceiver(unlockReceiver, intentFilter);
            receiverRegistered = true;

            // The keyguard activity started here is closed again by
            // DismissKeyguardActivity.closeItself in unlockScreen.
            startDismissKeyguardActivity(ApplicationEx.getInstance());
            EventBus.getDefault().post(new LockScreenShowEvent());
            Analytics.logEvent("LOCK_SCREEN - lock");
        }
        ChargingPageController.getInstance().onChargingPageOpen();
        EventBus.getDefault().post(new CheckState(checked));
    }

    public void unlockScreen() {
        // Does nothing when the lock screen is not showing, so extra broadcasts or page selections
        // after teardown have no effect. Teardown reverses the show steps, and lockScreenView is
        // nulled last, which makes isShowing false and lets the next startLockScreenPage build a
        // fresh view.
        if (lockScreenView != null) {
            DismissKeyguardActivity.closeItself();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && lockScreenView.getViewTreeObserver().isAlive()){
                lockScreenView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
            }
            showSystemUiBarFromView(lockScreenView);
            if (receiverRegistered && unlockReceiver != null){
                ApplicationEx.getInstance().unregisterReceiver(unlockReceiver);
                receiverRegistered = false;
            }
            getWindowManager().removeView(lockScreenView);

            lockScreenView = null;
            Analytics.logEvent("LOCK_SCREEN - unlock");
        }
    }

    /**
     * Any broadcast matching the registered filter unlocks. Since it is registered without a
     * handler, onReceive runs on the main thread.
     */
    final class UnlockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            unlockScreen();
        }
    }

}
