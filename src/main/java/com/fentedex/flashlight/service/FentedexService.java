package com.fentedex.flashlight.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.model.event.RefreshEvent;

import de.greenrobot.event.EventBus;

/**
 * The app's long-lived background service. Receivers and ServiceStarter start it by its full class
 * name, so it must keep it. Every start and every REFRESH_INTERVAL it posts a RefreshEvent, on
 * which AppEventHandler refreshes the configs, the ad data and the retention report (each of those
 * keeps its own time gate).
 */
public class FentedexService extends Service {

    /**
     * 30 * 60 * 1000 ms, the shortest of the refresh windows AppEventHandler drives.
     */
    private static final long REFRESH_INTERVAL = 30 * 60 * 1000L;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            EventBus.getDefault().post(new RefreshEvent());
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationEx.getInstance().setServiceRunning(true);
        TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(REFRESH_INTERVAL, REFRESH_INTERVAL, refreshTask);
    }

    /**
     * FlashReceiver's starts carry its broadcast's extras plus "FlashReceiver" = true; like every
     * other start they lead to one refresh.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        EventBus.getDefault().post(new RefreshEvent());
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskScheduler.removeScheduledTask(refreshTask);
        ApplicationEx.getInstance().setServiceRunning(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
