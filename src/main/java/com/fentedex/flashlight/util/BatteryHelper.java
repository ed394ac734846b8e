package com.fentedex.flashlight.util;

import android.content.Context;

/**
 * Reads the battery's design capacity.
 */
public final class BatteryHelper {

    /**
     * The capacity in mAh from the platform's power profile, or 0 when it cannot be read.
     */
    public static double getBatteryCapacity(Context context) {
        try {
            Class<?> powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            Object powerProfile = powerProfileClass.getConstructor(Context.class).newInstance(context);
            return (Double) powerProfileClass.getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            LogUtils.error(e);
            return 0;
        }
    }
}
