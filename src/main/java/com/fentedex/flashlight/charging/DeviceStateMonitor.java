/*
 * Tracks screen-lock, cover and call state that the charging code reads before showing its page. A
 * receiver registered in the constructor updates the lock and cover flags from screen,
 * user-present and vendor cover broadcasts, while a PhoneStateListener installed on the UI thread
 * updates the call flag. isCalling combines that flag with a check of whether a dialer package is
 * in the foreground. An incoming ring, or a cover closing on three of the four cover actions, also
 * broadcasts action_finish_quick_charging.
 */
package com.fentedex.flashlight.charging;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.model.event.UserPresentEvent;
import com.fentedex.flashlight.util.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public final class DeviceStateMonitor {

    /**
     * Set by the runnable posted from the constructor, so null until that runs.
     */
    PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;

    private static DeviceStateMonitor instance = null;
    private Context context;
    /**
     * Starts true so devices that never send a cover broadcast are treated as open.
     */
    private boolean coverOpen;
    /**
     * True from ringing or off-hook until the next idle callback.
     */
    private boolean callActive;
    /**
     * True after screen off, false after user present; screen on leaves it unchanged, so a lit
     * screen that is not yet unlocked still counts as locked.
     */
    private boolean screenLocked;

    private DeviceStateMonitor() {
        coverOpen = true;
        callActive = false;
        screenLocked = false;
        context = ApplicationEx.getInstance();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Vendor-specific cover actions, each with its own branch in deviceStateReceiver.
        intentFilter.addAction("com.samsung.cover.OPEN");
        intentFilter.addAction("com.samsung.ssrm.COVER_OPEN");
        intentFilter.addAction("com.huawei.android.cover.STATE");
        intentFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        context.registerReceiver(deviceStateReceiver, intentFilter);

        // Created on the UI thread, whose looper then delivers the call-state callbacks.
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                phoneStateListener = new CallStateListener();
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        });
    }

    public static DeviceStateMonitor getInstance() {
        if (instance != null) {
            return instance;
        } else {
            DeviceStateMonitor deviceStateMonitor = new DeviceStateMonitor();
            instance = deviceStateMonitor;
            return deviceStateMonitor;
        }
    }

    public final boolean isCalling() {
        // True if either the foreground dialer check or the last call-state callback reports a
        // call.
        return isCallingStatus() || callActive;
    }

    public final boolean isCoverOpen() {
        return coverOpen;
    }

    public final boolean isScreenLocked() {
        return screenLocked;
    }

    final class CallStateListener extends PhoneStateListener {

        @Override
        public final void onCallStateChanged(int state, String number) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    callActive = true;
                    // Ringing also asks quick charging to finish; off-hook only sets the flag.
                    context.sendBroadcast(new Intent("action_finish_quick_charging"));
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callActive = true;
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    callActive = false;
                    break;
                default:
                    break;
            }
        }
    }

    public static boolean isCallingStatus() {
        Intent makeCall = new Intent("android.intent.action.CALL");
        Context context = ApplicationEx.getInstance();
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> dialApp = null;
        // A failed query is logged and leaves dialApp null, so the result is false.
        try {
            dialApp = packageManager.queryIntentActivities(makeCall, 1);
        } catch (Exception e) {
            LogUtils.error(e);
        }
        boolean callApp = false;
        if (context != null && dialApp != null) {
            // Package names of activities that answer the CALL action.
            List<String> packageNames = new ArrayList<String>();
            for (ResolveInfo app : dialApp) {
                packageNames.add(app.activityInfo.packageName);
            }
            // API 21 and later take the first running process as foreground; earlier levels use
            // the top task's activity package.
            if (Build.VERSION.SDK_INT > 20) {
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> appTask = mActivityManager.getRunningAppProcesses();
                if (appTask == null || appTask.size() == 0) {
                    callApp = false;
                } else {
                    callApp = packageNames.contains(appTask.get(0).processName);
                }
            } else {
                ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(1);
                if (rti == null || rti.size() == 0) {
                    callApp = false;
                } else {
                    callApp = packageNames.contains(rti.get(0).topActivity.getPackageName());
                }
            }
        }

        return callApp;
    }

    private final BroadcastReceiver deviceStateReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {

                if (ChargingMonitor.getInstance().isCharging() && ChargingPageController.getInstance().canShow() && !isCalling()) {
                }

            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Unlocking clears the lock flag before listeners are told through EventBus.
                screenLocked = false;
                EventBus.getDefault().post(new UserPresentEvent());
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenLocked = true;

                if (ChargingMonitor.getInstance().isCharging() && ChargingPageController.getInstance().canShow() && coverOpen && !isCalling()) {
                }
            } else if (action.equals("com.samsung.cover.OPEN")) {//三星皮套开合
                // A missing extra reads as false, which counts as closed.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    //盖子关闭时发送结束快速充电的广播
                    DeviceStateMonitor.this.context.sendBroadcast(new Intent("action_finish_quick_charging"));
                }
            } else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if (!coverOpen) {
                    //盖子关闭时发送结束快速充电的广播
                    DeviceStateMonitor.this.context.sendBroadcast(new Intent("action_finish_quick_charging"));
                }
            } else if (action.equals("com.huawei.android.cover.STATE")) {
                // This action updates the flag only, without the finish broadcast.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
            } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                // Here an extra value of 0 means open, and a missing extra also defaults to 0.
                coverOpen = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0) == 0;
                if (!coverOpen) {
                    //盖子关闭时发送结束快速充电的广播
                    DeviceStateMonitor.this.context.sendBroadcast(new Intent("action_finish_quick_charging"));
                }
            }

        }
    };
}
