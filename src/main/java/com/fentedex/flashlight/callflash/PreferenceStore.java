package com.fentedex.flashlight.callflash;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.model.ConfigItem;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Static wrapper around one private SharedPreferences file. Every setter uses commit(), so each
 * write is finished before the setter returns.
 */
public final class PreferenceStore {
    private static AtomicInteger primaryCounter = new AtomicInteger(0);
    private static SharedPreferences preferences = ApplicationEx.getInstance().getSharedPreferences("com.flashlight_pref", Context.MODE_PRIVATE);
    private static AtomicInteger secondaryCounter = new AtomicInteger(0);
    public static ConcurrentHashMap<String, ConfigItem> cache = new ConcurrentHashMap<>();
    public static boolean loaded = false;

    public static boolean contains(String str) {
        return preferences.contains(str);
    }

    /**
     * Returns the value from before the increment. A missing key counts as 0, so the first call
     * returns 0 and stores 1.
     */
    public static int getAndIncrease(String str) {
        int defaultInt = getInt(str, 0);
        setInt(str, defaultInt + 1);
        return defaultInt;
    }

    public static boolean getBoolean(String str, boolean z) {
        return preferences.getBoolean(str, z);
    }

    public static int getInt(String str, int i) {
        return preferences.getInt(str, i);
    }

    public static long getLong(String str, long j) {
        return preferences.getLong(str, j);
    }

    public static String getString(String str, String str2) {
        return preferences.getString(str, str2);
    }

    public static void setBoolean(String str, boolean z) {
        preferences.edit().putBoolean(str, z).commit();
    }

    public static void setInt(String str, int i) {
        preferences.edit().putInt(str, i).commit();
    }

    /**
     * The Long is unboxed, so passing null throws NullPointerException.
     */
    public static void setLong(String str, Long l) {
        preferences.edit().putLong(str, l.longValue()).commit();
    }

    public static void setString(String str, String str2) {
        preferences.edit().putString(str, str2).commit();
    }
}
