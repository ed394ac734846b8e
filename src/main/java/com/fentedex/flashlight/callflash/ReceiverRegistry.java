/*
 * Registers the app's broadcast receivers on the application context while the app runs and
 * unregisters them when it closes. Creating the single instance through getInstance performs every
 * registration and adds the instance as an app-close listener. onAppClose then unregisters the
 * same six receivers. The battery receiver is built inline and turns each battery broadcast into a
 * BatteryInfo posted on the default EventBus; the others are separate receiver classes.
 */
package com.fentedex.flashlight.callflash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.broadcast.HomeWatcherReceiver;
import com.fentedex.flashlight.broadcast.LionAppsChargingReceiver;
import com.fentedex.flashlight.broadcast.NetworkConnectReceiver;
import com.fentedex.flashlight.broadcast.ScreenStatusChangeReceiver;
import com.fentedex.flashlight.broadcast.UninstallReceiver;
import com.fentedex.flashlight.event.BatteryInfo;
import de.greenrobot.event.EventBus;

public class ReceiverRegistry implements ApplicationEx.AppCloseListener {

    private BroadcastReceiver networkReceiver;
    private BroadcastReceiver batteryReceiver;
    private UninstallReceiver uninstallReceiver;
    private ScreenStatusChangeReceiver screenReceiver;
    private LionAppsChargingReceiver chargingReceiver;
    private HomeWatcherReceiver homeWatcherReceiver;

    private static volatile ReceiverRegistry instance;

    /**
     * The volatile field and the second null check under the lock ensure the constructor, and with
     * it every registration, runs at most once.
     */
    public static ReceiverRegistry getInstance() {
        if (instance == null) {
            synchronized (ReceiverRegistry.class) {
                if (instance == null) {
                    instance = new ReceiverRegistry();
                }
            }
        }
        return instance;
    }

    private ReceiverRegistry() {
        // Joining the close listeners first ties every registration below to the unregistration in
        // onAppClose.
        ApplicationEx.getInstance().addListener(this);

        screenReceiver = new ScreenStatusChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(90000);
        // Screen on and off broadcasts reach only receivers registered in code, as this one is,
        // not receivers declared in the manifest.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        ApplicationEx.getInstance().registerReceiver(screenReceiver, filter);

        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing extras fall back to 0, or to -1 for status, scale and plugged, so a
                // broadcast without them still produces a BatteryInfo.
                int voltage = intent.getIntExtra("voltage", 0);
                int level = intent.getIntExtra("level", 0);
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                // The extra is in tenths of a degree Celsius, and integer division truncates: 315
                // becomes 31.
                int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;
                // A full battery also counts as charging, so the flag stays true at 100 percent.
                boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
                int plugged = intent.getIntExtra("plugged", -1);
                BatteryInfo batteryInfo = new BatteryInfo(level, isCharging, plugged).setVoltage(voltage).setScale(scale).setTemperature(temperature);
                EventBus.getDefault().post(batteryInfo);
            }
        };
        // The battery-changed broadcast is sticky, so registering delivers the latest state at
        // once, and a BatteryInfo is posted right after construction.
        ApplicationEx.getInstance().registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));

        chargingReceiver = new LionAppsChargingReceiver();
        IntentFilter chFilter = new IntentFilter();
        // Five custom action strings share the one charging receiver.
        chFilter.addAction("com.fentedex.battery.boost_chargine_status");
        chFilter.addAction("com.fentedex.powerclean.boost_chargine_status");
        chFilter.addAction("com.player.spider.boost_chargine_status");
        chFilter.addAction("com.fentedex.common.action_charging");
        chFilter.addAction("com.fentedex.common.action_discharge");

        ApplicationEx.getInstance().registerReceiver(chargingReceiver, chFilter);

        uninstallReceiver = new UninstallReceiver();
        IntentFilter unfilter = new IntentFilter();
        unfilter.addAction("android.intent.action.PACKAGE_ADDED");
        unfilter.addAction("android.intent.action.PACKAGE_REMOVED");
        unfilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry a package: data URI, so without this scheme the filter would
        // match none of them.
        unfilter.addDataScheme("package");
        ApplicationEx.getInstance().registerReceiver(uninstallReceiver, unfilter);

        homeWatcherReceiver = new HomeWatcherReceiver();
        // The home-watcher receiver supplies its own filter.
        ApplicationEx.getInstance().registerReceiver(homeWatcherReceiver, HomeWatcherReceiver.getHomeWatcherFilter());

        networkReceiver = new NetworkConnectReceiver();
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        ApplicationEx.getInstance().registerReceiver(networkReceiver, mfilter);
    }

    @Override
    public void onAppClose() {
        // Removes each of the six receivers registered in the constructor. Unregistering a
        // receiver that is no longer registered throws IllegalArgumentException, so this must run
        // only once per registration.
        ApplicationEx.getInstance().unregisterReceiver(screenReceiver);
        ApplicationEx.getInstance().unregisterReceiver(uninstallReceiver);
        ApplicationEx.getInstance().unregisterReceiver(chargingReceiver);
        ApplicationEx.getInstance().unregisterReceiver(batteryReceiver);
        ApplicationEx.getInstance().unregisterReceiver(homeWatcherReceiver);
        ApplicationEx.getInstance().unregisterReceiver(networkReceiver);
    }
}
