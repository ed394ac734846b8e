/*
 * Routes the app's analytics through FlurryAgent. initStatisticSys builds the agent once per
 * process, and the logEvent overloads forward only named events. logEventForce can log even
 * outside a session: when none is active, it opens a session just for that event and closes it
 * again.
 */
package com.fentedex.flashlight.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.util.CommonUtil;

import java.util.Map;

/**
 * Wrapper around FlurryAgent that drops events whose name CommonUtil.isEmpty rejects.
 */
public final class Analytics {
    /**
     * Set after the first build, so later calls to initStatisticSys return early without
     * rebuilding the agent.
     */
    private static boolean initialized = false;

    public static void initStatisticSys() {
        if (initialized) {
            return;
        }
        new FlurryAgent.Builder()
                .withLogEnabled(false)
                .build(ApplicationEx.getInstance(), "YOUR_FLURRY_API_KEY");
        initialized = true;
    }

    public static void logEventForce(String eventName, Map<String, String> params) {
        if (!CommonUtil.isEmpty(eventName)) {
            // With a session already open, the event joins it and the session is left untouched.
            if (FlurryAgent.isSessionActive()) {
                FlurryAgent.logEvent(eventName, params);
            } else {
                // With no session open, this opens one, logs the event and then closes it, so no
                // session is left open afterwards.
                onStartSession(ApplicationEx.getInstance());
                FlurryAgent.logEvent(eventName, params);
                onEndSession(ApplicationEx.getInstance());
            }
        }
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        if (!CommonUtil.isEmpty(eventName)) {
            FlurryAgent.logEvent(eventName, params);
        }
    }

    public static void logEvent(String eventName) {
        if (!CommonUtil.isEmpty(eventName)) {
            FlurryAgent.logEvent(eventName);
        }
    }

    public static void onStartSession(Context context) {
        FlurryAgent.onStartSession(context);
    }

    public static void onEndSession(Context context) {
        FlurryAgent.onEndSession(context);
    }
}
