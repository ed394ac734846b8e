package com.fentedex.flashlight.callflash;

import static com.fentedex.flashlight.BackgroundFlow.pause;
import static com.fentedex.flashlight.BackgroundFlow.startedService;
import static com.fentedex.flashlight.BackgroundFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.activity.BatterySaveActivity;
import com.fentedex.flashlight.activity.CallFlashShowActivity;
import com.fentedex.flashlight.service.FentedexService;
import com.fentedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(NewProcessRunner.class)
public class BackgroundTest {
    private static final String CONFIG = "https://config.example/return.php";

    private final ApplicationEx app = ApplicationEx.getInstance();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = Shadows.shadowOf(manager);

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        StubServer.clearRequests();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void refreshAppliesAndCachesTheServedConfigAndKeepsItWhenTheServerIsDown() {
        FentedexService service = startedService(FentedexService.class);
        waitUntil("the config is cached", () -> !PreferenceStore.getString("server_config_local_data", "").isEmpty());
        // the updater takes no new request until its in-flight flag clears, just after the cache is written
        pause(1000);
        // two hours later, the next refresh fetches it anew
        PreferenceStore.setLong("config_update_last_time", 0L);
        PreferenceStore.setString("server_config_local_data", "");
        StubServer.clearRequests();
        service.onStartCommand(null, 0, 2);
        waitUntil("the config is cached again", () -> !PreferenceStore.getString("server_config_local_data", "").isEmpty());
        assertFalse(StubServer.requests(CONFIG).isEmpty());
        RemoteConfig config = RemoteConfig.getInstance();
        // config.json's values, each unlike the built-in one
        assertEquals(90000L, config.getCommonAdRefreshInterval());
        assertEquals(2, config.keepSplashCountPerDay());
        assertEquals(3, config.callDetailDelayHour());

        StubServer.stop();
        String cached = PreferenceStore.getString("server_config_local_data", "");
        PreferenceStore.setLong("config_update_last_time", 0L);
        service.onStartCommand(null, 0, 3);
        pause(1500);
        assertEquals(cached, PreferenceStore.getString("server_config_local_data", ""));
        assertEquals(90000L, config.getCommonAdRefreshInterval());
    }

    @Test
    public void refreshPostsTheCallShowReminderOnceAfterTheInstallDay() {
        PreferenceStore.setLong("FIRST_INSTALL_TIME", System.currentTimeMillis() - 2 * 86400000L);
        FentedexService service = startedService(FentedexService.class);
        waitUntil("the reminder is posted", () -> notifications.getNotification(16) != null);
        Intent open = Shadows.shadowOf(notifications.getNotification(16).contentIntent).getSavedIntent();
        assertEquals(CallFlashShowActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("NOTIFY_CALL_SHOW", open.getStringExtra("KEY_CALL_FROM"));

        manager.cancelAll();
        service.onStartCommand(null, 0, 2);
        pause(1500);
        assertNull(notifications.getNotification(16));
    }

    @Test
    public void lowBatteryPostsItsNotificationOnceADay() {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));
        AppFlow.idle(100);
        Intent open = Shadows.shadowOf(notifications.getNotification(2).contentIntent).getSavedIntent();
        assertEquals(BatterySaveActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("NOTIFY_LOW_BATTERY", open.getStringExtra("KEY_CALL_FROM"));

        manager.cancelAll();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 9).putExtra("scale", 100));
        AppFlow.idle(100);
        assertNull(notifications.getNotification(2));
    }

    @Test
    public void installOfTheLastClickedPromotedAppWithinTenMinutesIsRecorded() {
        // as a promo screen (PSLeadActivity, NaviPCActivity) records its click
        PreferenceStore.setLong("last_self_ad_click_time", System.currentTimeMillis() - 5 * 60 * 1000L);
        PreferenceStore.setString("last_self_ad_click_info", "com.fentedex.battery");
        install("com.example.other");
        install("com.fentedex.battery");
        waitUntil("the install is recorded", () -> !PreferenceStore.getString("recommend_installed_app_list", "").isEmpty());
        pause(500);
        assertEquals("com.fentedex.battery##", PreferenceStore.getString("recommend_installed_app_list", ""));
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        AppFlow.idle(10);
    }
}
