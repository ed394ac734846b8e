/*
 * Process-wide torch flags kept in static atomics so that any thread can read or set them without
 * locking. Accessors map one-to-one onto the fields, with no checks or side effects. supportCam is
 * the exception: it is a plain static boolean with no atomic wrapper.
 */
package com.fentedex.flashlight.torch;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class LightState {

    private static AtomicBoolean inBlink = new AtomicBoolean(false);
    private static AtomicInteger state = new AtomicInteger(0);
    private static AtomicInteger frequency = new AtomicInteger(0);
    /**
     * Starts true, and FlashlightController.onEventMainThread clears it when a LightReleaseEvent
     * arrives.
     */
    private static AtomicBoolean sosFlag = new AtomicBoolean(true);
    private static AtomicInteger premoteApp = new AtomicInteger(0);
    /**
     * Starts true and has no getter or setter here.
     */
    private static AtomicBoolean voiceOn = new AtomicBoolean(true);

    private static boolean supportCam = true;   //是否支持cam

    public static boolean getInBlink() {
        return inBlink.get();
    }

    public static int getPremote_app() {
        return premoteApp.get();
    }

    public static int getState() {
        return state.get();
    }

    public static int getiFrequency() {
        return frequency.get();
    }

    public static boolean isSosFlag() {
        return sosFlag.get();
    }

    public static boolean isSupportCam() {
        return supportCam;
    }

    public static void setInBlink(boolean inBlink) {
        LightState.inBlink.set(inBlink);
    }

    public static void setPremote_app(int premoteApp) {
        LightState.premoteApp.set(premoteApp);
    }

    public static void setIsSupportCam(boolean b) {
        supportCam = b;
    }

    public static void setSosFlag(boolean sosFlag) {
        LightState.sosFlag.set(sosFlag);
    }

    public static void setState(int state) {
        LightState.state.set(state);
    }

    public static void setiFrequency(int iFrequency) {
        LightState.frequency.set(iFrequency);
    }

}
