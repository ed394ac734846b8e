/*
 * Static access to one private SharedPreferences file, "com.flashlight_pref", opened when the
 * class is first loaded, so ApplicationEx must already have its instance by then. Each getter
 * returns the stored value, or the default given when the key is missing. Each setter edits one
 * key and calls commit().
 */
package com.fentedex.flashlight.callflash;

import android.content.Context;
import android.content.SharedPreferences;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.model.ConfigItem;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PreferenceStore {
    private static AtomicInteger primaryCounter = new AtomicInteger(0);
    private static SharedPreferences preferences = ApplicationEx.getInstance().getSharedPreferences("com.flashlight_pref", Context.MODE_PRIVATE);
    private static AtomicInteger secondaryCounter = new AtomicInteger(0);
    public static ConcurrentHashMap<String, ConfigItem> cache = new ConcurrentHashMap<>();
    public static boolean loaded = false;

    public static boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * A missing key starts at 0: the first call returns 0 and stores 1, and the next call returns
     * 1. The read and the write are two separate preference calls.
     */
    public static int getAndIncrease(String key) {
        int current = getInt(key, 0);
        setInt(key, current + 1);
        return current;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * commit() writes synchronously and returns only after the write has finished, so calling a
     * setter on the UI thread blocks it for the disk write.
     */
    public static void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public static void setInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * The value is a boxed Long, so a null argument throws NullPointerException on unboxing; a
     * plain long passed in is autoboxed.
     */
    public static void setLong(String key, Long value) {
        preferences.edit().putLong(key, value.longValue()).commit();
    }

    public static void setString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }
}
