/*
 * Reports whether the app holds usage-access permission, optionally also requiring that the
 * foreground activity can actually be read.
 */
package com.fentedex.flashlight.callflash;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.LogUtils;

public final class UsageStatsPermission {
  @TargetApi(19)
  public static boolean isStatAccessPermissionAllow(Context context, boolean checkTopActivity) {
    boolean allowed = false;

    try {
      final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
      // AppOps mode 0 is MODE_ALLOWED; any other mode, such as ignored or default, counts as not
      // granted.
      allowed = ((AppOpsManager)context.getSystemService("appops")).checkOpNoThrow("android:get_usage_stats", applicationInfo.uid, applicationInfo.packageName) == 0;
      if(!allowed || !checkTopActivity) {
        return allowed;
      }

      try {
        // An empty top-activity result turns a granted answer into false; an exception here leaves
        // it granted.
        if(CommonUtil.isEmpty(ForegroundAppMonitor.getTopActivityWithoutCheckPermission(context))) {
          allowed = false;
        }
      } catch (Exception e) {
        LogUtils.error(e);
      }
    } catch (Exception e) {
      LogUtils.error(e);
    } catch (Throwable t) {
      // any other error leaves the result as it is
    }

    // A failure before the AppOps answer, including a throwable that is not an Exception, leaves
    // the result false.
    return allowed;
  }
}
