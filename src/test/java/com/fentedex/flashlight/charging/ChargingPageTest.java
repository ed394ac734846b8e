package com.fentedex.flashlight.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.BackgroundFlow;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.activity.LockScreenManager;
import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.callflash.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

@RunWith(NewProcessRunner.class)
public class ChargingPageTest {

    private static final String FLAGS = "lion_apps_charging_status";

    private static void send(Intent intent) {
        ApplicationEx.getInstance().sendBroadcast(intent);
        AppFlow.idle(10);
    }

    /** The last broadcast the app sent with that action, or null. */
    private static Intent sent(String action) {
        Intent found = null;
        for (Intent intent : Shadows.shadowOf(ApplicationEx.getInstance()).getBroadcastIntents()) {
            found = action.equals(intent.getAction()) ? intent : found;
        }
        return found;
    }

    /** Starts the app and waits for its start task that creates ChargingMonitor and declares the app to its siblings. */
    private static Intent startAndDeclare() {
        AppFlow.startApp();
        BackgroundFlow.waitUntil("the app declares itself", () -> sent("com.fentedex.flashlight") != null);
        return sent("com.fentedex.flashlight");
    }

    /** Plugs the charger in or out and waits past the page's 1.5 s delay; true if the lock page shows. */
    private static boolean plug(int plugged) {
        ApplicationEx.getInstance().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        AppFlow.idle(1600);
        boolean shown = LockScreenManager.getInstance().isShowing();
        LockScreenManager.getInstance().unlockScreen();
        return shown;
    }

    /** With the locker on and the screen locked, plugging in opens the lock page and tells the siblings. */
    @Test
    public void pluggingInOpensLockPage() {
        startAndDeclare();
        FeatureToggle.setOn(10);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(plug(BatteryManager.BATTERY_PLUGGED_AC));
        assertNotNull(sent("com.fentedex.common.action_charging"));
    }

    /** The page needs the locker on, a locked screen, no call (also during the delay), no recent ad click;
     * unplugging opens it too. */
    @Test
    public void chargingPageRules() {
        startAndDeclare();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(plug(BatteryManager.BATTERY_PLUGGED_AC));
        assertFalse(plug(0));
        FeatureToggle.setOn(10);
        send(new Intent(Intent.ACTION_USER_PRESENT));
        assertFalse(plug(BatteryManager.BATTERY_PLUGGED_USB));
        assertFalse(plug(0));

        send(new Intent(Intent.ACTION_SCREEN_OFF));
        PreferenceStore.setLong("last_charging_page_ad_click_time", System.currentTimeMillis());
        assertFalse(plug(BatteryManager.BATTERY_PLUGGED_USB));
        PreferenceStore.setLong("last_charging_page_ad_click_time", 0L);
        assertTrue(plug(0));

        TelephonyManager phone = (TelephonyManager) ApplicationEx.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
        assertFalse(plug(BatteryManager.BATTERY_PLUGGED_AC));
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(plug(0));
        ApplicationEx.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        AppFlow.idle(500);
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
        AppFlow.idle(1100);
        assertFalse(LockScreenManager.getInstance().isShowing());
    }

    /** The start clears the sibling mask and declares the app; each sibling broadcast sets or clears its own bit. */
    @Test
    public void siblingFlagsKeepTheirOwnBits() {
        PreferenceStore.setInt(FLAGS, 13);
        Intent declared = startAndDeclare();
        assertFalse(declared.getBooleanExtra("boostChargingOpen", true));
        assertEquals(0, PreferenceStore.getInt(FLAGS, -1));

        String[] siblings = {"com.fentedex.battery", "com.fentedex.powerclean", "com.player.spider"};
        for (String sibling : siblings) {
            send(new Intent(sibling + ".boost_chargine_status").putExtra("boostChargingOpen", true));
        }
        assertEquals(7, PreferenceStore.getInt(FLAGS, -1));
        send(new Intent("com.fentedex.common.action_charging"));
        assertEquals(15, PreferenceStore.getInt(FLAGS, -1));
        send(new Intent("com.fentedex.powerclean.boost_chargine_status"));
        assertEquals(13, PreferenceStore.getInt(FLAGS, -1));
        send(new Intent("com.fentedex.common.action_discharge"));
        assertEquals(5, PreferenceStore.getInt(FLAGS, -1));
    }
}
