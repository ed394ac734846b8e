/*
 * Lazily created singleton that listens on the default EventBus for BatteryInfo events and keeps
 * the latest battery percentage, along with a remaining capacity derived from the device battery
 * capacity read once at construction. Events arrive on a background thread, so the fields are
 * written there and read from other threads; only availBatteryPercent exposes state.
 */
package com.fentedex.flashlight.util;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.event.BatteryInfo;

import de.greenrobot.event.EventBus;

public class BatteryMonitor {
    private static volatile BatteryMonitor instance;
    private int percent;
    private double remainingCapacity;
    private int plugType;
    private int status;
    private static double  batteryCapacity;

    /**
     * Double-checked locking with the volatile field; the first call also registers the instance
     * on the EventBus, so listening starts only once getInstance or availBatteryPercent is first
     * used.
     */
    public static BatteryMonitor getInstance(){
        if(instance == null){
            synchronized (BatteryMonitor.class){
                if(instance == null){
                    instance = new BatteryMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 until the first BatteryInfo event has been delivered.
     */
    public static int availBatteryPercent(){
        return getInstance().percent;
    }

    private BatteryMonitor(){
        batteryCapacity = BatteryHelper.getBatteryCapacity(ApplicationEx.getInstance().getApplicationContext());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

    }

    public void onEventBackgroundThread(BatteryInfo info){
        percent = info.batteryPercent();
        // Scales the stored capacity by the percentage; e.g. a capacity of 3000 at 45 percent
        // gives 1350.
        remainingCapacity = batteryCapacity * percent / 100f;
        status = info.voltage;
        plugType = info.temperature;
    }

}
