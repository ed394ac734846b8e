/*
 * Records and queries named timestamps in PreferenceStore, where a stored 0 means the event never
 * happened. It also reports to analytics how long a new user stayed before exiting.
 */
package com.fentedex.flashlight.callflash;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.flashlight.analytics.Analytics;

import java.util.HashMap;
import java.util.Map;

public final class TimeMarkers {
    public static long getMarkTime(final String key) {
        return PreferenceStore.getLong(key, 0L);
    }

    public static boolean everHappens(final String key) {
        // Unmarked keys read as the default 0, so only a real mark counts.
        return getMarkTime(key) > 0L;
    }

    public static boolean happensToday(String key) {
        long timeMillis = getMarkTime(key);
        return TimeUtil.isToday(timeMillis);
    }

    public static void markTime(final String key) {
        PreferenceStore.setLong(key, System.currentTimeMillis());
    }

    public static boolean everExitToday() {
        return TimeMarkers.happensToday("APP_EXIT_LAST_TIME");
    }

    public static void statNewUserDuration() {
        int value = -1;
        long enterTime = PreferenceStore.getLong("ENTER_MAIN_ACTIVITY_TIME", 0L);
        // Whole minutes since the main screen was entered: 150 seconds gives 2 and so value 3.
        // Minutes 0 to 4 map to 1 to 5. Anything longer, including a missing entry time that reads
        // as 0, leaves -1.
        int durationSec = (int) ((System.currentTimeMillis() - enterTime) / 60000L);
        if (durationSec == 0) {
            value = 1;
        } else if (durationSec == 1) {
            value = 2;
        } else if (durationSec == 2) {
            value = 3;
        } else if (durationSec == 3) {
            value = 4;
        } else if (durationSec == 4) {
            value = 5;
        }

        // The event is logged inside its own session start and end.
        Analytics.onStartSession(ApplicationEx.getInstance());
        Map<String, String> params = new HashMap<>();
        params.put("key", String.valueOf(value));
        Analytics.logEvent("NEW_USER - exit - duration", params);
        Analytics.onEndSession(ApplicationEx.getInstance());
    }
}
