package com.fentedex.flashlight.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Helpers for starting Activities.
 */
public final class ActivityLauncher {
    /**
     * Number of second-level pages currently reported as open.
     */
    private static int secondPageCount = 0;

    /**
     * Create the Activity start intent
     * @param context current context
     * @param to target Activity
     * @return Intent
     */
    public static Intent createActivityStartIntent(Context context, Class to) {
        Intent in = new Intent(context, to);
        in.putExtra("parent_type", "");
        // Android refuses to start an Activity from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isAssignableFrom(context.getClass())) {
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return in;
    }

    /**
     * Report the second level interface open and increment count
     */
    public static void reportSecondPageAlive() {
        // Has no bounds; each alive report should be paired with one dead report.
        secondPageCount++;
    }


    /**
     * Report the second level interface close and decrement count.
     */
    public static void reportSecondPageDead() {
        secondPageCount--;
    }

}
