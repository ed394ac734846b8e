/*
 * Mutable pair of a name and a selected flag, both at defaults until assigned.
 */
package com.fentedex.flashlight.event;

public final class SelectableItem {
    public SelectableItem() {
    }

    public boolean selected;
    public String name;
}
