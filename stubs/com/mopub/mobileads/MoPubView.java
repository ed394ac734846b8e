// Stand-in for MoPub's banner view MoPubView (com.mopub.mobileads); the SDK is not available here.
// A load with a non-empty unit id shows a plain banner made from the id; an empty id fails.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener bannerAdListener;
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * The stand-in never refreshes by itself, so the flag changes nothing.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    /**
     * Reports later on the main looper, never inside this call. A click on the banner reports
     * onBannerClicked.
     */
    public void loadAd() {
        final String unitId = adUnitId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(unitId)) {
                    if (bannerAdListener != null) {
                        bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                    }
                    return;
                }
                TextView banner = new TextView(getContext());
                banner.setText("Ad " + unitId);
                banner.setGravity(Gravity.CENTER);
                banner.setBackgroundColor(0xFF9E9E9E);
                banner.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bannerAdListener != null) {
                            bannerAdListener.onBannerClicked(MoPubView.this);
                        }
                    }
                });
                removeAllViews();
                addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerLoaded(MoPubView.this);
                }
            }
        });
    }

    /**
     * Drops the listener, so a load still pending reports nothing.
     */
    public void destroy() {
        bannerAdListener = null;
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
