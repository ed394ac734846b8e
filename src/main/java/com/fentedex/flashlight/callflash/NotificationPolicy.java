/*
 * Decides whether the call-show and low-battery notifications may be posted and records each send
 * time in PreferenceStore so the limits hold across runs. Each notify method checks its rule, asks
 * NotificationSender to post, stores the current time, then logs an analytics event. The two
 * alarm-clock methods forward straight to the sender without any check.
 */
package com.fentedex.flashlight.callflash;

import com.fentedex.flashlight.activity.MainActivity;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.util.TimeUtil;

public class NotificationPolicy {
    private static NotificationPolicy instance;

    private NotificationPolicy() {
    }

    public static NotificationPolicy getInstance() {
        synchronized (NotificationPolicy.class) {
            if (instance == null) {
                instance = new NotificationPolicy();
            }
        }
        return instance;
    }

    /**
     * Because notifyCallShow stores a non-zero time after sending, this returns true at most once
     * per stored preference. For example, installed yesterday, never notified and MainActivity not
     * alive gives true.
     */
    public boolean canNotifyCallShow() {
        long installTime = PreferenceStore.getLong("FIRST_INSTALL_TIME", 0L);
        long lastNotifyTime = PreferenceStore.getLong("NOTIFY_CALL_SHOW_LAST_TIME", 0L);

        //安装当天不发 || 已通知过一次不发 || MainActivity 存活时不发
        return !TimeUtil.isToday(installTime)
                && lastNotifyTime == 0L
                && !MainActivity.isAlive;
    }

    public boolean canNotifyLowBattery() {
        long lastNotifyTime = PreferenceStore.getLong("NOTIFY_LOW_BATTERY_TIME", 0L);
        long lastBatterySaveTime = PreferenceStore.getLong("last_battery_save_time", 0L);
        // 900000 ms is 15 minutes. With no saved time the default 0 makes the gap huge, so this
        // passes.
        boolean isOutOfInteractiveTime = System.currentTimeMillis() - lastBatterySaveTime > 900000L;

        boolean isFeatureToggleOn = FeatureToggle.isOn(8);

        // With no stored time the default 0 is not today, so the first check passes on this
        // condition.
        boolean isTodayToNotify = TimeUtil.isToday(lastNotifyTime);
        return isOutOfInteractiveTime && isFeatureToggleOn && !isTodayToNotify;
    }

    public void notifyCallShow() {
        if (canNotifyCallShow()) {
            NotificationSender.getInstance().sendCallShowNotification();
            // Written after sending so the next canNotifyCallShow sees a non-zero time and returns
            // false.
            PreferenceStore.setLong("NOTIFY_CALL_SHOW_LAST_TIME", System.currentTimeMillis());

            Analytics.logEvent("NOTIFY_SHOW - call show");
        }
    }

    public void notifyLowBattery() {
        if (canNotifyLowBattery()) {
            NotificationSender.getInstance().sendLowBatteryNotification();
            PreferenceStore.setLong("NOTIFY_LOW_BATTERY_TIME", System.currentTimeMillis());

            Analytics.logEvent("NOTIFY_SHOW - low battery");
        }
    }

    /**
     * No rate limit applies here, unlike the call-show and battery paths.
     */
    public void notifyMissedClock(int alarmHour, int alarmMinute) {
        NotificationSender.getInstance().sendMissedAlarmClock(alarmHour, alarmMinute);
    }

    public void notifyTurnoffClock() {
        NotificationSender.getInstance().sendTurnOffAlarmClock();
    }
}
