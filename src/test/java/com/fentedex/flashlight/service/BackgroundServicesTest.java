package com.fentedex.flashlight.service;

import static com.fentedex.flashlight.BackgroundFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.BackgroundFlow;
import com.fentedex.flashlight.activity.MainActivity;
import com.fentedex.flashlight.activity.MainAliveActivity;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.data.event.ShowToolbarEvent;
import com.fentedex.flashlight.event.NotificationState;
import com.fentedex.flashlight.torch.FlashlightController;
import com.fentedex.flashlightfk.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import thirdparty.daemon.DaemonService;
import thirdparty.daemon.RemoteService;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    private static ActivityManager activityManager() {
        return (ActivityManager) ApplicationEx.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    }

    private static List<String> drainStartedServices() {
        ShadowApplication app = Shadows.shadowOf(ApplicationEx.getInstance());
        List<String> started = new ArrayList<>();
        Intent service;
        while ((service = app.getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void bootUpdateAndUnlockBroadcastsStartFentedexService() {
        ApplicationEx app = ApplicationEx.getInstance();
        // All four services run already: only the boot receiver that starts FentedexService by
        // name starts it anyway.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (Class<?> type : new Class<?>[] {FentedexService.class, KernelService.class, RemoteService.class, ForegroundToolBarService.class}) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.process = app.getPackageName();
            info.service = new ComponentName(app, type);
            running.add(info);
        }
        Shadows.shadowOf(activityManager()).setServices(running);
        drainStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppFlow.idle(10);
        assertEquals(Collections.singletonList(FentedexService.class.getName()), drainStartedServices());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppFlow.idle(10);
        assertEquals(Collections.emptyList(), drainStartedServices());

        // The update receiver hands its broadcast's extras on; the monitor restarts the service.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).putExtra("from", "update"));
        AppFlow.idle(10);
        Intent forwarded = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(FentedexService.class.getName(), forwarded.getComponent().getClassName());
        assertTrue(forwarded.getBooleanExtra("FlashReceiver", false));
        assertEquals("update", forwarded.getStringExtra("from"));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        AppFlow.idle(10);
        assertEquals(Collections.singletonList(FentedexService.class.getName()), drainStartedServices());
    }

    @Test
    public void daemonAliveCheckStartsMainAliveActivityOnlyWhenTheAppProcessIsGone() throws Exception {
        ApplicationEx app = ApplicationEx.getInstance();
        // the keep-alive client starts it from the app's start
        DaemonService daemon = BackgroundFlow.startedService(DaemonService.class);
        Field field = DaemonService.class.getDeclaredField("keepAliveTask");
        field.setAccessible(true);
        Runnable aliveCheck = (Runnable) field.get(daemon);

        aliveCheck.run();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = app.getPackageName() + ":daemon";
        Shadows.shadowOf(activityManager()).setProcesses(Collections.singletonList(other));
        aliveCheck.run();
        Intent alive = Shadows.shadowOf(app).getNextStartedActivity();
        alive.setComponent(new ComponentName(app, app.getPackageManager().resolveActivity(alive, 0).activityInfo.name));
        Activity activity = AppFlow.open(alive);
        assertTrue(activity instanceof MainAliveActivity);
        assertTrue(activity.isFinishing());
        daemon.onDestroy();
    }

    private static String toolbarText(ShadowService toolbar) {
        return toolbar.getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void toolbarFollowsItsSettingOpensMainAndSwitchesTheTorch() throws Exception {
        PreferenceStore.setBoolean("is_notification_on", true);
        ServiceController<ForegroundToolBarService> controller = Robolectric.buildService(ForegroundToolBarService.class).create().startCommand(0, 1);
        ShadowService toolbar = Shadows.shadowOf(controller.get());
        Notification notification = toolbar.getLastForegroundNotification();
        assertFalse(toolbar.isForegroundStopped());
        Intent torch = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("TOOLBAR - TORCH - click", torch.getStringExtra("KEY_CALL_FROM"));
        assertTrue(AppFlow.open(torch) instanceof MainActivity);

        // Its torch action comes back to the service, which switches the light; the text follows.
        assertEquals(controller.get().getString(R.string.toolbar_torch), notification.actions[0].title.toString());
        PendingIntent torchAction = notification.actions[0].actionIntent;
        Camera.open(); // opened first here, so the torch's camera shares these parameters
        String[][] taps = {{Camera.Parameters.FLASH_MODE_TORCH, controller.get().getString(R.string.text_on_upper)},
                {Camera.Parameters.FLASH_MODE_OFF, controller.get().getString(R.string.text_off_upper)}};
        for (String[] tap : taps) {
            drainStartedServices();
            torchAction.send();
            controller.withIntent(Shadows.shadowOf(ApplicationEx.getInstance()).getNextStartedService()).startCommand(0, 2);
            waitUntil("the torch and the toolbar show " + tap[1], () -> tap[0].equals(Camera.open().getParameters().getFlashMode())
                    && tap[1].equals(toolbarText(toolbar)));
        }
        // SOS, set on the main screen's speed wheel and switched on there: the torch action ends it.
        FlashlightController light = FlashlightController.getInstance();
        light.changeLightSpeed(-1);
        waitUntil("the speed is SOS", () -> light.lightSpeed == -1);
        light.switchLightMain();
        waitUntil("SOS runs and the toolbar shows on", () -> light.sosMode == 1 && taps[0][1].equals(toolbarText(toolbar)));
        drainStartedServices();
        torchAction.send();
        controller.withIntent(Shadows.shadowOf(ApplicationEx.getInstance()).getNextStartedService()).startCommand(0, 3);
        waitUntil("SOS ends with the torch off", () -> !light.getLightStatus()
                && taps[1][0].equals(Camera.open().getParameters().getFlashMode()) && taps[1][1].equals(toolbarText(toolbar)));

        EventBus.getDefault().post(new NotificationState(false));
        AppFlow.idle(10);
        assertTrue(toolbar.isForegroundStopped());
        EventBus.getDefault().post(new NotificationState(true));
        AppFlow.idle(10);
        assertFalse(toolbar.isForegroundStopped());
        PreferenceStore.setBoolean("is_notification_on", false);
        EventBus.getDefault().post(new ShowToolbarEvent());
        AppFlow.idle(10);
        assertTrue(toolbar.isForegroundStopped());
        controller.destroy();
        PreferenceStore.setBoolean("is_notification_on", true);
    }
}
