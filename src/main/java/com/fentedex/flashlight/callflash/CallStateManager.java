/*
 * Tracks whether a phone call is ringing or in progress, and uses that to decide whether the lock
 * screen page may open. A singleton registers on EventBus in its constructor and, on the UI
 * thread, attaches a call-state listener to TelephonyManager. That listener writes the calling
 * flag, which isCalling() and the screen-on handler read. When the screen turns on, the lock
 * screen page opens only if FeatureToggle.isOn(10) is true and no call is active.
 */
package com.fentedex.flashlight.callflash;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.activity.LockScreenManager;
import com.fentedex.flashlight.charging.ChargingMonitor;
import com.fentedex.flashlight.event.ScreenOffEvent;
import com.fentedex.flashlight.event.ScreenOnEvent;
import com.fentedex.flashlight.executor.TaskScheduler;
import de.greenrobot.event.EventBus;

public class CallStateManager implements ApplicationEx.AppCloseListener {
    private static volatile CallStateManager instance;
    /**
     * True from the first ring or off-hook state until the next IDLE state; read through
     * isCalling(), for example by SmsFlashManager's receiver before it opens its flash page.
     */
    private boolean calling;
    private CallStateListener phoneStateListener;
    private TelephonyManager telephonyManager;

    final class CallStateListener extends PhoneStateListener {
        CallStateListener() {
        }

        /**
         * An incoming ring also broadcasts a request to close the lock screen.
         */
        public final void onCallStateChanged(int state, String number) {
            // RINGING and OFFHOOK both set the flag, so a call counts as active from the first
            // ring through the answered call, and only IDLE clears it; any other state value
            // leaves the flag as it was.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    CallStateManager.this.calling = false;
                    return;
                case TelephonyManager.CALL_STATE_RINGING:
                    CallStateManager.this.calling = true;
                    ApplicationEx.getInstance().sendBroadcast(new Intent("action_finish_lock_screen"));
                    return;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    CallStateManager.this.calling = true;
                    return;
                default:
                    return;
            }
        }
    }

    private CallStateManager() {
        this.calling = false;
        EventBus.getDefault().register(this);
        // PhoneStateListener delivers its callbacks on the Looper of the thread that constructs
        // it, so it is built on the UI thread. isCalling() reports false until this runs and a
        // state arrives.
        TaskScheduler.runOnUiThread(new Runnable() {
            public final void run() {
                CallStateManager.this.phoneStateListener = new CallStateListener();
                CallStateManager.this.telephonyManager = (TelephonyManager) ApplicationEx.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                CallStateManager.this.telephonyManager.listen(CallStateManager.this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        });
    }

    /**
     * Double-checked locking: the first call builds the instance, which registers on EventBus and
     * queues the listener setup; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static CallStateManager getInstance() {
        if (instance == null) {
            synchronized (CallStateManager.class) {
                if (instance == null) {
                    instance = new CallStateManager();
                }
            }
        }
        return instance;
    }

    public boolean isCalling() {
        return this.calling;
    }

    public void onAppClose() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(ScreenOffEvent screenOffEvent) {
    }

    public void onEventMainThread(ScreenOnEvent screenOnEvent) {
        // No lock page is shown while a call is ringing or off-hook, so a screen woken by an
        // incoming call is not covered; the current charging state is passed on to
        // startLockScreenPage.
        boolean z = FeatureToggle.isOn(10) && !this.calling;
        if (z) {
            boolean isCharging = ChargingMonitor.getInstance().isCharging();
            LockScreenManager.getInstance().startLockScreenPage(isCharging);
        }
    }
}
