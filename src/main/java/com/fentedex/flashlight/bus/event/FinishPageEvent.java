package com.fentedex.flashlight.bus.event;

/**
 * Has no fields. CallEndActivity finishes when it receives one.
 */
public final class FinishPageEvent {
}
