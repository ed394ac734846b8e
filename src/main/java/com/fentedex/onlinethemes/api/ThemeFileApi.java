package com.fentedex.onlinethemes.api;

import android.content.Context;

import com.fentedex.flashlight.util.CommonUtil;

import java.io.File;

/**
 * Where a theme's media file lives: <files dir>/online_themes/md5(url) plus the url's extension.
 * Both methods name the same file.
 */
public final class ThemeFileApi {

    private static final String THEME_DIR = "online_themes";

    public static File getSourceUrlFile(Context context, String url) {
        String name = CommonUtil.MD5Encode(url);
        // The extension is kept only when the dot is in the last path segment.
        int dot = url.lastIndexOf('.');
        if (dot > url.lastIndexOf('/')) {
            name += url.substring(dot);
        }
        return new File(new File(context.getFilesDir(), THEME_DIR), name);
    }

    public static String getThemeFilePath(Context context, String url) {
        return getSourceUrlFile(context, url).getAbsolutePath();
    }
}
