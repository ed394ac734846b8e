/*
 * Keeps at most one Facebook interstitial per placement id in a concurrent map, loads it, reports
 * the load result, and passes show, click and close events to a listener that is registered when
 * the ad is shown. loadAd stores an entry before the load starts, and its ad listener removes that
 * same entry on error or on dismissal. canShow treats an entry as showable only when its ad is
 * loaded and at most one hour old. showAd reads the entry without a null check, so callers check
 * canShow first.
 */
package com.fentedex.flashlight.ads;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.concurrent.ConcurrentHashMap;

public final class AdCache {

  private static final class CachedAd {

    /**
     * Set only in onAdLoaded and stays 0 until then, so the one-hour age check in canShow cannot
     * pass before a load finishes.
     */
    long loadedAt;

    InterstitialAd ad;

    public CachedAd(InterstitialAd ad) {
      this.ad = ad;
    }
  }

  /**
   * One entry per placement id, so a new loadAd for the same id replaces the earlier entry.
   */
  ConcurrentHashMap<String, CachedAd> adsByPlacement = new ConcurrentHashMap<>();

  /**
   * key is the hashcode of the shown ad
   */
  ConcurrentHashMap<Integer, InterstitialAdManager.AdShowListener> callbacksById = new ConcurrentHashMap<>();

  /**
   * be aware: the placement id must be unique for each ad.
   */
  public final boolean canShow(String placementId) {
    CachedAd cached = this.adsByPlacement.get(placementId);
    // Example: an ad loaded at time t and checked at t + 3,600,001 ms gives false, because the
    // limit is 60 * 60 * 1000 = 3,600,000 ms.
    return cached != null && cached.ad != null && cached.ad.isAdLoaded()
        && System.currentTimeMillis() - cached.loadedAt <= 60 * 60 * 1000;
  }

  public final boolean hasValidOrLoadingAd(String placementId) {
    // Also true while an entry exists but is not loaded yet. A failed load removes its entry, so
    // it does not count here.
    return this.canShow(placementId) || this.adsByPlacement.get(placementId) != null && !this.adsByPlacement.get(placementId).ad.isAdLoaded();
  }

  public final void loadAd(final Context context, final String placementId,
      final InterstitialAdManager.AdLoadListener loadListener) {
    final InterstitialAd ad = new InterstitialAd(context, placementId);

    final CachedAd cachedAd = new CachedAd(ad);
    // Stored before the load starts so that hasValidOrLoadingAd counts the pending load.
    this.adsByPlacement.put(placementId, cachedAd);

    ad.setAdListener(new InterstitialAdListener() {
      @Override
      public void onError(Ad arg0, AdError arg1) {
        // The two-argument remove drops only this load's entry, so an entry from a newer loadAd
        // for the same placement is kept.
        adsByPlacement.remove(placementId, cachedAd);

        if (null != loadListener) {
          loadListener.onAdLoadedError();
        }
      }

      @Override
      public void onAdLoaded(Ad arg0) {
        cachedAd.loadedAt = System.currentTimeMillis();
        // Puts the entry back in case it was removed or replaced while loading, which makes this
        // loaded ad the current one for the placement.
        adsByPlacement.put(placementId, cachedAd);

        if (null != loadListener) {
          loadListener.onAdLoadedSuccess();
        }
      }

      @Override
      public void onLoggingImpression(Ad arg0) {}

      @Override
      public void onInterstitialDisplayed(Ad arg0) {
        // Listeners are keyed by the ad object's hashCode, the same key that showAd registered.
        if (callbacksById.containsKey(arg0.hashCode())) {
          callbacksById.get(arg0.hashCode()).onAdShow();
        }
      }

      @Override
      public void onInterstitialDismissed(Ad arg0) {
        adsByPlacement.remove(placementId, cachedAd);

        if (callbacksById.containsKey(arg0.hashCode())) {
          callbacksById.get(arg0.hashCode()).onAdClosed();

          // Removed after the close callback so the map does not keep listeners for dismissed ads.
          callbacksById.remove(arg0.hashCode());
        }
      }

      @Override
      public void onAdClicked(Ad arg0) {
        if (callbacksById.containsKey(arg0.hashCode())) {
          callbacksById.get(arg0.hashCode()).onAdClicked();
        }
      }
    });
    ad.loadAd();
  }

  public final void showAd(String placementId, InterstitialAdManager.AdShowListener listener) {
    CachedAd cached = this.adsByPlacement.get(placementId);

    InterstitialAd ad = cached.ad;
    if (ad != null) {
      if (listener != null) {
        // Registered before show() so that onInterstitialDisplayed can find the listener.
        this.callbacksById.put(ad.hashCode(), listener);
      }
      ad.show();

      // Removed right after showing, so canShow never offers an ad that has already been shown.
      this.adsByPlacement.remove(placementId, cached);
    }
    
  }



}
