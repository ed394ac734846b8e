package com.fentedex.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fentedex.flashlight.event.HomeKeyPressedEvent;
import com.fentedex.flashlight.event.LongPressSetting;

import de.greenrobot.event.EventBus;

/**
 * Watches the home key through ACTION_CLOSE_SYSTEM_DIALOGS. A home press posts HomeKeyPressedEvent
 * and a LongPressSetting with longPress false; a long press (reason "recentapps") posts a
 * LongPressSetting with longPress true. Screens that close on home wait for the latter.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public static IntentFilter getHomeWatcherFilter() {
        return new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        // Other reasons (e.g. a dialog or the lock screen) are ignored.
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
            EventBus.getDefault().post(new HomeKeyPressedEvent());
            EventBus.getDefault().post(new LongPressSetting());
        } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            EventBus.getDefault().post(new LongPressSetting().setLongPress(true));
        }
    }
}
