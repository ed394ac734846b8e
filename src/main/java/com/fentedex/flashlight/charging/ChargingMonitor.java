/*
 * Watches battery broadcasts to know whether the device is plugged in, and on a plug-in or unplug
 * transition asks ChargingPageController to show the charging page after 1500 ms. Transitions are
 * found by comparing each broadcast with the status stored in PreferenceStore under
 * lastChargeStatus, while the in-memory charging flag only drives BoolBox events on EventBus.
 * Showing also needs the user on a launcher or lock screen and no active call, as reported by
 * isHome and DeviceStateMonitor. The receiver is registered when the singleton is first built, so
 * nothing is watched before the first getInstance call.
 */
package com.fentedex.flashlight.charging;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Build;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.activity.LockScreenManager;
import com.fentedex.flashlight.callflash.ForegroundAppMonitor;
import com.fentedex.flashlight.callflash.UsageStatsPermission;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.event.BoolBox;
import com.fentedex.flashlight.util.CommonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public final class ChargingMonitor {
    /**
     * 充电状态标记
     */
    public static String batteryChargingTag = "battery-charging";
    private static ChargingMonitor instance = null;
    private Context context;
    /**
     * Resolved once in the constructor, so a launcher installed later is not matched.
     */
    private List<String> homePackages = null;
    private boolean charging;
    /**
     * Reloaded from storage on each battery broadcast: 1 after a charging broadcast, 0 otherwise.
     */
    private int lastChargeStatus;
    /**
     * Example: plugged at 1,000 ms and unplugged at 61,000 ms gives 60,000.
     */
    private long chargeDuration;
    private long chargeStartTime;

    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering soon delivers the current battery state to
     * the receiver.
     */
    private ChargingMonitor() {
        charging = false;
        lastChargeStatus = 0;
        context = ApplicationEx.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(chargeReceiver, filter);
        homePackages = getHomePackageNames();
    }

    public static ChargingMonitor getInstance() {
        if (instance != null) {
            return instance;
        } else {
            ChargingMonitor chargingMonitor = new ChargingMonitor();
            instance = chargingMonitor;
            return chargingMonitor;
        }
    }


    /**
     * 当前是否在桌面、已锁屏或锁屏页正在显示
     *
     * @return true 可以展示'充电页面'
     */
    private boolean isHomeOrLocked() {
        // Any one condition is enough; the lock flag is set on screen off and cleared on user
        // present.
        boolean isLauncherPage = isHome();
        boolean isStartToUnlockCurrentCharging = DeviceStateMonitor.getInstance().isScreenLocked();
        boolean isShowUnlockPage = LockScreenManager.getInstance().isShowing();
        return isLauncherPage || isStartToUnlockCurrentCharging || isShowUnlockPage;
    }

    private static boolean isNotCalling() {
        return !DeviceStateMonitor.getInstance().isCalling();
    }

    private final BroadcastReceiver chargeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Compare against the value stored at the end of the previous broadcast.
                lastChargeStatus = PreferenceStore.getInt("lastChargeStatus", 0);
                // AC, USB and wireless count as charging; 0, meaning on battery, and any other
                // value take the default branch.
                switch (intent.getIntExtra(
                        BatteryManager.EXTRA_PLUGGED, 0)) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                    case BatteryManager.BATTERY_PLUGGED_USB:
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        // Post only on a flip, so repeated broadcasts while plugged in do not post
                        // again.
                        if (!charging) {
                            EventBus.getDefault().post(new BoolBox(true));
                        }
                        charging = true;
                        // Keep the first plug time for the whole session.
                        if (chargeStartTime == 0) {
                            chargeStartTime = System.currentTimeMillis();
                        }
                        break;
                    default:
                        if (charging) {
                            EventBus.getDefault().post(new BoolBox(false));
                        }
                        charging = false;
                        break;
                }
                //充电开始
                if (charging) {
                    //未充电->充电 状态转换时
                    boolean isStartToCharging = lastChargeStatus == 0;
                    // Example: stored 0 plus a USB broadcast considers the page once; the next
                    // broadcast reads stored 1 and skips this block.
                    if (isStartToCharging) {
                        // Plug-in page with alreadyCharged true, only if canShow allows, the user
                        // is on a launcher or lock screen, the cover is open and no call is
                        // active.
                        if (ChargingPageController.getInstance().canShow() && isHomeOrLocked()
                                && DeviceStateMonitor.getInstance().isCoverOpen() && isNotCalling()) {
                            //展示充电页
                            ChargingPageController.getInstance().startChargingPage(context, 1500L, true);
                        } else if (ChargingPageController.getInstance().canShow() && DeviceStateMonitor.getInstance().isCoverOpen()) {
                            isHome();
                        }
                    }
                } else if (lastChargeStatus == 1) {//充电结束
                    // 拔出之前处于充电状态
                    chargeDuration = System.currentTimeMillis() - chargeStartTime;
                    chargeStartTime = 0;
                    if (ChargingPageController.getInstance().canShow() && isHomeOrLocked() && isNotCalling()) {
                        // Same gating as plug-in but without the cover check; alreadyCharged false
                        // selects the unplug page, and the show time is stored.
                        ChargingPageController.getInstance().startChargingPage(context, 1500L, false);
                        PreferenceStore.setLong("last_show_for_stop_charge", System.currentTimeMillis());
                    }

                    if (ChargingPageController.getInstance().canShow() && !isHome()) {
                        DeviceStateMonitor.getInstance().isScreenLocked();
                    }
                }

                // Written after handling so the next broadcast compares against this one.
                PreferenceStore.setInt("lastChargeStatus", charging ? 1 : 0);
            }
        }
    };

    public final boolean isCharging() {
        return charging;
    }

    /**
     * 是否为桌面
     */
    public final boolean isHome() {
        // Returns false when the context or launcher list is null or no foreground data exists.
        boolean result;
        if (context != null && homePackages != null) {
            // API 21 and later use the usage-stats lookup when that access is granted, else the
            // first running process; earlier levels use the top task.
            if (Build.VERSION.SDK_INT > 20) {
                if (UsageStatsPermission.isStatAccessPermissionAllow(context, false)) {
                    String topActivityWithoutCheckPermission = ForegroundAppMonitor.getTopActivityWithoutCheckPermission(context);
                    if (!CommonUtil.isEmpty(topActivityWithoutCheckPermission)) {
                        result = homePackages.contains(topActivityWithoutCheckPermission);
                    } else {
                        result = false;
                    }
                } else {
                    ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager.getRunningAppProcesses();
                    if (appProcesses == null || appProcesses.isEmpty()) {
                        result = false;
                    } else {
                        result = homePackages.contains(appProcesses.get(0).processName);
                    }
                }
            } else {
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
                if (rti == null || rti.isEmpty()) {
                    result = false;
                } else {
                    result = homePackages.contains(rti.get(0).topActivity.getPackageName());
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    private List<String> getHomePackageNames() {
        // Every package with an activity answering MAIN plus CATEGORY_HOME; a package with several
        // appears more than once, which contains() tolerates, and the list is empty if none
        // resolve.
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = this.context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : resolveInfo) {
            names.add(info.activityInfo.packageName);
        }
        return names;
    }
}
