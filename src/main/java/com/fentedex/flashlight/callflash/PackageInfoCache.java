/*
 * Caches PackageInfo entries for the installed packages in one shared list. The list is loaded
 * from the PackageManager on first request and then kept current by add, remove and replace calls.
 * Every access to the list locks the singleton itself. The list-returning methods hand out shallow
 * copies, so callers can iterate without holding that lock. Sorting by app name happens on add and
 * in getPackageInfoListWhenInit, but not on the first load.
 */
package com.fentedex.flashlight.callflash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.util.AppManagerUtil;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PackageInfoCache {
    private static ConcurrentHashMap<String, String> appNameCache = new ConcurrentHashMap();
    private ArrayList<PackageInfo> packageInfos = new ArrayList();
    private static volatile PackageInfoCache instance = null;

    /**
     * Entries with an empty app name sort before all others and compare as equal among themselves.
     * Called with the monitor already held; the lock is re-entrant.
     */
    private void sortByAppName() {
        synchronized (instance) {
            Collections.sort(PackageInfoCache.this.packageInfos, new Comparator<PackageInfo>() {
                @Override
                public int compare(PackageInfo packageInfo, PackageInfo pkgAnother) {
                    String strAppName = AppManagerUtil.getNameByPackage(packageInfo.packageName);
                    String strAppNameAnother = AppManagerUtil.getNameByPackage(pkgAnother.packageName);

                    // When either name is empty, the result is the difference of two 0/1 flags.
                    // For example, an empty name against "Camera" gives 0 - 1 = -1.
                    if (CommonUtil.isEmpty(strAppName) || CommonUtil.isEmpty(strAppNameAnother))
                        return (CommonUtil.isEmpty(strAppName) ? 0 : 1)
                                - (CommonUtil.isEmpty(strAppNameAnother) ? 0 : 1);


                    // When both names are present, this is plain String order, which is
                    // case-sensitive, so upper-case initials sort before lower-case ones.
                    return strAppName.compareTo(strAppNameAnother);
                }
            });
        }

    }

    private PackageInfoCache() {

    }

    public static PackageInfoCache getInstance() {
        if (instance == null) {
            synchronized (PackageInfoCache.class) {
                if (instance == null)
                    instance = new PackageInfoCache();
            }
        }
        return instance;
    }


    /**
     * A package that is not installed makes getPackageInfo throw, which is logged and gives false.
     * A package that is already in the list is added again.
     */
    public boolean addPackageInfo(Context context, String pkgName) {
        synchronized (instance) {
            try {
                PackageInfo installedInfo = getPackageManager(context).getPackageInfo(
                        pkgName, 0);

                if (installedInfo == null)
                    return false;
                PackageInfoCache.this.packageInfos.add(installedInfo);
                // Re-sorts the whole list after each add. This nested call re-enters the lock that
                // is already held.
                sortByAppName();
                return true;
            } catch (Exception e) {
                LogUtils.error(e);
            }

        }

        return false;
    }

    public List<PackageInfo> getPackageInfoList(boolean withActivities) {

        PackageManager packageManager = getPackageManager(ApplicationEx.getInstance());
        synchronized (instance) {
            // Only an empty cache triggers a load, so withActivities matters only on that first
            // call. Later calls return the cached list whatever flag they pass.
            if (PackageInfoCache.this.packageInfos.size() <= 0)
                try {
                    PackageInfoCache.this.packageInfos.clear();
                    packageInfos.addAll(packageManager.getInstalledPackages(withActivities
                            ? PackageManager.GET_ACTIVITIES : 0)
                    );
                } catch (Exception e) {
                    LogUtils.error(e);
                    // If the first query throws, the second attempt always asks for activities,
                    // regardless of withActivities.
                    try {
                        PackageInfoCache.this.packageInfos.clear();
                        packageInfos.addAll(packageManager.getInstalledPackages(PackageManager.GET_ACTIVITIES));
                    } catch (Exception e0) {
                        e0.printStackTrace();
                    }
                }

            // The clone is a new list holding the same PackageInfo objects. Changing the returned
            // list leaves the cache untouched, but the entries themselves are shared.
            return (List<PackageInfo>) packageInfos.clone();
        }

    }

    public List<PackageInfo> getPackageInfoListWhenInit(boolean withActivities) {
        getPackageInfoList(withActivities);
        sortByAppName();
        synchronized (instance) {
            return (List<PackageInfo>) packageInfos.clone();
        }
    }

    public PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }

    public Set<String> getPkgNameOfInstalledApp(boolean withActivities) {
        // Duplicate entries collapse in the set. If loading throws, the set gathered so far is
        // returned, which may be empty.
        Set<String> packages = new HashSet<>();
        try {
            List<PackageInfo> packageInfos = getPackageInfoList(withActivities);

            for (PackageInfo packageInfo : packageInfos) {
                packages.add(packageInfo.packageName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packages;
    }

    public boolean removePackageInfo(String packageName) {
        synchronized (instance) {
            for (PackageInfo info : packageInfos) {
                // Returning right after the remove keeps the for-each loop from advancing over a
                // changed list. Only the first match is removed.
                if (info.packageName.equals(packageName)) {
                    packageInfos.remove(info);
                    return true;
                }
            }
        }

        return false;
    }

    public PackageInfo replacePackageInfo(String packageName, Context context) {
        PackageInfo info = null;
        synchronized (instance) {
            // keeps the last matching entry
            for (PackageInfo in : packageInfos) {
                if (in.packageName.equals(packageName)) {
                    info = in;
                }
            }
            try {
                // Removes one matching entry and loads a fresh one. If the package is no longer
                // installed, addPackageInfo returns false and the entry is simply gone. The return
                // value is the entry held before the swap, or null if there was none.
                removePackageInfo(packageName);
                addPackageInfo(context, packageName);
            } catch (Exception e) {
                LogUtils.error(e);
            }
            return info;
        }

    }
}
