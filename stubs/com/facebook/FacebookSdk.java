// Stand-in for the Facebook SDK's FacebookSdk (com.facebook); the SDK is not available here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
