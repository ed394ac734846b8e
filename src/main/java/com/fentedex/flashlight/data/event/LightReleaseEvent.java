package com.fentedex.flashlight.data.event;

/**
 * Has no fields. FlashlightController releases the torch when it receives one.
 */
public final class LightReleaseEvent {
}
