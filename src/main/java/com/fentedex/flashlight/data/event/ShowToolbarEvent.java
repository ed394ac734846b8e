package com.fentedex.flashlight.data.event;

/**
 * Has no fields. FlashlightController posts it to have the notification toolbar shown.
 */
public final class ShowToolbarEvent {
}
