// Stand-in for an activity-hook SDK's ActivityHook (org.hook.init); it is not available here and does nothing.
package org.hook.init;

import android.app.Activity;

public class ActivityHook {

    private ActivityHook() {
    }

    public static void attach(Activity activity) {
    }
}
