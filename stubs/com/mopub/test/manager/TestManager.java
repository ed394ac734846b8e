// Stand-in for the MoPub test/config add-on TestManager (com.mopub.test.manager); it is not available here.
// It hands out a placeholder unit id per placement key.
package com.mopub.test.manager;

import android.content.Context;

public class TestManager {
    private static TestManager instance;

    private TestManager() {
    }

    public static synchronized TestManager getInstance(Context context) {
        if (instance == null) {
            instance = new TestManager();
        }
        return instance;
    }

    public String getMopubId(String placementKey) {
        return "YOUR_MOPUB_ID_" + placementKey;
    }

    public void updateChannel(String channel, String subChannel) {
    }
}
