/*
 * Starts FentedexService from the application context each time this receiver gets any broadcast,
 * whatever its action, and logs the restart; if the application context is null, nothing is
 * started.
 */
package com.fentedex.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentedex.flashlight.service.FentedexService;
import com.fentedex.flashlight.util.LogUtils;

/**
 * Restarts {@link FentedexService} whenever this receiver is triggered.
 */
public class ServiceMonitor extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            LogUtils.i("ServiceMonitor", "ServiceMonitor, FentedexService restart!");
            appContext.startService(new Intent(context, FentedexService.class));
        }

    }
}
