/*
 * Returns the package name of the app most recently in front. On API 21 and above, it reads the
 * usage stats for the last 200 seconds and picks the entry used last, returning null if that app's
 * last event moved it to the background. Below API 21, it reads the top of the running task list.
 * It returns "" when nothing is found.
 */
package com.fentedex.flashlight.callflash;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import com.fentedex.flashlight.util.LogUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public final class ForegroundAppMonitor {
	private static ForegroundAppMonitor instance = null;
	private static String tag = "ForegroundAppMonitor";

	/**
	 * On API 21 and above, any exception ends the call and returns whatever packageName holds at
	 * that moment: "", null or a package name.
	 */
	public static String getTopActivityWithoutCheckPermission(Context context) {
        String packageName = "";
        String result = "";

        if (Build.VERSION.SDK_INT >= 21) {
            try {
                UsageStatsManager usm = (UsageStatsManager) context.getSystemService("usagestats");
                long time = System.currentTimeMillis();
                // Interval type 4 is UsageStatsManager.INTERVAL_BEST; the window starts 1000 * 200
                // ms, that is 200 seconds, before now.
                List<UsageStats> appList = usm.queryUsageStats(4, time - 1000 * 200, time);
                if (appList == null) {
                    return packageName;
                }
                // Keyed by last-used time, so lastKey is the latest entry; when two stats share a
                // time, the one later in the list wins.
                SortedMap map = new TreeMap();
                for (UsageStats usageStats : appList)
                    map.put(Long.valueOf(usageStats.getLastTimeUsed()), usageStats);

                if (!map.isEmpty()) {
                    UsageStats stats = (UsageStats) map.get(map.lastKey());
                    try {
                        packageName = stats.getPackageName();
                        Class<?> usageStatsClass = stats.getClass();
                        // Reads the field through reflection. A missing field, a denied access or
                        // a value that isn't an Integer is logged, and the package name already
                        // set is returned.
                        Field lastEventF = usageStatsClass.getDeclaredField("mLastEvent");
                        Object mLastEventObj = lastEventF.get(stats);
                        int m = ((Integer)mLastEventObj).intValue();
                        // the last event moved the app to the background
                        if (m == 2) packageName = null;
                    } catch (Exception e) {
                        LogUtils.error(e);
                        return packageName;
                    } finally {
                        // This return runs on every path out of the try block, so the value
                        // returned is packageName as it stands at that point.
                        return packageName;
                    }
                } else {
                    return packageName;
                }
            } catch (Throwable e) {
                return packageName;
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService("activity");
            // Only the top task is requested; result stays "" when the list is null or empty.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && tasks.size() != 0) {
                result = tasks.get(0).topActivity.getPackageName();
            }
            return result;
        }

    }

}
