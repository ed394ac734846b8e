package com.fentedex.flashlight.model.event;

/**
 * Has no fields. Posted when the lock screen window is shown.
 */
public final class LockScreenShowEvent {
}
