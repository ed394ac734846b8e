package com.fentedex.flashlight.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's Google Play page.
 */
public final class GooglePlayUtils {

    /**
     * Opens the Play listing of the package, in the Play Store app when it is installed and on the
     * Play web page when no app can open the market link. An empty referrer adds none.
     */
    public static void JumptoGp(Activity activity, String packageName, String referrer) {
        String query = "details?id=" + packageName;
        if (!CommonUtil.isEmpty(referrer)) {
            query += "&referrer=" + referrer;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query));
            if (CommonUtil.isAppInstalled(activity, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + query)));
        }
    }
}
