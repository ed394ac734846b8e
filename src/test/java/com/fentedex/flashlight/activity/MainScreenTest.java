package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.torch.FlashlightController;
import com.fentedex.flashlight.view.recycler.coverflow.RecyclerCoverFlow;
import com.fentedex.flashlightfk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static final String TORCH = Camera.Parameters.FLASH_MODE_TORCH;
    private static final String OFF = Camera.Parameters.FLASH_MODE_OFF;

    /** The app keeps one preferences object per process: each test starts from a new install's values. */
    @Before
    public void newInstall() {
        for (String key : new String[]{"call_flash_finish_intro", "MAIN_SETTING_GUIDE", "EVER_SELECT_SKIN",
                "LEAD_SHORTCUT_EVER_CREATE", "EVER_SHOW_RATE_US_GUIDE", "call_flash_on", "callflash_open_before"}) {
            PreferenceStore.setBoolean(key, false);
        }
        for (String key : new String[]{"APP_EXIT_LAST_TIME", "EXIT_GUIDE_SHOW_TIME", "USE_CALL_SHOW_TIME"}) {
            PreferenceStore.setLong(key, 0L);
        }
        PreferenceStore.setInt("SKIN_THEME", 0);
        flash(); // the first open makes the parameters later opens share, here and not in a race
    }

    private static String flash() {
        return Camera.open().getParameters().getFlashMode();
    }

    /** The torch runs on its own threads: polls for up to three seconds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppFlow.idle(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int image(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Taps the speed wheel at that fraction of its width and lets it settle. */
    private static void tapWheel(MainActivity main, float fraction) {
        View wheel = main.findViewById(R.id.layout_select_scale);
        float x = wheel.getWidth() * fraction;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        AppFlow.idle(500);
    }

    /** Taps the view's centre through the window, as a finger does. */
    private static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppFlow.idle(10);
    }

    /** The activities created from now on, e.g. by recreate(). */
    private static List<Activity> created() {
        final List<Activity> list = new ArrayList<>();
        ApplicationEx.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { list.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        return list;
    }

    @Test
    public void switchTurnsTorchOnAndOffAndSwapsItsImage() throws Exception {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.iv_flash_intro_close);
        AppFlow.click(main, R.id.iv_torch_switch);
        await(() -> TORCH.equals(flash()) && image(main, R.id.iv_torch_switch) == R.drawable.ic_torch_switch_on);
        AppFlow.click(main, R.id.iv_torch_switch);
        await(() -> OFF.equals(flash()) && image(main, R.id.iv_torch_switch) == R.drawable.ic_torch_switch_off);
    }

    @Test
    public void wheelBlinksOrRunsSosWhileOnAndSteadyItemReturnsToSteady() throws Exception {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.iv_flash_intro_close);
        // The item left of steady (wheel speed 1): stored while off, the torch stays off.
        tapWheel(main, 0.3f);
        assertFalse(FlashlightController.getInstance().getLightStatus());
        AppFlow.click(main, R.id.iv_torch_switch);
        await(() -> TORCH.equals(flash()));
        await(() -> OFF.equals(flash()));
        await(() -> TORCH.equals(flash()));
        // Two items right is the last one, SOS.
        tapWheel(main, 0.9f);
        await(() -> FlashlightController.getInstance().sosMode == 1 && OFF.equals(flash()));
        await(() -> TORCH.equals(flash()));
        // One item back is steady.
        tapWheel(main, 0.3f);
        await(() -> FlashlightController.getInstance().sosMode == 0 && TORCH.equals(flash()));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            assertEquals(TORCH, flash());
        }
        AppFlow.click(main, R.id.iv_torch_switch);
        await(() -> OFF.equals(flash()));
    }

    @Test
    public void drawerSkinRecreatesWithItsLayoutWhoseSwitchIgnoresQuickRepeats() throws Exception {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.iv_flash_intro_close);
        AppFlow.click(main, R.id.iv_torch_switch);
        await(() -> TORCH.equals(flash()));
        AppFlow.click(main, R.id.layout_menu);
        List<Activity> created = created();
        ((ViewGroup) main.findViewById(R.id.skin_container)).getChildAt(1).performClick();
        AppFlow.idle(100);
        assertEquals(1, PreferenceStore.getInt("SKIN_THEME", 0));
        assertTrue(main.isDestroyed());
        await(() -> OFF.equals(flash())); // the destroyed screen switched the light off
        MainActivity bat = (MainActivity) created.get(0);
        View top = bat.findViewById(R.id.layout_top);
        assertEquals(R.drawable.ico_top_light_off, shadowOf(top.getBackground()).getCreatedFromResId());

        AppFlow.click(bat, R.id.layout_switch);
        AppFlow.click(bat, R.id.layout_switch);
        await(() -> TORCH.equals(flash()) && bat.findViewById(R.id.iv_bat_light).getVisibility() == View.VISIBLE);
        Thread.sleep(400);
        assertEquals(TORCH, flash());
        AppFlow.click(bat, R.id.layout_switch);
        await(() -> OFF.equals(flash()));
    }

    @Test
    public void skinSelectMarksTheCurrentSkinAndAppliesTheCentredOne() {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.iv_flash_intro_close);
        AppFlow.click(main, R.id.layout_menu);
        AppFlow.click(main, R.id.layout_drawer_skin);
        SkinSelectActivity select = AppFlow.follow(main);
        AppFlow.idle(1000);
        View apply = select.findViewById(R.id.layout_button);
        assertFalse(apply.isEnabled());
        assertEquals(select.getString(R.string.skin_current_skin), text(select, R.id.tv_button_apply));

        ((RecyclerCoverFlow) select.findViewById(R.id.list)).smoothScrollToPosition(3);
        AppFlow.idle(2000);
        assertTrue(apply.isEnabled());
        List<Activity> created = created();
        AppFlow.click(select, R.id.layout_button);
        assertEquals(3, PreferenceStore.getInt("SKIN_THEME", 0));
        assertTrue(select.isFinishing());
        View root = created.get(0).findViewById(R.id.root);
        assertEquals(R.drawable.bg_skin_city_off, shadowOf(root.getBackground()).getCreatedFromResId());
    }

    @Test
    public void firstRunIntroBlocksTouchesThenNextStartOffersSkins() {
        MainActivity main = AppFlow.startApp();
        View overlay = main.findViewById(R.id.rl_intro);
        assertTrue(main.findViewById(R.id.layout_guide).isShown());
        long t = SystemClock.uptimeMillis();
        assertTrue(overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        AppFlow.click(main, R.id.layout_enable);
        assertEquals(CallFlashShowActivity.class.getName(), started(main));
        assertFalse(main.findViewById(R.id.layout_guide).isShown());
        assertFalse(overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)));

        MainActivity again = AppFlow.startApp();
        assertFalse(again.findViewById(R.id.layout_guide).isShown());
        DialogFragment dialog = (DialogFragment) again.getFragmentManager().findFragmentByTag("skin");
        dialog.getView().findViewById(R.id.tv_button_use).performClick();
        AppFlow.idle(10);
        assertEquals(SkinSelectActivity.class.getName(), started(again));
    }

    @Test
    public void weeklyRepeatOfTheIntroShowsItsCardWhichBackClears() throws Exception {
        PreferenceStore.setBoolean("call_flash_finish_intro", true);
        PreferenceStore.setBoolean("EVER_SELECT_SKIN", true);
        PreferenceStore.setLong("repeat_act_callflash_intro", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        MainActivity main = AppFlow.startApp();
        assertTrue(main.findViewById(R.id.layout_guide).isShown());
        tap(main, R.id.iv_torch_switch);
        assertFalse(FlashlightController.getInstance().getLightStatus());
        main.onBackPressed();
        assertFalse(main.findViewById(R.id.layout_guide).isShown());
        assertFalse(main.isFinishing());
        tap(main, R.id.iv_torch_switch);
        await(() -> TORCH.equals(flash()));
        tap(main, R.id.iv_torch_switch);
        await(() -> OFF.equals(flash()));
    }

    @Test
    public void doubleBackPinsToolsShortcutThenExitGuideExitCloses() {
        MainActivity main = AppFlow.startApp();
        // The guide counts calendar days across years: last shown on 1 January, it is due once the
        // gap exceeds the interval, so on the first days of a year back exits at once.
        Calendar firstDay = Calendar.getInstance();
        firstDay.set(Calendar.DAY_OF_YEAR, 1);
        PreferenceStore.setLong("EXIT_GUIDE_SHOW_TIME", firstDay.getTimeInMillis());
        boolean due = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) - 1 > RemoteConfig.getInstance().exitGuideIntervalDay();
        AppFlow.click(main, R.id.iv_flash_intro_close);
        AppFlow.click(main, R.id.layout_menu);
        main.onBackPressed();
        assertEquals(main.getString(R.string.quithint), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).peekNextStartedActivity());
        main.onBackPressed();

        List<ShortcutInfo> pinned = main.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals(main.getString(R.string.text_tools), pinned.get(0).getShortLabel().toString());
        assertEquals(LeadGridActivity.class.getName(), pinned.get(0).getIntent().getComponent().getClassName());
        if (!due) {
            assertNull(shadowOf(main).peekNextStartedActivity());
            assertTrue(main.isFinishing());
            return;
        }
        ExitGuideActivity guide = AppFlow.follow(main);
        assertEquals(1, guide.getIntent().getIntExtra("KEY_GUIDE_TYPE", 0));
        assertFalse(main.isFinishing());
        AppFlow.click(guide, R.id.tv_button_exit);
        assertTrue(main.isFinishing());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void exitGuideIsDueAgainAYearAfterItWasLastShown() {
        MainActivity main = AppFlow.startApp();
        // A year ago today has the same day of the year, but is far more than the interval ago.
        Calendar lastShown = Calendar.getInstance();
        lastShown.add(Calendar.YEAR, -1);
        PreferenceStore.setLong("EXIT_GUIDE_SHOW_TIME", lastShown.getTimeInMillis());
        AppFlow.click(main, R.id.iv_flash_intro_close);
        AppFlow.click(main, R.id.layout_menu);
        main.onBackPressed();
        main.onBackPressed();
        assertEquals(ExitGuideActivity.class.getName(), started(main));
    }

    @Test
    public void rateUsOnceAfterInstallDayStarsPickMarketOrFeedback() {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.iv_flash_intro_close);
        PreferenceStore.setLong("FIRST_INSTALL_TIME", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        PreferenceStore.setLong("ENTER_MAIN_ACTIVITY_TIME", System.currentTimeMillis() - 3 * 60 * 1000L);
        main.onBackPressed();
        main.onBackPressed();
        RateUsActivity rate = AppFlow.follow(main);
        View ok = rate.findViewById(R.id.tv_ok_now);
        assertFalse(ok.isEnabled());
        AppFlow.click(rate, R.id.iv_star_1);
        assertTrue(ok.isEnabled());
        AppFlow.click(rate, R.id.iv_star_1);
        assertFalse(ok.isEnabled());
        AppFlow.click(rate, R.id.iv_star_4);
        AppFlow.click(rate, R.id.tv_ok_now);
        assertEquals(View.VISIBLE, rate.findViewById(R.id.layout_rate_google).getVisibility());
        AppFlow.click(rate, R.id.tv_go_to_rate);
        Intent market = shadowOf(ApplicationEx.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + rate.getPackageName(), market.getDataString());
        // Only once: a later double back (the intro hint still up) just leaves.
        main.onBackPressed();
        main.onBackPressed();
        assertNull(started(main));
        assertTrue(main.isFinishing());

        RateUsActivity low = (RateUsActivity) AppFlow.open(new Intent(main, RateUsActivity.class));
        AppFlow.click(low, R.id.iv_star_3);
        AppFlow.click(low, R.id.tv_ok_now);
        assertEquals(View.VISIBLE, low.findViewById(R.id.layout_feedback).getVisibility());
        AppFlow.click(low, R.id.tv_ok_feedback);
        assertEquals(low.getString(R.string.toast_tip_rate_success), ShadowToast.getTextOfLatestToast());
        assertTrue(low.isFinishing());
    }

    @Test
    public void exitGuideUseOpensItsFeatureAndBackNeverCloses() {
        Intent intent = new Intent(ApplicationEx.getInstance(), ExitGuideActivity.class);
        ExitGuideActivity guide = (ExitGuideActivity) AppFlow.open(intent.putExtra("KEY_GUIDE_TYPE", 7));
        assertEquals(guide.getString(R.string.exit_title_magnifier), text(guide, R.id.tv_feature_title));
        guide.onBackPressed();
        assertFalse(guide.isFinishing());
        AppFlow.click(guide, R.id.tv_button_use);
        assertEquals(GlassLightActivity.class.getName(), started(guide));
        assertTrue(guide.isFinishing());

        ExitGuideActivity plain = (ExitGuideActivity) AppFlow.open(intent.putExtra("KEY_GUIDE_TYPE", 0));
        AppFlow.click(plain, R.id.tv_button_use);
        assertNull(started(plain));
        assertTrue(plain.isFinishing());
    }

    @Test
    public void showsCallFlashStateProductLuckyBoxAndTurnsCompass() {
        ShadowSensorManager sensors = shadowOf(ApplicationEx.getInstance().getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);
        PreferenceStore.setBoolean("call_flash_on", true);
        MainActivity main = AppFlow.startApp();
        assertEquals(main.getString(R.string.text_on_upper), text(main, R.id.tv_flash_led_status));
        assertEquals(main.getString(R.string.button_text_battery), text(main, R.id.tv_navi_prodcut));
        assertFalse(shadowOf((View) main.findViewById(R.id.iv_lucky_box)).getAnimations().isEmpty());

        View needle = main.findViewById(R.id.iv_compass);
        assertTrue(shadowOf(needle).getAnimations().isEmpty());
        for (int i = 0; i < 20; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[]{0f, 0f, 9.8f}).build());
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
                    .setValues(new float[]{20f, 20f, -40f}).build());
        }
        assertFalse(shadowOf(needle).getAnimations().isEmpty());
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.iv_flash_intro_close);
        AppFlow.click(main, R.id.layout_menu);
        int[] entries = {R.id.layout_drawer_settings, R.id.layout_drawer_color_light, R.id.layout_drawer_call_flash,
                R.id.layout_night_clock, R.id.layout_drawer_led_scroller, R.id.layout_drawer_light_clock,
                R.id.layout_drawer_about, R.id.layout_drawer_skin};
        Class<?>[] screens = {SettingActivity.class, ColorLightActivity.class, CallFlashShowActivity.class,
                BedsideClockActivity.class, LedScrollerSettingActivity.class, LightClockMainActivity.class,
                AboutUsActivity.class, SkinSelectActivity.class};
        for (int i = 0; i < entries.length; i++) {
            AppFlow.click(main, entries[i]);
            assertEquals(screens[i].getName(), started(main));
        }
    }
}
