package com.fentedex.onlinethemes.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.fentedex.flashlight.util.AppNavigator;
import com.fentedex.onlinethemes.callback.ThemeSyncCallback;
import com.fentedex.onlinethemes.network.ThemeApi;
import com.fentedex.onlinethemes.network.UiThreads;
import com.fentedex.onlinethemes.theme.OnlineTheme;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Loads theme lists from the theme server and keeps each tag's list for the sync interval given to
 * init. The server answers {"status":{...},"data":[{"id","url","img_v"},...]}, where "data" may
 * also come as an encrypted string. Every theme seen is remembered in shared preferences, so the
 * downloaded ones can be listed without the server.
 */
public final class ThemeSyncManager {

    private static final String THEME_LIST_URL = "https://themes.example/api.php";
    private static final String PREFS_NAME = "online_themes";
    private static final String KEY_KNOWN_THEMES = "known_themes";

    private static ThemeSyncManager instance;

    private Context context;
    private long syncInterval;
    private final SparseArray<List<OnlineTheme>> themesByTag = new SparseArray<>();
    private final SparseArray<Long> syncTimeByTag = new SparseArray<>();

    public static ThemeSyncManager getInstance() {
        synchronized (ThemeSyncManager.class) {
            if (instance == null) {
                instance = new ThemeSyncManager();
            }
        }
        return instance;
    }

    public void init(Context context, String language, String channel, String subChannel, long syncInterval, boolean test) {
        this.context = context.getApplicationContext();
        this.syncInterval = syncInterval;
        ThemeApi.initHttpConfig(language, channel, subChannel, test);
    }

    /**
     * Answers from the kept list while it is younger than the sync interval, else asks the server.
     * The callback always gets a list of its own, so clearing it does not touch the kept one; the
     * themes in it are shared, so their download states carry over.
     */
    public void getThemesByTag(final int tag, final ThemeSyncCallback callback) {
        synchronized (this) {
            List<OnlineTheme> themes = themesByTag.get(tag);
            if (themes != null && System.currentTimeMillis() - syncTimeByTag.get(tag) < syncInterval) {
                deliverThemes(callback, new ArrayList<>(themes));
                return;
            }
        }

        ThemeApi.requestThemeByTag(context, THEME_LIST_URL, tag, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFail(callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<OnlineTheme> themes;
                try {
                    if (!response.isSuccessful()) {
                        deliverFail(callback);
                        return;
                    }
                    themes = parseThemes(response.body().string());
                } catch (IOException | JSONException e) {
                    deliverFail(callback);
                    return;
                } finally {
                    response.close();
                }
                synchronized (ThemeSyncManager.this) {
                    themesByTag.put(tag, themes);
                    syncTimeByTag.put(tag, System.currentTimeMillis());
                }
                saveKnownThemes(context, themes);
                deliverThemes(callback, new ArrayList<>(themes));
            }
        });
    }

    /**
     * The remembered themes whose file is on disk.
     */
    public static List<OnlineTheme> getDownloadedThemeList(Context context) {
        List<OnlineTheme> downloaded = new ArrayList<>();
        for (OnlineTheme theme : readKnownThemes(context).values()) {
            if (ThemeFileApi.getSourceUrlFile(context, theme.url).exists()) {
                downloaded.add(theme);
            }
        }
        return downloaded;
    }

    private static List<OnlineTheme> parseThemes(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        JSONArray array = json.get("data") instanceof String
                ? new JSONArray(AppNavigator.decrypt(json.getString("data"))) : json.getJSONArray("data");
        List<OnlineTheme> themes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            themes.add(fromJson(array.getJSONObject(i)));
        }
        return themes;
    }

    private static OnlineTheme fromJson(JSONObject json) {
        return new OnlineTheme(json.optString("id"), json.optString("url"), json.optString("img_v"));
    }

    /**
     * Keyed by url, so a theme seen again replaces its earlier entry.
     */
    private static synchronized void saveKnownThemes(Context context, List<OnlineTheme> themes) {
        Map<String, OnlineTheme> known = readKnownThemes(context);
        for (OnlineTheme theme : themes) {
            known.put(theme.url, theme);
        }
        JSONArray array = new JSONArray();
        try {
            for (OnlineTheme theme : known.values()) {
                array.put(new JSONObject().put("id", theme.id).put("url", theme.url).put("img_v", theme.img_v));
            }
        } catch (JSONException ignored) {
        }
        getPrefs(context).edit().putString(KEY_KNOWN_THEMES, array.toString()).apply();
    }

    private static Map<String, OnlineTheme> readKnownThemes(Context context) {
        Map<String, OnlineTheme> known = new LinkedHashMap<>();
        try {
            JSONArray array = new JSONArray(getPrefs(context).getString(KEY_KNOWN_THEMES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                OnlineTheme theme = fromJson(array.getJSONObject(i));
                known.put(theme.url, theme);
            }
        } catch (JSONException ignored) {
        }
        return known;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void deliverThemes(final ThemeSyncCallback callback, final List<OnlineTheme> themes) {
        UiThreads.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onLoadThemes(themes);
            }
        });
    }

    private static void deliverFail(final ThemeSyncCallback callback) {
        UiThreads.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onLoadThemesFail();
            }
        });
    }
}
