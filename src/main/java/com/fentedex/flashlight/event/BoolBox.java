/*
 * Mutable holder for one boolean, set at construction and writable afterwards.
 */
package com.fentedex.flashlight.event;

public final class BoolBox {
    public boolean value;

    public BoolBox(boolean value) {
        this.value = value;
    }
}
