// Stand-in for MarsDaemon's DaemonClient (com.third.marsdaemon, a repackaged keep-alive library); not available here.
// It starts no process.
package com.third.marsdaemon;

import android.content.Context;

public class DaemonClient {
    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
    }
}
