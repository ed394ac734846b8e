/*
 * Caps how many times a day the splash screen is held. It keeps a stored last-mark time and a
 * per-day counter and compares the counter against a remote daily limit.
 */
package com.fentedex.flashlight.callflash;

import com.fentedex.flashlight.util.TimeUtil;

public final class KeepSplashHelper {
    /**
     * The stored counter counts only if the last mark fell today. With a limit of 2, two marks
     * today make this false until the next day.
     */
    public static boolean needKeepToday() {
        long lastTime = PreferenceStore.getLong("KEEP_SPLASH_LAST_TIME", 0L);
        int clickCount;
        if (TimeUtil.isToday(lastTime)) {
            clickCount = PreferenceStore.getInt("KEEP_SPLASH_COUNT_TODAY", 0);
        } else {
            clickCount = 0;
        }
        return clickCount < RemoteConfig.getInstance().keepSplashCountPerDay();
    }

    public static void markKeepSplash() {
        // The previous time is read before it is overwritten, so the first mark on a new day
        // resets the counter to 1.
        long lastTime = PreferenceStore.getLong("KEEP_SPLASH_LAST_TIME", 0L);
        PreferenceStore.setLong("KEEP_SPLASH_LAST_TIME", System.currentTimeMillis());
        int clickCount = PreferenceStore.getInt("KEEP_SPLASH_COUNT_TODAY", 0);
        if (TimeUtil.isToday(lastTime)) {
            PreferenceStore.setInt("KEEP_SPLASH_COUNT_TODAY", clickCount + 1);
        } else {
            PreferenceStore.setInt("KEEP_SPLASH_COUNT_TODAY", 1);
        }
    }

    public static boolean keepSplashEnabled() {
        return RemoteConfig.getInstance().enableKeepSplash();
    }
}
