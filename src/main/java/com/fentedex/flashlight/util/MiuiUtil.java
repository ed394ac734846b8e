package com.fentedex.flashlight.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * MIUI checks. MIUI asks for its own "display pop-up window" permission before an app may show
 * windows over others.
 */
public final class MiuiUtil {

    /**
     * True when the system property ro.miui.ui.version.name is set.
     */
    public static boolean isMiui() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String version = (String) get.invoke(null, "ro.miui.ui.version.name");
            return !CommonUtil.isEmpty(version);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Whether this app may draw over other apps: the overlay permission from API 23, the
     * SYSTEM_ALERT_WINDOW app op (24) before.
     */
    public static boolean isMiuiPopupAllowed(Context context) {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.canDrawOverlays(context);
        }
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Method checkOp = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) checkOp.invoke(appOps, 24, Binder.getCallingUid(), context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }
}
