/*
 * Singleton that drives the torch through TorchDriver in three modes: steady, blinking and SOS,
 * chosen by lightSpeed. It also tells listeners and the toolbar about changes. Most public entry
 * points queue their work with TaskScheduler.run, where applyMode, setLightPower, setSosMode and
 * startBlink update the volatile mode fields and call the driver. Listener callbacks go through
 * TaskScheduler.runOnUiThread, and speed display updates reach the single speedListener through
 * ResetSpeedTask or UpdateSpeedTask. An incoming call pushes the current modes onto savedStates
 * and forces a fast blink, and the modes are popped back afterwards.
 */
package com.fentedex.flashlight.torch;

import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.data.event.ShowToolbarEvent;
import com.fentedex.flashlight.event.NotificationState;
import com.fentedex.flashlight.data.event.LightReleaseEvent;
import com.fentedex.flashlight.executor.TaskScheduler;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class FlashlightController {

    private static FlashlightController instance;

    /**
     * Each mode field holds 0 for off or 1 for on, and getLightStatus counts the light as working
     * if either is non-zero.
     */
    public volatile int lightMode = 0;
    public volatile int sosMode = 0;
    /**
     * 0 means a steady light, a positive value is passed to the driver as the blink speed, and a
     * negative value selects SOS.
     */
    public volatile int lightSpeed = 0;

    private TorchDriver torch;

    public List<LightListener> listeners = new ArrayList<>();

    /**
     * Pushed by saveLightState and popped by restoreLightState, so nested saves restore in reverse
     * order.
     */
    public Stack<SavedState> savedStates = new Stack<>();

    public SpeedListener speedListener;

    /**
     * Registers once so that onEventMainThread receives LightReleaseEvent; the isRegistered check
     * prevents a second registration.
     */
    private FlashlightController() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        torch = new TorchDriver();
    }

    /**
     * Sets lightMode to 1 before blinking, so getLightStatus reports the light working and a later
     * applyMode(0) goes to setLightPower(0).
     */
    private void startBlink() {
        lightMode = 1;
        torch.blink(lightSpeed);
    }

    private static boolean isOn(int mode) {
        return 1 == mode;
    }

    /**
     * Creates the instance on the first call inside a class-level lock, so concurrent first calls
     * build only one controller.
     */
    public static FlashlightController getInstance() {
        synchronized (FlashlightController.class) {
            if (instance == null) {
                instance = new FlashlightController();
            }
        }
        return instance;
    }

    /**
     * Mode 1 reports true to each listener, and any other value reports false.
     */
    private void notifyLightWorking(final int mode) {
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (LightListener lightCallback : listeners) {
                    lightCallback.onLightWorking(mode == 1);
                }
            }
        });
    }

    /**
     * Mode 1 is decided by lightSpeed: 0 turns on the steady light, 5 starts a blink at speed 5,
     * and -1 starts SOS. Mode 0 stops SOS if it is running, otherwise it powers the light down.
     * Any other mode changes nothing, but listeners are still notified and the click still plays.
     */
    private void applyMode(int mode) {
        switch (mode) {
            case 1:
                if (lightSpeed == 0) {
                    setLightPower(1);
                } else if (lightSpeed > 0) {
                    startBlink();
                } else {
                    setSosMode(1);
                }
                break;
            case 0:
                if (isOn(sosMode)) {
                    setSosMode(0);
                    // setSosMode leaves lightMode untouched, so it is cleared here to make
                    // getLightStatus report off.
                    lightMode = 0;
                } else {
                    setLightPower(0);
                }
                break;
            default:
                break;
        }
        notifyLightWorking(mode);
        syncUpdateToolStatus(false);
    }

    private void setLightPower(int mode) {
        lightMode = mode;
        if (isOn(lightMode)) {
            torch.openLight();
        } else {
            torch.closeLight();
        }
    }

    private void setSosMode(int mode) {
        sosMode = mode;
        if (isOn(sosMode)) {
            torch.sendSOSMessage();
        } else {
            torch.terminateSOS();
        }
    }

    public void addCallback(LightListener cb) {
        listeners.add(cb);
    }

    /**
     * Stores the new speed first and changes the torch only if it is already working. For example,
     * speed 0 while blinking stops SOS and switches to a steady light. The toolbar update always
     * passes silent, so no click plays.
     */
    public void changeLightSpeed(final int newSpeed) {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                lightSpeed = newSpeed;
                if (getLightStatus()) {
                    if (newSpeed > 0) {
                        startBlink();
                    } else if (newSpeed < 0) {
                        setSosMode(1);
                    } else {
                        setSosMode(0);
                        setLightPower(1);
                    }
                }
                syncUpdateToolStatus(true);
            }
        });
    }

    public boolean getLightStatus() {
        // Bitwise OR of the two 0/1 modes: lightMode 0 with sosMode 1 gives 1, so a running SOS
        // counts as on.
        return (lightMode | sosMode) > 0;
    }

    public void notifyShowToolbar() {

        EventBus.getDefault().post(new ShowToolbarEvent());
    }

    /**
     * Switches the light and SOS off and clears the speed, then resets the speed display and tells
     * listeners the light stopped. The notification event is posted only while feature 7 is off.
     */
    public void onAppExit() {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                setLightPower(0);
                setSosMode(0);
                lightSpeed = 0;
                if (!FeatureToggle.isOn(7))
                    EventBus.getDefault().post(new NotificationState(false));

                TaskScheduler.runOnUiThread(new ResetSpeedTask(FlashlightController.this));
                notifyLightWorking(0);
            }
        });
    }

    /**
     * EventBus calls this for LightReleaseEvent; it clears the shared SOS flag, releases the
     * driver and plays the click unless voice is turned off.
     */
    public void onEventMainThread(LightReleaseEvent event) {
        LightState.setSosFlag(false);
        torch.release();
        syncUpdateToolStatus(false);
    }

    public void onFlashlightOn(final boolean on) {
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (LightListener cb : listeners)
                    cb.onFlashlightOn(on);
            }
        });
    }

    /**
     * The state is saved on the calling thread before the queued task turns the light off and
     * starts blinking at speed 9, so restoreLightState gets the modes from before the call.
     */
    public void onIncomingCall() {
        saveLightState();

        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                applyMode(0);
                lightSpeed = 9;
                startBlink();
            }
        });
    }

    /**
     * With nothing saved, the light is simply turned off.
     */
    public void onIncomingCallEnd() {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                if (!restoreLightState())
                    applyMode(0);
            }
        });
    }

    public void onOutgoingCall() {
        // Runs applyMode on the calling thread and pushes no state.
        applyMode(0);
    }

    public void removeCallback(LightListener cb) {
        this.listeners.remove(cb);
    }

    /**
     * Pops the latest state, copies it into the fields at once, returns true and queues applyMode
     * with the OR of the restored modes. For example, a saved sosMode of 1 with lightSpeed -1
     * gives applyMode(1), which restarts SOS. Returns false when the stack is empty.
     */
    public boolean restoreLightState() {
        SavedState cs = null;
        boolean bRet = false;

        try {
            // An empty stack gives null, and any exception from pop is swallowed and also gives
            // null.
            cs = savedStates.isEmpty() ? null : savedStates.pop();
        } catch (Exception e) {
        }

        if (cs != null) {
            bRet = true;
            lightMode = cs.lightMode;
            sosMode = cs.sosMode;
            lightSpeed = cs.lightSpeed;
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    applyMode(lightMode | sosMode);
                    TaskScheduler.runOnUiThread(new UpdateSpeedTask(FlashlightController.this, lightSpeed));
                }
            });
        }
        return bRet;
    }

    public void saveLightState() {
        savedStates.push(new SavedState(lightMode, sosMode, lightSpeed));
    }

    /**
     * Speed and SOS are cleared first, so applyMode(1) always takes the steady-light branch.
     */
    public void setLightOutside(final boolean on) {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                lightSpeed = 0;
                setSosMode(0);
                applyMode(on ? 1 : 0);
                TaskScheduler.runOnUiThread(new ResetSpeedTask(FlashlightController.this));
            }
        });
    }

    public void setMainAdapter(SpeedListener speedlistener) {
        speedListener = speedlistener;
    }

    /**
     * Goes through getInstance, which returns this same singleton.
     */
    public void switchByToolbar() {
        getInstance().switchLightOutside();
    }

    /**
     * Toggles with the current lightSpeed, so switching on may blink or start SOS instead of a
     * steady light.
     */
    public void switchLightMain() {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                applyMode(getLightStatus() ? 0 : 1);
            }
        });
    }

    public void switchLightOutside() {
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // getLightStatus is read before speed and SOS are cleared, so an SOS that is
                // running reads as on and gets switched off.
                boolean wasOn = getLightStatus();
                lightSpeed = 0;
                setSosMode(0);
                applyMode(wasOn ? 0 : 1);
                TaskScheduler.runOnUiThread(new ResetSpeedTask(FlashlightController.this));
            }
        });
    }

    /**
     * silent only skips the click; the toolbar event is posted either way.
     */
    public void syncUpdateToolStatus(boolean silent) {
        if (!silent)
            SoundPlayer.getInstance().playClick();

        notifyShowToolbar();
    }

    public interface LightListener {
        void onFlashlightOn(boolean isOn);

        void onLightWorking(boolean mode);
    }

    public interface SpeedListener {
        void resetSpeed();

        void updateSpeed(int newSpeed);
    }

    private final class SavedState {
        int lightMode;
        int lightSpeed;
        int sosMode;

        SavedState(int lightMode, int sosMode, int lightSpeed) {
            this.lightMode = lightMode;
            this.sosMode = sosMode;
            this.lightSpeed = lightSpeed;
        }
    }
}
