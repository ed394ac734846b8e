/*
 * Shares charging-page state with other apps through broadcasts and a status flag kept in
 * PreferenceStore.
 */
package com.fentedex.flashlight.charging;

import android.content.Intent;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;

/**
 * 充电状态广播
 */
public class ChargingStatusBroadcaster {


    public static ChargingStatusBroadcaster instance;
    public static boolean enabled = false;

    private ChargingStatusBroadcaster() {
    }

    public static ChargingStatusBroadcaster getInstance() {
        synchronized (ChargingStatusBroadcaster.class) {
            if (instance == null) {
                instance = new ChargingStatusBroadcaster();
            }
        }
        return instance;
    }

    /**
     * 对外广播出充电页打开
     */
    public void broadcastChargingPageOpen() {
        // Sent through the application context with no extras each time the page opens.
        Intent intent = new Intent("com.fentedex.common.action_charging");
        ApplicationEx.getInstance().sendBroadcast(intent);
    }

    /**
     * 是否没有兄弟应用的充电屏打开
     */
    public boolean hasNoOtherChargingPage() {
        // An unset flag reads as 0, which counts as no other page open.
        return PreferenceStore.getInt("lion_apps_charging_status", 0) == 0;
    }

    /**
     * 复位标记并声明自身的存在
     */
    public void resetAndDeclareSelf() {
        // Clears the flag first, then announces this app with the stored quick-charging setting,
        // false when unset, in the boostChargingOpen extra.
        PreferenceStore.setInt("lion_apps_charging_status", 0);

        Intent intent = new Intent("com.fentedex.flashlight");
        intent.putExtra("boostChargingOpen", PreferenceStore.getBoolean("quick_charging_enable", false));
        ApplicationEx.getInstance().sendBroadcast(intent);
    }
}
