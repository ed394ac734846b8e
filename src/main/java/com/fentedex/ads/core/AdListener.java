package com.fentedex.ads.core;

/**
 * Load callback of the self-ad AdManager. Both calls arrive on the main looper.
 */
public interface AdListener {
    void onAdError(String error);

    void onAdLoaded();
}
