package com.fentedex.flashlight.event.message;

/**
 * Has no fields. GlassLightActivity finishes when it receives one.
 */
public final class FinishActivityEvent {
}
