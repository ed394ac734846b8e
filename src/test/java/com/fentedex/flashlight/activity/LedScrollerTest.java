package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlightfk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LedScrollerTest {

    private static LedScrollerSettingActivity openSettings() {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_drawer_led_scroller);
        return AppFlow.follow(main);
    }

    /** Starts the show and returns the intent it was started with. */
    private static Intent start(LedScrollerSettingActivity settings) {
        AppFlow.click(settings, R.id.layout_start);
        LedScrollerShowActivity show = AppFlow.follow(settings);
        return show.getIntent();
    }

    @Test
    public void showGetsTheChosenTextColourAndEffect() {
        LedScrollerSettingActivity settings = openSettings();
        AppFlow.click(settings, R.id.layout_red);
        AppFlow.click(settings, R.id.iv_effect_switch);
        ((EditText) settings.findViewById(R.id.ed_input)).setText("Happy birthday");
        Intent show = start(settings);
        assertEquals("Happy birthday", show.getStringExtra("led_text_content"));
        assertEquals(settings.getColor(R.color.color_FFFF1A1A), show.getIntExtra("led_text_color", 0));
        assertFalse(show.getBooleanExtra("led_stop_status", true));
    }

    @Test
    public void untouchedFieldSendsDefaultTextAndEmptiedFieldSendsNothing() {
        LedScrollerSettingActivity settings = openSettings();
        Intent show = start(settings);
        assertEquals(settings.getString(R.string.led_scroller_default_text), show.getStringExtra("led_text_content"));
        assertEquals(settings.getColor(R.color.color_FFF9FF00), show.getIntExtra("led_text_color", 0));
        assertTrue(show.getBooleanExtra("led_stop_status", false));
        EditText input = settings.findViewById(R.id.ed_input);
        input.setText("Hi");
        input.setText("");
        assertEquals("", start(settings).getStringExtra("led_text_content"));
    }
}
