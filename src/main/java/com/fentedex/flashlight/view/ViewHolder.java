package com.fentedex.flashlight.view;

import android.util.SparseArray;
import android.view.View;

/**
 * Child-view cache for list adapters. The children found in a row are kept in a SparseArray stored
 * as the row's tag, so each id is looked up only once per row view.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // A row whose root view carries a looked-up id may have had its tag replaced by the
        // adapter; a fresh cache is started then.
        Object tag = convertView.getTag();
        SparseArray<View> holder = tag instanceof SparseArray ? (SparseArray<View>) tag : null;
        if (holder == null) {
            holder = new SparseArray<View>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return (T) child;
    }
}
