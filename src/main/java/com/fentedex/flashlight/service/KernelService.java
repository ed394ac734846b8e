package com.fentedex.flashlight.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fentedex.flashlight.IKeepAliveService;

/**
 * Sticky keep-alive service started by ServiceStarter (id 2). A bound client can ask it through
 * IKeepAliveService to leave the foreground.
 */
public class KernelService extends Service {

    private final IKeepAliveService.KeepAliveStub binder = new IKeepAliveService.KeepAliveStub() {
        @Override
        public void stopForeground() {
            KernelService.this.stopForeground(true);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
