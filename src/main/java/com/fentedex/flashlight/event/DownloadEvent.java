package com.fentedex.flashlight.event;

/**
 * Result of one GifManager download. The success constants are one value under the three names
 * the subscribers read, and state and path repeat status and url.
 */
public final class DownloadEvent {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int STATE_SUCCESS = SUCCESS;
    public static final int STATUS_SUCCESS = SUCCESS;

    public int status;
    public int state;
    public String url;
    public String path;

    public DownloadEvent(int status, String url) {
        this.status = status;
        this.state = status;
        this.url = url;
        this.path = url;
    }
}
