/*
 * Mutable holder for a single checked flag given at construction.
 */
package com.fentedex.flashlight.event;

public final class CheckState {

    public CheckState(boolean checked) {
        this.checked = checked;
    }

    public boolean checked;
}
