/*
 * Builds two package-name lists once, at class initialization: a whitelist merging installed
 * system apps, a fixed known list, Base64-decoded entries and a remote list, and an exclusion list
 * merging system apps, the same decoded entries and the default list. Sets drop duplicates before
 * copying, so order is not kept. Each loader returns what it had gathered before any exception,
 * because its finally block returns.
 */
package com.fentedex.flashlight.cache;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fentedex.flashlight.callflash.PackageInfoCache;
import com.fentedex.flashlight.util.Base64Decoder;
import com.fentedex.flashlight.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PackageFilter {

    public static final List<String> whitelist;
    public static final List<String> excludedPackages;
    public static final List<String> defaultList = new ArrayList<String>() {
        {
            add("com.google.android.gms");
        }
    };

    static {
        //whitelist
        Set<String> data1 = new HashSet<>();
        data1.addAll(loadSystemPackages());
        data1.addAll(Arrays.asList(PackageLists.knownPackages));
        // Besides the remote data, this also brings in the decoded built-in entries, so both lists
        // share them.
        data1.addAll(loadRemotePackages());
        whitelist = new ArrayList<>(data1);

        Set<String> data = new HashSet<>();
        data.addAll(loadSystemPackages());
        data.addAll(decodeBuiltinPackages());
        // defaultList is declared above this static block, so its initializer has already run;
        // placed below, it would still be null here.
        data.addAll(defaultList);
        excludedPackages = new ArrayList<>(data);
    }

    private static List<String> loadRemotePackages() {

        Set<String> data = new HashSet<>();
        try {
            for (String encodedPackage : PackageLists.encodedPackages) {
                data.add(new String(Base64Decoder.decode(encodedPackage.getBytes())));
            }

            List<String> remotedatalist = RemoteDataManager.getInstance().getRemoteDataList();
            // An empty remote list adds nothing, and if fetching it throws, the already decoded
            // entries are still returned.
            if (remotedatalist.size() > 0) {
                data.addAll(remotedatalist);
            }

        } catch (Exception ignored) {
            LogUtils.error(ignored);

        } finally {
            return new ArrayList<>(data);
        }
    }

    private static List<String> loadSystemPackages() {

        Set<String> data = new HashSet<>();

        try {

            List<PackageInfo> pkgInfos = PackageInfoCache.getInstance().getPackageInfoListWhenInit(false);

            for (int i = 0, size = pkgInfos.size(); i < size; i++) {
                ApplicationInfo info = pkgInfos.get(i).applicationInfo;
                // Keeps only apps flagged FLAG_SYSTEM, minus those named in
                // SystemPackageFilter.excludedPackages.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {

                    if (!Arrays.asList(SystemPackageFilter.excludedPackages).contains(info.packageName)) {

                        data.add(info.packageName);
                    }
                }
            }

        } catch (Exception ignored) {
        } finally {
            // With the empty catch, a failure while reading package info yields the packages found
            // so far, possibly none.
            return new ArrayList<>(data);
        }
    }

    private static List<String> decodeBuiltinPackages() {
        List<String> data = new ArrayList<>();

        try {

            for (String encodedPackage : PackageLists.encodedPackages) {
                data.add(new String(Base64Decoder.decode(encodedPackage.getBytes())));
            }

        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // A failed decode stops the loop but keeps earlier entries; this list keeps order and
            // duplicates.
            return data;
        }
    }
}
