/*
 * Mutable holder for one int, set at construction and writable afterwards.
 */
package com.fentedex.flashlight.event;

public final class IntBox {
    public int value;

    public IntBox(int value) {
        this.value = value;
    }
}
