/*
 * Plain mutable holder pairing a name with a long size.
 */
package com.fentedex.flashlight.model;

public final class SizedName {
    public long size;
    public String name;
}
