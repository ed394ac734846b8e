/*
 * Loads and shows interstitials for a position across two networks in the order given by
 * instAdOrderList. An entry equal to "facebook" goes to the AdCache owned by this singleton, and
 * every other entry goes to GoogleAdCache with the position's Google id. tryLoad requests an ad
 * from each listed network lacking a pending or ready one; tryShow shows the first ready ad in
 * list order.
 */
package com.fentedex.flashlight.ads;

import android.content.Context;

import com.fentedex.flashlight.util.CommonUtil;

import java.util.List;

public class InterstitialAdManager {

    public static InterstitialAdManager getInstance() {
        synchronized (InterstitialAdManager.class) {
            if (instance == null) {
                instance = new InterstitialAdManager();
            }
        }

        return instance;
    }

    private InterstitialAdManager() {

    }

    private static InterstitialAdManager instance;

    /**
     * Lives as long as the singleton, so Facebook ads loaded in tryLoad stay available to tryShow.
     */
    private AdCache facebookLoader = new AdCache();


    public void tryLoad(Context context, int position) {
        List<String> instIdList = AdUnitIds.getInstance().instAdOrderList(position);

        String instId_fb = AdUnitIds.getInstance().getFacebookInstId(position);
        String instId_google = AdUnitIds.getInstance().getGoogleInstId(position);

        // Every non-facebook entry maps to the same Google id, so a second such entry finds the ad
        // already loading and requests nothing.
        for (String instId : instIdList) {

            if (CommonUtil.equals("facebook", instId)) {

                if (!facebookLoader.hasValidOrLoadingAd(instId_fb)) {
                    facebookLoader.loadAd(context, instId_fb, null);
                }


            } else {
                if (GoogleAdCache.getInstance().needLoad(instId_google)) {
                    GoogleAdCache.getInstance().loadAd(context, instId_google);
                }
            }
        }

    }

    public boolean tryShow(int position) {

        boolean adShow = false;
        String instId_fb = AdUnitIds.getInstance().getFacebookInstId(position);
        String instId_google = AdUnitIds.getInstance().getGoogleInstId(position);


        List<String> instIdList = AdUnitIds.getInstance().instAdOrderList(position);


        // With order [facebook, google] and both ready, only the Facebook ad is shown and the loop
        // stops; with neither ready the method returns false.
        for (String instId : instIdList) {

            boolean showed = false;
            if (CommonUtil.equals("facebook", instId)) {

                if (facebookLoader.canShow(instId_fb)) {
                    facebookLoader.showAd(instId_fb, null);
                    showed = true;
                }

            } else {


                if (GoogleAdCache.getInstance().canShow(instId_google)) {
                    GoogleAdCache.getInstance().showAd(instId_google);

                    showed = true;
                }
            }

            if (showed) {
                adShow = true;
                break;
            }
        }

        return adShow;
    }

    public interface AdLoadListener {
        public void onAdLoadedSuccess();

        public void onAdLoadedError();
    }

    public interface AdShowListener {
        public void onAdClicked();

        public void onAdClosed();

        public void onAdShow();
    }
}
