/*
 * Lets the user set up a scrolling LED text. A ColorLedView preview in mode 0 is driven by four
 * color choices, an effect on/off toggle and a text field. The start button hands the chosen
 * color, text and effect flag to LedScrollerShowActivity as intent extras. The color choice is
 * kept as an index into selectorIds, which also keys colorMap, so both must keep the same order.
 * onCreate wires the listeners, sets the defaults (yellow, effect on) and starts a native ad
 * through AdManager, which onDestroy closes; back navigation can reopen MainActivity when the
 * launching intent asked for it.
 */
package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.callflash.TimeMarkers;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.ColorLedView;
import com.fentedex.flashlightfk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LedScrollerSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created once in onCreate around the LedScrollerAd binding over the whole window, and closed
     * in onDestroy.
     */
    private AdManager adLoader;
    ColorLedView ledView;
    /**
     * Position in selectorIds of the chosen color; the same number is the key into colorMap.
     */
    private int selectedIndex;
    private EditText inputText;
    /**
     * Text sent to the show screen; it is replaced by the default string at start time unless
     * textEdited is set.
     */
    String ledText;
    /**
     * Set by the first text change and never cleared, so after any edit, even one that empties the
     * field, the typed text is sent instead of the default.
     */
    boolean textEdited;
    /**
     * Whether the scrolling effect runs; the preview follows it, and it is passed on as the
     * led_stop_status extra.
     */
    boolean effectOn;
    private boolean backToMain =  false;
    /**
     * List order fixes each color's index and must match the colorMap keys 0 to 3.
     */
    private List<Integer> selectorIds = new ArrayList<Integer>(){{
        add(R.id.iv_white_select);
        add(R.id.iv_yellow_select);
        add(R.id.iv_green_select);
        add(R.id.iv_red_select);
    }};
    /**
     * Maps the selection index to a resolved color; it is built when the activity object is
     * constructed, since field initializers run before onCreate.
     */
    private HashMap<Integer, Integer> colorMap = new HashMap<Integer, Integer>(){{
        put(0, ResourceUtils.getColor(R.color.white));
        put(1, ResourceUtils.getColor(R.color.color_FFF9FF00));
        put(2, ResourceUtils.getColor(R.color.color_FF30FF00));
        put(3, ResourceUtils.getColor(R.color.color_FFFF1A1A));
    }};

    /**
     * Shows the check mark view at selectedIndex and hides the other three with GONE; it runs
     * after each selection change and once in onCreate.
     */
    private void updateSelection(){
        for (int i = 0; i < selectorIds.size(); i++) {
            if(i == selectedIndex){
                findViewById(selectorIds.get(i)).setVisibility(View.VISIBLE);
            } else{
                findViewById(selectorIds.get(i)).setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The main screen is started after super has finished this one, and only if the caller
        // asked for it and MainActivity.isAlive is false.
        if(backToMain && !MainActivity.isAlive){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_start:
                Intent intent = new Intent(this, LedScrollerShowActivity.class);
                // The color for the current index is sent, e.g. index 1 sends the second colorMap
                // entry.
                intent.putExtra("led_text_color", colorMap.get(selectedIndex));
                if(!textEdited){
                    ledText = ResourceUtils.getString(R.string.led_scroller_default_text);
                }
                intent.putExtra("led_text_content", ledText);
                intent.putExtra("led_stop_status", effectOn);
                startActivity(intent);
                break;
            case R.id.layout_white:
                // Acts only when a different color is picked, so tapping the current one changes
                // nothing; the same steps repeat for each color below.
                if(selectedIndex != selectorIds.indexOf(R.id.iv_white_select)){
                    selectedIndex = selectorIds.indexOf(R.id.iv_white_select);
                    updateSelection();
                    ledView.setLedTextColor(colorMap.get(selectedIndex));
                }
                break;
            case R.id.layout_yellow:
                if(selectedIndex != selectorIds.indexOf(R.id.iv_yellow_select)){
                    selectedIndex = selectorIds.indexOf(R.id.iv_yellow_select);
                    updateSelection();
                    ledView.setLedTextColor(colorMap.get(selectedIndex));
                }
                break;
            case R.id.layout_green:
                if(selectedIndex != selectorIds.indexOf(R.id.iv_green_select)){
                    selectedIndex = selectorIds.indexOf(R.id.iv_green_select);
                    updateSelection();
                    ledView.setLedTextColor(colorMap.get(selectedIndex));
                }
                break;
            case R.id.layout_red:
                if(selectedIndex != selectorIds.indexOf(R.id.iv_red_select)){
                    selectedIndex = selectorIds.indexOf(R.id.iv_red_select);
                    updateSelection();
                    ledView.setLedTextColor(colorMap.get(selectedIndex));
                }
                break;
            case R.id.iv_effect_switch:

                // Flips effectOn, swaps the switch icon and applies the new state to the preview.
                if(effectOn){
                    findViewById(ImageView.class, R.id.iv_effect_switch).setImageResource(R.drawable.ico_led_scroller_start);
                    effectOn = false;
                    ledView.switchEffect(effectOn);
                } else{
                    findViewById(ImageView.class, R.id.iv_effect_switch).setImageResource(R.drawable.ico_led_scroller_stop);
                    effectOn = true;
                    ledView.switchEffect(effectOn);
                }
                break;
            case R.id.ed_input:
                // Tapping the field gives it focus, since onCreate cleared it.
                inputText.requestFocus();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_led_scroller_setting);

        backToMain = getIntent().getBooleanExtra("need_back_to_main", false);
        findViewById(TextView.class, R.id.tv_title).setText(R.string.page_title_led_scroller);

        ledView = (ColorLedView) findViewById(R.id.view_color_led);
        // The preview uses mode 0, while the show screen uses mode 1.
        ledView.setLedMode(0);
        effectOn = true;
        ledView.switchEffect(effectOn);
        // Index 1, the yellow selector, is the starting color; updateSelection near the end of
        // onCreate shows its mark.
        selectedIndex = selectorIds.indexOf(R.id.iv_yellow_select);
        ledView.setLedTextColor(colorMap.get(selectedIndex));

        inputText = (EditText)findViewById(R.id.ed_input);
        inputText.clearFocus();
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The effect is stopped while the new string is set and measured, then restarted
                // only if effectOn is set, so editing never restarts a preview the user turned
                // off.
                ledView.switchEffect(false);
                ledText = s.toString();
                ledView.setLedString(ledText);
                ledView.measurePoint();
                textEdited = true;

                if(effectOn){
                    ledView.switchEffect(true);
                }
            }
        });

        findViewById(R.id.layout_start).setOnClickListener(this);
        findViewById(R.id.layout_white).setOnClickListener(this);
        findViewById(R.id.layout_yellow).setOnClickListener(this);
        findViewById(R.id.layout_green).setOnClickListener(this);
        findViewById(R.id.layout_red).setOnClickListener(this);
        findViewById(R.id.iv_effect_switch).setOnClickListener(this);
        findViewById(R.id.ed_input).setOnClickListener(this);

        updateSelection();

        if(adLoader == null){
            // The Facebook and MoPub native ids both come from placement 1011; the other slots are
            // passed empty or zero.
            adLoader = new AdManager(new LedScrollerAd(this.getWindow().getDecorView(),
                    AdUnitIds.getInstance().getFacebookId(1011), "",
                    0, "", "", 0,
                    AdUnitIds.getInstance().getMopubNativeId(1011), "", true));
        }
        adLoader.setRefreshWhenClicked(false);
        adLoader.refreshAD(true);

        // Logs an entry event for the drawer or call-end source; other sources log nothing.
        if(callFrom("FROM_DRAWER")){
            Analytics.logEvent("LED_SCROLLER - from drawer");
        } else if(callFrom("FROM_CALL_END")){
            Analytics.logEvent("LED_SCROLLER - from callend");
        }

        TimeMarkers.markTime("USE_LED_SCROLLER_TIME");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(adLoader != null){
            adLoader.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Ad binding for this screen: it fixes the Facebook banner layout and the server key
     * SERVER_KEY_LED_SCROLL, and asks AdClickConfig, for each part of the ad, whether placement
     * 1011 lets that part take clicks.
     */
    private final class LedScrollerAd extends AdViewBinding
    {
        public LedScrollerAd(View view, String strFacebookId, String strAdmobId, int nAdmobLayout, String strMopubId, String strMopubId2, int nPlacementId, String mopub_native_id, String baiduAdId, boolean bMobvistaSupport)
        {
            super(view, strFacebookId, strAdmobId, nAdmobLayout, strMopubId, strMopubId2, nPlacementId, mopub_native_id, baiduAdId, bMobvistaSupport, "SERVER_KEY_LED_SCROLL");
        }

        @Override
        public final int getFbViewRes()
        {
            return R.layout.layout_facebook_ad_banner;
        }

        @Override
        public boolean isFacebookBlankClickable() {
            return AdClickConfig.getInstance().isBlankClickable(1011);
        }

        @Override
        public boolean isFacebookButtonClickable() {
            return AdClickConfig.getInstance().isButtonClickable(1011);
        }

        @Override
        public boolean isFacebookIconClickable() {
            return AdClickConfig.getInstance().isIconClickable(1011);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return AdClickConfig.getInstance().isMediaClickable(1011);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return AdClickConfig.getInstance().isTextClickable(1011);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdClicked(String adType) {

        }

    }
}
