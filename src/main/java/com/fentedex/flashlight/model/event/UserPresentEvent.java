package com.fentedex.flashlight.model.event;

/**
 * Has no fields. Posted when the user unlocks the device.
 */
public final class UserPresentEvent {
}
