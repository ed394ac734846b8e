/*
 * Hands out ad holders by instance id from a static concurrent map behind a lazily created
 * singleton; popAd removes the entry, so each stored holder is returned at most once.
 */
package com.fentedex.flashlight.ads;

import java.util.concurrent.ConcurrentHashMap;

public class AdCache2 {
    private static AdCache2 instance;

    public static AdCache2 getInstance() {
        synchronized (AdCache2.class) {
            if (instance == null) {
                instance = new AdCache2();
            }
        }

        return instance;
    }

    private static ConcurrentHashMap<String, AdHolder> adMap = new ConcurrentHashMap<>();

    AdCache2() {
    }

    public AdHolder popAd(String instId) {
        AdHolder adHolder = adMap.remove(instId);
        return adHolder;

    }
}
