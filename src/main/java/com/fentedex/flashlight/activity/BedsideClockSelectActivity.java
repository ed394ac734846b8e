/*
 * Lets the user pick a bedside clock theme from a row of tappable items, with a digital and an
 * analog clock shown as previews, and saves the pick when the check button in the title bar is
 * tapped. onCreate reads the saved theme index into selectedTheme, and showSelectedTheme shows
 * only the marker of that item. Item taps change selectedTheme and run the marker pass again, but
 * they do not save, so leaving the page any other way drops the pick. A native ad is bound to the
 * whole window through BedsideClockAd and an AdManager, which onDestroy closes.
 */
package com.fentedex.flashlight.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.view.CustomDigitalClock;
import com.fentedex.flashlightfk.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class BedsideClockSelectActivity extends BaseActivity {

    /**
     * Built in onCreate only while still null, and closed in onDestroy unless it is already
     * closed.
     */
    AdManager  adLoader;
    /**
     * Index of the chosen child of the container view. Item taps set it through indexOfChild, so
     * it follows the order of the children in the layout.
     */
    private int selectedTheme = 0;

    /**
     * Supplies the layouts and click rules for the ad on this page, and passes a fixed key string
     * to the base class along with the ids it is given.
     */
    private final class BedsideClockAd extends AdViewBinding {
        public BedsideClockAd(View view, String fbid, String admobId, int admobType, String admobListId,
                String mopubFirstId, int aduBaiduId, String mopubVideoId, String adSource, boolean admobAppFirst) {
            super(view, fbid, admobId, admobType, admobListId, mopubFirstId, aduBaiduId,
                    mopubVideoId, adSource, admobAppFirst, "SERVER_KEY_NIGHT_CLOCK_SETTING");
        }

        @Override
        public int getAdContainerSpaceX() {
            // Horizontal space kept around the ad container: 32 dp converted to pixels for the
            // device's density.
            return DisplayUtils.dp2Px(32);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public int getAdmobViewRes(int admobFirstId, boolean isAdmob) {
            // The isAdmob flag chooses the app-install layout over the content layout;
            // admobFirstId is not read.
            if (isAdmob)
                return R.layout.layout_admob_banner_app_install_for_call_flash;
            else
                return R.layout.layout_admob_banner_content_for_call_flash;
        }

        @Override
        public int getDuViewRes() {
            return R.layout.layout_baidu_ad_banner;
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_card;
        }

        @Override
        public boolean isFacebookIconClickable() {
            // Whether a tap on the icon opens the ad is read from the shared click config under
            // the id 1005; the text rule below uses the same id.
            return AdClickConfig.getInstance().isIconClickable(1005);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return AdClickConfig.getInstance().isTextClickable(1005);
        }
    }

    private void showSelectedTheme(ViewGroup vg) {
        // the second child of each item marks the selected theme
        for (int i = 0; i < vg.getChildCount(); i++) {
            // Each child of vg must be a ViewGroup with at least two children, or the cast or the
            // lookup fails. For example, with selectedTheme 2 and three items, items 0 and 1 hide
            // their marker and item 2 shows it.
            View root = ((ViewGroup) vg.getChildAt(i)).getChildAt(1);
            if (selectedTheme == i) {
                root.setVisibility(View.VISIBLE);
            } else {
                root.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bedside_clock_select);

        getView(TextView.class, R.id.tv_title).setText(ResourceUtils.getString(R.string.bedside_clock_select_theme));
        getView(ImageView.class, R.id.img_right_titile).setImageResource(R.drawable.ic_check);
        getView(ImageView.class, R.id.img_right_titile).setVisibility(View.VISIBLE);
        // This check button is the only place the theme pick is saved.
        getView(ImageView.class, R.id.img_right_titile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() does not stop the rest of this handler, so the theme is still saved and
                // the switch event is logged with the index as a string, for example key "1".
                finish();
                PreferenceStore.setInt("BEDSIDE_CLOCK_THEME", selectedTheme);
                Map<String, String> itemPair = new HashMap<>();
                itemPair.put("key", "" + selectedTheme);
                Analytics.logEvent("CLOCK - beside - switch", itemPair);
            }
        });

        // A default of 0 selects the first item when no theme has been saved. The marker pass must
        // run after this read so that the saved theme is the one shown.
        selectedTheme = PreferenceStore.getInt("BEDSIDE_CLOCK_THEME", 0);
        final ViewGroup vg = (ViewGroup) findViewById(R.id.container);
        showSelectedTheme(vg);
        // Each listener finds its item's position at tap time instead of capturing i, which gives
        // the same index as the loop counter.
        for (int i = 0; i < vg.getChildCount(); i++) {
            vg.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedTheme = vg.indexOfChild(view);
                    showSelectedTheme(vg);
                }
            });
        }

        //*********** 设置钟表
        final CustomDigitalClock mTextClock = (CustomDigitalClock)findViewById(R.id.textClock);
        // The font is loaded from the app's assets; the preview also shows the date and uses the
        // bedside clock colour.
        mTextClock.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "digital-7.ttf"));
        mTextClock.withTheSingleLineThroughTheCenter(false);
        mTextClock.setShowDate(true);
        mTextClock.setTextColor(getResources().getColor(R.color.clock_bed_side_digital));

        final View analogClock = findViewById(R.id.time);
        final TextView hourText = (TextView) analogClock.findViewById(R.id.hour);
        final TextView minuteText = (TextView) analogClock.findViewById(R.id.minute);

        // The analog preview is filled once with the current 24-hour time and is not updated after
        // that. Values below 10 get a leading zero, so 7:05 shows as 07 and 05.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        hourText.setText(hour>9 ? String.valueOf(hour) : "0" + hour);
        minuteText.setText(minute>9 ? String.valueOf(minute) : "0" + minute);

        // Type 2 and empty strings are passed for the list id, the first id and the ad source.
        // Refresh on click is turned off, and refreshAD(true) then starts a load.
        if (adLoader == null) {
            adLoader = new AdManager(new BedsideClockAd(getWindow().getDecorView(),
                    AdUnitIds.getInstance().getFacebookId(1024),
                    AdUnitIds.getInstance().getAdmobId(1024), 2, "", "",
                    AdUnitIds.getInstance().getBaiduId(1024), AdUnitIds.getInstance().getMopubNativeId(1024),
                    "", false));
            adLoader.setRefreshWhenClicked(false);
        }
        adLoader.refreshAD(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // close is called only on a loader that exists and is still open.
        if ((adLoader != null) && !adLoader.isClosed())
            adLoader.close();
    }
}
