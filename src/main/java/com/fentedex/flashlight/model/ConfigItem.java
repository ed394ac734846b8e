/*
 * Serializable record of a named count and time, whose enabled flag starts true.
 */
package com.fentedex.flashlight.model;

import java.io.Serializable;

public final class ConfigItem implements Serializable {
    public int count;
    public boolean enabled;
    public String name;
    public long time;

    public ConfigItem() {
        this.enabled = true;
    }
}
