/*
 * Downloads a fixed set of ten GIFs into a gif_files folder under the path StorageUtil gives, and
 * reports progress and outcome. Each index from 0 to 9 links a URL, a final file name and a
 * download file name, through parallel lists and the lookup maps built from them. downloadGif
 * queues an OkHttp request on TaskScheduler and marks the URL busy. It streams the body through
 * ProgressResponseBody to any listener registered for that URL. When the download ends, it moves
 * the file to its final name where the two names differ, clears the busy mark and posts a
 * DownloadEvent on EventBus.
 */
package com.fentedex.flashlight.callflash;

import android.text.TextUtils;

import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.event.DownloadEvent;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.StorageUtil;
import com.fentedex.flashlight.analytics.Analytics;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class GifManager {

    private static GifManager instance;

    // Final local file names, by index
    private final ArrayList<String> gifNames = new ArrayList(java.util.Arrays.asList(new String[]{
            "gif_a", "gif_b", "gif_c", "gif_d", "gif_e",
            "gif_rotate_circle", "gif_wind", "gif_scope", "gif_melt", "gif_monkey"}));

    // File names written while downloading; renamed to the final names afterwards
    private final ArrayList<String> tempGifNames = new ArrayList(java.util.Arrays.asList(new String[]{
            "gif_a", "gif_b", "gif_c", "gif_d", "gif_e",
            "gif_rotate_circle", "wind_temp", "scope_temp", "melt_temp", "monkey_temp"}));
    /**
     * The order must match gifNames and tempGifNames, because every map below pairs entries by
     * position.
     */
    public final ArrayList<String> urls = new ArrayList<String>(java.util.Arrays.asList(new String[]{
            "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_a.gif",
            "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_b.gif",
            "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_c.gif",
            "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_d.gif",
            "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_e.gif",
            "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_rotate_circle.gif",
            "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_flash_wind.gif",
            "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_flash_scope.gif",
            "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_flash_melt.gif",
            "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_monkey.gif",


    }));
    /**
     * These maps are filled in instance initialisers that read urls, gifNames and tempGifNames, so
     * those fields must stay declared above them.
     */
    private final Map<Integer, String> indexToUrl = new HashMap<Integer, String>() {
        {
            put(new Integer(0), urls.get(0));
            put(new Integer(1), urls.get(1));
            put(new Integer(2), urls.get(2));
            put(new Integer(3), urls.get(3));
            put(new Integer(4), urls.get(4));
            put(new Integer(5), urls.get(5));
            put(new Integer(6), urls.get(6));
            put(new Integer(7), urls.get(7));
            put(new Integer(8), urls.get(8));
            put(new Integer(9), urls.get(9));
        }
    };

    private final Map<String, String> nameToUrl = new HashMap<String, String>() {
        {
            put(gifNames.get(0), urls.get(0));
            put(gifNames.get(1), urls.get(1));
            put(gifNames.get(2), urls.get(2));
            put(gifNames.get(3), urls.get(3));
            put(gifNames.get(4), urls.get(4));
            put(gifNames.get(5), urls.get(5));
            put(gifNames.get(6), urls.get(6));
            put(gifNames.get(7), urls.get(7));
            put(gifNames.get(8), urls.get(8));
            put(gifNames.get(9), urls.get(9));
        }
    };

    final Map<String, String> urlToName = new HashMap<String, String>() {
        {
            put(urls.get(0), gifNames.get(0));
            put(urls.get(1), gifNames.get(1));
            put(urls.get(2), gifNames.get(2));
            put(urls.get(3), gifNames.get(3));
            put(urls.get(4), gifNames.get(4));
            put(urls.get(5), gifNames.get(5));
            put(urls.get(6), gifNames.get(6));
            put(urls.get(7), gifNames.get(7));
            put(urls.get(8), gifNames.get(8));
            put(urls.get(9), gifNames.get(9));
        }
    };

    /**
     * Entries 0 to 5 map to the final name, so those files are written in place. Entries 6 to 9
     * map to a separate name and are renamed after a successful write.
     */
    final Map<String, String> urlToTempName = new HashMap<String, String>() {
        {
            put(urls.get(0), tempGifNames.get(0));
            put(urls.get(1), tempGifNames.get(1));
            put(urls.get(2), tempGifNames.get(2));
            put(urls.get(3), tempGifNames.get(3));
            put(urls.get(4), tempGifNames.get(4));
            put(urls.get(5), tempGifNames.get(5));
            put(urls.get(6), tempGifNames.get(6));
            put(urls.get(7), tempGifNames.get(7));
            put(urls.get(8), tempGifNames.get(8));
            put(urls.get(9), tempGifNames.get(9));
        }
    };
    private final Map<Integer, String> indexToName = new HashMap<Integer, String>() {
        {
            put(new Integer(0), gifNames.get(0));
            put(new Integer(1), gifNames.get(1));
            put(new Integer(2), gifNames.get(2));
            put(new Integer(3), gifNames.get(3));
            put(new Integer(4), gifNames.get(4));
            put(new Integer(5), gifNames.get(5));
            put(new Integer(6), gifNames.get(6));
            put(new Integer(7), gifNames.get(7));
            put(new Integer(8), gifNames.get(8));
            put(new Integer(9), gifNames.get(9));
        }
    };

    private final Map<Integer, String> indexToTempName = new HashMap<Integer, String>() {
        {
            put(new Integer(0), tempGifNames.get(0));
            put(new Integer(1), tempGifNames.get(1));
            put(new Integer(2), tempGifNames.get(2));
            put(new Integer(3), tempGifNames.get(3));
            put(new Integer(4), tempGifNames.get(4));
            put(new Integer(5), tempGifNames.get(5));
            put(new Integer(6), tempGifNames.get(6));
            put(new Integer(7), tempGifNames.get(7));
            put(new Integer(8), tempGifNames.get(8));
            put(new Integer(9), tempGifNames.get(9));
        }
    };

    /**
     * Holds a busy flag per URL, read and written only through the synchronized accessors. Every
     * listed URL starts at false so that isDownloading can unbox the value.
     */
    private Map<String, Boolean> downloading = new HashMap<String, Boolean>() {
        {
            put(urls.get(0), new Boolean(false));
            put(urls.get(1), new Boolean(false));
            put(urls.get(2), new Boolean(false));
            put(urls.get(3), new Boolean(false));
            put(urls.get(4), new Boolean(false));
            put(urls.get(5), new Boolean(false));
            put(urls.get(6), new Boolean(false));
            put(urls.get(7), new Boolean(false));
            put(urls.get(8), new Boolean(false));
            put(urls.get(9), new Boolean(false));
        }
    };
    private List<String> pendingDownloads = new ArrayList();
    /**
     * This map is static and synchronized because OkHttp threads read it during a download while
     * callers register and unregister listeners from other threads.
     */
    static Map<String, ProgressListener> listeners = Collections.synchronizedMap(new HashMap<String, ProgressListener>());

    final synchronized void setDownloading(String url, boolean downloading) {
        this.downloading.put(url, downloading);
    }

    private synchronized boolean isDownloading(String url) {
        // This is only called after urls.contains has passed, so the map always holds a value to
        // unbox.
        return this.downloading.get(url);
    }


    /**
     * For example, the name "gif_wind" gives the folder path followed by /gif_wind.gif.
     */
    static String getGifFilePath(final String gifName) {
        return StorageUtil.getExternalFilesDirectoryPath("gif_files") + "/" + gifName + ".gif";
    }


    private GifManager() {
        // mkdir creates only the last folder level, so the parent path must already exist.
        File f = new File(StorageUtil.getExternalFilesDirectoryPath("gif_files"));
        if (!f.exists()) {
            f.mkdir();
        }
    }

    public static GifManager getInstance() {
        synchronized (GifManager.class) {
            if (instance == null) {
                instance = new GifManager();
            }
        }
        return instance;
    }

    /**
     * Runs on TaskScheduler. Null, empty, unlisted or already in-flight urls are ignored. The flag
     * is cleared at the start of onFailure, or in onResponse once the file is handled.
     */
    public void downloadGif(final String url) {
        TaskScheduler.run(new Runnable() {
            @Override
            public final void run() {
                // A URL not in urls is dropped here, which also covers the null URL that an
                // unknown index produces.
                if (!TextUtils.isEmpty(url) && urls.contains(url) && !isDownloading(url)) {
                    // A new client is built for each download. The network interceptor swaps each
                    // response body for a ProgressResponseBody, so reading the body reports
                    // progress under this URL.
                    OkHttpClient client = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
                        @Override
                        public final Response intercept(Interceptor.Chain chain) throws IOException {
                            Response response = chain.proceed(chain.request());
                            return response.newBuilder()
                                    .body(new ProgressResponseBody(response.body(), listeners.get(url), url))
                                    .build();
                        }
                    }).connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .build();
                    Call call = client.newCall(new Request.Builder().url(url).build());
                    // The URL is marked busy before enqueue, so a second request for the same URL
                    // made while this one runs is ignored by the check above.
                    setDownloading(url, true);
                    call.enqueue(new Callback() {
                        @Override
                        public final void onFailure(Call call, IOException e) {
                            // The URL is taken from the request, and it keys the busy flag, the
                            // event and the analytics check.
                            String url = call.request().url().toString();
                            setDownloading(url, false);
                            EventBus.getDefault().post(new DownloadEvent(DownloadEvent.FAILURE, url));
                            // Only the URL at index 8 logs an analytics event here, with key 0 to
                            // mark the failure.
                            if (CommonUtil.equalsWithoutNull(url, "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_flash_melt.gif")) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("key", "0");
                                Analytics.logEventForce("CALL_THEME_MELT - download", map);
                            }

                        }

                        @Override
                        public final void onResponse(Call call, Response response) throws IOException {
                            boolean downloadSuccess = false;
                            String url = call.request().url().toString();
                            // The body is first written under the download name. Any file left
                            // there by an earlier attempt is deleted so the write starts empty.
                            String leagalPathName = getGifFilePath(urlToTempName.get(url));
                            File f = new File(leagalPathName);
                            if (f.exists()) {
                                f.delete();
                            }
                            if (!f.getParentFile().exists()) {
                                f.getParentFile().mkdir();
                            }
                            try {
                                // A non-2xx status is turned into an exception so that it takes
                                // the same cleanup path as a write error.
                                if (!response.isSuccessful()) {
                                    throw new IOException("Unexpected code " + response.code());
                                }
                                BufferedSink buffer = Okio.buffer(Okio.sink(f));
                                try {
                                    // Reading the body here drives ProgressResponseBody, so
                                    // listener updates arrive on this callback thread as the bytes
                                    // are written.
                                    buffer.writeAll(response.body().source());
                                } finally {
                                    buffer.close();
                                }

                                String tempName = urlToTempName.get(url);
                                String currentName = urlToName.get(url);

                                // move the finished temp file to its final name
                                if (!tempName.equals(currentName)) {
                                    File currentNameFile = new File(getGifFilePath(tempName));
                                    File recoverNameFile = new File(getGifFilePath(currentName));
                                    // The rename happens only when the final file is missing. For
                                    // index 6, a finished wind_temp.gif becomes gif_wind.gif. If
                                    // gif_wind.gif already exists, the new file stays under the
                                    // download name.
                                    if (currentNameFile.exists() && !recoverNameFile.exists()) {
                                        currentNameFile.renameTo(recoverNameFile);
                                    }
                                }
                                downloadSuccess = true;
                            } catch (Exception e) {
                                downloadSuccess = false;

                                // Deletes any partial download file, so a failed attempt leaves
                                // nothing under the download name.
                                String tempName = urlToTempName.get(url);
                                File currentNameFile = new File(getGifFilePath(tempName));
                                if (currentNameFile.exists()) {
                                    currentNameFile.delete();
                                }

                            } finally {
                                // Closing the body in finally releases the connection whether or
                                // not the write succeeded.
                                response.body().close();
                            }
                            // The flag is cleared only after the file is handled, so a new
                            // download for this URL cannot start while the old file is still being
                            // written or renamed.
                            setDownloading(url, false);
                            EventBus.getDefault().post(new DownloadEvent(
                                    downloadSuccess ? DownloadEvent.SUCCESS : DownloadEvent.FAILURE, url));

                            // For the URL at index 8, a save event records 1 or 0 depending on the
                            // outcome. A download event with key 1 follows on every response,
                            // whether it succeeded or not.
                            if (CommonUtil.equalsWithoutNull(url, "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_flash_melt.gif")) {
                                if (downloadSuccess) {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("key", "1");
                                    Analytics.logEventForce("CALL_THEME_MELT - save", map);
                                } else {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("key", "0");
                                    Analytics.logEventForce("CALL_THEME_MELT - save", map);
                                }

                            }

                            if (CommonUtil.equalsWithoutNull(url, "https://cdn.example/flashlight/power_light_call_show_files/gif/gif_flash_melt.gif")) {
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("key", "1");
                                Analytics.logEventForce("CALL_THEME_MELT - download", map);
                            }
                        }
                    });
                }
            }
        });
    }


    public void unregister(String url) {
        listeners.remove(url);
    }

    /**
     * Listeners are keyed by URL. A later register for the same URL replaces the earlier listener,
     * and ProgressResponseBody picks up the change on its next read.
     */
    public void register(String url, ProgressListener listener) {
        listeners.put(url, listener);
    }

    /**
     * This differs from isRegister when a null listener was registered: the key is present, so
     * both methods return true.
     */
    public boolean isUnRegister(String url) {
        return listeners.get(url) == null;
    }

    public boolean isRegister(String url) {
        return listeners.containsKey(url);
    }


    public interface ProgressListener {
        /**
         * bytesRead is the running total. contentLength is whatever the response reports, or -1
         * when it is unknown. done is true on the final call, when the source has reached its end.
         */
        void update(long bytesRead, long contentLength, boolean done, String url);
    }

    /**
     * Wraps a response body so that every read through source() reports the running byte count to
     * the listener currently registered for url.
     */
    static final class ProgressResponseBody extends ResponseBody {

        final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource bufferedSource;
        String url;

        ProgressResponseBody(ResponseBody body, ProgressListener listener, String url) {
            this.body = body;
            this.listener = listener;
            this.url = url;
        }

        @Override
        public final MediaType contentType() {
            return body.contentType();
        }

        @Override
        public final long contentLength() {
            return body.contentLength();
        }

        @Override
        public final BufferedSource source() {
            // The wrapped source is created once and reused, so its byte count accumulates over
            // all reads of this body.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(new ForwardingSource(body.source()) {
                    long bytesRead = 0;

                    @Override
                    public final long read(Buffer sink, long byteCount) throws IOException {
                        long bytesReadMore = super.read(sink, byteCount);
                        // End of stream returns -1, which is not added. For example, reads of
                        // 8192, 4000 and then -1 report totals of 8192, 12192 and 12192, with done
                        // true only on the last.
                        bytesRead += bytesReadMore != -1 ? bytesReadMore : 0;
                        // The listener is looked up in the shared map on every read, so a listener
                        // registered or removed mid-download takes effect on the next chunk.
                        ProgressListener current = listeners.get(url);
                        if (current != null) {
                            current.update(bytesRead, body.contentLength(),
                                    bytesReadMore == -1, url);
                        }
                        return bytesReadMore;
                    }
                });
            }
            return bufferedSource;
        }
    }

    /**
     * An index outside 0 to 9 gives a null URL, which downloadGif ignores.
     */
    public void startDownLoadGifForIndex(int index) {
        downloadGif(indexToUrl.get(index));
    }

    /**
     * The listener is registered before the download starts, so it sees the first bytes. With an
     * out-of-range index it is stored under a null key.
     */
    public void startDownLoadGifForIndex(int index, ProgressListener listener) {
        String url = indexToUrl.get(index);
        register(url, listener);
        downloadGif(url);
    }

    /**
     * An index outside 0 to 9 makes the map return null, and string concatenation then yields a
     * path ending in null.gif.
     */
    public String getLocalGifPath(int index) {
        return GifManager.getGifFilePath(indexToName.get(index));
    }

    /**
     * Gives the path of the file written during a download. For indexes 0 to 5 this is the same
     * path as getLocalGifPath.
     */
    public String getTempGifPath(int index) {
        return GifManager.getGifFilePath(indexToTempName.get(index));
    }

    /**
     * Reads the list directly, so an index outside 0 to 9 throws IndexOutOfBoundsException rather
     * than returning null.
     */
    public String getUrlByIndex(int index) {
        return urls.get(index);
    }
}
