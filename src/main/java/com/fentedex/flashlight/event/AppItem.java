/*
 * Mutable record of an app's version code, package name and label.
 */
package com.fentedex.flashlight.event;

public final class AppItem {
    public AppItem() {
    }

    public int versionCode;
    public String packageName;
    public String label;
}
