package com.fentedex.flashlight.model;

/**
 * One app's traffic during one sample: bytes sent and received since the sample before.
 */
public final class AppInstallChecker {
    public String packageName;
    public int uid;
    public long sent;
    public long received;

    public AppInstallChecker(String packageName, int uid, long sent, long received) {
        this.packageName = packageName;
        this.uid = uid;
        this.sent = sent;
        this.received = received;
    }
}
