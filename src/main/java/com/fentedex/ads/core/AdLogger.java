/*
 * Forwards debug, error and info messages to android.util.Log, but only while the private static
 * enabled flag is true; otherwise each call does nothing.
 */
package com.fentedex.ads.core;

import android.util.Log;

public final class AdLogger {
    private static boolean enabled = false;

    public static void d(final String tag, final String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void e(final String tag, final String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void i(final String tag, final String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }
}
