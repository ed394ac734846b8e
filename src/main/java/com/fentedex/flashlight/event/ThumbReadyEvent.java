package com.fentedex.flashlight.event;

/**
 * One load step of a custom theme thumbnail, posted by CustomThumbManager. The statuses follow
 * the image loader's callbacks, and STATE_SUCCESS is the completed one.
 */
public final class ThumbReadyEvent {
    public static final int STATUS_STARTED = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_COMPLETE = 2;
    public static final int STATUS_CANCELLED = 3;
    public static final int STATE_SUCCESS = STATUS_COMPLETE;

    public int state;
    public String url;

    public ThumbReadyEvent(int status, String url) {
        this.state = status;
        this.url = url;
    }
}
