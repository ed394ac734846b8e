/*
 * Shows the alarm clock theme screen in one of two modes, chosen by the alarm_invoked intent
 * extra. In browse mode it pages through three theme previews, and its button opens
 * LightClockSettingActivity with the theme type of the page on screen. In fired mode it unlocks
 * and wakes the screen, holds a wake lock, plays the alarm ringtone and/or vibrates according to
 * the AlarmClock extra, and shows only the fragment for that alarm's theme. A fired screen closes
 * through its button, the turnoff broadcast, or a one-minute timeout that posts a missed-clock
 * notification. onDestroy then undoes the sound, vibration, wake lock and listeners that onCreate
 * set up.
 */
package com.fentedex.flashlight.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.NotificationPolicy;
import com.fentedex.flashlight.clock.AccentBarDrawable;
import com.fentedex.flashlight.clock.AlarmClock;
import com.fentedex.flashlight.clock.ColorLightFragment;
import com.fentedex.flashlight.clock.TowerThemeFragment;
import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.event.LongPressSetting;
import com.fentedex.flashlight.util.DisplayUtils;
import com.fentedex.flashlight.util.LogUtils;
import com.fentedex.flashlight.analytics.Analytics;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClockThemeActivity extends BaseActivity {
    /**
     * Action that CloseReceiver listens for, prefixed with the application's package name.
     */
    public static final String turnOffAction = ApplicationEx.getInstance().getPackageName() + ".alarm.clock.turnoff";
    /**
     * Static, so it is shared across instances: set in onCreate in fired mode and cleared in
     * onDestroy.
     */
    public static boolean isAlarmShowing;
    /**
     * Set when the button or the turnoff broadcast closes a fired alarm, so the one-minute timeout
     * task does not also report that alarm as missed.
     */
    boolean finishRequested;
    /**
     * Alarm read from the alarm_theme extra; only fired mode reads it, for its flags, theme type,
     * hour and minute.
     */
    AlarmClock alarmTheme;
    private BroadcastReceiver closeReceiver;
    /**
     * True when the alarm_invoked extra is set; it selects fired mode throughout the class.
     */
    private boolean alarmInvoked;

    @Override
    public void onBackPressed() {
        // Back is ignored while an alarm is firing, so such a screen closes only through the
        // button, the turnoff broadcast or the timeout.
        if (!alarmInvoked) {
            super.onBackPressed();
        }
    }

    private MediaPlayer mediaPlayer;

    private Vibrator vibrator;

    private PowerManager.WakeLock wakeLock;

    /**
     * 60 000 ms, how long a fired alarm stays up before it is counted as missed.
     */
    private final long timeoutMillis = 1000 * 60;

    @SuppressLint("Wakelock")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clock_theme);

        alarmInvoked = getIntent().getBooleanExtra("alarm_invoked", false);
        alarmTheme = (AlarmClock) getIntent().getSerializableExtra("alarm_theme");

        // Fired-mode setup. Each resource acquired here is released in onDestroy under the same
        // alarmInvoked check, so the two blocks must stay paired.
        if (alarmInvoked) {
            isAlarmShowing = true;
            EventBus.getDefault().register(this);
            IntentFilter filter = new IntentFilter(turnOffAction);
            closeReceiver = new CloseReceiver();
            registerReceiver(closeReceiver, filter);
            LockScreenManager.getInstance().unlockScreen();
            // Lets the window appear over the lock screen, turn the display on and keep it on
            // while the alarm shows.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and ON_AFTER_RELEASE keeps it
            // on briefly after onDestroy releases the lock.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "ClockWakeLock");
            wakeLock.acquire();

            boolean vibrate = alarmTheme.vibrate;
            boolean snoozed = alarmTheme.snoozed;

            // a ringtone that fails to load also skips the vibration
            alarm:
            {
                // The vibrate flag gates the ringtone here, while the snoozed flag gates the
                // vibration below.
                if (vibrate) {
                    Uri alert = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
                    if (alert == null) {
                        break alarm;
                    }
                    mediaPlayer = new MediaPlayer();

                    try {
                        mediaPlayer.setDataSource(this, alert);
                        mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mediaPlayer.prepare();
                        // Looping keeps the ringtone playing until onDestroy stops it.
                        mediaPlayer.setLooping(true);
                    } catch (IOException e) {
                        LogUtils.error(e);
                        e.printStackTrace();
                        // Leaves the player created but unstarted. onDestroy releases it.
                        break alarm;
                    }

                    mediaPlayer.start();
                }

                if (snoozed) {
                    vibrator = (Vibrator) ApplicationEx.getInstance().getSystemService(
                            Context.VIBRATOR_SERVICE);
                    long[] pattern = {800, 150, 400, 130};
                    // Repeat index 2 plays the whole pattern once (800 ms wait, 150 ms buzz, 400
                    // ms wait, 130 ms buzz), then loops from the 400 ms wait until cancel() in
                    // onDestroy.
                    vibrator.vibrate(pattern, 2);
                }
            }

            // Runs on the UI thread after timeoutMillis. If the alarm was not closed explicitly by
            // then, it posts a missed-clock notification with the alarm's hour and minute and
            // closes the screen.
            TaskScheduler.scheduleTaskOnUiThread(timeoutMillis, new Runnable() {
                @Override
                public void run() {
                    if (!finishRequested) {
                        NotificationPolicy.getInstance().notifyMissedClock(alarmTheme.hour, alarmTheme.minute);
                        finish();
                    }
                }
            });

            Analytics.logEvent("CLOCK - fired page");
        } else {

            Analytics.logEvent("CLOCK - theme page");

        }

        final ViewGroup topBar = (ViewGroup) findViewById(R.id.top);

        final TextView setClockView = (TextView) findViewById(R.id.set_clock);

        final AccentBarDrawable accentBarDrawable = new AccentBarDrawable();
        ((TextView) topBar.getChildAt(0)).setTextColor(getResources().getColor(R.color.color_FFFFB400));
        // The first tab starts highlighted to match page 0; onPageSelected moves the highlight
        // after that.
        topBar.getChildAt(0).setBackgroundDrawable(accentBarDrawable);

        if (alarmInvoked) {
            // A fired alarm shows a single theme, so the tab bar is hidden.
            topBar.setVisibility(View.GONE);
        } else {
            setClockView.setPadding(DisplayUtils.dp2Px(80), DisplayUtils.dp2Px(13), DisplayUtils.dp2Px(80), DisplayUtils.dp2Px(13));
            setClockView.setText(getResources().getString(R.string.setting_alarm));
        }

        final ViewPager pager = (ViewPager) findViewById(R.id.view_pager);

        final List<Fragment> fragments = new ArrayList<>(4);

        // Fired mode shows one fragment for the alarm's theme type. Type 1 and any unknown type
        // give the tower theme, 3 gives the color light, and 4 gives the color light with mode 1.
        if (alarmInvoked) {
            switch (alarmTheme.themeType) {
                case 1:
                    fragments.add(new TowerThemeFragment());
                    break;
                case 4:
                    ColorLightFragment f2 = new ColorLightFragment();
                    f2.mode = 1;
                    fragments.add(f2);
                    break;
                case 3:
                    fragments.add(new ColorLightFragment());
                    break;
                default:
                    fragments.add(new TowerThemeFragment());
            }
        } else {

            final TowerThemeFragment f1 = new TowerThemeFragment();
            final ColorLightFragment f2 = new ColorLightFragment();
            final ColorLightFragment f3 = new ColorLightFragment();
            f3.mode = 1;

            // The order matters: setClockView maps page index 0, 1, 2 to theme types 4, 3, 1,
            // which match these fragments.
            fragments.add(f3);
            fragments.add(f2);
            fragments.add(f1);

        }

        pager.setAdapter(new android.support.v13.app.FragmentPagerAdapter(getFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });

        // Tab i jumps the pager to page i, so the tab order must follow the fragment order.
        for (int i = 0; i < topBar.getChildCount(); i++) {

            topBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(topBar.indexOfChild(v), true);
                }
            });
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(final int position) {
                // Resets every tab, then highlights the selected one with the shared accent
                // drawable.
                for (int i = 0; i < topBar.getChildCount(); i++) {
                    ((TextView) topBar.getChildAt(i)).setTextColor(getResources().getColor(R.color.white));
                    topBar.getChildAt(i).setBackgroundDrawable(null);
                }

                ((TextView) topBar.getChildAt(position)).setTextColor(getResources().getColor(R.color.color_FFFFB400));
                topBar.getChildAt(position).setBackgroundDrawable(accentBarDrawable);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setClockView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In browse mode this opens the setting screen to create an alarm with the theme
                // on screen; for example, page 1 (plain color light) sends CLOCK_THEME_TYPE 3.
                if (!alarmInvoked) {
                    Intent intent = new Intent(ClockThemeActivity.this, LightClockSettingActivity.class);
                    intent.putExtra("CLOCK_NEED_CREATE", true);
                    if (pager.getCurrentItem() == 0) {
                        intent.putExtra("CLOCK_THEME_TYPE", 4);
                    } else if (pager.getCurrentItem() == 1) {
                        intent.putExtra("CLOCK_THEME_TYPE", 3);
                    } else if (pager.getCurrentItem() == 2) {
                        intent.putExtra("CLOCK_THEME_TYPE", 1);
                    }
                    startActivity(intent);
                } else {
                    // In fired mode the button dismisses the alarm, and the flag stops the pending
                    // timeout from reporting it as missed.
                    finishRequested = true;
                    finish();
                    Analytics.logEvent("CLOCK - fired - close");
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isAlarmShowing = false;

        if (alarmInvoked) {
            // A player that failed to prepare is never playing, so it is only released here.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }

            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }

            // Released only in fired mode, where onCreate acquired the lock and registered both
            // listeners.
            wakeLock.release();
            EventBus.getDefault().unregister(this);
            unregisterReceiver(closeReceiver);
        }

    }

    /**
     * EventBus delivers LongPressSetting here on the main thread while a fired screen is
     * registered. A press that is not long posts the turn-off clock notification.
     */
    public void onEventMainThread(LongPressSetting event) {
        if (!event.longPress) {
            NotificationPolicy.getInstance().notifyTurnoffClock();
            Analytics.logEvent("CLOCK - fired - homepress");
        }
    }

    /**
     * Handles the turnOffAction broadcast by closing a fired alarm the same way its close button
     * does.
     */
    private final class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (alarmInvoked) {
                finishRequested = true;
                finish();
                Analytics.logEvent("CLOCK - notify - close");
            }
        }
    }
}
