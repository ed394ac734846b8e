package com.fentedex.flashlight.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.fentedex.flashlight.ApplicationEx;

import java.util.Locale;

/**
 * The app's chosen language. It is the short code stored under "language" in the app's prefs
 * file, the same entry BaseActivity applies; "default", or no entry, follows the system language.
 */
public final class LanguageManager {
    private static LanguageManager instance;
    private final Context context;

    private LanguageManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        synchronized (LanguageManager.class) {
            instance = new LanguageManager(context.getApplicationContext());
        }
    }

    /**
     * Works before init: the first call then binds to ApplicationEx.
     */
    public static LanguageManager get() {
        synchronized (LanguageManager.class) {
            if (instance == null) {
                instance = new LanguageManager(ApplicationEx.getInstance());
            }
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("com.flashlight_pref", Context.MODE_PRIVATE);
    }

    /**
     * The short language code, e.g. "ja". For "default" it is the system language, without the
     * region, as BaseActivity applies it.
     */
    public String getLanguage() {
        String language = getPreferences().getString("language", "default");
        if (language.equals("default")) {
            return Locale.getDefault().getLanguage();
        }
        return language;
    }

    public Locale getLocale() {
        return new Locale(getLanguage());
    }

    public boolean isChinese() {
        return "zh".equals(getLanguage());
    }

    public void saveLanguage(String code) {
        getPreferences().edit().putString("language", code).commit();
    }

    /**
     * Applies the chosen locale to the application's resources.
     */
    public void refreshLanguage() {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = getLocale();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
