package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlightfk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenLightTest {

    private static final int[] NAVI = {R.id.layout_navi_light_0, R.id.layout_navi_light_1, R.id.layout_navi_light_2,
            R.id.layout_navi_light_3, R.id.layout_navi_light_4};
    private static final int[] ICONS = {R.id.iv_navi_light_0, R.id.iv_navi_light_1, R.id.iv_navi_light_2,
            R.id.iv_navi_light_3, R.id.iv_navi_light_4};
    private static final int[] ICONS_ON = {R.drawable.ico_color_cursor_light_on, R.drawable.ico_color_cursor_disco_on,
            R.drawable.ico_color_cursor_lamp_on, R.drawable.ico_color_cursor_rainbow_on, R.drawable.ico_color_cursor_fire_on};
    /** The centre image each page's animation type shows. */
    private static final int[] CENTRES = {R.id.iv_type_light, R.id.iv_type_disco, R.id.iv_type_lamp,
            R.id.iv_type_rainbow, R.id.iv_type_fire};

    private static ColorLightActivity openColorLight() {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_navi_screen);
        return AppFlow.follow(main);
    }

    /** Picks page i by its nav icon and lets the pager build it. */
    private static View page(ColorLightActivity color, int i) {
        AppFlow.click(color, NAVI[i]);
        AppFlow.idle(100);
        return color.pages.get(i).getView();
    }

    /** The disco page's ball frames, the part of its animation Robolectric plays for as long as it runs. */
    private static boolean ballRuns(View disco) {
        return ((AnimationDrawable) ((ImageView) disco.findViewById(R.id.iv_type_disco)).getDrawable()).isRunning();
    }

    @Test
    public void naviIconShowsItsPageAndStopHaltsIt() {
        ColorLightActivity color = openColorLight();
        assertEquals(255f, color.getWindow().getAttributes().screenBrightness, 0f);
        for (int i = 0; i < 5; i++) {
            View page = page(color, i);
            assertEquals(i, color.viewPager.getCurrentItem());
            for (int j = 0; j < 5; j++) {
                int icon = shadowOf(((ImageView) color.findViewById(ICONS[j])).getDrawable()).getCreatedFromResId();
                assertEquals(i == j, icon == ICONS_ON[j]);
                assertEquals(i == j, page.findViewById(CENTRES[j]).getVisibility() == View.VISIBLE);
            }
        }
        View disco = page(color, 1);
        assertTrue(ballRuns(disco));
        disco.findViewById(R.id.iv_control_stop).performClick();
        assertFalse(ballRuns(disco));
        disco.findViewById(R.id.iv_control_stop).performClick();
        assertTrue(ballRuns(disco));
    }

    @Test
    public void fullScreenLightStartsWhiteAndDragPicksGrey() {
        ColorLightActivity color = openColorLight();
        page(color, 0).findViewById(R.id.iv_full_screen).performClick();
        FullScreenLightActivity full = AppFlow.follow(color);
        assertEquals(1f, full.getWindow().getAttributes().screenBrightness, 0f);
        View layer = full.findViewById(R.id.layout_screen_light);
        assertEquals(Color.WHITE, ((ColorDrawable) layer.getBackground()).getColor());
        View light = full.findViewById(R.id.view_screen_light);
        long t = SystemClock.uptimeMillis();
        light.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        light.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 600, 0));
        int grey = ((ColorDrawable) layer.getBackground()).getColor();
        assertEquals(Color.red(grey), Color.blue(grey));
        assertEquals(Color.red(grey), Color.green(grey));
        assertNotEquals(255, Color.red(grey));
    }

    @Test
    public void fullScreenColourRunsThePagesType() {
        ColorLightActivity color = openColorLight();
        for (int i = 1; i < 5; i++) {
            page(color, i).findViewById(R.id.iv_full_screen).performClick();
            ColorLightFullScreenActivity full = AppFlow.follow(color);
            assertEquals(1f, full.getWindow().getAttributes().screenBrightness, 0f);
            for (int j = 0; j < 5; j++) {
                assertEquals(i == j, full.findViewById(CENTRES[j]).getVisibility() == View.VISIBLE);
            }
            full.finish();
        }
    }
}
