/*
 * Keeps a numeric product type in PreferenceStore (default 1) and steps it through a fixed cycle,
 * posting ProductTypeChangedEvent on EventBus each time the stored value changes.
 */
package com.fentedex.flashlight.callflash;

import de.greenrobot.event.EventBus;

import com.fentedex.flashlight.event.ProductTypeChangedEvent;

public class ProductTypeManager {
    public static final String KEY = "NEED_SHOW_PRODUCT_TYPE";
    public static ProductTypeManager instance;

    private ProductTypeManager() {
    }

    /**
     * Locks on every call instead of using double-checked locking, so the instance field needs no
     * volatile.
     */
    public static ProductTypeManager getInstance() {
        synchronized (ProductTypeManager.class) {
            if (instance == null) {
                instance = new ProductTypeManager();
            }
        }
        return instance;
    }

    public int getType() {
        return PreferenceStore.getInt(KEY, 1);
    }

    /**
     * Cycle: 1 goes to 4 only when BatterySaveManager reports optimal, and otherwise stays 1; then
     * 4 goes to 2, 2 to 8 and 8 back to 1. Any other value is kept. The value is always written
     * back, but the event fires only when it changed: from 2, the store becomes 8 and one event is
     * posted.
     */
    public void refreshNextType() {
        int type = 4;
        int type2 = getType();
        if (type2 == 1) {
            if (!BatterySaveManager.getInstance().isBatterySaveOptimal()) {
                type = type2;
            }
        } else if (type2 == 4) {
            type = 2;
        } else if (type2 == 2) {
            type = 8;
        } else if (type2 == 8) {
            type = 1;
        } else {
            type = type2;
        }
        PreferenceStore.setInt(KEY, type);
        if (type2 != type) {
            EventBus.getDefault().post(new ProductTypeChangedEvent());
        }
    }
}
