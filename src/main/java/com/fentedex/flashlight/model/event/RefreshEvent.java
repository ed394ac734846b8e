package com.fentedex.flashlight.model.event;

/**
 * Has no fields. AppEventHandler refreshes the server configs and ad data when it receives one.
 */
public final class RefreshEvent {
}
