package com.fentedex.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fentedex.flashlight.event.ScreenOffEvent;
import com.fentedex.flashlight.event.ScreenOnEvent;

import de.greenrobot.event.EventBus;

/**
 * Registered by ReceiverRegistry for SCREEN_ON and SCREEN_OFF, which it passes on as events.
 */
public class ScreenStatusChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            EventBus.getDefault().post(new ScreenOnEvent());
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            EventBus.getDefault().post(new ScreenOffEvent());
        }
    }
}
