package com.fentedex.flashlight.event;

/**
 * Has no fields, so subscribers can react only to its type.
 */
public final class AppListUpdatedEvent {
}
