package com.fentedex.flashlight.util;

import android.content.Context;
import android.os.BatteryManager;

/**
 * Battery time estimates.
 */
public final class BatteryUtils {
    /**
     * Used when the power profile gives no capacity.
     */
    private static final double DEFAULT_CAPACITY_MAH = 3000;
    /**
     * Used when the battery reports no average current.
     */
    private static final double DEFAULT_CURRENT_MA = 200;

    /**
     * Milliseconds of use per 1 % of battery: a hundredth of the capacity drawn at the battery's
     * average current. For example 3000 mAh at 200 mA gives 30 / 200 h = 540,000 ms.
     */
    public static long getDisChargingTimeForOnePercent(Context context) {
        double capacity = BatteryHelper.getBatteryCapacity(context);
        if (capacity <= 0) {
            capacity = DEFAULT_CAPACITY_MAH;
        }
        double current = DEFAULT_CURRENT_MA;
        BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Microamperes; the sign differs between devices, and 0 or Integer.MIN_VALUE means none.
        int averageMicroAmps = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
        if (averageMicroAmps != 0 && averageMicroAmps != Integer.MIN_VALUE) {
            current = Math.abs(averageMicroAmps) / 1000.0;
        }
        return (long) (capacity / 100 / current * 60 * 60 * 1000);
    }
}
