/*
 * Copies a FileItem list into entries and sums two FileItem fields over the copy.
 */
package com.fentedex.flashlight.event;

import com.fentedex.flashlight.model.FileItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

/**
 * Copy of an entry list together with totals accumulated over its entries.
 */
public final class AppListSummary {
    public long count;
    public ArrayList<FileItem> entries = new ArrayList<>();
    public long size;

    public AppListSummary(ArrayList<FileItem> list) {
        // A null or empty list leaves entries as the initial empty list, so both totals stay 0.
        if (list != null && !list.isEmpty()) {
            // Fills the copy with list.size() nulls first, because Collections.copy needs a
            // destination at least as long as the source.
            ArrayList copy = new ArrayList(Arrays.asList(new FileItem[list.size()]));
            Collections.copy(copy, list);
            this.entries = copy;
        }

        this.count = 0L;
        this.size = 0L;
        Iterator iterator = this.entries.iterator();

        while (iterator.hasNext()) {
            FileItem item = (FileItem) iterator.next();
            // count sums each item's size and size sums each item's modified; for example, items
            // with size 3 and 5 give count 8.
            this.count += item.size;
            this.size += item.modified;
        }
    }

}
