// Stand-in for MarsDaemon's DaemonClient (com.third.marsdaemon, a repackaged keep-alive library); not available here.
// onAttachBaseContext starts the configured services with a plain startService each; it starts no
// native watcher and no process of its own.
package com.third.marsdaemon;

import android.content.Context;
import android.content.Intent;

public class DaemonClient {
    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
        base.startService(new Intent().setClassName(base, configurations.persistentConfig.serviceName));
        base.startService(new Intent().setClassName(base, configurations.daemonAssistantConfig.serviceName));
    }
}
