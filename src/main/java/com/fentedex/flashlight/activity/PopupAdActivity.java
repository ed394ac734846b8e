/*
 * Shows a full-screen popup for a cached native ad from the Facebook ads SDK. The intent's ad
 * position is mapped to a placement ID through AdUnitIds, and AdCache2.popAd supplies the ad
 * holder for that ID. The ad's title, body, call to action, icon, media and AdChoices badge are
 * bound into the inflated layout, and chosen views are registered for clicks. The popup closes on
 * an ad click, the close icon, or a tap on the root layout. With position 0, an empty ID, or no
 * cached ad, only the click bindings are set up.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fentedex.flashlight.ads.AdCache2;
import com.fentedex.flashlight.ads.AdHolder;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.List;

public class PopupAdActivity extends BaseActivity implements View.OnClickListener {

    private int adPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popub_ad);

        // Defaults to 0, which means no ad is shown.
        adPosition = getIntent().getIntExtra("KEY_AD_POS", 0);
        // The ad group gets a listener with no case in onClick, so taps on it are consumed without
        // closing the popup, unlike taps on the root.
        bindClickListener(new int[]{R.id.layout_root, R.id.layout_ad_group, R.id.iv_ad_close}, this);
        if (adPosition != 0) {
            String facebookId = AdUnitIds.getInstance().getFacebookId(adPosition);
            if (!TextUtils.isEmpty(facebookId)) {
                AdHolder adHolder = AdCache2.getInstance().popAd(facebookId);
                if (adHolder != null && adHolder.ad != null) {
                    final NativeAd nativeAd = adHolder.ad;
                    if (nativeAd != null) {
                        // Detaches the ad from any view it was registered with earlier, before it
                        // is registered with this popup's views.
                        nativeAd.unregisterView();
                    }
                    //bind data
                    ViewGroup adRegion = (ViewGroup) findViewById(R.id.layout_ad_container);
                    if (adRegion != null) {
                        adRegion.setVisibility(View.VISIBLE);
                        adRegion.removeAllViews();
                        // Inflated against the container for its layout params but not attached,
                        // then added explicitly after removeAllViews.
                        LinearLayout adView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_facebook_ad_popup, adRegion, false);
                        adRegion.addView(adView);
                        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.native_ad_call_to_action);

                        nativeAdTitle.setText(nativeAd.getAdTitle());
                        nativeAdBody.setText(nativeAd.getAdBody());
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
                        nativeAdMedia.setNativeAd(nativeAd);
                        FrameLayout fbImageLayout = (FrameLayout) adView.findViewById(R.id.layout_fb_image);

                        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
                        // The badge is 24dp square. It goes into the dedicated container when the
                        // layout has one, otherwise into the top-right corner of the image frame.
                        FrameLayout.LayoutParams choicesParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(24, getResources()), DisplayUtils.dpToPx(24, getResources()));

                        ViewGroup container = (ViewGroup) adView.findViewById(R.id.ad_choices_container);
                        if (container != null) {
                            container.addView(adChoicesView);
                        } else {
                            choicesParams.gravity = Gravity.TOP | Gravity.RIGHT;
                            fbImageLayout.addView(adChoicesView, choicesParams);
                        }
                        NativeAd.Image image = nativeAd.getAdCoverImage();

                        // Media height follows the cover's aspect ratio at the fixed popup width.
                        // For example, a 1200x628 cover at a width of 300px gives 628 * 300 / 1200
                        // = 157px. With no cover image, the dimension resource height is kept.
                        int width = image != null ? image.getWidth() : 0;
                        int height = image != null ? image.getHeight() : 0;
                        int mWidth = (int) getResources().getDimension(R.dimen.popup_ad_width);
                        int mHeight = (int) getResources().getDimension(R.dimen.popup_ad_height);
                        if (width != 0) {
                            mHeight = height * mWidth / width;
                        }
                        nativeAdMedia.setLayoutParams(new FrameLayout.LayoutParams(mWidth, mHeight));

                        // Title, body and call to action are always clickable; the image frame is
                        // added only when remote config allows whole-popup clicks.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(nativeAdCallToAction);
                        if (RemoteConfig.getInstance().popupAdAllClickable()) {
                            clickableViews.add(fbImageLayout);
                        }

                        // A failed registration is only logged, so the popup still opens with the
                        // ad content bound.
                        try {
                            nativeAd.registerViewForInteraction(adRegion, clickableViews);
                        }catch (Exception ex){
                            LogUtils.error(ex);
                        }
                    }
                    //ad listener
                    adHolder.ad.setAdListener(new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {

                        }

                        @Override
                        public void onAdLoaded(Ad ad) {

                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            finish();
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close icon and the root layout close the popup here.
        switch (v.getId()) {
            case R.id.iv_ad_close:
                finish();
                break;
            case R.id.layout_root:
                finish();
                break;
        }
    }
}
