/*
 * Answers, ends and reacts to phone calls for the call-flash feature through one lazily created
 * shared instance. Answering falls through a chain: answerCall tries the telephony service's
 * answerRingingCall by reflection, then answerNow sends headset-hook key events, and then
 * answerByEarPhone broadcasts a media-button intent. The enable checks only read stored
 * preferences, and registerCallReceiver attaches CallStateReceiver to phone-state and
 * outgoing-call broadcasts on the application context.
 */
package com.fentedex.flashlight.callflash;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.broadcast.CallStateReceiver;

import java.lang.reflect.Method;

public class CallController {
    private static CallController instance;
    /**
     * Fetched once in the private constructor from the application context, then shared by
     * answerCall and endCall.
     */
    private TelephonyManager telephonyManager;
    /**
     * Each call to registerCallReceiver overwrites this field with a new receiver.
     */
    private CallStateReceiver stateReceiver;

    private CallController() {
        telephonyManager = (TelephonyManager) ApplicationEx.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static CallController getInstance() {
        // Both the null check and the creation sit inside the lock, so two threads cannot build
        // two instances; every call takes the lock.
        synchronized (CallController.class) {
            if (instance == null) {
                instance = new CallController();
            }
        }
        return instance;
    }

    /**
     * This is the last fallback of the answer chain and sends only a key-down event. The
     * permission stays null, so receivers need none, except when no wired headset is plugged in on
     * API levels below 15, where receivers must hold CALL_PRIVILEGED.
     */
    public void answerByEarPhone(Context context) {
        Intent intent;
        String permission = null;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean isWiredHeadsetOn = audioManager.isWiredHeadsetOn();
        if (!isWiredHeadsetOn) {
            if (Build.VERSION.SDK_INT < 15) {
                permission = "android.permission.CALL_PRIVILEGED";
            }
        }
        intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_HEADSETHOOK);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
        ApplicationEx.getInstance().sendOrderedBroadcast(intent, permission);

    }

    public void answerCall() {

        try {
            // Throwing here sends a missing manager down the same fallback path as a failed
            // reflective call.
            if (telephonyManager == null) {
                throw new NullPointerException("tm == null");
            }
            Class managerClass = telephonyManager.getClass();
            Method method = managerClass
                    .getMethod("answerRingingCall");
            // Any exception, whether the method is missing, access is refused or the invocation
            // fails, is caught below and hands over to answerNow.
            method.invoke(telephonyManager);
        } catch (Exception e) {
            answerNow();
        }
    }

    public void answerNow() {
        try {
            // From API 19 a down and then an up event are dispatched so the pair reads as one full
            // press; older versions run a shell input command instead. Any Throwable from either
            // branch falls back to answerByEarPhone.
            if (Build.VERSION.SDK_INT >= 19) {
                AudioManager audioManager = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
                KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                KeyEvent keyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);

                audioManager.dispatchMediaKeyEvent(keyEventDown);
                audioManager.dispatchMediaKeyEvent(keyEventUp);
            } else {
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("input keyevent " + Integer.toString(79));
            }
        } catch (Throwable e) {
            answerByEarPhone(ApplicationEx.getInstance());
        }
    }

    /**
     * Uses the same reflective pattern as answerCall but has no fallback: on any exception nothing
     * else happens and the caller gets no signal.
     */
    public void endCall() {
        try {
            if (telephonyManager == null) {
                throw new NullPointerException("tm == null");
            }
            Method method = telephonyManager.getClass().getMethod("endCall");
            method.invoke(telephonyManager);
        } catch (Exception e) {
        }
    }

    public void hideFloatView() {
        CallFlashWindow.getInstance().hideFloatView();
    }

    /**
     * Returns false when the main switch is off. It also returns false when the stored type is 9
     * and no custom theme path is stored (null or empty). For example, switch on with the default
     * type 8 gives true.
     */
    public boolean isCallFlashEnable() {
        if (!ApplicationEx
                .getInstance()
                .getSharedPreferences("com.flashlight_pref",
                        Context.MODE_PRIVATE).getBoolean("call_flash_on", false)) {
            return false;
        }
        boolean result = true;
        if (PreferenceStore.getInt("call_flash_type",
                8) == 9
                && TextUtils.isEmpty(PreferenceStore.getString("CUSTOM_THEME_PATH", null))) {
            result = false;
        }
        return result;
    }

    public boolean isCallLedFlashEnable() {
        if (!PreferenceStore
                .getBoolean("call_led_on",
                        false)
                ) {
            return false;
        }

        return true;
    }

    public void registerCallReceiver() {
        stateReceiver = new CallStateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        ApplicationEx.getInstance().registerReceiver(stateReceiver, intentFilter);
    }

    public void showFloatView(String phoneNumber) {
        CallFlashWindow.getInstance().showFloatView(phoneNumber);
    }

}
