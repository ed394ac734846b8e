// Stand-in for Facebook Audience Network's NativeAd (com.facebook.ads); the SDK is not available here.
// A load with a non-empty placement id fills plain content made from the id; an empty id fails.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class NativeAd implements Ad {
    static final int PLACEHOLDER_COLOR = 0xFF9E9E9E;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressionLogged;
    private final List<View> registeredViews = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    /**
     * Reports later on the main looper, never inside this call.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (adListener != null) {
                        adListener.onError(NativeAd.this, new AdError());
                    }
                    return;
                }
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Ad " + placementId : null;
    }

    public String getAdBody() {
        return loaded ? "Stand-in native ad for " + placementId : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Install" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(64, 64) : null;
    }

    public Image getAdCoverImage() {
        return loaded ? new Image(1200, 628) : null;
    }

    /**
     * Puts a plain solid-colour bitmap of the image's size into the view.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PLACEHOLDER_COLOR);
        imageView.setImageBitmap(bitmap);
    }

    /**
     * A click on any of the given views reports onAdClicked. The first registration also reports
     * one impression, later on the main looper.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(clickListener);
            registeredViews.add(clickable);
        }
        if (!impressionLogged) {
            impressionLogged = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adListener != null) {
                        adListener.onLoggingImpression(NativeAd.this);
                    }
                }
            });
        }
    }

    /**
     * Drops the registered views and the listener; a destroyed ad reports nothing more.
     */
    public void destroy() {
        unregisterView();
        adListener = null;
    }

    public void unregisterView() {
        for (View registered : registeredViews) {
            registered.setOnClickListener(null);
        }
        registeredViews.clear();
    }

    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
