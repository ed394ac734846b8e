package com.fentedex.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class BootRemoteServiceReceiver extends BroadcastReceiver {

	private static long lastReceiveTime;

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean shouldStart = false;
		long time = System.currentTimeMillis();
		// Broadcasts within 500 ms of the last accepted one are dropped. The field is static, so
		// the window holds across receiver instances.
		if (time - lastReceiveTime > 500) {
			lastReceiveTime = time;
			shouldStart = true;
		}

		if (shouldStart) {
			Intent serviceIntent = new Intent();
			serviceIntent.setComponent(new ComponentName(context.getPackageName(), "com.fentedex.flashlight.service.FentedexService"));
			try {
				context.startService(serviceIntent);
			} catch (Exception ex) {

			}
		}
	}
}
