/*
 * Plays one color light animation across the whole screen at full window brightness. The view's
 * frame animation comes from the color_light_type extra and its hide mode from
 * color_light_hide_mode. The activity logs the chosen type and, on destroy, asks InstrAdManager to
 * show ad slot 1.
 */
package com.fentedex.flashlight.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fentedex.flashlight.ads.InstrAdManager;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.ColorLightView;
import com.fentedex.flashlightfk.R;

import java.util.HashMap;
import java.util.Map;

public class ColorLightFullScreenActivity extends BaseActivity {
    private final String logTag = "ColorLightFullScreenActivity";
    private int lightType;
    private boolean hideMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_color);

        lightType = getIntent().getIntExtra("color_light_type", 0);
        hideMode = getIntent().getBooleanExtra("color_light_hide_mode", false);
        Window wind = getWindow();
        final WindowManager.LayoutParams attrs = wind.getAttributes();
        // 1 is the top of the 0 to 1 screenBrightness range.
        attrs.screenBrightness = 1;
        wind.setAttributes(attrs);
        // Types 2 to 5 pass straight through as the frame animation type; 0, 1 or any other value
        // leave the view's own default.
        if (lightType == 2) {
            findViewById(ColorLightView.class, R.id.view_color_light).setFrameAnimType(2);
        } else if (lightType == 3) {
            findViewById(ColorLightView.class, R.id.view_color_light).setFrameAnimType(3);
        } else if (lightType == 4) {
            findViewById(ColorLightView.class, R.id.view_color_light).setFrameAnimType(4);
        } else if (lightType == 5) {
            findViewById(ColorLightView.class, R.id.view_color_light).setFrameAnimType(5);
        }
        findViewById(ColorLightView.class, R.id.view_color_light).startAnim();
        findViewById(ColorLightView.class, R.id.view_color_light).setIsHideMode(hideMode);
        findViewById(ColorLightView.class, R.id.view_color_light).switchCenterViewStatus();
        Map<String, String> properTies = new HashMap<String, String>();
        // The type is sent as a string under "key"; for example, lightType 3 gives key=3.
        properTies.put("key", String.valueOf(lightType));
        Analytics.logEvent("COLOR_LIGHT - full screen", properTies);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        InstrAdManager.getInstance().tryShowAd(1);
    }

}
