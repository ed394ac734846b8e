package com.fentedex.flashlight.util;

import android.content.Context;

import com.fentedex.flashlight.ApplicationEx;

public final class SpeedUtil {
    /**
     * Calculate Network speed
     *
     * @param bytes   byte data size
     * @param timeGap time difference in milliseconds between the two samples
     * @return Speed in bytes per second
     */
    public static long bytesPerSecondSpeed(long bytes, long timeGap) {
        // A zero gap returns 0 instead of dividing by zero.
        if (0 != timeGap) {
            // Multiplying before dividing keeps precision: 5000 bytes over 2000 ms gives 2500.
            return (1000 * bytes / timeGap);
        }
        return 0;
    }

    /**
     * Format a speed as a size string followed by "/s"
     *
     * @param sped long type Speed
     * @return formatted speed
     */
    public static String speedToString(long sped) {
        Context context = ApplicationEx.getInstance().getApplicationContext();
        // Appends "/s" to the formatted size.
        return FileSizeFormatter.formatFileSize(context, sped, "0B") + "/s";
    }
}
