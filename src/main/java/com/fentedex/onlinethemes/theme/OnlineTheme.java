package com.fentedex.onlinethemes.theme;

import android.content.Context;

import com.fentedex.onlinethemes.api.ThemeFileApi;

import java.io.Serializable;

/**
 * One theme of the theme server: its id, the url of its media file and the url of its cover
 * (img_v). Passed between screens as an Intent extra.
 * <p>
 * Download state: 0-100 while downloading (the progress), 101 downloaded, 102 not downloaded, 103
 * failed.
 */
public class OnlineTheme implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String url;
    public String img_v;

    private int state = 102;

    public OnlineTheme(String id, String url, String img_v) {
        this.id = id;
        this.url = url;
        this.img_v = img_v;
    }

    public void setOnlineThemeState(int state) {
        this.state = state;
    }

    /**
     * The file on disk decides 101: a theme whose file exists is downloaded whatever was set, and
     * one marked 101 whose file is gone reads as not downloaded again.
     */
    public int getOnlineThemeState(Context context) {
        if (ThemeFileApi.getSourceUrlFile(context, url).exists()) {
            return 101;
        }
        return state == 101 ? 102 : state;
    }
}
