package com.fentedex.flashlight.util;

import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversions from the system metrics. Nothing here needs a Context, so it
 * also works from static initialisers that run before the application is created.
 */
public final class DisplayUtils {

    private static DisplayMetrics getMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /**
     * Rounds to nearest: 3 dp at density 1.5 gives 5 px.
     */
    public static int dp2Px(int dp) {
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int px2Dp(int px) {
        return (int) (px / getMetrics().density + 0.5f);
    }

    /**
     * Same rounding as dp2Px, with the density of the given resources.
     */
    public static int dpToPx(int dp, Resources resources) {
        return (int) (dp * resources.getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    /**
     * The platform's status_bar_height dimension in pixels, or 0 when it has none.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }
}
