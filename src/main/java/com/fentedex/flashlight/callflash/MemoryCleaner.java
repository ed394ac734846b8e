/*
 * Lists running apps that may be stopped, stops them, and reports progress to a callback supplied
 * by the caller. filterRunningApps and getCanCleanList take ProcessUtil's running list, cut
 * process names down to the part before ":", and drop whitelisted, duplicate and, optionally,
 * invalid packages. getCanCleanListWrapper serves that result from a cache, synchronizing on the
 * cached list itself. doMemoryClean calls restartPackage for each item on a background task and
 * schedules the callback events on the UI thread, spaced by a fixed step. getPromotionInfo turns
 * an item count into a number plus a random bonus, which is kept for two hours in PreferenceStore.
 */
package com.fentedex.flashlight.callflash;

import android.app.ActivityManager;
import android.content.Context;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.cache.PackageFilter;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.model.ConfigItem;
import com.fentedex.flashlight.util.AppIconCache;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.ProcessUtil;
import com.fentedex.flashlight.util.TimeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class MemoryCleaner implements ApplicationEx.AppCloseListener {
    private static volatile MemoryCleaner instance;
    /**
     * Serves as both the cache and its lock. Callers only ever receive an ArrayList clone, which
     * is shallow: they can add or remove entries freely, but the ConfigItem objects are shared
     * with the cache.
     */
    private ArrayList<ConfigItem> cachedRunningApps = new ArrayList<>();
    private ApplicationEx context;
    /**
     * Wall-clock milliseconds of the last rebuild of the cache; used only for the 600000 ms (10
     * minute) staleness test.
     */
    private long lastRefreshTime;

    public interface MemoryCleanCallback {
        void onClean(String name, long time);

        void onCleanFinish();

        void onCleanStart();
    }

    private MemoryCleaner() {
        this.context = ApplicationEx.getInstance();
    }

    /**
     * When refreshIfStale is false or the cache is empty, a non-empty cache is returned whatever
     * its age, and an empty one is rebuilt synchronously first. When refreshIfStale is true and
     * the cache has entries, the current copy is returned at once, and a stale cache only triggers
     * a background rebuild. The useWhitelist and checkValid flags matter only when a rebuild runs,
     * so a cache built with other flags is returned unchanged.
     */
    private ArrayList<ConfigItem> getCachedCleanList(final boolean useWhitelist, final boolean checkValid, boolean refreshIfStale) {
        synchronized (this.cachedRunningApps) {
            ArrayList<ConfigItem> arrayList;
            if (!refreshIfStale || this.cachedRunningApps.size() == 0) {
                if (this.cachedRunningApps.size() > 0) {
                    arrayList = (ArrayList) this.cachedRunningApps.clone();
                } else {
                    ArrayList<ConfigItem> refreshed = filterRunningApps(useWhitelist, checkValid);
                    this.cachedRunningApps.clear();
                    this.cachedRunningApps.addAll(refreshed);
                    this.lastRefreshTime = System.currentTimeMillis();
                    arrayList = (ArrayList) this.cachedRunningApps.clone();
                }
            } else {
                // Example: last refresh at t=0 and a call at t=600000 queues a rebuild, but this
                // call still returns the old list. A further stale call before that rebuild
                // finishes queues another one, because lastRefreshTime is only updated when a
                // rebuild completes.
                if (System.currentTimeMillis() - this.lastRefreshTime >= 600000) {
                    TaskScheduler.run(new Runnable() {
                        public final void run() {
                            ArrayList filterRunningApps = MemoryCleaner.filterRunningApps(useWhitelist, checkValid);
                            synchronized (MemoryCleaner.this.cachedRunningApps) {
                                MemoryCleaner.this.cachedRunningApps.clear();
                                MemoryCleaner.this.cachedRunningApps.addAll(filterRunningApps);
                                MemoryCleaner.this.lastRefreshTime = System.currentTimeMillis();
                            }
                        }
                    });
                }
                arrayList = (ArrayList) this.cachedRunningApps.clone();
            }
            return arrayList;
        }
    }

    /**
     * A package counts as valid only when AppIconCache has an icon bitmap for it and
     * AppManagerUtil returns a non-empty app name.
     */
    private static boolean isValidApp(String packageName) {
        return (AppIconCache.getAppIconBitmap(packageName) == null || CommonUtil.isEmpty(AppManagerUtil.getNameByPackage(ApplicationEx.getInstance(), packageName))) ? false : true;
    }

    private static ArrayList<ConfigItem> filterRunningApps(boolean useWhitelist, boolean checkValid) {
        ArrayList<ConfigItem> runningAppList = ProcessUtil.getRunningAppList(true);
        List whitelist = useWhitelist ? PackageFilter.whitelist : new ArrayList();
        Set hashSet = new HashSet();
        // The loop walks backwards so that remove(size) never shifts entries not yet visited. Of
        // several duplicates, the one with the highest index is kept: with "com.a:remote" at 0 and
        // "com.a" at 2, index 2 stays and index 0 is renamed to "com.a", then removed.
        for (int size = runningAppList.size() - 1; size >= 0; size--) {
            ConfigItem configItem = runningAppList.get(size);
            String str = configItem.name;
            // The name is rewritten on the ConfigItem itself, even when that item is removed
            // afterwards.
            if (str.contains(":")) {
                str = str.split(":")[0];
                configItem.name = str;
            }
            if (whitelist.contains(str) || hashSet.contains(str) || (checkValid && !isValidApp(str))) {
                runningAppList.remove(size);
            } else {
                hashSet.add(str);
            }
        }
        return runningAppList;
    }

    public static MemoryCleaner getInstance() {
        if (instance == null) {
            synchronized (MemoryCleaner.class) {
                if (instance == null) {
                    instance = new MemoryCleaner();
                }
            }
        }
        return instance;
    }

    /**
     * All restartPackage calls run back to back on one background task; only the callback events
     * are spread out. Item k's onClean is scheduled at j*k and onCleanFinish at j*n, in the units
     * that scheduleTaskOnUiThread uses. Example: 3 items with j=200 give onClean at 0, 200 and
     * 400, and the finish at 600. An empty list schedules only the finish, at 0.
     */
    public void doMemoryClean(final MemoryCleanCallback callback, final ArrayList<ConfigItem> arrayList, final long j) {
        TaskScheduler.run(new Runnable() {
            public final void run() {
                if (callback != null) {
                    TaskScheduler.runOnUiThread(new Runnable() {
                        public final void run() {
                            callback.onCleanStart();
                        }
                    });
                }
                // Used as a plain counter that gives each scheduled callback its slot index.
                AtomicInteger atomicInteger = new AtomicInteger(0);
                ActivityManager activityManager = (ActivityManager) MemoryCleaner.this.context.getSystemService(Context.ACTIVITY_SERVICE);
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {
                    final ConfigItem configItem = (ConfigItem) it.next();
                    activityManager.restartPackage(configItem.name);
                    if (callback != null) {
                        TaskScheduler.scheduleTaskOnUiThread(j * ((long) atomicInteger.getAndIncrement()), new Runnable() {
                            public final void run() {
                                callback.onClean(configItem.name, configItem.time);
                            }
                        });
                    }
                }
                if (callback != null) {
                    TaskScheduler.scheduleTaskOnUiThread(j * ((long) atomicInteger.getAndIncrement()), new Runnable() {
                        public final void run() {
                            callback.onCleanFinish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Applies the same filtering as filterRunningApps, but always to a fresh running list, without
     * reading or updating the cache.
     */
    public ArrayList<ConfigItem> getCanCleanList(boolean useWhitelist, boolean checkValid) {
        ArrayList<ConfigItem> runningAppList = ProcessUtil.getRunningAppList(true);
        List whitelist = useWhitelist ? PackageFilter.whitelist : new ArrayList();
        Set hashSet = new HashSet();
        for (int size = runningAppList.size() - 1; size >= 0; size--) {
            ConfigItem configItem = runningAppList.get(size);
            String str = configItem.name;
            if (str.contains(":")) {
                str = str.split(":")[0];
                configItem.name = str;
            }
            if (whitelist.contains(str) || hashSet.contains(str) || (checkValid && !isValidApp(str))) {
                runningAppList.remove(size);
            } else {
                hashSet.add(str);
            }
        }
        return runningAppList;
    }

    public ArrayList<ConfigItem> getCanCleanListWrapper(boolean useWhitelist, boolean checkValid, boolean refreshIfStale) {
        return getCachedCleanList(useWhitelist, checkValid, refreshIfStale);
    }

    /**
     * An input of 0 returns 0. From 1 to 4 the base is 5, and from 5 upward it is (i-5)/2+5 with
     * integer division, so i=9 gives a base of 7.
     */
    public int getPromotionInfo(int i) {
        if (i == 0) {
            return 0;
        }
        int base = 5;
        if (i == 0) {
            base = 0;
        } else if (i >= 5) {
            base = ((i - 5) / 2) + 5;
        }
        // Within 2 hours of the stored time, the stored bonus is reused. A stored time of 0 (the
        // default) makes the first call draw a new bonus.
        if (TimeUtil.getOffsetByHours(PreferenceStore.getLong("boost_last_get_promotion_time", 0), System.currentTimeMillis()) < 2) {
            return base + PreferenceStore.getInt("boost_last_get_promotion", 0);
        }
        // The random value lies in [5,10), so rounding yields 5 to 10, with 10 only for draws of
        // 9.5 or more. Example: i=9 and a bonus of 8 return 15, and the bonus stays fixed for two
        // hours.
        int bonus = Math.round(Math.round((Math.random() * 5.0d) + 5.0d));
        PreferenceStore.setLong("boost_last_get_promotion_time", System.currentTimeMillis());
        PreferenceStore.setInt("boost_last_get_promotion", bonus);
        return base + bonus;
    }

    public void onAppClose() {
    }
}
