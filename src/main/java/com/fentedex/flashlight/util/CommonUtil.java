package com.fentedex.flashlight.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Common utility class, providing MD5, string comparison and other common methods
 */
public final class CommonUtil {
    /**
     * Compute the lowercase hex MD5 digest of a String
     */
    public static String MD5Encode(String s) {
        String result = null;
        try {
            // getBytes uses the platform default charset; a null s throws out of this method.
            byte bytes[] = MessageDigest.getInstance("MD5").digest(s.getBytes());
            StringBuffer buff = new StringBuffer();
            byte digest[] = bytes;
            int length = digest.length;
            for (int i = 0; i < length; i++) {
                byte b = digest[i];
                // Masking with 255 reads the byte as unsigned: -1 becomes 255, giving "ff".
                String hex = Integer.toHexString(b & 255);
                // Pads one-digit values so every byte takes two characters: 10 gives "0a".
                if (hex.length() == 1) {
                    buff.append(0);
                }
                buff.append(hex);
            }

            result = buff.toString();
        } catch (NoSuchAlgorithmException e) {
            // Returns null only when MD5 is unavailable.
            LogUtils.error(e);
        }
        return result;
    }

    /**
     * convert dip to pix
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for non-negative input: 3 dp at density 1.5 gives 5.
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * Compare two String values
     */
    public static boolean equals(String obj, String obj2) {
        // Two nulls compare equal.
        return TextUtils.equals(obj, obj2);
    }

    /**
     * Compare two String values; false if either of them is null
     */
    public static boolean equalsWithoutNull(String str1, String str2) {
        // Unlike equals, two nulls give false.
        return str1 != null && str2 != null && TextUtils.equals(str1, str2);
    }

    /**
     * Detect whether an APP with a package name is installed
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    0);
        } catch (Exception e) {
        }
        // Any lookup failure counts as not installed.
        return packageInfo != null;
    }


    /**
     * Check whether the String is null or empty
     */
    public static boolean isEmpty(String content) {
        return content == null || content.isEmpty();
    }
}
