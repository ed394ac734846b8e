/*
 * Shows the details of one ended call, read from the extras of the launching intent, with a native
 * ad bound to the window. The details are the caller's photo, name or number and location, plus
 * either the talk duration or the time of a rejected call. onCreate fills the views and sends
 * every button to the single onClick handler. That handler places a call back, opens messages or
 * the call log through CallFlashWindow, opens the call settings, or shows and hides the overflow
 * menu, and most of these actions also close the page. When the activity is reused, onNewIntent
 * reads the extras again and redraws the same views. The ad loader is created once and closed in
 * onDestroy, and a click on the ad also closes the page.
 */
package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdClickConfig;
import com.fentedex.flashlight.ads.AdManager;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.AdViewBinding;
import com.fentedex.flashlight.callflash.CallFlashWindow;
import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.flashlightfk.R;
import com.fentedex.flashlight.view.dialog.GenericDialog;
import com.mopub.test.manager.TestManager;

public class CallDetailActivity extends BaseActivity implements View.OnClickListener, GenericDialog.ButtonListener {
    /**
     * These view references are looked up again in both onCreate and onNewIntent.
     */
    private ImageView photoView;
    private ImageView  callTypeView;
    private TextView   numberView;
    private TextView   timeView;
    private TextView   locationView;
    /**
     * Number from the latest intent. The call-back action dials it, and the contact, photo and
     * location lookups use it.
     */
    private String     number;
    /**
     * Created in onCreate only while null, and closed in onDestroy unless it is already closed.
     */
    private AdManager  adLoader;

    /**
     * Layouts and click rules for the ad on this page. Every click rule reads the shared click
     * config under the id 1004.
     */
    private final class CallDetailAd extends AdViewBinding {
        public CallDetailAd(View view, String fbid, String admobId, int admobType, String admobListId,
                String mopubFirstId, int aduBaiduId, String mopubVideoId, String adSource, boolean admobAppFirst) {
            super(view, fbid, admobId, admobType, admobListId, mopubFirstId, aduBaiduId,
                    mopubVideoId, adSource, admobAppFirst, "CALL_END_DETAIL_NATIVE");
        }

        @Override
        public int getAdmobViewRes(int admobFirstId, boolean isAdmob) {
            // isAdmob chooses the app-install layout over the content layout; admobFirstId is not
            // read.
            if (isAdmob)
                return R.layout.layout_admob_advanced_app_install_ad_for_call_end;
            else
                return R.layout.layout_admob_advanced_content_ad_for_call_end;
        }

        @Override
        public int getDuViewRes() {
            return R.layout.layout_baidu_ad_big;
        }

        /**
         * Together with isAdChosePosRight below, this places the ad-choices mark on the right with
         * a left margin of zero.
         */
        @Override
        public int getAdChoseViewLeftMargin() {
            return 0;
        }

        @Override
        public boolean isAdChosePosRight() {
            return true;
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_new_result;
        }

        @Override
        public boolean isFacebookBlankClickable() {
            return AdClickConfig.getInstance().isBlankClickable(1004);
        }

        @Override
        public boolean isFacebookButtonClickable() {
            return AdClickConfig.getInstance().isButtonClickable(1004);
        }

        @Override
        public boolean isFacebookIconClickable() {
            return AdClickConfig.getInstance().isIconClickable(1004);
        }

        @Override
        public boolean isFacebookMediaClickable() {
            return AdClickConfig.getInstance().isMediaClickable(1004);
        }

        @Override
        public boolean isFacebookTextClickable() {
            return AdClickConfig.getInstance().isTextClickable(1004);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdClicked(String platform) {
            // Any ad click closes this page, whatever platform string is passed; the base handler
            // is not called.
            CallDetailActivity.this.finish();
        }
    }

    @Override
    protected int getSourceType() {
        // Overrides the base source type with the fixed value 10.
        return 10;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, the main screen is started only when
        // MainActivity.isAlive is false.
        if (!MainActivity.isAlive) {
            startMainActivity();
        }
    }

    @Override
    public void onBtnClicked(boolean isOK) {
        // Dialog callback. Confirming turns off the call_flash_on preference and closes the page;
        // a negative answer does nothing.
        if (isOK) {
            PreferenceStore.setBoolean("call_flash_on", false);
            finish();
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_call_back:
                // If starting the call fails, for example because the call permission is missing
                // or no app handles it, the exception is swallowed and the page still closes. A
                // null number becomes the text tel:null.
                try {
                    Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                    startActivity(call);
                } catch (Exception e) {
                }
                finish();
                break;
            case R.id.ll_message:
                CallFlashWindow.getInstance().ViewMessage();
                finish();
                break;
            case R.id.layout_call_record:
                CallFlashWindow.getInstance().ViewCallLog();
                finish();
                break;
            case R.id.iv_back_arrow:
                onBackPressed();
                break;
            case R.id.iv_more:
                // When feature toggle 11 is off, opening the menu hides the always-close row, so
                // that row can only be used while the toggle is on.
                findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);
                if (!FeatureToggle.isOn(11)) {
                    findViewById(R.id.layout_close_always).setVisibility(View.GONE);
                }
                break;
            // This row changes no preference here: it hides the menu, opens the call settings page
            // and closes this page.
            case R.id.layout_close_always:
                findViewById(R.id.layout_menu).setVisibility(View.GONE);
                Intent intent = new Intent(CallDetailActivity.this, CallSettingActivity.class);
                startActivity(intent);
                finish();
                break;
            // A tap on the menu's own background hides the menu again.
            case R.id.layout_menu:
                findViewById(R.id.layout_menu).setVisibility(View.GONE);
                break;
            case R.id.layout_close_now:
                findViewById(R.id.layout_menu).setVisibility(View.GONE);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_detail);

        Intent intent = getIntent();
        // Missing extras give a null number, call status 0, and a time and duration of zero.
        number = intent.getStringExtra("key_number");
        int callType = intent.getIntExtra("call_status", 0);
        long callTime = intent.getLongExtra("call_time", 0L);
        long callDuration = intent.getLongExtra("call_duration", 0L);

        photoView = (ImageView) findViewById(R.id.iv_photo);
        callTypeView = (ImageView) findViewById(R.id.fiv_call_type);
        numberView = (TextView) findViewById(R.id.tv_call_number);
        timeView = (TextView) findViewById(R.id.tv_call_time);
        locationView = (TextView) findViewById(R.id.tv_call_location);
        // The contact photo is used when one is found. A null URI, or an exception from
        // setImageURI, falls back to the default photo.
        Uri photoUri = CallFlashWindow.getInstance().getPhotoUri(number);
        if (photoUri == null)
            photoView.setImageResource(R.drawable.ic_incall_photo);
        else {
            try {
                photoView.setImageURI(photoUri);
            } catch (Exception e) {
                photoView.setImageResource(R.drawable.ic_incall_photo);
            }
        }
        // Status 1 shows the answered icon and the talk duration. Status 2 shows the rejected icon
        // and the call time: "today" plus hours and minutes for a call from today, otherwise a
        // full time string. Any other status, including the default 0, leaves the icon and time
        // views as the layout set them.
        if (callType == 1) {
            callTypeView.setImageResource(R.drawable.ico_circle_answer_tag);
            String duration = TimeUtil.getCallDuration(callDuration);
            timeView.setText(duration);
        } else if (callType == 2) {
            callTypeView.setImageResource(R.drawable.ic_incall_reject);
            if (TimeUtil.isToday(callTime)) {
                timeView.setText(ResourceUtils.getString(R.string.call_detail_time_today) + " " + TimeUtil.getHMTimeString(callTime));
            } else {
                timeView.setText(TimeUtil.getTimeString(callTime));
            }
        }

        String name = CallFlashWindow.getInstance().getContactNameFromNumber(number);
        // The contact name is shown when one is found; otherwise the raw number is shown.
        if (TextUtils.isEmpty(name))
            numberView.setText(number);
        else
            numberView.setText(name);

        String location = CallFlashWindow.getInstance().getNumberLocationForCallLog(number);
        if (TextUtils.isEmpty(location))
            locationView.setText(ResourceUtils.getString(R.string.text_contact_unknown_location));
        else
            locationView.setText(location);

        // Every clickable view is handled by onClick above, which switches on the view id.
        getView(R.id.ll_call_back).setOnClickListener(this);
        getView(R.id.ll_message).setOnClickListener(this);
        getView(R.id.layout_call_record).setOnClickListener(this);
        getView(R.id.iv_back_arrow).setOnClickListener(this);
        getView(R.id.iv_more).setOnClickListener(this);
        getView(R.id.layout_close_now).setOnClickListener(this);
        getView(R.id.layout_close_always).setOnClickListener(this);
        getView(R.id.layout_menu).setOnClickListener(this);

        if (adLoader == null) {
            // The same id from the test manager is passed as both the list id and the first id,
            // while the video id is looked up under 1003 instead of 1004.
            String mopub = TestManager.getInstance(ApplicationEx.getInstance()).getMopubId("CALL_END_DETAIL_NATIVE");
            adLoader = new AdManager(new CallDetailAd(getWindow().getDecorView(),
                    AdUnitIds.getInstance().getFacebookId(1004),
                    AdUnitIds.getInstance().getAdmobId(1004), 2,
                    mopub, mopub, AdUnitIds.getInstance().getBaiduId(1004),
                    AdUnitIds.getInstance().getMopubNativeId(1003), "",
                    false));
        }
        // These two calls run on every onCreate, whether or not the loader already existed.
        adLoader.setRefreshWhenClicked(false);
        adLoader.refreshAD(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if ((adLoader != null) && !adLoader.isClosed())
            adLoader.close();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Repeats the onCreate fill for a reused instance, so the new call's extras replace the
        // old ones; the ad is not reloaded here.
        number = intent.getStringExtra("key_number");
        int callType = intent.getIntExtra("call_status", 0);
        long callTime = intent.getLongExtra("call_time", 0L);
        long callDuration = intent.getLongExtra("call_duration", 0L);

        photoView = (ImageView) findViewById(R.id.iv_photo);
        callTypeView = (ImageView) findViewById(R.id.fiv_call_type);
        numberView = (TextView) findViewById(R.id.tv_call_number);
        timeView = (TextView) findViewById(R.id.tv_call_time);
        locationView = (TextView) findViewById(R.id.tv_call_location);
        Uri photoUri = CallFlashWindow.getInstance().getPhotoUri(number);
        if (photoUri == null)
            photoView.setImageResource(R.drawable.ic_incall_photo);
        else {
            try {
                photoView.setImageURI(photoUri);
            } catch (Exception e) {
                photoView.setImageResource(R.drawable.ic_incall_photo);
            }
        }
        if (callType == 1) {
            callTypeView.setImageResource(R.drawable.ico_circle_answer_tag);
            String duration = TimeUtil.getCallDuration(callDuration);
            timeView.setText(duration);
        } else if (callType == 2) {
            callTypeView.setImageResource(R.drawable.ic_incall_reject);
            if (TimeUtil.isToday(callTime)) {
                timeView.setText(ResourceUtils.getString(R.string.call_detail_time_today) + " " + TimeUtil.getHMTimeString(callTime));
            } else {
                timeView.setText(TimeUtil.getTimeString(callTime));
            }
        }

        String name = CallFlashWindow.getInstance().getContactNameFromNumber(number);
        if (TextUtils.isEmpty(name))
            numberView.setText(number);
        else
            numberView.setText(name);

        // This second pass sets the time text again for every status other than 1, including 0. A
        // status-2 call therefore gets the same text twice, and a call with an unknown status
        // still gets a time string.
        if (callType != 1 && TimeUtil.isToday(callTime)) {
            timeView.setText(ResourceUtils.getString(R.string.call_detail_time_today) + " " + TimeUtil.getHMTimeString(callTime));
        } else if (callType != 1) {
            timeView.setText(TimeUtil.getTimeString(callTime));
        }

        String location = CallFlashWindow.getInstance().getNumberLocationForCallLog(number);
        if (TextUtils.isEmpty(location))
            locationView.setText(ResourceUtils.getString(R.string.text_contact_unknown_location));
        else
            locationView.setText(location);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
