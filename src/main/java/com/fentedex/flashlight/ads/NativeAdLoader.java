/*
 * Manages one Facebook native ad slot inside a caller's view tree. initLoader finds the container
 * by id and inflates the ad layout; refreshAd, throttled to refreshInterval unless forced, creates
 * a fresh NativeAd whose listener forwards events to the optional NativeAdListener. When the
 * latest ad loads, showLoadedAd fills the layout, releases the previously shown ad, places the
 * AdChoices icon, registers the clickable views allowed by AdClickConfig and swaps the layout into
 * the container. The loading flag keeps requests from overlapping; it is set when a request starts
 * and cleared on load or error.
 */
package com.fentedex.flashlight.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlightfk.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NativeAdLoader
{
  LinearLayout adView;
  ViewGroup adContainer;
  /**
   * True from the moment a request starts until the current ad loads or any ad reports an error;
   * refreshAd makes no new ad while it is set.
   */
  AtomicBoolean loading = new AtomicBoolean(false);
  long lastLoadTime;
  /**
   * The most recently requested ad; load callbacks from earlier ads are ignored.
   */
  NativeAd nativeAd;
  /**
   * Held weakly, so get() returns null once the context has been collected.
   */
  WeakReference<Context> context;
  private int containerId;
  private int layoutId;
  private String placementId;
  private View rootView;
  boolean hideMedia = false;
  private final long defaultInterval = 120000L;
  private long refreshInterval = 120000L;
  /**
   * Starts at 0, so the first non-forced refresh passes the interval check.
   */
  private long lastRefreshTime;
  /**
   * Set only after the container is found and the layout inflated; until then each refresh retries
   * initLoader.
   */
  private AtomicBoolean loaderInitialized = new AtomicBoolean(false);
  NativeAdListener listener;
  /**
   * The ad currently bound to the layout; it is unregistered and destroyed when a different ad
   * replaces it.
   */
  private NativeAd shownAd;
  private AdChoicesView shownAdChoicesView;
  
  public NativeAdLoader(Context context, View rootView, int containerId, int layoutId, String placementId, boolean hideMedia)
  {
    this.context = new WeakReference<>(context);
    this.rootView = rootView;
    this.containerId = containerId;
    this.placementId = placementId;
    this.layoutId = layoutId;
    this.hideMedia = hideMedia;
  }
  
  // Binds the loaded ad's content into the container and registers its clickable views.
  private void showLoadedAd(Ad ad)
  {
    // A callback for an ad other than the latest request, such as one that finishes after
    // refreshAd replaced nativeAd, does nothing and leaves loading unchanged.
    if ((this.nativeAd != null) && (this.nativeAd == ad))
    {
      this.loading.set(false);
      this.lastLoadTime = System.currentTimeMillis();
      if ((this.shownAd != null) && (this.shownAd != this.nativeAd))
      {
        this.shownAd.unregisterView();
        this.shownAd.destroy();
      }
      this.shownAd = this.nativeAd;
      // Without a container the ad is still recorded as shown and the listener is still told it
      // loaded.
      if (this.adContainer != null)
      {
        this.adContainer.setVisibility(View.VISIBLE);
        this.nativeAd.unregisterView();
        ImageView iconView = (ImageView)this.adView.findViewById(R.id.native_ad_icon);
        TextView titleView = (TextView)this.adView.findViewById(R.id.native_ad_title);
        MediaView mediaView = (MediaView)this.adView.findViewById(R.id.native_ad_media);
        TextView bodyView = (TextView)this.adView.findViewById(R.id.native_ad_body);
        Button actionButton = (Button)this.adView.findViewById(R.id.native_ad_call_to_action);
        titleView.setText(this.nativeAd.getAdTitle());
        bodyView.setText(this.nativeAd.getAdBody());
        actionButton.setText(this.nativeAd.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(this.nativeAd.getAdIcon(), iconView);
        mediaView.setNativeAd(this.nativeAd);
        if (this.hideMedia) {
          mediaView.setVisibility(View.GONE);
        }
        FrameLayout imageLayout = (FrameLayout)this.adView.findViewById(R.id.layout_fb_image);
        AdChoicesView adChoicesView = new AdChoicesView(this.context.get(), this.nativeAd, true);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dp2Px(24), DisplayUtils.dp2Px(24));
        ViewGroup adChoicesContainer = (ViewGroup)this.adView.findViewById(R.id.ad_choices_container);
        // Detaches the previous AdChoices icon so that repeated loads don't stack icons in the
        // layout.
        if ((this.shownAdChoicesView != null) && (this.shownAdChoicesView.getParent() != null)) {
          ((ViewGroup)this.shownAdChoicesView.getParent()).removeView(this.shownAdChoicesView);
        }
        this.shownAdChoicesView = adChoicesView;
        // A layout with its own AdChoices slot uses that slot. Otherwise the 24dp icon goes over
        // the image frame's top right corner.
        if (adChoicesContainer != null)
        {
          adChoicesContainer.addView(adChoicesView);
        }
        else
        {
          layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
          imageLayout.addView(adChoicesView, layoutParams);
        }
        List<View> clickableViews = new ArrayList<>();
        // Each enabled click setting adds its views; with every setting off the list is empty.
        if (AdClickConfig.getInstance().isTextClickable(2048))
        {
          clickableViews.add(titleView);
          clickableViews.add(bodyView);
        }
        if (AdClickConfig.getInstance().isIconClickable(2048))
        {
          clickableViews.add(imageLayout);
          clickableViews.add(iconView);
        }
        if (AdClickConfig.getInstance().isButtonClickable(2048)) {
          clickableViews.add(actionButton);
        }
        if (AdClickConfig.getInstance().isBlankClickable(2048))
        {
          View blankView = this.adView.findViewById(R.id.ll_adview);
          if (blankView != null) {
            clickableViews.add(blankView);
          }
        }
        try
        {
          this.nativeAd.registerViewForInteraction(this.adContainer, clickableViews);
        }
        catch (Exception e)
        {
          LogUtils.error(e);
        }
        // adView is reused across loads and may still be the container's child, so clearing first
        // keeps addView from failing on a view that already has a parent.
        this.adContainer.removeAllViews();
        this.adContainer.addView(this.adView);
      }
      if (this.listener != null) {
        this.listener.onAdLoaded(ad);
      }
    }
  }
  
  public final void initLoader()
  {
    try
    {
      View rootView = this.rootView;
      if (rootView != null)
      {
        this.adContainer = ((ViewGroup)rootView.findViewById(this.containerId));
        if (this.adContainer != null)
        {
          // Inflated without attaching, because showLoadedAd adds it to the container after
          // binding. A failure here leaves loaderInitialized false for a later retry.
          this.adView = ((LinearLayout)((LayoutInflater)this.context.get().getSystemService("layout_inflater")).inflate(this.layoutId, this.adContainer, false));
          this.loaderInitialized.set(true);
        }
      }
    }
    catch (Exception e)
    {
    }
  }
  
  public final void refreshAd(boolean force)
  {
    // With lastRefreshTime 10000 and now 100000, 90000 ms have passed, under 120000, so only a
    // forced call proceeds.
    if ((force) || (System.currentTimeMillis() - this.lastRefreshTime >= this.refreshInterval))
    {
      if (!this.loaderInitialized.get()) {
        initLoader();
      }
      // Stamped even when a load is already pending, so a skipped call still restarts the
      // interval.
      this.lastRefreshTime = System.currentTimeMillis();
      if (!this.loading.get())
      {
        this.nativeAd = new NativeAd(this.context.get(), this.placementId);
        this.nativeAd.setAdListener(new AdListener()
        {
          @Override
          public final void onAdClicked(Ad ad)
          {
            if (NativeAdLoader.this.listener != null) {
              NativeAdLoader.this.listener.onAdClicked(ad);
            }
          }
          
          @Override
          public final void onAdLoaded(Ad ad)
          {
            // The remote flag decides whether exceptions from binding are logged and swallowed or
            // propagate out of the callback.
            if (RemoteConfig.getInstance().tryCatchFBLoaderException())
            {
              try
              {
                NativeAdLoader.this.showLoadedAd(ad);
              }
              catch (Exception e)
              {
                LogUtils.error(e);
              }
            }
            else
            {
              NativeAdLoader.this.showLoadedAd(ad);
            }
          }
          
          @Override
          public final void onError(Ad ad, AdError error)
          {
            NativeAdLoader.this.loading.set(false);
            if (NativeAdLoader.this.listener != null) {
              NativeAdLoader.this.listener.onError(ad, error);
            }
          }
          
          @Override
          public final void onLoggingImpression(Ad ad)
          {
            if (NativeAdLoader.this.listener != null) {
              NativeAdLoader.this.listener.onLoggingImpression(ad);
            }
          }
        });
        this.nativeAd.loadAd();
        this.loading.set(true);
      }
    }
  }
  
  public final void setNativeAdListener(NativeAdListener listener)
  {
    this.listener = listener;
  }
  
  public interface NativeAdListener
  {
    void onAdClicked(Ad ad);
    
    void onAdLoaded(Ad ad);
    
    void onError(Ad ad, AdError error);
    
    void onLoggingImpression(Ad ad);
  }
}
