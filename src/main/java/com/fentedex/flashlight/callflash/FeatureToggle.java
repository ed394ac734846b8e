/*
 * Reads, flips and sets four on/off settings picked by an integer id, keeping each in
 * PreferenceStore under a fixed key and falling back to a computed default. Ids 10, 7, 11 and 8 go
 * through three parallel switches that give a key, a default and an analytics event name, so a new
 * id needs a case in all three. switchState, setOff and setOn store first and then log an event.
 * isOn only reads.
 */
package com.fentedex.flashlight.callflash;

import android.text.TextUtils;

import com.fentedex.flashlight.util.ChannelUtil;
import com.fentedex.flashlight.analytics.Analytics;

public final class FeatureToggle {
    public static boolean lowBatteryEnabled = true;
    public static boolean extraFlag = true;

    /**
     * Evaluated once, when the class loads. The first access may construct RemoteConfig, and if it
     * had no saved config to apply, this holds RemoteConfig's initial false rather than any later
     * server value.
     */
    public static boolean flashLockEnabled = RemoteConfig.getInstance().flashLockInitStatus();
    /**
     * On the Huawei channel the default is false without asking RemoteConfig. Elsewhere it is read
     * once at class load, like flashLockEnabled.
     */
    public static boolean keepToolbarEnabled = ChannelUtil.isHuaweiChannel() ? false : RemoteConfig.getInstance()
            .keepNotificationToolbar();

    /**
     * The default is worked out on every call, so changing lowBatteryEnabled at runtime changes
     * what id 8 returns while nothing is stored.
     */
    public static boolean isOn(int id) {
        boolean defaultValue = getSettingValue(id);
        String settingKey = getSettingKey(id);
        return PreferenceStore.getBoolean(settingKey, defaultValue);
    }

    /**
     * Reads with the same default as isOn, then stores and returns the negation. For example, id 7
     * with nothing stored and keepToolbarEnabled true stores and returns false.
     */
    public static boolean switchState(int id) {
        String key = getSettingKey(id);
        boolean switchValue = !PreferenceStore.getBoolean(key, getSettingValue(id));
        PreferenceStore.setBoolean(key, switchValue);
        logSettingChange(id, switchValue);
        return switchValue;
    }

    public static void setOff(int id) {
        String key = getSettingKey(id);
        PreferenceStore.setBoolean(key, false);
        logSettingChange(id, false);
    }

    public static void setOn(int id) {
        String key = getSettingKey(id);
        PreferenceStore.setBoolean(key, true);
        logSettingChange(id, true);
    }

    /**
     * Only 10, 7, 11 and 8 have keys; any other id leaves key at its initial value.
     */
    private static String getSettingKey(int id) {
        String key = "";
        switch (id) {
            case 10:
                key = "SETTING_ENABLE_FLASHLIGHT_LOCK";
                break;
            case 7:
                key = "SETTING_KEEP_NOTIFICATION_TOOLBAR";
                break;
            case 11:
                key = "SETTING_ENABLE_CALLER_ID";
                break;
            case 8:
                key = "SETTING_ENABLE_LOW_BATTERY_NOTIFY";
                break;

            default:
                break;
        }

        return key;
    }

    /**
     * Unlike ids 10 and 7, id 11 asks RemoteConfig on every call, so a later server apply changes
     * its default. Unknown ids default to false.
     */
    private static boolean getSettingValue(int id) {
        boolean value = false;
        switch (id) {
            case 10:
                value = flashLockEnabled;
                break;
            case 7:
                value = keepToolbarEnabled;
                break;
            case 11:
                value = RemoteConfig.getInstance().enableCallerId();
                break;
            case 8:
                value = lowBatteryEnabled;
                break;

            default:
                break;
        }

        return value;
    }

    private static void logSettingChange(int id, boolean isOn) {
        String eventName = "";
        switch (id) {
            case 10:
                eventName = isOn ? "SETTING - FLASHLIGHT_LOCK_ - on" : "SETTING - FLASHLIGHT_LOCK_ - off";
                break;
            case 7:
                eventName = isOn ? "SETTING - KEEP TOOLBAR - on" : "SETTING - KEEP TOOLBAR - off";
                break;
            case 11:
                eventName = isOn ? "SETTING - CALLER_ID - on" : "SETTING - CALLER_ID - off";
                break;
            case 8:
                eventName = isOn ? "SETTING - LOW BATTERY - on" : "SETTING - LOW BATTERY - off";
                break;

            default:
                break;
        }

        // Unknown ids leave eventName empty, so their writes are stored but not logged.
        if (!TextUtils.isEmpty(eventName)) {
            Analytics.logEvent(eventName);
        }
    }
}
