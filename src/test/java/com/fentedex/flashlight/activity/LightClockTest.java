package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.BackgroundFlow;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.clock.AlarmClock;
import com.fentedex.flashlight.clock.AlarmClockManager;
import com.fentedex.flashlight.clock.AlarmClockReceiver;
import com.fentedex.flashlight.clock.ClockRepeat.DayOfWeek;
import com.fentedex.flashlight.event.LongPressSetting;
import com.fentedex.flashlight.init.DatabaseManager;
import com.fentedex.flashlightfk.R;

import androidx.test.platform.app.InstrumentationRegistry;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LightClockTest {

    private final Application app = ApplicationEx.getInstance();
    private final AlarmClockManager manager = AlarmClockManager.getInstance();
    private final ShadowAlarmManager alarms = Shadows.shadowOf(app.getSystemService(AlarmManager.class));
    private MediaPlayer player;

    @Before
    public void setUp() {
        // the database and the alarm screen flag outlive a test in this process
        for (AlarmClock clock : manager.getAll()) {
            DatabaseManager.getInstance().liteOrm().delete(clock);
        }
        ClockThemeActivity.isAlarmShowing = false;
        PreferenceStore.setInt("ALARM_CLOCK_CUR_MAX_ID", -1); // a new install's: the first alarm gets id 0
        Uri alert = Uri.parse("content://media/internal/audio/media/7");
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, alert.toString());
        // an hour long: a looping player that reaches its end keeps the paused looper busy
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, alert), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    /** Stores and arms a new alarm (ring and vibrate on) as the setting screen's save does. */
    private static AlarmClock alarm(int hour, int minute, boolean enabled, DayOfWeek... days) {
        AlarmClock clock = new AlarmClock();
        clock.hour = hour;
        clock.minute = minute;
        clock.enabled = enabled;
        clock.vibrate = clock.snoozed = true;
        clock.repeatDays = new ArrayList<>(Arrays.asList(days));
        AlarmClockManager.getInstance().setLightAlarmClock(clock, true);
        return clock;
    }

    /** Delivers the broadcast a clock's armed alarm carries; returns the activity it started. */
    private Intent fire(int id) {
        app.sendBroadcast(new Intent("com.fentedex.flashlight.alarm.clock").setClass(app, AlarmClockReceiver.class)
                .putExtra("id", id));
        AppFlow.idle(10);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /** Taps the picker's face at an angle (degrees clockwise from 12) on its outer ring. */
    private static void tapPicker(View picker, double degrees) {
        double r = Math.min(picker.getWidth(), picker.getHeight()) * 0.36;
        float x = (float) (picker.getWidth() / 2f + Math.sin(Math.toRadians(degrees)) * r);
        float y = (float) (picker.getHeight() / 2f - Math.cos(Math.toRadians(degrees)) * r);
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle(400);
    }

    /** Taps the repeat grid's day at that position (0 is Sunday). */
    private static void tapDay(LightClockSettingActivity setting, int day) {
        ((ViewGroup) setting.findViewById(R.id.gv_select_repeat)).getChildAt(day).findViewById(R.id.layout_item).performClick();
    }

    /** The list's row at that position, once the background read has filled it. */
    private static View row(LightClockMainActivity list, int position) {
        ViewGroup rows = list.findViewById(R.id.lv_show_clock);
        long end = System.currentTimeMillis() + 5000;
        while (rows.getChildCount() <= position && System.currentTimeMillis() < end) {
            AppFlow.idle(20);
        }
        return rows.getChildAt(position);
    }

    private static String time(View row) {
        return ((TextView) row.findViewById(R.id.tv_time)).getText().toString();
    }

    private static LightClockMainActivity openList() {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_drawer_light_clock);
        return AppFlow.follow(main);
    }

    @Test
    public void createAlarmWithLightThemeArmsItsNextOccurrenceAndRefusesADuplicate() throws Exception {
        LightClockMainActivity list = openList();
        AppFlow.click(list, R.id.layout_light_clock);
        ClockThemeActivity themes = AppFlow.follow(list);
        AppFlow.click(themes, R.id.set_clock);
        LightClockSettingActivity setting = AppFlow.follow(themes);
        tapPicker(setting.timePicker, 210);
        tapPicker(setting.timePicker, 30);
        tapDay(setting, 3);
        tapDay(setting, 3);
        AppFlow.click(setting, R.id.iv_ring_switch);
        AppFlow.click(setting, R.id.layout_save_clock);
        LightClockMainActivity back = AppFlow.follow(setting);

        AlarmClock saved = manager.getAll().get(0);
        assertEquals(0, saved.id);
        assertEquals(4, saved.themeType);
        assertEquals(7, saved.repeatDays.size());
        assertTrue(!saved.vibrate && saved.snoozed && saved.enabled);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(saved.time);
        assertEquals(705, at.get(Calendar.HOUR_OF_DAY) * 100 + at.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        assertTrue(saved.time > now && saved.time <= now + 86400000L);
        ShadowAlarmManager.ScheduledAlarm armed = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, armed.type);
        assertEquals(saved.time, armed.triggerAtTime);
        assertEquals("07:05", time(row(back, 0)));

        AppFlow.click(themes, R.id.set_clock);
        setting = AppFlow.follow(themes);
        tapPicker(setting.timePicker, 210);
        tapPicker(setting.timePicker, 30);
        AppFlow.click(setting, R.id.layout_save_clock);
        assertEquals(app.getString(R.string.clock_repeat_prompt_desc), ShadowToast.getTextOfLatestToast());
        assertEquals(1, manager.getAll().size());

        armed.operation.send();
        AppFlow.idle(10);
        Intent ringing = Shadows.shadowOf(back).getNextStartedActivity();
        assertEquals(ClockThemeActivity.class.getName(), ringing.getComponent().getClassName());
        assertTrue(ringing.getBooleanExtra("alarm_invoked", false));
    }

    @Test
    public void listSortsByTimeSwitchOnlyStoresAndDeleteCancelsTheAlarm() {
        AlarmClock late = alarm(8, 0, true, DayOfWeek.MONDAY);
        AlarmClock early = alarm(6, 30, true);
        LightClockMainActivity list = openList();
        assertEquals("06:30", time(row(list, 0)));
        assertEquals("08:00", time(row(list, 1)));

        row(list, 0).findViewById(R.id.layout_switch).performClick();
        assertFalse(manager.getAlarmClockById(early.id).enabled);
        assertEquals(2, alarms.getScheduledAlarms().size());

        row(list, 1).findViewById(R.id.layout_action).performClick();
        assertNull(manager.getAlarmClockById(late.id));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(early.time, alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void editingARowReArmsTheSameAlarmAtTheNewTime() {
        AlarmClock clock = alarm(6, 30, true, DayOfWeek.MONDAY);
        LightClockMainActivity list = openList();
        row(list, 0).findViewById(R.id.layout_content).performClick();
        LightClockSettingActivity setting = AppFlow.follow(list);
        tapPicker(setting.timePicker, 270);
        tapPicker(setting.timePicker, 90);
        tapDay(setting, 1);
        tapDay(setting, 2);
        tapDay(setting, 1);
        AppFlow.click(setting, R.id.layout_save_clock);

        AlarmClock saved = manager.getAlarmClockById(clock.id);
        assertEquals(915, saved.hour * 100 + saved.minute);
        assertEquals(Arrays.asList(DayOfWeek.MONDAY, DayOfWeek.TUESDAY), saved.repeatDays);
        assertEquals(1, manager.getAll().size());
        assertEquals(saved.time, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void dueOneShotAlarmRingsAndVibratesOnTheAlarmScreenAndIsRemoved() throws Exception {
        AlarmClock clock = alarm(7, 0, true);
        alarms.peekNextScheduledAlarm().operation.send();
        AppFlow.idle(10);
        Intent shown = Shadows.shadowOf(app).getNextStartedActivity();
        assertNull(manager.getAlarmClockById(clock.id));

        ClockThemeActivity screen = (ClockThemeActivity) AppFlow.open(shown);
        assertTrue(player.isPlaying() && player.isLooping());
        assertTrue(Shadows.shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        AppFlow.click(screen, R.id.set_clock);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withNoDefaultAlarmRingtoneTheFiredAlarmScreenStillOpensAndCloses() {
        Settings.System.putString(app.getContentResolver(), Settings.System.ALARM_ALERT, null);
        ClockThemeActivity screen = (ClockThemeActivity) AppFlow.open(fire(alarm(7, 0, true).id));
        assertNull(player);
        assertTrue(ClockThemeActivity.isAlarmShowing);
        AppFlow.click(screen, R.id.set_clock);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void listReturningAfterItsLastOneShotAlarmFiredShowsNoRow() throws Exception {
        alarm(7, 0, true);
        LightClockMainActivity list = openList();
        assertEquals("07:00", time(row(list, 0)));
        Instrumentation lifecycle = InstrumentationRegistry.getInstrumentation();
        lifecycle.callActivityOnPause(list); // the alarm screen covers the list
        alarms.peekNextScheduledAlarm().operation.send();
        AppFlow.idle(10);
        lifecycle.callActivityOnResume(list);
        ListView rows = list.findViewById(R.id.lv_show_clock);
        BackgroundFlow.waitUntil("the list is reloaded", () -> rows.getAdapter().getCount() == 0);
        AppFlow.idle(100);
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void repeatingIsReArmedADayLaterDisabledStaysSilentUnknownIsIgnored() {
        // Today and tomorrow, so the weekday still matches if midnight passes during the test.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        DayOfWeek today = DayOfWeek.values()[day], tomorrow = DayOfWeek.values()[(day + 1) % 7];
        AlarmClock on = alarm(7, 0, true, today, tomorrow);
        AlarmClock off = alarm(8, 0, false, today, tomorrow);

        assertNotNull(fire(on.id));
        assertEquals(on.time + 86400000L, manager.getAlarmClockById(on.id).time);
        assertNull(fire(off.id));
        assertEquals(off.time + 86400000L, manager.getAlarmClockById(off.id).time);
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(on.time + 86400000L, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertNull(fire(9999));
    }

    @Test
    public void homePressOffersTurnOffThatClosesTheAlarmAnUnansweredOneIsReportedMissed() throws Exception {
        ClockThemeActivity closed = (ClockThemeActivity) AppFlow.open(fire(alarm(6, 45, true).id));
        EventBus.getDefault().post(new LongPressSetting());
        AppFlow.idle(10);
        ShadowNotificationManager notifications = Shadows.shadowOf(app.getSystemService(NotificationManager.class));
        notifications.getNotification(8).contentIntent.send();
        AppFlow.idle(10);
        assertTrue(closed.isFinishing());

        ClockThemeActivity.isAlarmShowing = false;
        ClockThemeActivity missed = (ClockThemeActivity) AppFlow.open(fire(alarm(6, 50, true).id));
        AppFlow.idle(60000);
        assertTrue(missed.isFinishing());
        Intent open = Shadows.shadowOf(notifications.getNotification(4).contentIntent).getSavedIntent();
        assertEquals(LightClockMainActivity.class.getName(), open.getComponent().getClassName());
    }
}
