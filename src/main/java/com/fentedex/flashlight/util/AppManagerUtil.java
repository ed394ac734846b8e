/*
 * Wraps PackageManager and ActivityManager queries about packages: names, versions, install and
 * stopped state, system status, icons and process memory. Most helpers are static and reach the
 * package manager through ApplicationEx.getInstance(), catching lookup failures and returning a
 * fallback value instead. Only getAppIcon and onPowerBattery need an instance, which captures a
 * Context, its PackageManager and the system default icon at construction. onPowerBattery either
 * launches the installed battery app or opens its store listing.
 */
package com.fentedex.flashlight.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlightfk.R;

public final class AppManagerUtil {

	/**
	 * The constructor fills these three fields; getAppIcon and onPowerBattery read them.
	 */
	Context			context;
	Drawable		defaultIcon;
	PackageManager	packageManager;

	public AppManagerUtil(Context context) {
		this.context = context;
		this.packageManager = context.getPackageManager();
		defaultIcon = context.getResources().getDrawable(android.R.drawable.sym_def_app_icon);
	}

	/**
	 * Returns "" when the package is missing or the lookup fails, and may return null when the
	 * package declares no versionName.
	 */
	public static String getAppVersion(Context context, String packageName) {
		String result = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			result = packageInfo.versionName;
		} catch (Exception ex) {
			LogUtils.error(ex);
		}
		return result;
	}

	public static String getNameByPackage(String packageName) {
		return getNameByPackage(packageName, true);
	}

	/**
	 * showUninstalledIcon decides whether a failed lookup yields the localized uninstalled-app
	 * string or null; an empty package name gives null. GET_UNINSTALLED_PACKAGES also lets
	 * packages removed with their data kept resolve.
	 */
	public static String getNameByPackage(String packageName, boolean showUninstalledIcon) {
		String appName = null;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				try {
					ApplicationEx app = ApplicationEx.getInstance();
					PackageManager pm = app.getPackageManager();
					ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
					if (info != null) {
						appName = info.loadLabel(pm).toString();
					}
				} catch (Exception e) {
					if(showUninstalledIcon)
						appName = ResourceUtils.getString(R.string.uninstalled_app);
				}
			} catch (Throwable ignored) {
			}
		}
		return appName;
	}
	/**
	 * Queries a single pid and reads the first entry; getTotalPss reports kilobytes, so
	 * multiplying by 1024 gives bytes, e.g. 20480 KB becomes 20971520.
	 */
	public static long getMemorySizebyPid(Context context,int pid) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		  int[] pids = new int[1];
		  pids[0] = pid;
		  android.os.Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(pids);
		  long size = memoryInfo[0].getTotalPss() * 1024; 
		return size;
	}
	/**
	 * Same lookup as the static overloads, but through the given context, and any failure yields
	 * null with no uninstalled-app placeholder.
	 */
	public static String getNameByPackage(Context context, String packageName) {
		String appName = null;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				if (info != null) {
					appName = info.loadLabel(pm).toString();
				}
			} catch (Exception e) {
			}
		}
		return appName;
	}

	/**
	 * Any exception, not only a missing name, counts as not installed.
	 */
	public static boolean isAppInstalled(String packageName) {
		PackageInfo packageInfo;
		try {
			PackageManager pm = ApplicationEx.getInstance().getPackageManager();
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		} catch (Exception e) {
			packageInfo = null;
		}
		if (packageInfo == null) {
			return false;
		} else {
			return true;
		}

	}
	/**
	 * Starts as true, so a failed lookup reports the package as stopped; FLAG_STOPPED is set after
	 * a force-stop or before the app's first launch.
	 */
	public static boolean isPackageStopped(String packageName){
		boolean isStopped = true;
		try{
			try{
				ApplicationEx app = ApplicationEx.getInstance();
				PackageManager pm = app.getPackageManager();
				ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				if(info != null){
					if((info.flags & ApplicationInfo.FLAG_STOPPED) > 0)
						isStopped = true;
					else
						isStopped = false;
				}
			}catch (Exception e) { 
				LogUtils.error(e);
			}
		} catch (Throwable ignored) {
		}
		return isStopped;
	}
	
	/**
	 * Returns false when the package can't be found; FLAG_SYSTEM marks apps installed on the
	 * system image.
	 */
	public static boolean isSystemApp(String packageName) {
		boolean flag = false;
		try {
	        ApplicationEx app = ApplicationEx.getInstance();
	        PackageManager pm = app.getPackageManager();
	        PackageInfo pi = pm.getPackageInfo(packageName, 0);

	        if(((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0)) {
	            flag = true;
	        } 
	    }catch(Exception ex) {}
	    return flag;
	}
	
	/**
	 * Compares only the first signature of the given package with the first signature of the
	 * "android" platform package. Returns false if info or its signatures are null or the platform
	 * lookup fails.
	 */
	public static boolean isThisASystemPackage(PackageManager manager, PackageInfo info) {
		boolean flgl = false;
	    PackageInfo sys;
	    try {
	        sys = manager.getPackageInfo("android", PackageManager.GET_SIGNATURES);//系统signatures
	        if(info != null && info.signatures != null) {
	            flgl = sys.signatures[0].equals(info.signatures[0]);//签名一样的说明也是系统的，也设置成系统的
	        }
	    }catch (PackageManager.NameNotFoundException e) {}
	    return flgl;
	}

	/**
	 * Falls back to the default icon captured in the constructor for an empty name, a failed
	 * lookup or a null result, so the caller never gets null.
	 */
	public final Drawable getAppIcon(String packageName) {
		Drawable appIcon = null;
		if (TextUtils.isEmpty(packageName)) {
			appIcon = defaultIcon;
		} else {
			try {
				appIcon = packageManager.getApplicationIcon(packageName);
			} catch (Exception e) {
				LogUtils.e("LionToolsAppManagerUtil", e.getMessage());
				appIcon = null;
			}

			if (appIcon == null) {
				appIcon = defaultIcon;
			}
		}
		return appIcon;
	}
	
	/**
	 * sub_ch is appended to a URL-encoded referrer that decodes to
	 * channel=power_clean&sub_ch=<value>.
	 */
	public final void onPowerBattery(String sub_ch) {
        if (CommonUtil.isAppInstalled(context, "com.fentedex.battery")) {
            PackageManager manager = context.getPackageManager();
            Intent i = manager.getLaunchIntentForPackage("com.fentedex.battery");
            // NEW_TASK lets startActivity work when the stored context is not an Activity.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else {
            try{
	            // Case 1. Intent to Play Store
	            String url = "market://details?id=com.fentedex.battery&referrer=channel%3Dpower_clean%26sub_ch%3D" + sub_ch;
	            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            // Pins the intent to the Play Store app when it is installed, so other market
	            // handlers are not offered; if no handler exists, the web listing is opened
	            // instead.
	            if(CommonUtil.isAppInstalled(context, "com.android.vending")){
	                view.setPackage("com.android.vending");
	            }
	            context.startActivity(view);
            }catch(ActivityNotFoundException ex){
                // Case 2. Intent to Play Store's web page
                String url = "https://play.google.com/store/apps/details?id=com.fentedex.battery&referrer=channel%3Dpower_clean%26sub_ch%3D" + sub_ch;
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(view);
            }
        }
    }
}
