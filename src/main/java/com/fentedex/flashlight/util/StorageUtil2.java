/*
 * Reports the total and used byte size of the file system that holds a given path, as StatFs block
 * counts times block size. Both methods return 0 when StatFs can't be created, e.g. for a path
 * that doesn't exist.
 */
package com.fentedex.flashlight.util;

import android.os.StatFs;

public final class StorageUtil2 {

    public static long getStorageSize(String path) {
        long retVal = 0;
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            retVal = totalBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }

    public static long getUsedStorageSize(String path) {
        long retVal = 0;
        try {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            long availableBlocks = stat.getFreeBlocks();
            // Subtracts all free blocks, including those reserved for root, rather than only the
            // blocks available to apps.
            retVal = (totalBlocks - availableBlocks) * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retVal;
    }
}
