/*
 * Keeps five fixed remote thumbnail images, downloads the ones not yet on disk through Universal
 * Image Loader, and saves each one as a PNG in the "custom_online_thumbs" external files
 * directory. It reports progress on the default EventBus as ThumbReadyEvent. downloadThumbs
 * collects the urls whose file is missing and hands them to TaskScheduler, which calls loadThumb
 * for each. loadThumb's listener sets and clears a per-url downloading flag and posts a started,
 * complete, failed or cancelled event. The lookup maps tie each url, name and index together by
 * position, so the two lists must keep the same length and order.
 */
package com.fentedex.flashlight.callflash;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentedex.flashlight.event.ThumbReadyEvent;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.util.StorageUtil;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomThumbManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CustomThumbManager instance;

    // urls queued for download, kept between calls
    private List<String> pendingDownloads = new ArrayList<String>();

    /**
     * Entry i here pairs with entry i of thumbNames in every map below. These urls are the keys
     * used by loadThumb, the downloading flags and the posted events.
     */
    private final ArrayList<String> thumbUrls = new ArrayList<String>(Arrays.asList("https://cdn.example/call_show/thum/thunm_a.png",
            "https://cdn.example/call_show/thum/thumb_b.png",
            "https://cdn.example/call_show/thum/thumb_c.png",
            "https://cdn.example/call_show/thum/thumb_d.png",
            "https://cdn.example/call_show/thunm/thumb_e.png"));

    /**
     * Each name is a file base name; for example thumb_a is saved as <dir>/thumb_a.png by
     * getThumbFilePath.
     */
    private final ArrayList<String> thumbNames = new ArrayList<String>(Arrays.asList("thumb_a",
            "thumb_b",
            "thumb_c",
            "thumb_d",
            "thumb_e"));

    /**
     * All four maps are filled by position 0 to 4, so a thumb added to the lists needs an entry in
     * each map too.
     */
    private final Map<String, String> urlToName = new HashMap<String, String>(){{
        put(thumbUrls.get(0), thumbNames.get(0));
        put(thumbUrls.get(1), thumbNames.get(1));
        put(thumbUrls.get(2), thumbNames.get(2));
        put(thumbUrls.get(3), thumbNames.get(3));
        put(thumbUrls.get(4), thumbNames.get(4));
    }};

    private final Map<String, String> nameToUrl = new HashMap<String, String>(){{
        put(thumbNames.get(0), thumbUrls.get(0));
        put(thumbNames.get(1), thumbUrls.get(1));
        put(thumbNames.get(2), thumbUrls.get(2));
        put(thumbNames.get(3), thumbUrls.get(3));
        put(thumbNames.get(4), thumbUrls.get(4));
    }};

    /**
     * The reverse of getThumbUrlForIndex; getThumbIndex unboxes the value stored here.
     */
    private final Map<String, Integer> urlToIndex = new HashMap<String, Integer>() {{
        put(thumbUrls.get(0), 0);
        put(thumbUrls.get(1), 1);
        put(thumbUrls.get(2), 2);
        put(thumbUrls.get(3), 3);
        put(thumbUrls.get(4), 4);
    }};

    /**
     * A url's flag is true from onLoadingStarted until a complete, failed or cancelled callback.
     * Every url starts as false, so loadThumb's get finds a value for any url that passed the
     * contains check.
     */
    private Map<String, Boolean> downloading = new HashMap<String, Boolean>() {{
        put(thumbUrls.get(0), false);
        put(thumbUrls.get(1), false);
        put(thumbUrls.get(2), false);
        put(thumbUrls.get(3), false);
        put(thumbUrls.get(4), false);
    }};


    /**
     * mkdir creates only the last directory level, so the parent returned by StorageUtil must
     * already exist.
     */
    private CustomThumbManager() {
        File customThumbDir = new File(StorageUtil.getExternalFilesDirectoryPath("custom_online_thumbs"));
        if (!customThumbDir.exists()) {
            customThumbDir.mkdir();
        }

    }

    /**
     * The lock makes sure that calls racing on the first use still build only one instance.
     */
    public static CustomThumbManager getInstance() {
        synchronized (CustomThumbManager.class) {
            if (instance == null) {
                instance = new CustomThumbManager();
            }
        }
        return instance;
    }

    // THe download task is not finished uuntil the onLoadingComplete
    private void loadThumb(final String name) {

        // skip urls that are already downloading
        if (!TextUtils.isEmpty(name) && thumbUrls.contains(name) && !downloading.get(name)) {
            // The argument must be one of thumbUrls; a thumb name fails the contains check and
            // nothing is loaded. loadImage returns at once, and the listener does the rest.
            ImageLoader.getInstance().loadImage(name,

                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View arg1, Bitmap loadedImage) {
                            LogUtils.d("custom_download", "onLoadingComplete: " + imageUri);
                            // imageUri is the url given to loadImage, so this lookup finds its
                            // thumb name.
                            String name = urlToName.get(imageUri);
                            // save the bitmap
                            File outFile = new File(getThumbFilePath(name));

                            // An existing file is removed first so that the new PNG replaces it.
                            if (outFile.exists()) {
                                outFile.delete();
                            }

                            // The directory is checked again because it may have been removed
                            // since the constructor ran.
                            if (!outFile.getParentFile().exists()) {
                                outFile.getParentFile().mkdir();
                            }

                            // A failed write removes the partial file and posts a failed event
                            // instead of the complete event below.
                            if (!TextUtils.isEmpty(name)) {
                                FileOutputStream out = null;
                                boolean written = false;
                                try {
                                    out = new FileOutputStream(outFile);
                                    // compress returns false when it can't encode or write. PNG is
                                    // lossless, so the quality value of 100 is ignored.
                                    written = loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                                    out.flush();

                                } catch (Exception e) {
                                    written = false;
                                } finally {
                                    if (out != null) {
                                        try {
                                            out.close();
                                        } catch (Exception e) {
                                            // A failed close also counts as a failed write, since
                                            // buffered bytes may not have reached the file.
                                            written = false;
                                        }
                                    }
                                }
                                if (!written) {
                                    outFile.delete();
                                    EventBus.getDefault().post(new ThumbReadyEvent(ThumbReadyEvent.STATUS_FAILED, imageUri));
                                    // The flag is cleared on every end path so that a later call
                                    // can try this url again.
                                    downloading.put(imageUri, false);
                                    return;
                                }
                            }
                            // Reached after a successful write, and also when name is empty, in
                            // which case no file was written.
                            EventBus.getDefault().post(new ThumbReadyEvent(ThumbReadyEvent.STATUS_COMPLETE, imageUri));
                            downloading.put(imageUri, false);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View arg1) {
                            LogUtils.d("custom_download", "onLoadingCancelled: " + imageUri);
                            EventBus.getDefault().post(new ThumbReadyEvent(ThumbReadyEvent.STATUS_CANCELLED, imageUri));
                            downloading.put(imageUri, false);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View arg1, FailReason arg2) {
                            LogUtils.d("custom_download", "onLoadingFailed: " + imageUri + ", " + arg2.toString());
                            EventBus.getDefault().post(new ThumbReadyEvent(ThumbReadyEvent.STATUS_FAILED, imageUri));
                            downloading.put(imageUri, false);
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View arg1) {
                            LogUtils.d("custom_download", "onLoadingStarted: " + imageUri);
                            EventBus.getDefault().post(new ThumbReadyEvent(ThumbReadyEvent.STATUS_STARTED, imageUri));
                            // The flag is set only when the loader reports the start, not when
                            // loadThumb calls loadImage.
                            downloading.put(imageUri, true);
                        }
                    });
        }
    }


    /**
     * Queues only thumbs whose PNG is missing. For example, if thumb_a.png and thumb_c.png exist,
     * the urls of b, d and e are queued, in HashMap key order rather than list order.
     */
    public void downloadThumbs() {
        pendingDownloads.clear();
        for (String name : nameToUrl.keySet()) {
            if (!thumbSaved(name) && !TextUtils.isEmpty(name)) {
                pendingDownloads.add(nameToUrl.get(name));
            }

        }

        // The runnable works on this copy, so a later call that clears pendingDownloads doesn't
        // change what it loads.
        final List<String> toLoad = new ArrayList<String>(pendingDownloads);
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                if (toLoad.size() == 0) {
                    return;
                }
                for (String name : toLoad) {
                    loadThumb(name);
                }
            }
        });

    }

    /**
     * The argument goes straight to loadThumb, so it must be a url from thumbUrls.
     */
    public void downloadThumbs(final String name) {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                loadThumb(name);

            }
        });

    }

    /**
     * An index past the end gives the name "", so the path ends in "/.png".
     */
    public String getCustomThumbFilePath(int index) {
        String name = getCustomThumbName(index);
        return getThumbFilePath(name);
    }

    public String getCustomThumbName(int index) {
        // Only the upper bound is checked; a negative index reaches get and throws
        // IndexOutOfBoundsException.
        if (index >= thumbNames.size()) {
            return "";
        }
        return thumbNames.get(index);
    }

    public int getThumbIndex(String name) {
        return urlToIndex.get(name);
    }


    /**
     * There is no bounds check, so an index outside 0 to 4 throws.
     */
    public String getThumbUrlForIndex(int index) {
        return thumbUrls.get(index);
    }

    /**
     * Static, so the download listener can call it; the directory path is looked up on each call.
     */
    private static String getThumbFilePath(String name) {
        return StorageUtil.getExternalFilesDirectoryPath("custom_online_thumbs") + "/" + name + ".png";
    }

    /**
     * Takes a thumb name such as thumb_b, not a url, and only checks that the file exists.
     */
    public boolean thumbSaved(String name) {
        name = getThumbFilePath(name);
        File file = new File(name);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }


}
