/*
 * Decides whether the charging page may be shown and launches it on the UI thread after a delay,
 * then announces the opening through ChargingStatusBroadcaster. Call state and two stored
 * timestamps are checked again when the delayed task runs, so a launch scheduled earlier can still
 * be dropped.
 */
package com.fentedex.flashlight.charging;

import android.content.Context;

import com.fentedex.flashlight.activity.LockScreenManager;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.util.LogUtils;

public class ChargingPageController {

    private static ChargingPageController instance;

    private ChargingPageController() {
    }

    /**
     * Creation is synchronized so concurrent first calls share one instance.
     */
    public static ChargingPageController getInstance() {
        synchronized (ChargingPageController.class) {
            if (instance == null) {
                instance = new ChargingPageController();
            }
        }
        return instance;
    }

    /**
     * 判断是否可以显示充电页面
     */
    public boolean canShow() {
        ChargingStatusBroadcaster.getInstance().hasNoOtherChargingPage();
        return FeatureToggle.isOn(10);
    }

    /**
     * 上次解锁充电页面的时间
     */
    public long getLastUnlockChargingPageTime() {
        // Defaults to 0 when never stored, so the 3000 ms check in startChargingPage passes.
        return PreferenceStore.getLong("last_unlock_charging_page", 0L);
    }

    /**
     * 对外广播出充电页打开
     */
    public void onChargingPageOpen() {
        ChargingStatusBroadcaster.getInstance().broadcastChargingPageOpen();
    }

    /**
     * 启动充电页面
     */
    public void startChargingPage(final Context context, long delay, final boolean alreadyCharged) {
        try {
            // Scheduling errors are logged and the page is then not shown.
            TaskScheduler.scheduleTaskOnUiThread(delay, new Runnable() {
                @Override
                public void run() {
                    // Example: a charging page unlocked at 10,000 ms and this task running at
                    // 12,000 ms gives 2,000, not over 3000, so nothing opens; a stored ad click
                    // likewise needs more than 10000 ms to have passed.
                    if (!DeviceStateMonitor.getInstance().isCalling()
                            && System.currentTimeMillis() - getLastUnlockChargingPageTime() > 3000L
                            && System.currentTimeMillis() - PreferenceStore.getLong("last_charging_page_ad_click_time", 0L) > 10000L) {
                        LockScreenManager.getInstance().startLockScreenPage(alreadyCharged);
                        // 对外广播出充电页面打开
                        ChargingPageController.this.onChargingPageOpen();
                    }
                }
            });
        } catch (Exception e) {
            LogUtils.error(e);
        }
    }
}
