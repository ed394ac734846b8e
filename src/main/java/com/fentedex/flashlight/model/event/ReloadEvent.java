package com.fentedex.flashlight.model.event;

/**
 * Has no fields. MainActivity refreshes its ads and recreates itself when it receives one.
 */
public final class ReloadEvent {
}
