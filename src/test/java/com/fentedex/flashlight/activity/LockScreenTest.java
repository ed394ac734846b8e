package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.BackgroundFlow;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlightfk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(NewProcessRunner.class)
public class LockScreenTest {

    /** The lock overlay among the windows the app added, or null. */
    static View overlay() {
        ShadowWindowManagerImpl windows = Shadow.extract(ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE));
        View found = null;
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.lockscreen_viewpager) != null) {
                assertNull("one overlay only", found);
                found = view;
            }
        }
        return found;
    }

    static View screenOn() {
        ApplicationEx.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppFlow.idle(10);
        return overlay();
    }

    /** The first activity started since the last call whose class name or action is {@code name}, or null. */
    static Intent started(String name) {
        for (Intent next; (next = Shadows.shadowOf(ApplicationEx.getInstance()).getNextStartedActivity()) != null; ) {
            if (name.equals(next.getComponent() != null ? next.getComponent().getClassName() : next.getAction())) {
                return next;
            }
        }
        return null;
    }

    /** Settings, torch-locker row; the switch turns feature 10 on and off again. */
    @Test
    public void lockerSwitch() {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_drawer_settings);
        SettingActivity settings = AppFlow.follow(main);
        AppFlow.click(settings, R.id.ll_smartlock);
        FlashLightLockerSettingActivity locker = AppFlow.follow(settings);
        assertFalse(FeatureToggle.isOn(10));
        AppFlow.click(locker, R.id.lock);
        assertTrue(FeatureToggle.isOn(10));
        AppFlow.click(locker, R.id.lock);
        assertFalse(FeatureToggle.isOn(10));
    }

    /** With the locker on, screen-on adds the overlay; its torch lights, a swipe to the empty page unlocks. */
    @Test
    public void screenOnShowsOverlayWithTorchAndSwipeUnlocks() {
        AppFlow.startApp();
        FeatureToggle.setOn(10);
        View lock = screenOn();
        assertNotNull(lock);
        assertNotNull(started(DismissKeyguardActivity.class.getName()));

        Camera.open(); // opened first here, so the torch's camera shares these parameters
        lock.findViewById(R.id.torch).performClick();
        BackgroundFlow.waitUntil("the torch is on",
                () -> Camera.Parameters.FLASH_MODE_TORCH.equals(Camera.open().getParameters().getFlashMode()));

        ((ViewPager) lock.findViewById(R.id.lockscreen_viewpager)).setCurrentItem(0);
        assertNull(overlay());
        assertFalse(LockScreenManager.getInstance().isShowing());
    }

    /** The shortcuts open their screens from the locker and unlock; "more" leads to the locker setting. */
    @Test
    public void shortcutsOpenTheirScreensAndUnlock() {
        AppFlow.startApp();
        FeatureToggle.setOn(10);
        int[] shortcuts = {R.id.magnifier, R.id.caller_screen, R.id.bedside_light};
        Class<?>[] screens = {GlassLightActivity.class, CallFlashShowActivity.class, BedsideClockActivity.class};
        for (int i = 0; i < shortcuts.length; i++) {
            screenOn().findViewById(shortcuts[i]).performClick();
            assertNull(overlay());
            assertTrue(started(screens[i].getName()).getBooleanExtra("FROM_LOCKER", false));
        }
        screenOn().findViewById(R.id.btn_camera).performClick();
        assertNull(overlay());
        assertNotNull(started("android.media.action.STILL_IMAGE_CAMERA"));

        View lock = screenOn();
        lock.findViewById(R.id.layout_quick_charging_more).performClick();
        lock.findViewById(R.id.txt_disable).performClick();
        assertNull(overlay());
        assertTrue(started(FlashLightLockerSettingActivity.class.getName()).getBooleanExtra("need_back_to_main", false));
    }

    /** No overlay with the locker off or during a call; only one at a time; a ringing call closes it. */
    @Test
    public void overlayRules() {
        AppFlow.startApp();
        assertNull(screenOn());
        FeatureToggle.setOn(10);
        TelephonyManager phone = (TelephonyManager) ApplicationEx.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550000");
        assertNull(screenOn());
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertNotNull(screenOn());
        assertNotNull(screenOn());
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
        AppFlow.idle(10);
        assertNull(overlay());
    }
}
