package com.fentedex.flashlight.bus.event;

/**
 * Has no fields. ApplicationEx records the time it was last seen.
 */
public final class StatusEvent {
}
