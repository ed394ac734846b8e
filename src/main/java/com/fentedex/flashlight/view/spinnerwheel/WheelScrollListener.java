package com.fentedex.flashlight.view.spinnerwheel;

/**
 * Told when the user starts moving the wheel and when it has come to rest on an item.
 */
public interface WheelScrollListener {
    void onScrollingStarted(AbstractWheel wheel);

    void onScrollingFinished(AbstractWheel wheel);
}
