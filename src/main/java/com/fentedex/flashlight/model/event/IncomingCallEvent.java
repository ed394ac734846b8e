package com.fentedex.flashlight.model.event;

/**
 * Has no fields. Posted when the phone starts ringing.
 */
public final class IncomingCallEvent {
}
