package com.fentedex.onlinethemes.api;

import android.content.Context;

import com.fentedex.onlinethemes.callback.ThemeDownloadListener;
import com.fentedex.onlinethemes.network.UiThreads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads theme files with a GET into ThemeFileApi.getSourceUrlFile. Each url may have one
 * listener of its own (a later one replaces it) and every download also reaches the general
 * listeners. All callbacks run on the UI thread, and a listener is looked up when its callback
 * runs, so one removed meanwhile is not called.
 */
public final class ThemeDownloadApi {

    private static final Map<String, ThemeDownloadListener> listeners = new ConcurrentHashMap<>();
    private static final List<ThemeDownloadListener> generalListeners = new CopyOnWriteArrayList<>();
    private static final Set<String> downloading = Collections.synchronizedSet(new HashSet<String>());

    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public static void addGeneralListener(ThemeDownloadListener listener) {
        if (!generalListeners.contains(listener)) {
            generalListeners.add(listener);
        }
    }

    public static void removeGeneralListener(ThemeDownloadListener listener) {
        generalListeners.remove(listener);
    }

    public static void unregisterListener(String url) {
        listeners.remove(url);
    }

    /**
     * A file already on disk is reported as downloaded at once. A url already downloading is not
     * fetched twice; the new listener just joins. The body goes to a ".tmp" file that is renamed
     * when complete, so a failed download leaves nothing behind.
     */
    public static void downloadFile(Context context, final String url, ThemeDownloadListener listener) {
        if (listener != null) {
            listeners.put(url, listener);
        }
        final File file = ThemeFileApi.getSourceUrlFile(context, url);
        if (file.exists()) {
            notifySuccess(url, file);
            return;
        }
        if (!downloading.add(url)) {
            return;
        }

        Request request = new Request.Builder().url(url).build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloading.remove(url);
                notifyFailed(url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File tempFile = new File(file.getPath() + ".tmp");
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    saveBody(url, response.body(), tempFile);
                    if (!tempFile.renameTo(file)) {
                        throw new IOException("cannot rename " + tempFile);
                    }
                    downloading.remove(url);
                    notifySuccess(url, file);
                } catch (IOException e) {
                    tempFile.delete();
                    downloading.remove(url);
                    notifyFailed(url);
                } finally {
                    response.close();
                }
            }
        });
    }

    /**
     * Reports progress whenever the whole percentage changes. Without a content length no
     * progress is reported.
     */
    private static void saveBody(String url, ResponseBody body, File tempFile) throws IOException {
        tempFile.getParentFile().mkdirs();
        long total = body.contentLength();
        long done = 0;
        int lastProgress = -1;
        byte[] buffer = new byte[8192];
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(tempFile);
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (total > 0) {
                    int progress = (int) (done * 100 / total);
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        notifyProgress(url, progress);
                    }
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private static void notifyProgress(final String url, final int progress) {
        UiThreads.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ThemeDownloadListener listener = listeners.get(url);
                if (listener != null) {
                    listener.onDownloading(url, progress);
                }
                for (ThemeDownloadListener general : generalListeners) {
                    general.onDownloading(url, progress);
                }
            }
        });
    }

    private static void notifySuccess(final String url, final File file) {
        UiThreads.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ThemeDownloadListener listener = listeners.get(url);
                if (listener != null) {
                    listener.onDownloadSuccess(url, file);
                }
                for (ThemeDownloadListener general : generalListeners) {
                    general.onDownloadSuccess(url, file);
                }
            }
        });
    }

    private static void notifyFailed(final String url) {
        UiThreads.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ThemeDownloadListener listener = listeners.get(url);
                if (listener != null) {
                    listener.onDownloadFailed(url);
                }
                for (ThemeDownloadListener general : generalListeners) {
                    general.onDownloadFailed(url);
                }
            }
        });
    }
}
