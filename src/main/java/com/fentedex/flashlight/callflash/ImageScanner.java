/*
 * Lists JPEG and PNG images from the media store that lie under the external storage root, each as
 * a path with its date-added value. getInstance lazily creates the one shared scanner.
 * getImageDataList queries and filters the rows, and getSortDataList returns the same list ordered
 * newest first.
 */
package com.fentedex.flashlight.callflash;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.model.KeyedTime;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ImageScanner {
    /**
     * Captured once, when the singleton is built; every kept path must start with it.
     */
    private final String storageRoot = StorageUtil.getExternalStorageDirectoryPath();

    public static ImageScanner instance;

    private ImageScanner() {
    }

    public static ImageScanner getInstance() {
        synchronized (ImageScanner.class) {
            if (instance == null) {
                instance = new ImageScanner();
            }
        }
        return instance;
    }

    public List<KeyedTime> getImageDataList() {
        List<KeyedTime> result = new ArrayList<>();

        ContentResolver mContentResolver = ApplicationEx.getInstance().getContentResolver();

        Cursor mCursor = null;
        try {
            Uri mImageUri = Images.Media.EXTERNAL_CONTENT_URI;
            String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
            // The two selection arguments fill the two placeholders, so either MIME type matches.
            // Rows come back ordered by folder (bucket) name.
            mCursor = mContentResolver.query(mImageUri, null, Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?", selectionArgs, Images.Media.BUCKET_DISPLAY_NAME);

            if (mCursor != null) {
                while (mCursor.moveToNext()) {
                    KeyedTime itemModel = new KeyedTime();
                    String path = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
                    String size = mCursor.getString(mCursor.getColumnIndex(Images.Media.SIZE));
                    // The media store keeps DATE_ADDED in seconds since the epoch.
                    long addDate = mCursor.getLong(mCursor.getColumnIndex(Images.Media.DATE_ADDED));

                    // A row is kept only if it has a path and a non-zero size, the root is known,
                    // the path is under that root and the file still exists. This drops entries
                    // for files that were deleted.
                    if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(size) && !size.equals("0") && !TextUtils.isEmpty(storageRoot) && path.startsWith(storageRoot) && new File(path).exists()) {
                        itemModel.key = path;
                        itemModel.time = addDate;
                        result.add(itemModel);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing column index, ends the scan, and the rows already
            // gathered are still returned.
            LogUtils.error(e);
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    public List<KeyedTime> getSortDataList() {
        List<KeyedTime> images = getImageDataList();

        // Sorting ascending by time and then reversing yields newest first. Rows with equal times
        // end up in the reverse of their query order.
        Collections.sort(images, new ImageDateComparator());
        Collections.reverse(images);

        return images;
    }


    final class ImageDateComparator implements Comparator<KeyedTime> {

        @Override
        public int compare(KeyedTime lhs, KeyedTime rhs) {
            double lhsDate = lhs.time;
            double rhsDate = rhs.time;
            // Orders ascending by time; equal times compare as 0.
            return lhsDate == rhsDate ? 0 : (lhsDate > rhsDate ? 1 : -1);
        }

    }


}
