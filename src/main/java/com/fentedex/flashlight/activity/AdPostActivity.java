package com.fentedex.flashlight.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fentedex.flashlight.data.event.AdPostFinishEvent;
import com.fentedex.flashlight.executor.TaskScheduler;

import de.greenrobot.event.EventBus;

/**
 * Full-screen activity that stays up for at most two seconds. It closes early if an
 * AdPostFinishEvent arrives first.
 */
public class AdPostActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,

                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Translucent status bar

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        Window window = this.getWindow();

        WindowManager.LayoutParams winParams = window.getAttributes();

        final int bits = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        winParams.flags = bits;

        window.setAttributes(winParams);

        // Registered here and unregistered in onDestroy, so the bus holds no reference to a
        // destroyed activity.
        EventBus.getDefault().register(this);
        // Fallback close after 2000 ms in case no finish event is posted.
        TaskScheduler.scheduleTaskOnUiThread(2000L, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }


    /**
     * Whichever comes first, this event or the timer, closes the activity.
     */
    public void onEventMainThread(AdPostFinishEvent event) {
        finish();
    }
}
