/*
 * Runnable that asks the controller's speedListener, when one is set, to reset its speed.
 * FlashlightController posts it after clearing blink and SOS.
 */
package com.fentedex.flashlight.torch;

final class ResetSpeedTask implements Runnable {
    final FlashlightController controller;

    ResetSpeedTask(FlashlightController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.speedListener != null) {
            controller.speedListener.resetSpeed();
        }
    }
}
