/*
 * Turns package broadcasts into PackageInfoCache updates and EventBus posts. A replaced package
 * refreshes its cache entry and posts an AppItem, a removal drops the entry and posts a
 * SelectableItem, and an addition caches the package and posts a ToggleItem. Removal and addition
 * skip the cache when EXTRA_REPLACING is true, which leaves the entry to the replaced branch.
 */
package com.fentedex.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.fentedex.flashlight.callflash.PackageInfoCache;
import com.fentedex.flashlight.event.AppItem;
import com.fentedex.flashlight.event.SelectableItem;
import com.fentedex.flashlight.event.ToggleItem;

import de.greenrobot.event.EventBus;

public class UninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppItem item;

        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
            item = new AppItem();
            // The data string has the form package:<name>, so index 1 after splitting on the colon
            // is the package name.
            item.packageName = intent.getDataString().split(":")[1];
            PackageInfo packageInfo = PackageInfoCache.getInstance().replacePackageInfo(item.packageName, context);
            // label carries the versionName, or "-1" together with versionCode -1 when no
            // PackageInfo is returned.
            item.label = packageInfo == null ? "-1" : packageInfo.versionName;
            item.versionCode = packageInfo == null ? -1 : packageInfo.versionCode;
            EventBus.getDefault().post(item);
        }

        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            String packageName = intent.getDataString().split(":")[1];
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                PackageInfoCache.getInstance().removePackageInfo(packageName);
            }
            SelectableItem selectableItem = new SelectableItem();
            selectableItem.name = packageName;
            // selected reports whether this removal is part of an update rather than an uninstall.
            selectableItem.selected = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            EventBus.getDefault().post(selectableItem);
        }

        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String packageName = intent.getDataString().split(":")[1];
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                PackageInfoCache.getInstance().addPackageInfo(context, packageName);
            }
            ToggleItem toggleItem = new ToggleItem();
            toggleItem.title = packageName;
            toggleItem.enabled = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            EventBus.getDefault().post(toggleItem);
        }
    }
}
