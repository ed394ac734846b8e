package com.fentedex.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentedex.flashlight.callflash.ServiceStarter;

public class BootServiceReceiver extends BroadcastReceiver {
	@Override public void onReceive(Context context, Intent intent) {
		// Any failure here is swallowed, so this broadcast can never crash the process.
		try {
			//判断服务是否运行，如果没有则启动
			ServiceStarter.startAllServiceIfNeed(context);
		} catch (Exception e) {

		}
	}
}
