package com.fentedex.flashlight.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlightfk.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Loads one banner or native ad for a screen. Each refresh walks the network order that
 * AdPriorityConfig holds for the listener's placement and loads the networks one after another
 * into the listener's containers until one fills. Facebook and MoPub banners are loaded here;
 * admob, du, mopub_native and adx have no loader in this build and are passed over.
 */
public class AdManager {
    /**
     * Source of getAdId; every fill gets the next number.
     */
    private static final AtomicLong lastAdId = new AtomicLong(0L);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AdViewListener listener;
    private boolean refreshWhenClicked = false;
    private boolean closed = false;
    private long lastRefreshTime;
    /**
     * Raised by every walk and by close; callbacks of an older walk are dropped.
     */
    private int walk;
    private List<String> order = new ArrayList<>();
    private int index;
    private String currentLoadingAdType;
    private String loadedAdType;
    private long adId;
    private NativeAdLoader facebookLoader;
    private MoPubView mopubView;

    public AdManager(AdViewListener listener) {
        this.listener = listener;
    }

    public void setRefreshWhenClicked(boolean refreshWhenClicked) {
        this.refreshWhenClicked = refreshWhenClicked;
    }

    /**
     * The next walk starts at this network when the placement's order has it. Used once.
     */
    public void setCurrentLoadingAdType(String adType) {
        this.currentLoadingAdType = adType;
    }

    /**
     * Unless forced, runs at most once per RemoteConfig's common ad refresh interval. A disabled
     * placement (order "none") reports onAdError without loading anything.
     */
    public void refreshAD(boolean force) {
        if (closed) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!force && now - lastRefreshTime < RemoteConfig.getInstance().getCommonAdRefreshInterval()) {
            return;
        }
        lastRefreshTime = now;
        walk++;
        String placementId = listener.getPlacementId();
        if (!AdPriorityConfig.getInstance().isAdEnabled(placementId)) {
            reportError(walk);
            return;
        }
        // A copy: AdPriorityConfig refills its stored list in place.
        order = new ArrayList<>(AdPriorityConfig.getInstance().getAdPriority(placementId));
        index = Math.max(0, order.indexOf(currentLoadingAdType));
        currentLoadingAdType = null;
        loadCurrent(walk);
    }

    private void loadCurrent(int walk) {
        if (index >= order.size()) {
            reportError(walk);
            return;
        }
        String network = order.get(index);
        if ("facebook".equals(network)) {
            loadFacebook(walk);
        } else if ("mopub".equals(network) || "mopub_50".equals(network)) {
            loadMopub(walk, network);
        } else {
            loadNext(walk);
        }
    }

    private void loadNext(int walk) {
        if (walk != this.walk) {
            return;
        }
        index++;
        loadCurrent(walk);
    }

    /**
     * Every network failed: reported on the main looper, never inside refreshAD.
     */
    private void reportError(final int walk) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (walk == AdManager.this.walk) {
                    listener.onAdError(listener.didForceLoadAdFromCache());
                }
            }
        });
    }

    private void onNetworkLoaded(String network) {
        loadedAdType = network;
        adId = lastAdId.incrementAndGet();
        listener.onAdLoaded(network);
    }

    private void onClicked(String network) {
        listener.onAdClicked(network);
        if (refreshWhenClicked) {
            refreshAD(true);
        }
    }

    /**
     * NativeAdLoader inflates getFbViewRes() into the Facebook container and binds the ad; the
     * container finds itself by its own id.
     */
    private void loadFacebook(final int walk) {
        final LinearLayout container = listener.getFbContainerView();
        String key = listener.getFbKey();
        if (container == null || TextUtils.isEmpty(key)) {
            loadNext(walk);
            return;
        }
        final NativeAdLoader loader = new NativeAdLoader(container.getContext(), container, container.getId(),
                listener.getFbViewRes(), key, false);
        loader.setNativeAdListener(new NativeAdLoader.NativeAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                if (walk == AdManager.this.walk) {
                    onClicked("facebook");
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (walk != AdManager.this.walk) {
                    return;
                }
                // NativeAdLoader leaves the container empty when the layout could not be
                // inflated.
                if (loader.adContainer == null) {
                    loadNext(walk);
                    return;
                }
                bindFacebookViews(loader, container);
                onNetworkLoaded("facebook");
            }

            @Override
            public void onError(Ad ad, AdError error) {
                loadNext(walk);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (walk == AdManager.this.walk) {
                    listener.onAdShow();
                }
            }
        });
        facebookLoader = loader;
        loader.refreshAd(true);
    }

    /**
     * NativeAdLoader registers the click areas of position 2048; the listener's own choice
     * replaces them here.
     */
    private void bindFacebookViews(NativeAdLoader loader, LinearLayout container) {
        View adView = loader.adView;
        NativeAd nativeAd = loader.nativeAd;
        List<View> clickableViews = new ArrayList<>();
        if (listener.isFacebookTextClickable()) {
            addView(clickableViews, adView, R.id.native_ad_title);
            addView(clickableViews, adView, R.id.native_ad_body);
        }
        if (listener.isFacebookIconClickable()) {
            addView(clickableViews, adView, R.id.native_ad_icon);
        }
        if (listener.isFacebookMediaClickable()) {
            addView(clickableViews, adView, R.id.native_ad_media);
            addView(clickableViews, adView, R.id.layout_fb_image);
        }
        if (listener.isFacebookButtonClickable()) {
            addView(clickableViews, adView, R.id.native_ad_call_to_action);
        }
        if (listener.isFacebookBlankClickable()) {
            addView(clickableViews, adView, R.id.ll_adview);
        }
        if (!listener.shouldShowActionButton()) {
            adView.findViewById(R.id.native_ad_call_to_action).setVisibility(View.GONE);
        }
        if (listener.hideIconViewWhenNone() && nativeAd.getAdIcon() == null) {
            adView.findViewById(R.id.native_ad_icon).setVisibility(View.GONE);
        }
        ImageView smallIconView = listener.getSmallIconView();
        if (smallIconView != null) {
            NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), smallIconView);
        }
        nativeAd.unregisterView();
        nativeAd.registerViewForInteraction(container, clickableViews);
        listener.adjustFbContainerView(container);
    }

    private static void addView(List<View> views, View adView, int id) {
        View view = adView.findViewById(id);
        if (view != null) {
            views.add(view);
        }
    }

    /**
     * "mopub" and "mopub_50" load into the same MoPubView, each with its own key. Refreshing is
     * left to refreshAD, so the view's own auto refresh is off.
     */
    private void loadMopub(final int walk, final String network) {
        MoPubView view = listener.getMopubView();
        String key = listener.getMopubKey(network);
        if (view == null || TextUtils.isEmpty(key)) {
            loadNext(walk);
            return;
        }
        view.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                if (walk == AdManager.this.walk) {
                    onNetworkLoaded(network);
                    listener.onAdShow();
                }
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                loadNext(walk);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                if (walk == AdManager.this.walk) {
                    onClicked(network);
                }
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
            }
        });
        view.setAdUnitId(key);
        view.setAutorefreshEnabled(false);
        mopubView = view;
        view.loadAd();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Drops the SDK objects; later callbacks are ignored and refreshAD does nothing.
     */
    public void close() {
        closed = true;
        walk++;
        if (facebookLoader != null && facebookLoader.nativeAd != null) {
            facebookLoader.nativeAd.destroy();
        }
        facebookLoader = null;
        if (mopubView != null) {
            mopubView.destroy();
        }
        mopubView = null;
    }

    /**
     * True when the last fill came from Facebook.
     */
    public boolean isFacebookAd() {
        return "facebook".equals(loadedAdType);
    }

    public AdViewListener getAdapter() {
        return listener;
    }

    /**
     * 0 until an ad fills; each fill gets a new id.
     */
    public long getAdId() {
        return adId;
    }

    /**
     * What a screen tells the loader: its keys, containers, layouts and click areas, and the
     * callbacks it gets. AdViewBinding implements all of it.
     */
    public interface AdViewListener {
        void onAdClicked(String key);

        void onAdShow();

        void onAdError(boolean isCache);

        void onAdLoaded(String networkKey);

        int getAdmobType();

        String getAdmobKey();

        int getDuAdKey();

        String getMopubNativeKey();

        String getMopubKey(String key);

        int getAdxType();

        LinearLayout getFbContainerView();

        LinearLayout getMopubNativeContainerView();

        FrameLayout getAdmobContainerView();

        LinearLayout getDuContainerView();

        MoPubView getMopubView();

        ImageView getSmallIconView();

        String getFbKey();

        String getPlacementId();

        int getAdChoseViewLeftMargin();

        int getAdmobWidth();

        int getAdmobHeight();

        int getAdContainerSpaceX();

        boolean isBanner();

        boolean isAdChosePosRight();

        int getFbViewRes();

        boolean shouldShowActionButton();

        int getMopubNativeViewRes();

        int getAdmobViewRes(int type, boolean appInstall);

        int getDuViewRes();

        boolean hideIconViewWhenNone();

        boolean isFacebookTextClickable();

        boolean isFacebookButtonClickable();

        boolean isFacebookIconClickable();

        boolean isFacebookMediaClickable();

        boolean isFacebookBlankClickable();

        void adjustAdmobView(FrameLayout admobView);

        void adjustFbContainerView(LinearLayout fbContainerView);

        boolean didForceLoadAdFromCache();
    }
}
