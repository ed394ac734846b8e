package com.fentedex.flashlight.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;

/**
 * Home screen shortcuts to the app's own activities.
 */
public final class ShortcutUtils {

    /**
     * Asks the launcher to add a shortcut to the target activity: a pinned shortcut from API 26,
     * the INSTALL_SHORTCUT broadcast before. The target's class name is the shortcut id.
     */
    public static void addShortcut(Context context, String label, int iconRes, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, target.getName())
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, iconRes))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
    }
}
