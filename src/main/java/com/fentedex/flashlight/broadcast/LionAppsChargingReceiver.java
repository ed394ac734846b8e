package com.fentedex.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentedex.flashlight.callflash.PreferenceStore;

/**
 * lion_apps_charging_status is a bit mask. Bits 1, 2 and 4 hold each sender's boost-charging flag,
 * and bit 8 means charging. Each branch changes only its own bit, e.g. 13 after a discharge
 * becomes 5.
 */
public class LionAppsChargingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		// A missing extra counts as off, so it clears that sender's bit.
		boolean boostChargingOpen = intent.getBooleanExtra("boostChargingOpen", false);

		if ("com.fentedex.battery.boost_chargine_status".equals(action)) {

			int statusTemp = PreferenceStore.getInt("lion_apps_charging_status", 0);
			if (boostChargingOpen) {
				statusTemp |= 1;
			} else {
				statusTemp &= ~1;
			}
			PreferenceStore.setInt("lion_apps_charging_status", statusTemp);
		} else if ("com.fentedex.powerclean.boost_chargine_status".equals(action)) {

			int statusTemp = PreferenceStore.getInt("lion_apps_charging_status", 0);
			if (boostChargingOpen) {
				statusTemp |= 2;
			} else {
				statusTemp &= ~2;
			}
			PreferenceStore.setInt("lion_apps_charging_status", statusTemp);
		} else if ("com.player.spider.boost_chargine_status".equals(action)) {

			int statusTemp = PreferenceStore.getInt("lion_apps_charging_status", 0);
			if (boostChargingOpen) {
				statusTemp |= 4;
			} else {
				statusTemp &= ~4;
			}
			PreferenceStore.setInt("lion_apps_charging_status", statusTemp);
		} else if ("com.fentedex.common.action_charging".equals(action)) {

			int statusTemp = PreferenceStore.getInt("lion_apps_charging_status", 0);
			statusTemp |= 8;
			PreferenceStore.setInt("lion_apps_charging_status", statusTemp);
		} else if ("com.fentedex.common.action_discharge".equals(action)) {

			int statusTemp = PreferenceStore.getInt("lion_apps_charging_status", 0);
			statusTemp &= ~8;
			PreferenceStore.setInt("lion_apps_charging_status", statusTemp);
		}
	}
}
