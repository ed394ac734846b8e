package com.fentedex.flashlight.view.clockpicker;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;

/**
 * Short haptic tick for the clock picker. It follows the system's touch-feedback setting, and
 * vibrates only between start() and stop(), at most once every VIBRATE_GAP ms.
 */
public class ClockPickerHelper {

    private static final long VIBRATE_LENGTH = 5;
    private static final long VIBRATE_GAP = 125;

    private final Context context;
    private final ContentObserver settingObserver;
    private Vibrator vibrator;
    private boolean enabled;
    private long lastVibrate;

    public ClockPickerHelper(Context context) {
        this.context = context;
        this.settingObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                enabled = readSetting();
            }
        };
    }

    private boolean readSetting() {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
    }

    /**
     * Reads the setting and watches it for changes until stop().
     */
    public void start() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        enabled = readSetting();
        Uri uri = Settings.System.getUriFor(Settings.System.HAPTIC_FEEDBACK_ENABLED);
        context.getContentResolver().registerContentObserver(uri, false, settingObserver);
    }

    public void stop() {
        vibrator = null;
        context.getContentResolver().unregisterContentObserver(settingObserver);
    }

    public void tryVibrate() {
        if (vibrator != null && enabled) {
            long now = SystemClock.uptimeMillis();
            if (now - lastVibrate >= VIBRATE_GAP) {
                vibrator.vibrate(VIBRATE_LENGTH);
                lastVibrate = now;
            }
        }
    }
}
