/*
 * Tracks phone call state to show and hide a call-flash float view and, once a call ends, to open
 * CallEndActivity describing it. onReceive stores the TelephonyManager and, for any broadcast
 * other than a new outgoing call, registers the anonymous listener for call-state changes. Across
 * callbacks the listener keeps the last state, the state before going off-hook, the last caller
 * number and timestamps. On IDLE it uses them to tell an answered incoming call (RINGING, OFFHOOK,
 * IDLE) from a missed one (RINGING, IDLE). The listener reads the telephonyManager field, so
 * onReceive must set it before registering.
 */
package com.fentedex.flashlight.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.activity.CallEndActivity;
import com.fentedex.flashlight.callflash.CallController;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.model.event.IncomingCallEvent;
import com.fentedex.flashlight.executor.TaskScheduler;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class PhoneCallReveiver extends BroadcastReceiver {

    TelephonyManager telephonyManager;

    PhoneStateListener phoneStateListener = new PhoneStateListener() {

        // State seen in the previous callback; it starts at 0, which is CALL_STATE_IDLE, and it is
        // not updated when a repeated RINGING returns early.
        private int lastState;
        private String lastNumber; //上次来电号码
        // State held just before entering OFFHOOK: RINGING for an answered incoming call, IDLE for
        // a dialled one; only the IDLE handling below reads it.
        private int previousState = TelephonyManager.CALL_STATE_IDLE;
        // Ring time, replaced by the off-hook time once the call is answered; sent to
        // CallEndActivity as call_time.
        long callTime;
        private long offhookTime = 0;
        // Set on the first RINGING callback and cleared on OFFHOOK and IDLE, so repeated ringing
        // notifications for one call run the setup only once.
        private AtomicBoolean handled = new AtomicBoolean(false);

        @Override
        public void onCallStateChanged(int state, String number) {
            super.onCallStateChanged(state, number);

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:// 响铃
                    // The number is kept when it is non-empty, or on the first ring even if empty,
                    // so a later repeat with an empty number does not erase a number already seen.
                    if (!TextUtils.isEmpty(number) || !handled.get()) {
                        lastNumber = number; //上次来电号码
                    }
                    if (!handled.get()) {
                        handled.set(true);
                        final String callNumber = number;
                        if (CallController.getInstance().isCallFlashEnable()) {
                            TaskScheduler.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CallController.getInstance().showFloatView(callNumber);
                                }
                            });
                        }
                        TaskScheduler.schedule(2000, new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        EventBus.getDefault().post(new IncomingCallEvent());
                        callTime = System.currentTimeMillis();

                    } else {
                        // repeated ringing notification: skip the end-of-call handling and keep the last state
                        return;
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 接听
                    // Recorded only on entry into OFFHOOK, so a second OFFHOOK callback does not
                    // overwrite RINGING or IDLE with OFFHOOK.
                    if (lastState != TelephonyManager.CALL_STATE_OFFHOOK) {
                        this.previousState = lastState;
                    }
                    handled.set(false);
                    if (CallController.getInstance().isCallFlashEnable()) {
                        TaskScheduler.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CallController.getInstance().hideFloatView();
                            }
                        });
                    }
                    TaskScheduler.schedule(1000, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    // Stops call-state callbacks to this listener; they resume only when onReceive
                    // registers it again.
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    callTime = System.currentTimeMillis();
                    offhookTime = System.currentTimeMillis();
                    break;

                case TelephonyManager.CALL_STATE_IDLE: // 挂机
                    handled.set(false);
                    // Unlike the other branches, this hides the float view without checking
                    // isCallFlashEnable.
                    TaskScheduler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CallController.getInstance().hideFloatView();
                        }
                    });
                    TaskScheduler.schedule(1000, new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                    break;
            }

            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (TextUtils.isEmpty(number)) {
                    // If IDLE reports no number, the one saved while ringing is used.
                    number = lastNumber;
                }
                final String finalNumber = number;
                // Answered call: the last state was OFFHOOK and the state before that was RINGING;
                // an outgoing call has previousState IDLE and is skipped.
                if (lastState == TelephonyManager.CALL_STATE_OFFHOOK && previousState == TelephonyManager.CALL_STATE_RINGING) {  // 接电话

                    if (!TextUtils.isEmpty(finalNumber) && (RemoteConfig.getInstance().enableCallEndShowAll() || CallController.getInstance().isCallFlashEnable())) {
                        // Measured at hang-up, not when the delayed task runs; for example,
                        // off-hook at 10,000 ms and IDLE at 70,000 ms gives 60,000 ms.
                        final long duration = System.currentTimeMillis() - offhookTime;
                        // Opens the end screen 2500 ms later on the main thread;
                        // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the
                        // application context rather than an activity.
                        TaskScheduler.scheduleTaskOnUiThread(2500, new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(ApplicationEx.getInstance(), CallEndActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("call_status", 1);
                                intent.putExtra("call_time", callTime);
                                intent.putExtra("key_number", finalNumber);
                                intent.putExtra("call_duration", duration);
                                ApplicationEx.getInstance().startActivity(intent);
                            }
                        });

                    }

                } else if (lastState == TelephonyManager.CALL_STATE_RINGING && !TextUtils.isEmpty(finalNumber) && (RemoteConfig.getInstance().enableCallEndShowAll() || CallController.getInstance().isCallFlashEnable())) { // 未接电话
                    // Missed call: IDLE straight after RINGING with a known number opens the same
                    // screen with call_status 2 and no duration.
                    TaskScheduler.scheduleTaskOnUiThread(2500, new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ApplicationEx.getInstance(), CallEndActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("call_status", 2);
                            intent.putExtra("call_time", callTime);
                            intent.putExtra("key_number", finalNumber);
                            ApplicationEx.getInstance().startActivity(intent);
                        }
                    });

                }
            }

            // Saved last so that the IDLE checks above compare against the previous callback's
            // state.
            lastState = state;
        }
    };

    @Override
    public void onReceive(final Context context, final Intent intent) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Outgoing-call broadcasts do not register the listener; every other action starts
        // listening for call-state changes.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            TaskScheduler.schedule(1000, new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            // 注册监听电话状态
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

}
