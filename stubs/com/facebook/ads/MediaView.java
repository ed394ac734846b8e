// Stand-in for Facebook Audience Network's MediaView (com.facebook.ads); the SDK is not available here.
// It shows a plain placeholder colour for the ad's cover.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setBackgroundColor(NativeAd.PLACEHOLDER_COLOR);
    }
}
