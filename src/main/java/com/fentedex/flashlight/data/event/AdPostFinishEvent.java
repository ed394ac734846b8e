package com.fentedex.flashlight.data.event;

/**
 * Has no fields. AdPostActivity finishes when it receives one.
 */
public final class AdPostFinishEvent {
}
