package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.BackgroundFlow;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.callflash.NotificationPolicy;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.service.FentedexService;
import com.fentedex.flashlightfk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(NewProcessRunner.class)
public class CallFlashScreenTest {

    private static Intent callFlashIntent() {
        return new Intent(ApplicationEx.getInstance(), CallFlashShowActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void switchStoresCallFlashOnAndTilesStoreTheType() {
        Activity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_navi_show);
        CallFlashShowActivity show = AppFlow.follow(main);
        assertEquals(8, PreferenceStore.getInt("call_flash_type", 0));
        assertTrue(((ImageView) show.findViewById(R.id.flash_gif_view)).getDrawable() instanceof GifDrawable);

        AppFlow.click(show, R.id.iv_switch);
        assertTrue(PreferenceStore.getBoolean("call_flash_on", false));
        assertTrue(PreferenceStore.getBoolean("callflash_open_before", false));
        // The hearts rise without end; frames then keep to the clock the test moves.
        ShadowChoreographer.setPaused(true);
        AppFlow.click(show, R.id.ll_love);
        assertEquals(5, PreferenceStore.getInt("call_flash_type", 0));
        assertEquals(View.VISIBLE, show.findViewById(R.id.flash_heart_view).getVisibility());
        AppFlow.click(show, R.id.ll_panda);
        assertEquals(8, PreferenceStore.getInt("call_flash_type", 0));
        AppFlow.click(show, R.id.iv_switch);
        assertFalse(PreferenceStore.getBoolean("call_flash_on", true));
    }

    @Test
    public void leavingOnceWithTheFlashOffOffersToTurnItOnAndShowsItApplied() {
        Context app = ApplicationEx.getInstance();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSimCountryIso("id");
        Activity show = AppFlow.open(callFlashIntent());
        assertEquals(View.GONE, show.findViewById(R.id.ll_festival).getVisibility());

        AppFlow.click(show, R.id.imgReturn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(show.isFinishing());
        dialog.findViewById(R.id.btn_right).performClick();
        assertTrue(PreferenceStore.getBoolean("call_flash_on", false));
        assertTrue(show.isFinishing());
        Activity result = AppFlow.follow(show);
        assertTrue(result instanceof CommonResultActivity);
        assertEquals("Call Flash", text(result, R.id.tv_center_feature_text));
        assertEquals("Applied successfully", text(result, R.id.tv_center_result_text));

        PreferenceStore.setBoolean("call_flash_on", false);
        Activity again = AppFlow.open(callFlashIntent());
        AppFlow.click(again, R.id.imgReturn);
        assertTrue(again.isFinishing());
    }

    @Test
    public void hangGuideGetOpensCallFlashAndQuitCloses() {
        Activity guide = AppFlow.open(new Intent(ApplicationEx.getInstance(), CallHangGuideActivity.class));
        AppFlow.click(guide, R.id.layout_get);
        assertTrue(guide.isFinishing());
        Intent next = shadowOf(guide).peekNextStartedActivity();
        assertTrue(next.getBooleanExtra("form_quit_guide", false));
        Activity show = AppFlow.follow(guide);
        show.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(show).getNextStartedActivity().getComponent().getClassName());

        Activity other = AppFlow.open(new Intent(ApplicationEx.getInstance(), CallHangGuideActivity.class));
        AppFlow.click(other, R.id.layout_quit);
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void callShowReminderIsPostedOnceNotOnInstallDayAndOpensCallFlash() {
        NotificationManager manager = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        BackgroundFlow.startedService(FentedexService.class);
        BackgroundFlow.waitUntil("the reminder is posted", () -> shadowOf(manager).getNotification(16) != null);
        Notification reminder = shadowOf(manager).getNotification(16);
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals("NOTIFY_CALL_SHOW", tap.getStringExtra("KEY_CALL_FROM"));
        Activity show = AppFlow.open(tap);
        assertTrue(show instanceof CallFlashShowActivity);

        manager.cancelAll();
        NotificationPolicy.getInstance().notifyCallShow();
        assertNull(shadowOf(manager).getNotification(16));
        PreferenceStore.setLong("NOTIFY_CALL_SHOW_LAST_TIME", 0L);
        PreferenceStore.setLong("FIRST_INSTALL_TIME", System.currentTimeMillis());
        NotificationPolicy.getInstance().notifyCallShow();
        assertNull(shadowOf(manager).getNotification(16));
    }
}
