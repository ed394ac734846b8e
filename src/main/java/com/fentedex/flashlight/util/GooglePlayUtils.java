package com.fentedex.flashlight.util;

import android.app.Activity;

/**
 * Opens an app's Google Play page.
 */
public final class GooglePlayUtils {

    /**
     * Opens the Play listing of the package as AppNavigator.gotoMarket opens market links. An
     * empty referrer adds none.
     */
    public static void JumptoGp(Activity activity, String packageName, String referrer) {
        String query = "details?id=" + packageName;
        if (!CommonUtil.isEmpty(referrer)) {
            query += "&referrer=" + referrer;
        }
        AppNavigator.gotoMarket("market://" + query);
    }
}
