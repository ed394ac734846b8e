package com.fentedex.flashlight.view.spinnerwheel;

/**
 * Told each time another item becomes the wheel's current one.
 */
public interface WheelChangeListener {
    void onChanged(AbstractWheel wheel, int oldValue, int newValue);
}
