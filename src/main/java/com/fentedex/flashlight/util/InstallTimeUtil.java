/*
 * Keeps three timestamps in PreferenceStore, with 0 meaning not yet set. updateTime writes them,
 * and the getters read them back.
 */
package com.fentedex.flashlight.util;

import com.fentedex.flashlight.callflash.PreferenceStore;

public final class InstallTimeUtil {
    /**
     * Install time
     */
    public static long getInstallTime() {
        return PreferenceStore.getLong("KEY_RT_FIRST_INSTALL", 0);
    }

    public static long getFirstSyncTime() {
        return PreferenceStore.getLong("KEY_RT_FIRST_SYNC", 0L);
    }

    public static long getLastUpdateTime() {
        return PreferenceStore.getLong("KEY_RT_LAST_UPDATE", 0);
    }

    /**
     * @return the time from install to the last update
     */
    public static long timeAfterInstall() {
        // With install at 1000 and last update at 5000 this returns 4000; if updateTime was never
        // called, both are 0 and so is the result.
        return getLastUpdateTime() - getInstallTime();
    }

    public static void updateTime(long initTime) {
        // First install and first sync are written only while still 0, so later calls keep the
        // earliest value; last update is overwritten on every call. Passing 0 leaves them unset.
        if (0 == getInstallTime()) {
            PreferenceStore.setLong("KEY_RT_FIRST_INSTALL", initTime);
        }
        PreferenceStore.setLong("KEY_RT_LAST_UPDATE", initTime);
        if (0 == getFirstSyncTime()) {
            PreferenceStore.setLong("KEY_RT_FIRST_SYNC", initTime);
        }
    }
}
