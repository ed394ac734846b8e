package com.fentedex.flashlight.util;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.executor.TaskScheduler;

/**
 * Toast utility class that shows toast messages with the application context.
 */
public final class ToastUtil {
    private static WindowManager windowManager = (WindowManager) ApplicationEx.getInstance()
            .getSystemService(Context.WINDOW_SERVICE);
    private static WindowManager.LayoutParams layoutParams = null;

    /**
     * Display Toast, posting to the UI thread when called from another thread.
     */
    public static void showToast(final int resId, final int duration) {
        // Toasts are shown from the UI thread, so other threads post there.
        if (TaskScheduler.isMainThread()) {
            Toast.makeText(ApplicationEx.getInstance(), ResourceUtils.getString(resId), duration).show();
        } else {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The string is resolved on the UI thread when the Runnable runs.
                    Toast.makeText(ApplicationEx.getInstance(), ResourceUtils.getString(resId), duration).show();
                }
            });
        }

    }

}
