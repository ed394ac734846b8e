// Stand-in for the DU Ad Platform's DuAdNetwork (com.duapps.ad.base); the SDK is not available here.
package com.duapps.ad.base;

import android.content.Context;

public class DuAdNetwork {

    private DuAdNetwork() {
    }

    public static void init(Context context, String configJson) {
    }
}
