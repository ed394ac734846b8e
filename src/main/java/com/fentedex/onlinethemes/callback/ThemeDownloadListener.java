package com.fentedex.onlinethemes.callback;

import java.io.File;

/**
 * Download callbacks of ThemeDownloadApi, all delivered on the UI thread.
 */
public interface ThemeDownloadListener {

    void onDownloadFailed(String url);

    void onDownloadSuccess(String url, File file);

    /**
     * @param progress 0 to 100
     */
    void onDownloading(String url, int progress);
}
