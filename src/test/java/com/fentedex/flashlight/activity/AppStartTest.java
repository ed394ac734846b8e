package com.fentedex.flashlight.activity;

import static com.fentedex.flashlight.BackgroundFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.broadcast.HomeWatcherReceiver;
import com.fentedex.flashlight.broadcast.ScreenStatusChangeReceiver;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.event.ScreenOnEvent;
import com.fentedex.flashlight.service.FentedexService;
import com.fentedex.flashlight.service.ForegroundToolBarService;
import com.fentedex.flashlight.service.KernelService;
import com.fentedex.flashlight.view.dialog.HuaweiPermissionDialog;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import thirdparty.daemon.DaemonService;
import thirdparty.daemon.RemoteService;

@RunWith(NewProcessRunner.class)
public class AppStartTest {

    /** Runs the splash until it starts another activity, and returns that intent. */
    private Intent runSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            AppFlow.idle(100);
            next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        }
        splash.pause().stop().destroy();
        AppFlow.idle(1000);
        return next;
    }

    @Test
    public void launcherSplashHandsOverToMainOnFirstAndLaterStarts() {
        ApplicationEx app = ApplicationEx.getInstance();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);

        Intent first = runSplash();
        assertNotNull(first);
        assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(1, first.getIntExtra("MAIN_COUNT_TYPE", 0));
        assertEquals("SPLASH_ACTIVITY", first.getStringExtra("KEY_CALL_FROM"));

        Intent later = runSplash();
        assertNotNull(later);
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
        // each closed splash is counted on a worker thread
        waitUntil("both splashes are counted", () -> PreferenceStore.getInt("SPLASH_COUNT", 0) == 2);
    }

    /** Listens for the screen-on event. */
    public static class ScreenOnListener {
        public int count;

        public void onEventMainThread(ScreenOnEvent event) {
            count++;
        }
    }

    @Test
    public void appRunsUnderThePackageTargetAndProcessesItsCodeNames() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        assertEquals("com.fentedex.flashlight", app.getPackageName());
        assertEquals(25, app.getApplicationInfo().targetSdkVersion);
        // The daemon configuration in ApplicationEx.attachBaseContext names these processes.
        assertEquals("com.fentedex.flashlight:daemon",
                app.getPackageManager().getServiceInfo(new ComponentName(app, DaemonService.class), 0).processName);
        assertEquals("com.fentedex.flashlight:base",
                app.getPackageManager().getServiceInfo(new ComponentName(app, RemoteService.class), 0).processName);
    }

    @Test
    public void applicationStoresInstallDataOnceRegistersReceiversAndStartsServices() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        long installTime = PreferenceStore.getLong("first_install_time", 0);
        assertTrue(installTime > 0);
        assertEquals(1, PreferenceStore.getInt("first_install_version_code", 0));
        // A later start with another install time and version keeps the first ones.
        PackageInfo info = Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = 12345L;
        info.versionCode = 7;
        app.onCreate();
        assertEquals(installTime, PreferenceStore.getLong("first_install_time", 0));
        assertEquals(1, PreferenceStore.getInt("first_install_version_code", 0));

        Set<Class<?>> receivers = new HashSet<>();
        for (ShadowApplication.Wrapper wrapper : Shadows.shadowOf(app).getRegisteredReceivers()) {
            receivers.add(wrapper.getBroadcastReceiver().getClass());
        }
        assertTrue(receivers.contains(ScreenStatusChangeReceiver.class));
        assertTrue(receivers.contains(HomeWatcherReceiver.class));
        ScreenOnListener listener = new ScreenOnListener();
        EventBus.getDefault().register(listener);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppFlow.idle(10);
        EventBus.getDefault().unregister(listener);
        assertEquals(1, listener.count);

        // The daemon client starts its services at once; two seconds after onCreate the others are
        // asked to start, on a background thread.
        Set<String> started = new HashSet<>();
        for (int i = 0; i < 50 && started.size() < 5; i++) {
            Thread.sleep(100);
            for (Intent service; (service = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
                started.add(service.getComponent().getClassName());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(FentedexService.class.getName(), KernelService.class.getName(),
                RemoteService.class.getName(), DaemonService.class.getName(), ForegroundToolBarService.class.getName())), started);
    }

    @Test
    public void homePressClosesTheSplash() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        PreferenceStore.setInt("SPLASH_COUNT", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Presses within 2 s of the splash's start are dropped.
        Thread.sleep(2100);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        AppFlow.idle(10);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashAdShowsWithSkipAndClosesByButtonOrCountdown() {
        PreferenceStore.setInt("SPLASH_COUNT", 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppFlow.idle(500);
        TextView title = splash.findViewById(R.id.native_ad_title);
        assertTrue(title.getText().toString().contains(AdUnitIds.getInstance().getFacebookId(1001)));
        assertEquals(View.VISIBLE, splash.findViewById(R.id.layout_skip_root).getVisibility());
        splash.findViewById(R.id.iv_ad_close).performClick();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("KEY_AD_NOT_LOAD"));

        SplashActivity waiting = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppFlow.idle(4000);
        assertNull(Shadows.shadowOf(waiting).getNextStartedActivity());
        AppFlow.idle(1500);
        assertNotNull(Shadows.shadowOf(waiting).getNextStartedActivity());
    }

    @Test
    public void huaweiNewUserLeavesOnlyThroughThePermissionDialog() {
        ApplicationEx app = ApplicationEx.getInstance();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("channel", "huawei");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppFlow.idle(10000);
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HuaweiPermissionDialog);
        dialog.findViewById(R.id.btn_confirm).performClick();
        AppFlow.idle(10);
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("KEY_AD_NOT_LOAD", false));
    }
}
