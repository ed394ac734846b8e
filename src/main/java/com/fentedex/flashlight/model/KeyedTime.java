/*
 * Serializable pair of a string key and a long time value.
 */
package com.fentedex.flashlight.model;

import java.io.Serializable;

public final class KeyedTime
        implements Serializable {

    public String key;

    public long time;

}
