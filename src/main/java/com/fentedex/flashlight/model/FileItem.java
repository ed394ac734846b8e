/*
 * Serializable file entry with a name, byte size, modification time and a checked selection flag.
 */
package com.fentedex.flashlight.model;

import java.io.Serializable;

public final class FileItem
        implements Serializable {
    public boolean checked;
    public long modified;
    public String name;
    public long size;

    /**
     * Copies all four fields, so the checked state carries over; other must not be null.
     */
    public FileItem(FileItem other) {
        this.name = other.name;
        this.size = other.size;
        this.modified = other.modified;
        this.checked = other.checked;
    }

    public FileItem(String name, long size, long modified) {
        this.name = name;
        this.size = size;
        this.modified = modified;
        this.checked = false;
    }
}
