package com.fentedex.flashlight.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fentedex.flashlight.ApplicationEx;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens other apps, the store and mail, and reads a few device values.
 * <p>
 * decrypt does not decrypt: the cipher and key the servers use for their "data" payloads are not
 * part of this code, so it returns the text as it came. Only payloads sent in the clear can be
 * read.
 */
public final class AppNavigator {

    /**
     * Launches the app's main activity. Does nothing when the package has no launch intent.
     */
    public static void goToApp(String packageName) {
        Context context = ApplicationEx.getInstance();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Opens a store link. A market:// link goes to the Play Store app when it is installed, and to
     * the Play web page when no app can open it; other links open as they are.
     */
    public static void gotoMarket(String url) {
        Context context = ApplicationEx.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean market = url.startsWith("market://");
        if (market && CommonUtil.isAppInstalled(context, "com.android.vending")) {
            intent.setPackage("com.android.vending");
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (market) {
                Intent web = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url.replace("market://", "https://play.google.com/store/apps/")));
                web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(web);
            }
        }
    }

    /**
     * For the links StatsHelper.getMarketUrl builds; opened as gotoMarket opens them.
     */
    public static void gotoMarketUrl(String url) {
        gotoMarket(url);
    }

    /**
     * Available memory in bytes.
     */
    public static long getAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Returns the text unchanged; see the class comment.
     */
    public static String decrypt(String text) {
        return text;
    }

    /**
     * Opens a mail app addressed to the given address. Does nothing when no mail app is installed.
     */
    public static void sendMail(String address) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ApplicationEx.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.error(e);
        }
    }

    /**
     * The named asset as UTF-8 text, or null when it cannot be read.
     */
    public static String getConfigJson(Context context, String assetName) {
        String result = null;
        try {
            InputStream in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            result = out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.error(e);
        }
        return result;
    }

    public static String getAndroidId() {
        return Settings.Secure.getString(ApplicationEx.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
