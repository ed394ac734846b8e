/*
 * Wraps a FileItem, storing a new FileItem constructed from the argument rather than the argument
 * itself.
 */
package com.fentedex.flashlight.event;

import com.fentedex.flashlight.model.FileItem;

public final class AppEntryHolder {

    public FileItem entry;

    public AppEntryHolder(FileItem in) {
        this.entry = new FileItem(in);
    }
}
