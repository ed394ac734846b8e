package com.fentedex.flashlight.util;

import android.os.Environment;

import com.fentedex.flashlight.ApplicationEx;

import java.io.File;

/**
 * Storage Utility class
 */
public final class StorageUtil {

    /**
     * Get the app's external files directory
     * @param type for example Environment.DIRECTORY_PICTURES
     * @return the directory, or null if it cannot be obtained
     */
    public static File getExternalFilesDirectory(String type) {
        File file = null;
        try {
            // Any failure, including non-Exception throwables, leaves the result null.
            file = ApplicationEx.getInstance().getExternalFilesDir(type);
        } catch (Exception e) {

        } catch (Throwable e) {

        }
        return file;
    }

    /**
     * Get the absolute path of the app's external files directory.
     *
     * @param type for example Environment.DIRECTORY_PICTURES
     * @return the absolute path, or an empty string if there is none
     */
    public static String getExternalFilesDirectoryPath(String type) {
        File file = getExternalFilesDirectory(type);
        // Never returns null; a missing directory gives an empty string.
        String filePath = "";

        if (file != null) {
            filePath = file.getAbsolutePath();
        }

        if (null == filePath) {
            filePath = "";
        }

        return filePath;
    }

    /**
     * Obtain the external storage directory of the Android phone.
     *
     * @return the directory, or null if storage is not mounted or cannot be accessed
     */
    public static File getExternalStorageDirectory() {
        File file = null;
        try {
            // Any state other than MEDIA_MOUNTED, including read-only mounts, yields null.
            boolean exist = CommonUtil.equalsWithoutNull(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
            if (exist) {
                file = Environment.getExternalStorageDirectory();
            }
        } catch (Exception e) {

        } catch (Throwable e) {

        }

        return file;
    }

    /**
     * Get the absolute path of the external storage directory of the Android phone.
     * Returns a zero-length string if there is a problem when acquiring the sdCard.
     *
     * @return Returns the path of the sdCard directory
     */
    public static String getExternalStorageDirectoryPath() {
        File file = getExternalStorageDirectory();
        // Never returns null; unmounted or failed storage gives an empty string.
        String filePath = "";
        if (file != null) {
            filePath = file.getAbsolutePath();
        }

        if (null == filePath) {
            filePath = "";
        }

        return filePath;
    }

}
