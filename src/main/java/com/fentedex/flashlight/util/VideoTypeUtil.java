package com.fentedex.flashlight.util;

import android.text.TextUtils;

/**
 * Media type utility class
 */
public final class VideoTypeUtil {
    /**
     * Resolve the sub type from the URL's file extension
     * 
     * @param videoUrl video url
     * @return  2 for mp4, 1 for gif, 3 for png/jpg/jpeg; -1 if the type could not be parsed.
     */
    public static int getSubTypeFromUrl(String videoUrl) {
        int mImageType = -1;

        if (!TextUtils.isEmpty(videoUrl)) {
            // Without a dot the whole string is compared; a query after the extension yields -1.
            String tail = videoUrl.substring(videoUrl.lastIndexOf(".") + 1);
            if (tail.equalsIgnoreCase("mp4")) {
                mImageType = 2;
            } else if (tail.equalsIgnoreCase("gif")) {
                mImageType = 1;
            } else if (tail.equalsIgnoreCase("png") || tail.equalsIgnoreCase("jpg") || tail.equalsIgnoreCase("jpeg")) {
                mImageType = 3;
            }
        }
        return mImageType;
    }
}
