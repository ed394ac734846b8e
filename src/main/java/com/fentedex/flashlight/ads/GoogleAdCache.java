/*
 * Keeps one AdMob interstitial per ad unit id in a static map behind a lazily created singleton.
 * loadAd builds a new ad, stores it and starts its request; its listener drops the entry when the
 * ad closes or fails to load, so needLoad then reports true and the next loadAd starts over.
 * canShow and showAd act only on an ad that has finished loading.
 */
package com.fentedex.flashlight.ads;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.concurrent.ConcurrentHashMap;

public class GoogleAdCache {

    private static GoogleAdCache instance;
    private static ConcurrentHashMap<String, InterstitialAd> googleAds = new ConcurrentHashMap<String, InterstitialAd>();
    private static ConcurrentHashMap<String, Boolean> loadingFlags = new ConcurrentHashMap<String, Boolean>();

    private GoogleAdCache() {

    }

    public static GoogleAdCache getInstance() {
        synchronized (GoogleAdCache.class) {
            if (instance == null) {
                instance = new GoogleAdCache();
            }
        }

        return instance;
    }

    public boolean canShow(String adUnitId) {

        InterstitialAd interstitialAd = googleAds.get(adUnitId);

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return true;
        }

        return false;
    }

    public void loadAd(Context context, final String adUnitId) {

        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);

        // Replaces whatever ad was stored for this id, so callers check needLoad first to avoid
        // discarding one that is loading or loaded.
        googleAds.put(adUnitId, interstitialAd);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                // The two-argument remove drops only this exact ad, leaving in place a newer one
                // stored under the same id by a later loadAd.
                googleAds.remove(adUnitId, interstitialAd);
            }


            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                googleAds.remove(adUnitId, interstitialAd);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }


            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

        });

        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    public boolean needLoad(String adUnitId) {
        InterstitialAd interstitialAd = googleAds.get(adUnitId);
        // True when nothing is stored or the stored ad is neither loading nor loaded.
        return !(interstitialAd != null && (interstitialAd.isLoading() || interstitialAd.isLoaded()));
    }


    public void showAd(String adUnitId) {
        InterstitialAd interstitialAd = googleAds.get(adUnitId);
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
