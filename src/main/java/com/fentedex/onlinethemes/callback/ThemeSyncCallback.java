package com.fentedex.onlinethemes.callback;

import com.fentedex.onlinethemes.theme.OnlineTheme;

import java.util.List;

/**
 * Result of ThemeSyncManager.getThemesByTag, delivered on the UI thread.
 */
public interface ThemeSyncCallback {

    void onLoadThemes(List<OnlineTheme> themes);

    void onLoadThemesFail();
}
