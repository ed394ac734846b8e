/*
 * Shows an empty full-screen window with a translucent status bar that asks the system to dismiss
 * the keyguard. The activity finishes when the user unlocks the device, when the root view is
 * tapped, or when other code calls closeItself. A static reference to the latest instance lets
 * closeItself reach it, and onDestroy clears that reference only when it still points to this
 * instance.
 */
package com.fentedex.flashlight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fentedex.flashlightfk.R;

public class DismissKeyguardActivity extends BaseActivity {
    private boolean hasCreated = false;
    private boolean hasResumed = false;
    private Runnable pendingTask = null;
    /**
     * Finishes the activity on ACTION_USER_PRESENT, which the system sends when the user unlocks
     * the device.
     */
    private BroadcastReceiver userPresentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                finish();
            }
        }
    };

    /**
     * Set in onCreate, so it refers to the most recently created instance.
     */
    public static DismissKeyguardActivity instance;

    public static void closeItself() {
        if (instance != null) {
            instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;

        setContentView(R.layout.layout_empty_page);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // FLAG_DISMISS_KEYGUARD is applied twice, through addFlags and again through the window
        // attributes. Both paths set the same bit.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        win.setAttributes(params);
        final IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The filter is given the highest priority value for this ordered-broadcast receiver.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(userPresentReceiver, filter);

        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering pairs with the registration in onCreate. The identity check keeps a newer
        // instance's reference from being cleared when an older instance is destroyed.
        unregisterReceiver(userPresentReceiver);
        userPresentReceiver = null;
        if (instance == this) {
            instance = null;
        }
    }
}
