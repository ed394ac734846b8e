package com.fentedex.flashlight.event;

import android.net.NetworkInfo;

/**
 * Connectivity change seen by NetworkConnectReceiver. state is "default", "connecting", "scaning"
 * or "connected"; the connecting and scanning events carry no display SSID, network type or
 * NetworkInfo (null and 0).
 */
public final class NetworkStateEvent {
    public String state;
    public String displaySsid;
    public int networkType;
    public NetworkInfo networkInfo;
    public String bssid;
    public String ssid;

    public NetworkStateEvent(String state, String displaySsid, int networkType, NetworkInfo networkInfo, String bssid, String ssid) {
        this.state = state;
        this.displaySsid = displaySsid;
        this.networkType = networkType;
        this.networkInfo = networkInfo;
        this.bssid = bssid;
        this.ssid = ssid;
    }
}
