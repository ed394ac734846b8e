/*
 * Battery snapshot: the constructor sets level, charging flag and status, and chained setters add
 * voltage, temperature and scale.
 */
package com.fentedex.flashlight.event;

public final class BatteryInfo {
    public BatteryInfo(int batteryLevel, boolean isCharging, int status) {
        this.batteryLevel = batteryLevel;
        this.isCharging = isCharging;
        this.chargingStatus = status;
    }

    public final BatteryInfo setVoltage(int voltage) {
        this.voltage = voltage;
        return this;
    }

    public final BatteryInfo setTemperature(int temperature) {
        this.temperature = temperature;
        return this;
    }

    public final BatteryInfo setScale(int scale) {
        this.scale = scale;
        return this;
    }

    /**
     * Returns batteryLevel as is; scale is not applied to it.
     */
    public final int batteryPercent() {
        return batteryLevel;
    }

    public int temperature;
    public int batteryLevel;
    public int voltage;
    /**
     * Field initializers run before the single constructor's body, so the false and -1 defaults
     * below are always replaced.
     */
    public boolean isCharging = false;
    public int scale;
    public int chargingStatus = -1;
}
