package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlightfk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceLightTest {

    private ActivityController<VoiceLightActivity> voice;

    /** Loses focus (which stops the detector thread) and drops the loud source. */
    @After
    public void quiet() {
        if (voice != null) {
            voice.windowFocusChanged(false);
        }
        ShadowAudioRecord.clearSource();
    }

    /** Nothing opens the voice light: it starts directly and follows window focus. */
    @Test
    public void loudSoundTogglesTheLightInOnMode() throws InterruptedException {
        shadowOf(ApplicationEx.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                Arrays.fill(buffer, offset, offset + size, (short) 6000);
                return size;
            }
        });
        voice = Robolectric.buildActivity(VoiceLightActivity.class).setup();
        VoiceLightActivity activity = voice.get();
        View title = activity.findViewById(R.id.img_right_titile);
        title.performClick();
        title.performClick(); // third mode: each sound switches the light
        AppFlow.idle(2000);
        View light = activity.findViewById(R.id.light_on);
        assertEquals(0f, light.getAlpha(), 0f);
        voice.windowFocusChanged(true);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        for (int i = 0; i < 150 && light.getAlpha() == 0f; i++) {
            Thread.sleep(20);
            AppFlow.idle(10);
        }
        assertEquals(1f, light.getAlpha(), 0f);
        voice.windowFocusChanged(false);
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE,
                activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void deniedMicrophoneGivesToast() {
        shadowOf(ApplicationEx.getInstance()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        voice = Robolectric.buildActivity(VoiceLightActivity.class).setup();
        voice.windowFocusChanged(true);
        assertEquals("missing record permission", ShadowToast.getTextOfLatestToast());
    }
}
