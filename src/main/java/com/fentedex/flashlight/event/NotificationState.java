/*
 * Immutable holder of one flag, set only by the constructor and read through isShowNotifil.
 */
package com.fentedex.flashlight.event;

public final class NotificationState {
    private boolean showNotifil;

    public NotificationState(boolean showNotifil) {
        this.showNotifil = showNotifil;
    }

    public final boolean isShowNotifil() {
        return showNotifil;
    }
}
