// Stand-in for the Facebook SDK's AppEventsLogger (com.facebook.appevents); the SDK is not available here.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
