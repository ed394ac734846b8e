package com.fentedex.flashlight.util;

import android.graphics.drawable.Drawable;

import com.fentedex.flashlight.ApplicationEx;

/**
 * Reads resources through the application, so strings come in the locale the app has applied.
 */
public final class ResourceUtils {

    public static String getString(int resId) {
        return ApplicationEx.getInstance().getResources().getString(resId);
    }

    public static int getColor(int resId) {
        return ApplicationEx.getInstance().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ApplicationEx.getInstance().getResources().getDrawable(resId);
    }
}
