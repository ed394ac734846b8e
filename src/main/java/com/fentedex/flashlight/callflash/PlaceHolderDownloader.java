/*
 * Downloads a fixed set of five placeholder images and saves each as a PNG file in an app storage
 * folder, reporting progress as PlaceHolderReadyEvent posts on the default EventBus. Parallel
 * lists of URLs and names are joined by index into lookup maps. A per-URL flag stops a second load
 * of an image that is already in progress. downloadPlaceHolder schedules loads on TaskScheduler,
 * either for every image whose file is missing or for one given URL. The image loader's callbacks
 * write the file and clear the flag, and the index-based getters read the same lists.
 */
package com.fentedex.flashlight.callflash;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.fentedex.flashlight.event.PlaceHolderReadyEvent;
import de.greenrobot.event.EventBus;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceHolderDownloader {
    /**
     * Used only as the log tag.
     */
    private final String downloadDir = "custom_download";
    private static volatile PlaceHolderDownloader instance = null;

    private List<String> pendingNames = new ArrayList<>();
    /**
     * Order matters: index i here and in placeHolderNames describe the same image, and every map
     * below is built from these positions.
     */
    private final ArrayList<String> urls = new ArrayList<>(Arrays.asList(
            "https://assets.example/call_show/img/img_a.png",
            "https://assets.example/call_show/img/img_b.png",
            "https://assets.example/call_show/img/img_c.png",
            "https://assets.example/call_show/img/img_d.png",
            "https://assets.example/call_show/img/img_e.png"));

    private final ArrayList<String> placeHolderNames = new ArrayList<>(Arrays.asList(
            "img_a",
            "img_b",
            "img_c",
            "img_d",
            "img_e"));

    /**
     * Built by an instance initializer at construction with exactly the five entries. Like the
     * other lookup maps, it is never changed afterwards.
     */
    private final Map<String, String> nameByUrl = new HashMap<String, String>() {{
        put(urls.get(0), placeHolderNames.get(0));
        put(urls.get(1), placeHolderNames.get(1));
        put(urls.get(2), placeHolderNames.get(2));
        put(urls.get(3), placeHolderNames.get(3));
        put(urls.get(4), placeHolderNames.get(4));
    }};

    /**
     * True from onLoadingStarted until a failed, completed or cancelled callback; loadPlaceHolder
     * skips a URL while its flag is true.
     */
    private Map<String, Boolean> downloading = new HashMap<String, Boolean>() {{
        put(urls.get(0), false);
        put(urls.get(1), false);
        put(urls.get(2), false);
        put(urls.get(3), false);
        put(urls.get(4), false);
    }};

    private final Map<String, String> urlByName = new HashMap<String, String>() {{
        put(placeHolderNames.get(0), urls.get(0));
        put(placeHolderNames.get(1), urls.get(1));
        put(placeHolderNames.get(2), urls.get(2));
        put(placeHolderNames.get(3), urls.get(3));
        put(placeHolderNames.get(4), urls.get(4));
    }};

    private final Map<String, Integer> indexByUrl = new HashMap<String, Integer>() {{
        put(urls.get(0), 0);
        put(urls.get(1), 1);
        put(urls.get(2), 2);
        put(urls.get(3), 3);
        put(urls.get(4), 4);
    }};

    /**
     * Resolves a name to its file; for example, img_c becomes <folder>/img_c.png under the folder
     * StorageUtil returns for the placeholder key.
     */
    private static String placeHolderFile(String name) {
        return StorageUtil.getExternalFilesDirectoryPath("CUSTOM_ONLINE_PLACEHOLDER_FOLDER") + "/" + name + ".png";
    }

    private void loadPlaceHolder(String url) {
        // Only listed URLs pass, so the flag lookup always finds a value to unbox.
        if (!TextUtils.isEmpty(url) && urls.contains(url) && !downloading.get(url)) {
            ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    LogUtils.d(downloadDir, "onLoadingStarted: " + imageUri);
                    EventBus.getDefault().post(new PlaceHolderReadyEvent(PlaceHolderReadyEvent.STATUS_STARTED, imageUri));
                    downloading.put(imageUri, true);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    LogUtils.d(downloadDir, "onLoadingFailed: " + imageUri + ", " + failReason.toString());
                    EventBus.getDefault().post(new PlaceHolderReadyEvent(PlaceHolderReadyEvent.STATUS_FAILED, imageUri));
                    downloading.put(imageUri, false);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LogUtils.d(downloadDir, "onLoadingComplete: " + imageUri);
                    // The URI handed back is looked up to find which placeholder name to write.
                    String phName = nameByUrl.get(imageUri);
                    String path = placeHolderFile(phName);
                    File targetFile = new File(path);
                    // Removing the old file first means a failed write leaves no file, so the next
                    // downloadPlaceHolder() call finds it missing and loads it again.
                    if (targetFile.exists()) {
                        targetFile.delete();
                    }

                    if (!targetFile.getParentFile().exists()) {
                        // mkdir creates only the last folder level, so the folders above it must
                        // already exist.
                        targetFile.getParentFile().mkdir();
                    }

                    boolean writeFailed = false;
                    if (!TextUtils.isEmpty(phName)) {
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(targetFile);
                            // compress returns false when encoding fails. The quality value has no
                            // effect for PNG, which is lossless.
                            writeFailed = !loadedImage.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.flush();
                        } catch (Exception e) {
                            writeFailed = true;
                            LogUtils.d(downloadDir, "write failed: " + path + ", " + e);
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (Exception e) {
                                    // A failed close also counts as failure, since the file may be
                                    // incomplete.
                                    writeFailed = true;
                                }
                            }
                        }
                        if (writeFailed) {
                            // Deleting a partial file keeps it from being taken as a finished
                            // download.
                            targetFile.delete();
                        }
                    }

                    // Failure is posted if writing the file failed, completion otherwise.
                    EventBus.getDefault().post(new PlaceHolderReadyEvent(writeFailed
                            ? PlaceHolderReadyEvent.STATUS_FAILED : PlaceHolderReadyEvent.STATUS_COMPLETE, imageUri));
                    // Clearing the flag lets a later call load the same URL again.
                    downloading.put(imageUri, false);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    LogUtils.d(downloadDir, "onLoadingCancelled: " + imageUri);
                    EventBus.getDefault().post(new PlaceHolderReadyEvent(PlaceHolderReadyEvent.STATUS_CANCELLED, imageUri));
                    downloading.put(imageUri, false);
                }
            });
        }

    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the lock ensures the constructor runs once.
     */
    public static PlaceHolderDownloader getInstance() {
        if (instance == null) {
            synchronized (PlaceHolderDownloader.class) {
                if (instance == null) {
                    instance = new PlaceHolderDownloader();
                }
            }
        }

        return instance;
    }

    public void downloadPlaceHolder() {
        // Collects the URLs of images whose file is missing. The list is rebuilt from scratch on
        // each call.
        pendingNames.clear();
        // Iteration follows HashMap order, so the load order of missing images is not fixed.
        for (String name : urlByName.keySet()) {
            String path = placeHolderFile(name);
            boolean isExist = new File(path).exists();
            if (!isExist && !TextUtils.isEmpty(name)) {
                pendingNames.add(urlByName.get(name));
            }
        }

        // The copy gives the task a list that a later call's clear cannot change while the task
        // runs.
        final List<String> toLoad = new ArrayList<>(pendingNames);
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                if (toLoad.size() != 0) {
                    for (String url : toLoad) {
                        loadPlaceHolder(url);
                    }
                }
            }
        });
    }

    /**
     * Loads one image even if its file already exists; loadPlaceHolder ignores an empty or
     * unlisted URL.
     */
    public void downloadPlaceHolder(final String url) {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                loadPlaceHolder(url);
            }
        });
    }

    public String getPlaceHolderFilePath(int index) {
        String name = getPlaceHolderName(index);
        return placeHolderFile(name);
    }

    /**
     * Indices past the end give an empty name; negative indices throw from the list.
     */
    public String getPlaceHolderName(int index) {
        return index >= placeHolderNames.size() ? "" : placeHolderNames.get(index);
    }

    /**
     * Valid only for indices 0 to 4; any other index throws IndexOutOfBoundsException.
     */
    public String getPlaceHolderUrlForIndex(int index) {
        return urls.get(index);
    }

    /**
     * Only the five URLs are mapped. For any other URL the map returns null, and unboxing that
     * null throws NullPointerException.
     */
    public int getThumbIndex(String url) {
        return indexByUrl.get(url);
    }

}
