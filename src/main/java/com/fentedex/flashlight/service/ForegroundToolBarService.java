package com.fentedex.flashlight.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.fentedex.flashlight.activity.BatterySaveActivity;
import com.fentedex.flashlight.activity.CallFlashShowActivity;
import com.fentedex.flashlight.activity.ColorLightActivity;
import com.fentedex.flashlight.activity.MainActivity;
import com.fentedex.flashlight.activity.ShortcutActivity;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.data.event.ShowToolbarEvent;
import com.fentedex.flashlight.event.NotificationState;
import com.fentedex.flashlight.torch.FlashlightController;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

/**
 * The notification toolbar: a foreground notification shown while the "is_notification_on"
 * setting is on. It shows the torch state; its body opens the torch screen, its torch action comes
 * back to this service to switch the torch, and its other actions open the call flash, boost,
 * battery saver and colour light screens, each tagged by KEY_CALL_FROM as started from the toolbar.
 * ShowToolbarEvent (after every light change) refreshes it and NotificationState shows or hides
 * it; FlashlightController posts NotificationState(false) on exit unless the "keep toolbar"
 * feature (7) is on.
 */
public class ForegroundToolBarService extends Service {

    /**
     * NotificationSender uses 16, 2, 4 and 8.
     */
    private static final int NOTIFICATION_ID = 32;
    private static final String CHANNEL_ID = "toolbar";
    private static final String ACTION_SWITCH_TORCH = "com.fentedex.flashlight.action.TOOLBAR_TORCH";

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The switch posts ShowToolbarEvent once the light changed, which refreshes the text.
        if (intent != null && ACTION_SWITCH_TORCH.equals(intent.getAction())) {
            FlashlightController.getInstance().switchByToolbar();
        }
        updateToolbar();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onEventMainThread(ShowToolbarEvent event) {
        updateToolbar();
    }

    public void onEventMainThread(NotificationState state) {
        if (state.isShowNotifil()) {
            showToolbar();
        } else {
            stopForeground(true);
        }
    }

    private void updateToolbar() {
        if (PreferenceStore.getBoolean("is_notification_on", true)) {
            showToolbar();
        } else {
            stopForeground(true);
        }
    }

    /**
     * Posting again under the same id replaces the shown toolbar, so this also refreshes it.
     */
    private void showToolbar() {
        startForeground(NOTIFICATION_ID, buildToolbar());
    }

    private Notification buildToolbar() {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    ResourceUtils.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        boolean lightOn = FlashlightController.getInstance().getLightStatus();

        Intent batteryIntent = new Intent(this, BatterySaveActivity.class);
        batteryIntent.putExtra("need_back_to_main", true);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.flash_icon_small)
                .setContentTitle(ResourceUtils.getString(R.string.app_name))
                .setContentText(ResourceUtils.getString(lightOn ? R.string.text_on_upper : R.string.text_off_upper))
                .setOngoing(true)
                .setContentIntent(entry(1, new Intent(this, MainActivity.class), "TOOLBAR - TORCH - click"))
                .addAction(0, ResourceUtils.getString(R.string.toolbar_torch),
                        PendingIntent.getService(this, 6, new Intent(this, ForegroundToolBarService.class).setAction(ACTION_SWITCH_TORCH),
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .addAction(0, ResourceUtils.getString(R.string.call_show),
                        entry(2, new Intent(this, CallFlashShowActivity.class), "TOOLBAR - CALL_SCREEN - click"))
                .addAction(0, ResourceUtils.getString(R.string.text_clean),
                        entry(3, new Intent(this, ShortcutActivity.class), "TOOLBAR - BOOST - click"))
                .addAction(0, ResourceUtils.getString(R.string.power_saver),
                        // The battery saver logs its toolbar start under this tag.
                        entry(4, batteryIntent, "call_from_notification"))
                .addAction(0, ResourceUtils.getString(R.string.exit_title_color_light),
                        entry(5, new Intent(this, ColorLightActivity.class), "TOOLBAR - COLOR_LIGHT - click"));
        return builder.build();
    }

    /**
     * Each entry has its own request code, so the PendingIntents stay apart.
     */
    private PendingIntent entry(int requestCode, Intent intent, String callFrom) {
        intent.putExtra("KEY_CALL_FROM", callFrom);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
