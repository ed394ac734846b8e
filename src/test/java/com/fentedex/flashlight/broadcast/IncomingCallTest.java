package com.fentedex.flashlight.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.BackgroundFlow;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.activity.CallDetailActivity;
import com.fentedex.flashlight.activity.CallEndActivity;
import com.fentedex.flashlight.activity.CallSettingActivity;
import com.fentedex.flashlight.callflash.CallController;
import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.torch.FlashlightController;
import com.fentedex.flashlightfk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.List;

@RunWith(NewProcessRunner.class)
public class IncomingCallTest {

    private static final String NUMBER = "5551234";

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** The phone goes to that state and Android sends its PHONE_STATE broadcast. */
    private static void phone(int state, String number) {
        Context app = ApplicationEx.getInstance();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
        AppFlow.idle(10);
    }

    /** The call flash windows among all the windows shown. */
    private static List<View> overlays() {
        ShadowWindowManagerImpl windows = Shadow.extract(ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE));
        List<View> found = new ArrayList<>();
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.layout_person_container) != null) {
                found.add(view);
            }
        }
        return found;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The activity the receiver starts 2.5 s after the call ends, or null. */
    private static Intent afterCall() {
        AppFlow.idle(2500);
        return shadowOf(ApplicationEx.getInstance()).getNextStartedActivity();
    }

    @Test
    public void ringingShowsTheOverlayWithTheNumberAndIdleRemovesIt() {
        Activity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_navi_show);
        AppFlow.click(AppFlow.follow(main), R.id.iv_switch);

        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        assertEquals(NUMBER, text(overlays().get(0), R.id.tv_panda_number));
        // Answering hides it a second later.
        overlays().get(0).findViewById(R.id.layout_call_answer).performClick();
        AppFlow.idle(1000);
        assertEquals(0, overlays().size());
        phone(TelephonyManager.CALL_STATE_OFFHOOK, null);
        phone(TelephonyManager.CALL_STATE_IDLE, null);

        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        assertEquals(1, overlays().size());
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(0, overlays().size());
    }

    @Test
    public void overlayShowsUnknownNumberAndCloseAlwaysTurnsTheFlashOff() {
        PreferenceStore.setBoolean("call_flash_on", true);
        PreferenceStore.setInt("call_flash_type", 5);
        // The hearts rise without end; frames then keep to the clock the test moves.
        ShadowChoreographer.setPaused(true);
        phone(TelephonyManager.CALL_STATE_RINGING, "");
        View overlay = overlays().get(0);
        assertEquals("Unknown number", text(overlay, R.id.tv_call_number));
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.flash_heart_view).getVisibility());

        overlay.findViewById(R.id.iv_more).performClick();
        overlay.findViewById(R.id.layout_close_always).performClick();
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.layout_dialog).getVisibility());
        overlay.findViewById(R.id.layout_disable).performClick();
        assertFalse(PreferenceStore.getBoolean("call_flash_on", true));
        assertEquals(0, overlays().size());

        phone(TelephonyManager.CALL_STATE_IDLE, null);
        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        assertEquals(0, overlays().size());
    }

    @Test
    public void callLedBlinksTheTorchWhileRingingAndIdleRestoresIt() {
        Activity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_drawer_settings);
        AppFlow.click(AppFlow.follow(main), R.id.tv_flash_led_incall_status);
        FlashlightController torch = FlashlightController.getInstance();

        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        BackgroundFlow.waitUntil("the torch blinks", () -> torch.getLightStatus() && torch.lightSpeed == 9);
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        BackgroundFlow.waitUntil("the torch is off again", () -> !torch.getLightStatus());
    }

    @Test
    public void afterAnsweredCallTheCardShowsTheDurationAfterMissedCallTheTime() {
        PreferenceStore.setBoolean("call_flash_on", true);
        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        phone(TelephonyManager.CALL_STATE_OFFHOOK, null);
        // The receiver times the call by the wall clock.
        BackgroundFlow.pause(1500);
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        Intent card = afterCall();
        assertEquals(CallEndActivity.class.getName(), card.getComponent().getClassName());
        Activity answered = AppFlow.open(card);
        assertEquals("00:00:01", text(answered.getWindow().getDecorView(), R.id.tv_answer_duration_value));
        assertEquals(NUMBER, text(answered.getWindow().getDecorView(), R.id.tv_answer_number));

        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        Activity missed = AppFlow.open(afterCall());
        assertEquals(View.VISIBLE, missed.findViewById(R.id.layout_detail_missed).getVisibility());
        assertTrue(text(missed.getWindow().getDecorView(), R.id.tv_missed_time).startsWith("Time: "));

        // An outgoing call goes off-hook from idle: no card.
        phone(TelephonyManager.CALL_STATE_OFFHOOK, null);
        phone(TelephonyManager.CALL_STATE_IDLE, NUMBER);
        assertNull(afterCall());
    }

    @Test
    public void withCallerIdOnTheDetailPageOpensInsteadOfTheCard() {
        Activity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_drawer_settings);
        Activity settings = AppFlow.follow(main);
        AppFlow.click(settings, R.id.ll_call_setting);
        CallSettingActivity callSetting = AppFlow.follow(settings);
        AppFlow.click(callSetting, R.id.layout_call_id);
        assertTrue(FeatureToggle.isOn(11));
        ImageView check = callSetting.findViewById(R.id.iv_checked);
        assertEquals(R.drawable.ico_yellow_check_on, shadowOf(check.getDrawable()).getCreatedFromResId());

        PreferenceStore.setBoolean("call_flash_on", true);
        // Installed within callDetailDelayHour (2 h): still the card.
        shadowOf(callSetting.getPackageManager()).getInternalMutablePackageInfo(callSetting.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 3_600_000L;
        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(CallEndActivity.class.getName(), afterCall().getComponent().getClassName());

        shadowOf(callSetting.getPackageManager()).getInternalMutablePackageInfo(callSetting.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 3 * 3_600_000L;
        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        Intent detail = afterCall();
        assertEquals(CallDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity page = AppFlow.open(detail);
        assertEquals(NUMBER, text(page.getWindow().getDecorView(), R.id.tv_call_number));
        AppFlow.click(page, R.id.iv_more);
        AppFlow.click(page, R.id.layout_close_always);
        assertEquals(CallSettingActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void repeatedRingingWithoutTheNumberKeepsItForTheMissedCallCard() {
        PreferenceStore.setBoolean("call_flash_on", true);
        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        // Android repeats the broadcast, the second time without the number.
        phone(TelephonyManager.CALL_STATE_RINGING, null);
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        Intent card = afterCall();
        assertNotNull("no end-of-call card", card);
        assertEquals(NUMBER, text(AppFlow.open(card).getWindow().getDecorView(), R.id.tv_missed_number));
    }

    @Test
    public void videoThemeShownAgainWhileShownUnmutesTheRingWhenHidden() {
        PreferenceStore.setBoolean("call_flash_on", true);
        PreferenceStore.setInt("call_flash_type", 17);
        AudioManager audio = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
        // Shown again over itself, the window only refreshes its theme.
        CallController.getInstance().showFloatView(NUMBER);
        assertEquals(1, overlays().size());
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        assertEquals(0, overlays().size());
        assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
    }

    @Test
    public void answeredCallCardOpensTheDetailWithTheDuration() {
        PreferenceStore.setBoolean("call_flash_on", true);
        FeatureToggle.setOn(11);
        Context app = ApplicationEx.getInstance();
        // Installed within callDetailDelayHour (2 h): the card first, its detail opens the page.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = System.currentTimeMillis() - 3_600_000L;
        phone(TelephonyManager.CALL_STATE_RINGING, NUMBER);
        phone(TelephonyManager.CALL_STATE_OFFHOOK, null);
        phone(TelephonyManager.CALL_STATE_IDLE, null);
        Activity card = AppFlow.open(afterCall());
        String duration = text(card.getWindow().getDecorView(), R.id.tv_answer_duration_value);
        AppFlow.click(card, R.id.layout_detail);
        Intent detail = shadowOf(card).getNextStartedActivity();
        ActivityController<CallDetailActivity> page = Robolectric.buildActivity(CallDetailActivity.class, detail).setup();
        assertEquals(duration, text(page.get().getWindow().getDecorView(), R.id.tv_call_time));
        // A detail page already shown takes the same call as a new intent.
        page.newIntent(detail);
        assertEquals(duration, text(page.get().getWindow().getDecorView(), R.id.tv_call_time));
    }
}
