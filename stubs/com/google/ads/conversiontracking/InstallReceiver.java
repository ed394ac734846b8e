// Stand-in for Google's conversion-tracking InstallReceiver (com.google.ads.conversiontracking); not available here.
// The referrer it would forward is dropped.
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {

    public InstallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
