package com.fentedex.flashlight.event;

/**
 * Has no fields. Posted when the screen turns on.
 */
public final class ScreenOnEvent {
}
