package com.fentedex.flashlight.event;

/**
 * Has no fields. Posted by ProductTypeManager when the recommended product changes.
 */
public final class ProductTypeChangedEvent {
}
