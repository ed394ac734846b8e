package com.fentedex.flashlight.model.event;

/**
 * Has no fields, so subscribers can react only to its type.
 */
public final class LockScreenEvent {
}
