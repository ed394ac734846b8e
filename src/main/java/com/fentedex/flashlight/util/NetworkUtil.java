package com.fentedex.flashlight.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks on the active network.
 */
public final class NetworkUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The ConnectivityManager type of the network (TYPE_MOBILE, TYPE_WIFI, ...), or -1 for no
     * network.
     */
    public static int getNetWorkType(NetworkInfo info) {
        return info != null ? info.getType() : -1;
    }
}
