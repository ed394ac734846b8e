package com.fentedex.flashlight.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support for android-gif-drawable under Robolectric: its native decoder cannot load on the
 * JVM. The other native calls of the instrumented class return their defaults; a GIF is reported
 * as one still 1 x 1 frame, so GifDrawable makes its buffer and schedules no next frame.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @Implementation
    protected static int getWidth(long gifFileInPtr) {
        return 1;
    }

    @Implementation
    protected static int getHeight(long gifFileInPtr) {
        return 1;
    }

    @Implementation
    protected static int getNumberOfFrames(long gifFileInPtr) {
        return 1;
    }

    /** A negative delay: there is no next frame, so the drawable stops after the first. */
    @Implementation
    protected static long renderFrame(long gifFileInPtr, android.graphics.Bitmap frameBuffer) {
        return -1;
    }
}
