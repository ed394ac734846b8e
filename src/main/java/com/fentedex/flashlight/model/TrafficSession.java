/*
 * Collects AppInstallChecker entries for one session, along with total sent and received byte
 * counts and a duration. Items are appended in call order, and the totals are replaced as a pair.
 */
package com.fentedex.flashlight.model;

import java.util.ArrayList;

public final class TrafficSession {
    public ArrayList<AppInstallChecker> items;
    public long total_sent = 0L;
    public long total_received = 0L;
    /**
     * Stays 1000 until setDuration replaces it.
     */
    public long duration = 1000L;

    public TrafficSession() {
        this.items = new ArrayList<>();
    }

    public final void add(AppInstallChecker item) {
        this.items.add(item);
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final void setTotalBytes(long sent, long received) {
        this.total_sent = sent;
        this.total_received = received;
    }
}
