/*
 * Reports the app's distribution channel and install facts. Channel values come from the "channel"
 * meta-data entry in the app's own manifest, and getChannel prefers the values saved in
 * PreferenceStore under "channel" and then "from". The other helpers read the first install time
 * and version code from the package info, return the stored sub-channel, and test whether the
 * stored first-install time is over a day old.
 */
package com.fentedex.flashlight.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;

public final class ChannelUtil {
	/**
	 * Starts as "googleplay", but a meta-data bundle without a "channel" key sets the result to
	 * null; only an exception, such as no meta-data at all, keeps the default.
	 */
	public static String getBuildChannel() {
		String result = "googleplay";
		
        try {
            ApplicationEx app = ApplicationEx.getInstance();
            PackageManager packageManager = app.getPackageManager();       
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    app.getPackageName(), PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString("channel");
        } catch (Exception ignore) {}
        
        return result;
	}
	
	public static String getChannel() {
		return getChannel(ApplicationEx.getInstance());
	}
	/**
	 * Checks stored "channel", then stored "from", then manifest meta-data; an empty result at the
	 * end becomes "empty", so this never returns null.
	 */
	public static String getChannel(Context context) {
		String channel = PreferenceStore.getString("channel", null);
		
		if(TextUtils.isEmpty(channel)){
			channel = PreferenceStore.getString("from", null); 
		}
		
		if (TextUtils.isEmpty(channel)) {
			try {
				ApplicationInfo appInfo = context
						.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				channel = appInfo.metaData.getString("channel");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return TextUtils.isEmpty(channel) ? "empty" : channel;
	}

	/**
	 * Returns 0 if the package lookup fails.
	 */
	public static long getFirstInstallTime() {
		Context context = ApplicationEx.getInstance();
		PackageManager packageManager = context.getPackageManager();
		long firstInstallTime = 0;
		try {
			try {
				firstInstallTime = packageManager.getPackageInfo(
						context.getPackageName(), 0).firstInstallTime;
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.error(e);
			}
		} catch (Throwable ignored) {
		}

		return firstInstallTime;
	}

	public static String getSubChannel() {
		return PreferenceStore.getString("sub_ch", "");
	}

	/**
	 * -1 is returned when the package lookup fails.
	 */
	public static int getVersionCode(Context context) {
		PackageManager packageManager = context.getPackageManager();
		int versionCode = -1;
		try {
			try {
				versionCode = packageManager.getPackageInfo(
						context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				LogUtils.error(e);
			}
		} catch (Throwable ignored) {
		}
		return versionCode;
	}
	
	/**
	 * The build channel may be null, so the comparison goes through a helper instead of equals.
	 */
	public static boolean isHuaweiChannel() {
	    String buildChannel = getBuildChannel();
	    
	    return CommonUtil.equalsWithoutNull(buildChannel, "huawei");
	}

	/**
	 * With no stored time, the default is now, so the difference is about 0 and the user counts as
	 * new; the threshold is 86,400,000 ms, i.e. 24 hours.
	 */
	public static boolean isOldUser() {
        long firstInstallTime = PreferenceStore.getLong("first_install_time", System.currentTimeMillis());
        if(System.currentTimeMillis() - firstInstallTime > 24 * 60 * 60 * 1000){
            return true;
        }
        return false;
	}
}
