/*
 * Mutable pair of a title and an enabled flag, both at defaults until assigned.
 */
package com.fentedex.flashlight.event;

public final class ToggleItem {
    public ToggleItem() {
    }

    public boolean enabled;
    public String title;
}
