package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.SmsFlashManager;
import com.fentedex.flashlightfk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(NewProcessRunner.class)
public class MessageFlashTest {

    /** A GSM SMS-DELIVER PDU: no SMSC, from +15551234567, PID 0, UCS-2, sent 2024-01-15 12:34, then the body. */
    static byte[] deliverPdu(String body) {
        byte[] head = {0x00, 0x04, 11, (byte) 0x91, 0x51, 0x55, 0x21, 0x43, 0x65, (byte) 0xF7,
                0x00, 0x08, 0x42, 0x10, 0x51, 0x21, 0x43, 0x00, 0x00, 0};
        byte[] ud = body.getBytes(StandardCharsets.UTF_16BE);
        byte[] pdu = Arrays.copyOf(head, head.length + ud.length);
        pdu[head.length - 1] = (byte) ud.length;
        System.arraycopy(ud, 0, pdu, head.length, ud.length);
        return pdu;
    }

    static Intent receiveSms(String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = deliverPdu(parts[i]);
        }
        ApplicationEx app = ApplicationEx.getInstance();
        Shadows.shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
        AppFlow.idle(10);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drawer settings, message-flash row, switch on and a style; leaving first time offers the intro. */
    @Test
    public void settingsSwitchStylesAndIntro() {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_drawer_settings);
        Activity settings = AppFlow.follow(main);
        AppFlow.click(settings, R.id.layout_flash_message);
        MessageFlashShowActivity show = AppFlow.follow(settings);
        AppFlow.click(show, R.id.iv_switch);
        assertTrue(PreferenceStore.getBoolean("message_flash_on", false));
        int[] styles = {R.id.ll_streamer, R.id.ll_bloom, R.id.ll_gradient, R.id.ll_neon};
        for (int type = 0; type < 4; type++) {
            AppFlow.click(show, styles[type]);
            assertEquals(type, PreferenceStore.getInt("message_flash_type", -1));
        }
        AppFlow.click(show, R.id.iv_switch);
        show.onBackPressed();
        Dialog intro = ShadowDialog.getLatestDialog();
        intro.findViewById(R.id.btn_right).performClick();
        AppFlow.idle(10);
        assertTrue(PreferenceStore.getBoolean("message_flash_on", false));
        assertTrue(show.isFinishing());
        assertEquals(CommonResultActivity.class.getName(),
                Shadows.shadowOf(show).getNextStartedActivity().getComponent().getClassName());
    }

    /** With the flash on an SMS opens the flash screen with sender and joined text; "disable" turns it off. */
    @Test
    public void smsOpensFlashScreenAndDisableTurnsItOff() {
        AppFlow.startApp();
        PreferenceStore.setBoolean("message_flash_on", true);
        Activity flash = AppFlow.open(receiveSms("Hello ", "there"));
        AppFlow.idle(10);
        assertTrue(flash instanceof MessageFlashActivity);
        assertEquals("+15551234567", text(flash, R.id.tv_name));
        assertEquals("Hello there", text(flash, R.id.tv_content));
        assertTrue(text(flash, R.id.tv_current_time).contains("12:34"));

        AppFlow.click(flash, R.id.iv_more);
        PopupWindow menu = Shadows.shadowOf(ApplicationEx.getInstance()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.txt_disable).performClick();
        assertTrue(flash.isFinishing());
        assertFalse(PreferenceStore.getBoolean("message_flash_on", true));
    }

    /** Off or in a call only the text is kept; the screen closes by swipe to the empty page or by broadcast. */
    @Test
    public void offOrCallingKeepsTextOnlyAndScreenCloses() {
        AppFlow.startApp();
        assertNull(receiveSms("first"));
        assertEquals("first", SmsFlashManager.getInstance().getMessageContent());

        PreferenceStore.setBoolean("message_flash_on", true);
        TelephonyManager phone = (TelephonyManager) ApplicationEx.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550000");
        assertNull(receiveSms("second"));
        assertEquals("second", SmsFlashManager.getInstance().getMessageContent());
        ApplicationEx.getInstance().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        AppFlow.idle(10);
        assertEquals("second", SmsFlashManager.getInstance().getMessageContent());

        Shadows.shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        Activity swiped = AppFlow.open(receiveSms("third"));
        ((ViewPager) swiped.findViewById(R.id.sms_viewpager)).setCurrentItem(0);
        assertTrue(swiped.isFinishing());
        Activity closed = AppFlow.open(receiveSms("fourth"));
        ApplicationEx.getInstance().sendBroadcast(new Intent("action_finish_lock_screen"));
        AppFlow.idle(10);
        assertTrue(closed.isFinishing());
    }
}
