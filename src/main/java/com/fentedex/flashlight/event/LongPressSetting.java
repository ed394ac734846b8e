/*
 * Holds a longPress flag that starts false; setLongPress changes it and returns this for chaining.
 */
package com.fentedex.flashlight.event;

public final class LongPressSetting {
    public boolean longPress;

    public LongPressSetting() {
        this.longPress = false;
    }

    public final LongPressSetting setLongPress(boolean longPress) {
        this.longPress = longPress;
        return this;
    }
}
