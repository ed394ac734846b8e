package com.fentedex.flashlight.event.model;

/**
 * Has no fields. Pages carry a handler for it because EventBus needs at least one handler method
 * on a class before it can be registered.
 */
public final class BusEvent {
}
