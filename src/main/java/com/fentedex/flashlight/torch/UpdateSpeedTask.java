/*
 * Runnable that passes a fixed speed to the controller's speedListener, when one is set.
 * restoreLightState posts it so the speed display matches the restored speed.
 */
package com.fentedex.flashlight.torch;

final class UpdateSpeedTask implements Runnable {
    final FlashlightController controller;
    final int speed;

    UpdateSpeedTask(FlashlightController controller, int speed) {
        this.controller = controller;
        this.speed = speed;
    }

    @Override
    public void run() {
        if (controller.speedListener != null) {
            controller.speedListener.updateSpeed(speed);
        }
    }
}
