package com.fentedex.flashlight.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.fentedex.flashlight.ApplicationEx;

/**
 * android.util.Log wrapper that writes only in a debuggable build. Before ApplicationEx exists
 * nothing is written.
 */
public final class LogUtils {
    private static final String TAG = "Flashlight";

    private static boolean isDebug() {
        ApplicationEx app = ApplicationEx.getInstance();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void error(Throwable throwable) {
        if (isDebug()) {
            Log.e(TAG, Log.getStackTraceString(throwable));
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug()) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (isDebug()) {
            Log.v(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug()) {
            Log.i(tag, msg);
        }
    }
}
