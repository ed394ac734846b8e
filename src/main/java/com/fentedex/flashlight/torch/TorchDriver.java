package com.fentedex.flashlight.torch;

import android.hardware.Camera;

import com.fentedex.flashlight.util.LogUtils;

/**
 * Drives the camera flash through android.hardware.Camera. Only FlashlightController uses it.
 * Blink and SOS toggle the flash on a thread of their own; every call stops that thread first, so
 * at most one pattern runs. The camera is opened on the first switch-on and released whenever the
 * light goes off, so other screens can use it.
 */
public class TorchDriver {

    /**
     * Length of one morse unit in ms. A dot is one unit, a dash three.
     */
    private static final long SOS_UNIT = 200L;

    /**
     * S O S in morse units: positive steps light, negative steps are dark. Elements are one unit
     * apart, letters three, and the word repeats after seven.
     */
    private static final long[] SOS_PATTERN = {
            1, -1, 1, -1, 1, -3,
            3, -1, 3, -1, 3, -3,
            1, -1, 1, -1, 1, -7};

    private Camera camera;
    private Thread flashThread;

    public synchronized void openLight() {
        stopFlashThread();
        setFlash(true);
    }

    public synchronized void closeLight() {
        stopFlashThread();
        releaseCamera();
    }

    /**
     * A higher speed blinks faster: the light stays on, then off, for 1000 / speed ms each.
     * Speed must be above 0.
     */
    public synchronized void blink(int speed) {
        stopFlashThread();
        long halfPeriod = 1000L / speed;
        startFlashThread(new long[]{halfPeriod, -halfPeriod});
    }

    public synchronized void sendSOSMessage() {
        stopFlashThread();
        long[] steps = new long[SOS_PATTERN.length];
        for (int i = 0; i < steps.length; i++) {
            steps[i] = SOS_PATTERN[i] * SOS_UNIT;
        }
        startFlashThread(steps);
    }

    /**
     * Ends SOS and any blink, and leaves the light off.
     */
    public synchronized void terminateSOS() {
        stopFlashThread();
        releaseCamera();
    }

    public synchronized void release() {
        stopFlashThread();
        releaseCamera();
    }

    /**
     * Loops over the steps until another call replaces or stops this thread. The flash is only
     * touched under the driver lock and only while this thread is still the current one, so a
     * stopped thread never switches the light after the call that stopped it.
     */
    private void startFlashThread(final long[] steps) {
        flashThread = new Thread("torch-flash") {
            @Override
            public void run() {
                int index = 0;
                while (true) {
                    long step = steps[index];
                    synchronized (TorchDriver.this) {
                        if (flashThread != this) {
                            return;
                        }
                        setFlash(step > 0);
                    }
                    try {
                        Thread.sleep(Math.abs(step));
                    } catch (InterruptedException e) {
                        return;
                    }
                    index = (index + 1) % steps.length;
                }
            }
        };
        flashThread.start();
    }

    private void stopFlashThread() {
        if (flashThread != null) {
            flashThread.interrupt();
            flashThread = null;
        }
    }

    /**
     * Opens the camera when the light must go on and none is open yet. Switching off without an
     * open camera does nothing.
     */
    private void setFlash(boolean on) {
        if (camera == null) {
            if (!on) {
                return;
            }
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                // The camera is held by another app; the light stays off.
                LogUtils.error(e);
                return;
            }
            // Null when the device has no back-facing camera.
            if (camera == null) {
                return;
            }
            camera.startPreview();
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        // Each actual change of the flash, blink and SOS steps included, reaches the screens.
        FlashlightController.getInstance().onFlashlightOn(on);
    }

    private void releaseCamera() {
        if (camera != null) {
            setFlash(false);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
