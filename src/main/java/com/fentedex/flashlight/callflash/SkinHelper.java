/*
 * Returns the saved SKIN_THEME preference, passing the server's start skin type as the default.
 */
package com.fentedex.flashlight.callflash;

public final class SkinHelper {
    public static int getSkin() {
        int defaultValue = RemoteConfig.getInstance().startSkinType();
        return PreferenceStore.getInt("SKIN_THEME", defaultValue);
    }
}
