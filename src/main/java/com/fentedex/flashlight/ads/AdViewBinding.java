/*
 * Adapts one layout root to AdManager.AdViewListener, giving the ad manager the network keys,
 * container views and layout resources it asks for. Container views are looked up by id in
 * rootView on each call. The banner flag chooses between banner and larger layouts and sizes. When
 * an ad loads, onAdLoaded(String) first runs the no-argument hook, then hides all four network
 * containers and shows only the one that matches the network key. close drops the root view, so
 * the view getters must be called only before it.
 */
package com.fentedex.flashlight.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlightfk.R;
import com.mopub.mobileads.MoPubView;

/**
 * 广告和视图的绑定关系
 */
public class AdViewBinding implements AdManager.AdViewListener {
    /**
     * Chooses banner layouts and an 80 dp admob height; otherwise the larger layouts and a 250 dp
     * height are used.
     */
    public boolean banner;
    private View rootView;
    private String placementId;
    private String facebookKey;
    private String admobKey;
    private int admobType;
    private String mopubKey;
    private String mopubFallbackKey;
    private int duAdKey;
    private String mopubNativeKey;
    private String secondaryKey;
    /**
     * Never assigned in this class, so getAdxType always returns 0.
     */
    private String adxKey;
    private int adxType;

    /**
     * This constructor leaves the mopub, mopub fallback, du and mopub native keys at null or 0.
     */
    public AdViewBinding(View rootView, String facebookKey, String admobKey, int admobType,
                         String secondaryKey, boolean banner, String placementId) {
        this.rootView = rootView;
        this.facebookKey = facebookKey;
        this.admobKey = admobKey;
        this.admobType = admobType;
        this.secondaryKey = secondaryKey;
        this.banner = banner;
        this.placementId = placementId;

        adxType = 2;
    }

    public AdViewBinding(View rootView, String facebookKey, String admobKey, int admobType,
                         String mopubKey, String mopubFallbackKey, int duAdKey, String mopubNativeKey, String secondaryKey,
                         boolean banner, String placementId) {
        this.rootView = rootView;
        this.facebookKey = facebookKey;
        this.admobKey = admobKey;
        this.admobType = admobType;
        this.mopubKey = mopubKey;
        this.mopubFallbackKey = mopubFallbackKey;
        this.duAdKey = duAdKey;
        this.mopubNativeKey = mopubNativeKey;
        this.secondaryKey = secondaryKey;
        this.banner = banner;
        this.placementId = placementId;

        adxType = 2;
    }

    /**
     * Accepts null because findViewById returns null when the layout has no such container.
     */
    private static void hideView(ViewGroup view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    private static void showView(ViewGroup view) {
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdClicked(String key) {
    }

    @Override
    public void onAdShow() {
    }

    @Override
    public void onAdError(boolean normalCallback) {
    }

    /**
     * Hook called before the containers are switched; it is empty here and can be overridden.
     */
    public void onAdLoaded() {
    }

    @Override
    public final void onAdLoaded(String key) {
        onAdLoaded();
        LinearLayout facebookContainerView = getFbContainerView();
        FrameLayout admobContainerView = getAdmobContainerView();
        LinearLayout duContainerView = getDuContainerView();
        MoPubView mopubView = getMopubView();
        // All containers are hidden first so that an earlier network's view does not stay visible.
        // Example: key "admob" leaves only layout_admob visible, and a key such as "mopub_native"
        // leaves all four hidden.
        hideView(facebookContainerView);
        hideView(admobContainerView);
        hideView(duContainerView);
        hideView(mopubView);
        if (CommonUtil.equalsWithoutNull(key, "facebook")) {
            showView(facebookContainerView);
        } else if (CommonUtil.equalsWithoutNull(key, "admob")) {
            showView(admobContainerView);
        } else if (CommonUtil.equalsWithoutNull(key, "du")) {
            showView(duContainerView);
        } else if (CommonUtil.equalsWithoutNull(key, "mopub")) {
            showView(mopubView);
        }
    }

    @Override
    public int getAdmobType() {
        // An empty admob key reports type 0 instead of the configured type.
        return CommonUtil.isEmpty(admobKey) ? 0 : admobType;
    }

    @Override
    public String getAdmobKey() {
        return admobKey;
    }

    @Override
    public int getDuAdKey() {
        return duAdKey;
    }

    @Override
    public String getMopubNativeKey() {
        return mopubNativeKey;
    }

    @Override
    public String getMopubKey(String key) {
        // The key "mopub" gets the main unit; any other key, including "mopub_50", gets the
        // fallback unit.
        if ("mopub".equals(key)) {
            return mopubKey;
        } else {
            return mopubFallbackKey;
        }
    }

    @Override
    public int getAdxType() {
        return CommonUtil.isEmpty(adxKey) ? 0 : adxType;
    }

    @Override
    public LinearLayout getFbContainerView() {
        // Looked up on every call, so it finds the current view but needs rootView to be non-null.
        return (LinearLayout) rootView.findViewById(R.id.nativeAdContainer);
    }

    @Override
    public LinearLayout getMopubNativeContainerView() {
        return (LinearLayout) rootView.findViewById(R.id.nativeMopubContainer);
    }

    @Override
    public FrameLayout getAdmobContainerView() {
        return (FrameLayout) rootView.findViewById(R.id.layout_admob);
    }

    @Override
    public LinearLayout getDuContainerView() {
        return (LinearLayout) rootView.findViewById(R.id.layout_du_container);
    }

    @Override
    public MoPubView getMopubView() {
        return (MoPubView) rootView.findViewById(R.id.mopub_view);
    }

    @Override
    public ImageView getSmallIconView() {
        return null;
    }

    @Override
    public String getFbKey() {
        return facebookKey;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public int getAdChoseViewLeftMargin() {
        return 0;
    }

    @Override
    public int getAdmobWidth() {
        return DisplayUtils.getScreenWidth();
    }

    @Override
    public int getAdmobHeight() {
        // dp2Px converts dp to pixels for the screen density.
        return banner ? DisplayUtils.dp2Px(80) : DisplayUtils.dp2Px(250);
    }

    @Override
    public int getAdContainerSpaceX() {
        return 0;
    }

    @Override
    public boolean isBanner() {
        return banner;
    }

    @Override
    public boolean isAdChosePosRight() {
        return false;
    }

    @Override
    public int getFbViewRes() {
        return banner ? R.layout.layout_facebook_ad_banner : R.layout.layout_facebook_ad_big_result;
    }

    @Override
    public boolean shouldShowActionButton() {
        return true;
    }

    @Override
    public int getMopubNativeViewRes() {
        // -1 means this binding supplies no mopub native layout resource.
        return -1;
    }

    @Override
    public int getAdmobViewRes(int type, boolean install) {
        // Four layouts: banner or big, each in an app-install or a content form chosen by install.
        return banner ? (install ? R.layout.layout_admob_banner_app_install
                : R.layout.layout_admob_banner_content)
                : (install ? R.layout.layout_admob_advanced_app_install_ad
                : R.layout.layout_admob_advanced_content_ad);
    }

    @Override
    public int getDuViewRes() {
        return banner ? R.layout.layout_baidu_ad_banner : R.layout.layout_baidu_ad_splash;
    }

    @Override
    public boolean hideIconViewWhenNone() {
        return true;
    }

    @Override
    public boolean isFacebookTextClickable() {
        return true;
    }

    @Override
    public boolean isFacebookButtonClickable() {
        return true;
    }

    @Override
    public boolean isFacebookIconClickable() {
        return true;
    }

    @Override
    public boolean isFacebookMediaClickable() {
        return true;
    }

    @Override
    public boolean isFacebookBlankClickable() {
        // Of the Facebook ad parts, only the blank area is reported as not clickable.
        return false;
    }

    @Override
    public void adjustAdmobView(FrameLayout admobView) {
    }

    @Override
    public void adjustFbContainerView(LinearLayout fbContainerView) {
    }

    @Override
    public boolean didForceLoadAdFromCache() {
        return false;
    }

    public void close() {
        // Releases the view hierarchy so the binding no longer keeps it alive.
        rootView = null;
    }
}
