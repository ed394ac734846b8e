/*
 * Shows a card when a call ends. For an answered call it shows the talk time and the caller; for
 * any other status it shows the call time and the caller. It also shows one promoted feature card.
 * readIntent stores the extras in fields and refreshViews draws from those fields, both on create
 * and on each new intent. refreshViews also sets featureType, which onClick reads later to choose
 * between the battery saver page and the LED scroller settings. The activity stays registered on
 * the default EventBus from onCreate to onDestroy so that two event types can close it.
 */
package com.fentedex.flashlight.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.callflash.BatterySaveManager;
import com.fentedex.flashlight.callflash.CallFlashWindow;
import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.event.LongPressSetting;
import com.fentedex.flashlight.bus.event.FinishPageEvent;
import com.fentedex.flashlight.util.ResourceUtils;
import com.fentedex.flashlight.util.TimeUtil;
import com.fentedex.flashlightfk.R;
import de.greenrobot.event.EventBus;

public class CallEndActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These four fields are written by readIntent and read by refreshViews and onClick.
     */
    private String number;
    private int callStatus;
    private long callTime;
    private long callDuration;
    // 1: battery saver card, 2: LED scroller card
    private int featureType = 1;

    private void refreshViews() {
        if (callStatus == 1) {
            getView(R.id.layout_detail_answer).setVisibility(View.VISIBLE);
            getView(R.id.layout_detail_missed).setVisibility(View.GONE);
            TextView textView = getView(TextView.class, R.id.tv_answer_duration_value);
            // Splits the duration in milliseconds into hours, minutes and seconds using integer
            // division. For example, 3,725,000 ms gives 1 h, 2 min and 5 s, shown as 01:02:05.
            // Hours of 10 or more print without padding, so 100 h shows as 100:00:00.
            long hours = callDuration / (60 * 60 * 1000);
            long minutes = (callDuration - hours * (60 * 60 * 1000)) / (60 * 1000);
            long seconds = (callDuration - hours * (60 * 60 * 1000) - minutes * (60 * 1000)) / 1000;
            String text = hours < 10 ? String.format("0%d", hours) : String.format("%d", hours);
            text = text + ":" + (minutes < 10 ? String.format("0%d", minutes) : String.format("%d", minutes));
            text = text + ":" + (seconds < 10 ? String.format("0%d", seconds) : String.format("%d", seconds));
            textView.setText(text);

            String name = CallFlashWindow.getInstance().getContactNameFromNumber(number);
            if (TextUtils.isEmpty(name)) {
                getView(TextView.class, R.id.tv_answer_number).setText(number);
            } else {
                getView(TextView.class, R.id.tv_answer_number).setText(name);
            }
        } else {
            // Any status other than 1 is drawn as a missed call, showing only the
            // hours-and-minutes time of the call.
            getView(R.id.layout_detail_answer).setVisibility(View.GONE);
            getView(R.id.layout_detail_missed).setVisibility(View.VISIBLE);

            TextView textView = getView(TextView.class, R.id.tv_missed_time);
            String timeString = TimeUtil.getHMTimeString(callTime);
            textView.setText(String.format("%s: %s", ResourceUtils.getString(R.string.text_time), timeString));

            String name = CallFlashWindow.getInstance().getContactNameFromNumber(number);
            if (TextUtils.isEmpty(name)) {
                getView(TextView.class, R.id.tv_missed_number).setText(number);
            } else {
                getView(TextView.class, R.id.tv_missed_number).setText(name);
            }
        }
        // The battery card is shown while the battery saver does not report optimal; otherwise the
        // LED scroller card is shown. featureType records which card is showing so that a tap
        // opens the matching page.
        if (!BatterySaveManager.getInstance().isOptimal()) {
            featureType = 1;
            getView(ImageView.class, R.id.iv_feature_icon).setImageResource(R.drawable.ic_call_end_battery);
            getView(TextView.class, R.id.tv_feature_title).setText(R.string.save_battery_now);
        } else {
            featureType = 2;
            getView(ImageView.class, R.id.iv_feature_icon).setImageResource(R.drawable.ic_call_end_led_scroller);
            getView(TextView.class, R.id.tv_feature_title).setText(R.string.text_call_end_led_scroller);
        }
    }

    /**
     * A null intent keeps the previous values. A missing status defaults to 1, so an intent
     * without it is drawn as an answered call.
     */
    private void readIntent(Intent intent) {
        if (intent != null) {
            number = intent.getStringExtra("key_number");
            callStatus = intent.getIntExtra("call_status", 1);
            callTime = intent.getLongExtra("call_time", 0L);
            callDuration = intent.getLongExtra("call_duration", 0L);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The event is logged after super, so it is still recorded once the back handling has
        // begun closing the page.
        Analytics.logEvent("CALL_END - backpress");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_root:
                finish();
                Analytics.logEvent("CALL_END - click - transparent");
                break;
            case R.id.iv_close:
                finish();
                Analytics.logEvent("CALL_END - click - close");
                break;
            case R.id.layout_detail:
                // The detail page opens only when remote config forces it or feature toggle 11 is
                // on. Otherwise the tap is only logged and the card stays open.
                boolean disableHideRecord = RemoteConfig.getInstance().forceShowDetailByCard()
                        || FeatureToggle.isOn(11);
                if (disableHideRecord) {
                    Intent intent = new Intent(this, CallDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The real call status is sent, so the detail page picks the branch that
                    // matches the call type.
                    intent.putExtra("call_status", callStatus);
                    intent.putExtra("call_time", callTime);
                    intent.putExtra("key_number", number);
                    intent.putExtra("call_duration", callDuration);
                    startActivity(intent);
                }
                if (disableHideRecord) {
                    finish();
                }

                Analytics.logEvent("CALL_END - click - detail");
                break;
            case R.id.layout_feature:
                // Uses the card chosen by the latest refreshViews. The card closes whichever page
                // is opened.
                if (featureType == 1) {
                    BatterySaveManager.getInstance().startBatterySavePage("call_from_call_end");
                } else {
                    Intent intent = new Intent(this, LedScrollerSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("KEY_CALL_FROM", "FROM_CALL_END");
                    // The LED scroller page receives a source tag and the need_back_to_main flag
                    // set to true.
                    intent.putExtra("need_back_to_main", true);
                    startActivity(intent);
                }
                finish();
                Analytics.logEvent("CALL_END - click - feature");
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_end);
        Intent intent = getIntent();
        readIntent(intent);
        refreshViews();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.call_end_rise_up);
        findViewById(R.id.layout_card_root).startAnimation(animation);
        bindClickListener(new int[]{R.id.layout_detail, R.id.layout_feature, R.id.layout_root,
                R.id.iv_close}, this);
        // Registered here so that the two onEventMainThread handlers below can close the card.
        // onDestroy unregisters only if the activity is still registered.
        EventBus.getDefault().register(this);
        Analytics.logEvent("CALL_END - show");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls this on the main thread when a LongPressSetting event is posted. It logs the
     * event and closes the card.
     */
    public void onEventMainThread(LongPressSetting event) {
        Analytics.logEvent("CALL_END - home");
        finish();
    }

    public void onEventMainThread(FinishPageEvent event) {
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance redraws from the new extras without playing the rise-up animation
        // again.
        readIntent(intent);
        refreshViews();
    }
}
