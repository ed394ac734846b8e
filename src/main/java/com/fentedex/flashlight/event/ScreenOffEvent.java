package com.fentedex.flashlight.event;

/**
 * Has no fields. Posted when the screen turns off.
 */
public final class ScreenOffEvent {
}
