package com.fentedex.ads.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.StatsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the vendor's self-ad (cross-promotion) service: there is no server here. Each
 * placement key gets its own short list of the vendor's sibling apps, built on first use and
 * rebuilt by initAdData, and shows and clicks are counted on the entries. Each entry carries the
 * app's title, description, button word and review count from the list below, and its icon and
 * banner as PNGs on assets.example (which the server stand-in serves).
 */
public class AdManager {
    private static final String TAG = "SelfAdManager";
    private static volatile AdManager instance = null;

    /**
     * Sibling apps in the order they are offered: package, title, description, button word,
     * review count.
     */
    private static final String[][] siblingApps = {
            {"com.fentedex.battery", "Power Battery", "Find the apps draining your battery and make it last longer.", "SAVE NOW", "12840"},
            {"com.fentedex.powerclean", "Power Clean", "Clean junk files and free up storage in one tap.", "CLEAN NOW", "9315"},
            {"com.lm.powersecurity", "Power Security", "Scan your apps and files for viruses and keep your phone safe.", "SCAN NOW", "7702"},
            {"com.fentedex.netmaster", "Net Master", "Test your network speed and stop the apps that use it up.", "SPEED UP", "5168"},
    };

    private static final String PICTURE_URL = "https://assets.example/self_ad/";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, List<AppRecommendation>> adsByPlacement = new HashMap<>();
    private AdListener listener;
    private String language;
    private String loadedLanguage;
    private boolean loaded = false;

    private AdManager() {
    }

    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Rebuilds the lists when forced, on the first call or when the language changed since the
     * last build, then reports onAdLoaded through the listener on the main looper.
     */
    public void initAdData(boolean force) {
        synchronized (adsByPlacement) {
            if (force || !loaded || (language != null && !language.equals(loadedLanguage))) {
                adsByPlacement.clear();
                loadedLanguage = language;
                loaded = true;
                AdLogger.d(TAG, "self ad data rebuilt, language: " + language);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * The stored list of the placement, built on first use. Toolbar placements promote Power
     * Clean only, which is the app their page offers; every other key gets all sibling apps.
     */
    private List<AppRecommendation> adsOf(String placeKey) {
        synchronized (adsByPlacement) {
            List<AppRecommendation> ads = adsByPlacement.get(placeKey);
            if (ads == null) {
                ads = new ArrayList<>();
                for (int i = 0; i < siblingApps.length; i++) {
                    if (placeKey != null && placeKey.endsWith("TOOLBAR")
                            && !"com.fentedex.powerclean".equals(siblingApps[i][0])) {
                        continue;
                    }
                    AppRecommendation ad = new AppRecommendation();
                    ad.productId = i + 1;
                    ad.packageName = siblingApps[i][0];
                    ad.title = siblingApps[i][1];
                    ad.description = siblingApps[i][2];
                    ad.buttonText = siblingApps[i][3];
                    ad.reviewCount = Integer.parseInt(siblingApps[i][4]);
                    ad.logoUrl = PICTURE_URL + ad.packageName + "_icon.png";
                    ad.bannerUrl = PICTURE_URL + ad.packageName + "_banner.png";
                    ad.url = StatsHelper.getMarketUrl(ad.packageName, placeKey);
                    ad.ownProduct = true;
                    ads.add(ad);
                }
                adsByPlacement.put(placeKey, ads);
            }
            return ads;
        }
    }

    public AppRecommendation getAd(String placeKey) {
        List<AppRecommendation> ads = adsOf(placeKey);
        return ads.isEmpty() ? null : ads.get(0);
    }

    /**
     * A new list each call, so callers may clear and refill it.
     */
    public List<AppRecommendation> getMultiAds(String placeKey, boolean refresh) {
        return new ArrayList<>(adsOf(placeKey));
    }

    /**
     * A null ad (the caller's local fallback) is only logged. Otherwise the clicked package, time
     * and placement are stored for the install attribution in AppEventHandler.
     */
    public void onClickAd(String placeKey, AppRecommendation ad) {
        AdLogger.d(TAG, "click " + placeKey + " " + ad);
        if (ad == null) {
            return;
        }
        PreferenceStore.setLong("last_self_ad_click_time", System.currentTimeMillis());
        PreferenceStore.setString("last_self_ad_click_info", ad.packageName);
        PreferenceStore.setString("last_self_ad_click_position", placeKey);
    }

    public void onAdShowBegin(String placeKey, int productId) {
        AdLogger.d(TAG, "show begin " + placeKey + " " + productId);
    }

    public void onAdShowSuccess(String placeKey, AppRecommendation ad) {
        if (ad != null) {
            countShow(ad);
        }
    }

    public void onMultiAdsShowBegin(String placeKey) {
        AdLogger.d(TAG, "multi show begin " + placeKey);
    }

    public void onMultiAdsShowSuccess(String placeKey) {
        synchronized (adsByPlacement) {
            for (AppRecommendation ad : adsOf(placeKey)) {
                countShow(ad);
            }
        }
    }

    private void countShow(AppRecommendation ad) {
        ad.showCount++;
        ad.showTime = System.currentTimeMillis();
    }
}
