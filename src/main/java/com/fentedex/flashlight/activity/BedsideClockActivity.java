package com.fentedex.flashlight.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.torch.FlashlightController;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.LanguageManager;
import com.fentedex.flashlight.util.ToastUtil;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlight.view.CustomDigitalClock;
import com.fentedex.flashlight.view.dialog.GenericDialog;
import com.fentedex.flashlightfk.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Night clock screen. It keeps the display on over the lock screen, shows the time in one of two
 * themes, toggles the flashlight, and logs how it was entered and how long it stayed open.
 */
public class BedsideClockActivity extends BaseActivity implements FlashlightController.LightListener {

    private boolean fromLocker;
    private boolean lightOn;

    private int clockTheme;

    private RelativeLayout topLayout;
    private LinearLayout timeLayout;
    private CustomDigitalClock digitalClock;
    private ImageView lightButton;
    private TextView dateText;
    private long startTime, endTime;
    private float digitalTextSize;
    private final float scaleFactor = 1.6f;

    private Typeface digitalTypeface;
    private Typeface defaultTypeface;

    private GestureDetector gestureDetector;

    private DateFormat dateFormat;

    /**
     * Fires every minute and on clock or time zone changes, so the date and time stay current.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            dateText.setText(dateFormat.format(new Date(System.currentTimeMillis())));

            updateClockView();
        }
    };

    /**
     * Theme 1 shows the digital clock with its date. Theme 0 shows separate hour and minute
     * fields. Any other value leaves both views as they were. In theme 1 the size is reset to
     * digitalTextSize first, so the landscape factor scales it only once per call, for example 100
     * px to 160 px.
     */
    private void updateClockView() {
        if (clockTheme == 1) {
            digitalClock.setVisibility(View.VISIBLE);
            timeLayout.setVisibility(View.GONE);
            digitalClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitalTextSize);
            digitalClock.setTypeface(digitalTypeface);
            digitalClock.withTheSingleLineThroughTheCenter(false);
            digitalClock.setShowDate(true);
            digitalClock.setTextColor(getResources().getColor(R.color.clock_bed_side_digital));
        } else if (clockTheme == 0) {
            timeLayout.setVisibility(View.VISIBLE);
            digitalClock.setVisibility(View.GONE);

            View v = timeLayout;

            TextView hourText = (TextView) v.findViewById(R.id.hour);
            TextView minuteText = (TextView) v.findViewById(R.id.minute);

            Calendar c = Calendar.getInstance();
            int mHour = c.get(Calendar.HOUR_OF_DAY);
            int mMinute = c.get(Calendar.MINUTE);

            // Pads to two digits: 7 becomes "07", and 12 stays "12".
            hourText.setText(mHour > 9 ? String.valueOf(mHour) : "0" + mHour);
            minuteText.setText(mMinute > 9 ? String.valueOf(mMinute) : "0" + mMinute);


        }

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            digitalClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitalClock.getTextSize() * scaleFactor);
            digitalClock.setPadding(DisplayUtils.dp2Px(50), 0, 0, 0);
            timeLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            timeLayout.setOrientation(LinearLayout.VERTICAL);
            digitalClock.setPadding(0, 0, 0, 0);
        }

    }


    /**
     * Back is ignored on purpose. The screen closes only through the close button or the shortcut
     * dialog.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void finish() {

        // Launches from a shortcut, or with needBackToMain set while no MainActivity is alive,
        // reopen the main screen so closing the clock does not leave the app.
        boolean fromShortcut = getIntent().getBooleanExtra("from_shortcut", false);
        if (fromShortcut) {
            startMainActivity();
        } else if (needBackToMain() && !MainActivity.isAlive) {
            startMainActivity();
        }

        Analytics.logEvent("CLOCK - beside - close");
        super.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bedside_clock);

        Window win = this.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Flags are OR-ed into the existing ones: the screen stays on, fullscreen, and shows over
        // the keyguard.
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

        params.flags |= bits;
        win.setAttributes(params);

        // Default theme is 0. It is read again in onResume so a choice made in
        // BedsideClockSelectActivity applies on return.
        clockTheme = PreferenceStore.getInt("BEDSIDE_CLOCK_THEME", 0);

        fromLocker = getIntent().getBooleanExtra("FROM_LOCKER", false);
        int enterType = getIntent().getIntExtra("ENTER_TYPE", -1);

        Map<String, String> enterTypeParam = new HashMap<>();
        enterTypeParam.put("key", String.valueOf(enterType));
        Analytics.logEvent("BED_LIGHT - enter - source_type", enterTypeParam);

        digitalClock = (CustomDigitalClock) findViewById(R.id.textClock);

        // Unscaled size and typeface are captured before any landscape scaling, because
        // updateClockView resets the text size to digitalTextSize.
        defaultTypeface = digitalClock.getTypeface();
        // The font file has to exist in assets, or createFromAsset throws and onCreate fails.
        digitalTypeface = Typeface.createFromAsset(getResources().getAssets(), "digital-7.ttf");
        digitalTextSize = digitalClock.getTextSize();
        digitalClock.withTheSingleLineThroughTheCenter(true);

        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            digitalClock.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitalClock.getTextSize() * scaleFactor);
        }


        timeLayout = (LinearLayout) findViewById(R.id.time);

        // Must run after both digitalClock and timeLayout are found, since it uses both.
        updateClockView();

        topLayout = (RelativeLayout) findViewById(R.id.top);

        lightButton = (ImageView) findViewById(R.id.light);

        lightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlashlightController.getInstance().switchLightOutside();

            }
        });

        ImageView btnFinish = (ImageView) findViewById(R.id.close);


        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shortcut offer is shown only once; closing waits for the dialog then
                boolean showCreatingShortcutDialog = false;
                // The flag is stored right after the dialog is shown, so the shortcut offer
                // appears once. The dialog cannot be cancelled, so closing waits for one of its
                // buttons, and each button finishes the activity.
                if (!PreferenceStore.getBoolean("BEDSIDE_CLOCK_SHOWED_CREATING_SHORTCUT", false)) {
                    showCreatingShortcutDialog = true;

                    GenericDialog dialog = new GenericDialog(BedsideClockActivity.this);
                    dialog.setIcon(R.mipmap.ic_shortcut_bedside);
                    dialog.setTitle(getString(R.string.text_night_light));
                    dialog.setLeftBtnText(getString(R.string.text_cancel_upper));
                    dialog.setRightBtnText(getString(R.string.text_confirm_upper));
                    dialog.setContent(getString(R.string.bedside_clock_create_shortcut));
                    dialog.setListener(new GenericDialog.ButtonListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onBtnClicked(boolean isLeft) {
                            if (!isLeft) {
                                Intent shortcutIntent = new Intent(
                                        "com.android.launcher.action.INSTALL_SHORTCUT");

                                // "duplicate" false asks the launcher not to add a second icon.
                                // The target intent carries from_shortcut, which finish reads, and
                                // ENTER_TYPE 14, which is logged on entry.
                                shortcutIntent.putExtra("duplicate", false);
                                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                                        getResources().getString(R.string.text_night_light));
                                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                        Intent.ShortcutIconResource.fromContext(BedsideClockActivity.this,
                                                R.mipmap.ic_shortcut_bedside));

                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.setClass(BedsideClockActivity.this, BedsideClockActivity.class);
                                intent.putExtra("from_shortcut", true);
                                intent.putExtra("ENTER_TYPE", 14);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                                        intent);

                                sendBroadcast(shortcutIntent);
                                ToastUtil.showToast(R.string.bedside_clock_create_shortcut_successfully, Toast.LENGTH_LONG);
                            }
                            finish();

                        }
                    });
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    PreferenceStore.setBoolean("BEDSIDE_CLOCK_SHOWED_CREATING_SHORTCUT", true);
                }

                if (!showCreatingShortcutDialog) {
                    AdUnitIds.getInstance().getGoogleInstId(1022);
                    finish();

                }


            }
        });

        ImageView btnOrientation = (ImageView) findViewById(R.id.orientate);

        btnOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any request other than portrait, including an unspecified one, switches to
                // portrait.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                Analytics.logEvent("CLOCK - beside - orientation");
            }
        });

        findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BedsideClockActivity.this, BedsideClockSelectActivity.class));
                Analytics.logEvent("CLOCK - bedside - goToSwitch");
            }
        });


        dateText = (TextView) findViewById(R.id.calendar);
        // Long date style in the app's chosen locale rather than the device default.
        dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG , LanguageManager.get().getLocale());
        dateText.setText(dateFormat.format(new Date(System.currentTimeMillis())));


        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        registerReceiver(timeTickReceiver, filter);


        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A single tap shows or hides the top control bar.
                if (topLayout.getVisibility() == View.VISIBLE) {
                    topLayout.setVisibility(View.GONE);
                } else {
                    topLayout.setVisibility(View.VISIBLE);
                }
                return super.onSingleTapUp(e);
            }
        });


        FlashlightController.getInstance().addCallback(this);
        startTime = System.currentTimeMillis();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(timeTickReceiver);

        if (lightOn) {
            FlashlightController.getInstance().switchLightOutside();
        }
        FlashlightController.getInstance().removeCallback(this);

        endTime = System.currentTimeMillis();
        long lastTime = endTime - startTime;

        int dutionKey = 1024;
        // Open time is logged in buckets: under 1 minute gives 1, under 3 gives 3, under 10 gives
        // 10, and anything longer gives 1024. For example, 5 minutes logs 10.
        if (lastTime < 1 * 60 * 1000) {
            dutionKey = 1;
        } else if (lastTime < 3 * 60 * 1000) {
            dutionKey = 3;
        } else if (lastTime < 10 * 60 * 1000) {
            dutionKey = 10;
        }


        Map<String, String> durationParam = new HashMap<>();
        durationParam.put("key", String.valueOf(dutionKey));
        Analytics.logEvent("CLOCK - beside - duration", durationParam);

    }

    @Override
    public void onLightWorking(boolean tag) {
    }

    @Override
    public void onFlashlightOn(boolean on) {
        lightOn = on;
    }


    @Override
    protected void onResume() {
        super.onResume();

        clockTheme = PreferenceStore.getInt("BEDSIDE_CLOCK_THEME", 0);

        updateClockView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every touch but does not consume it, so normal touch handling still
        // runs.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected int getSourceType() {
        // Source type is 103 when launched from the locker and 60 otherwise.
        return fromLocker ? 103 : 60;
    }

}
