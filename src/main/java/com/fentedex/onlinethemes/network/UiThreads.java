/*
 * Posts Runnables to the main thread's Looper through one shared Handler.
 */
package com.fentedex.onlinethemes.network;

import android.os.Handler;
import android.os.Looper;

public final class UiThreads {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable r) {
        mainHandler.post(r);
    }
}
