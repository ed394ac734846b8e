package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.BackgroundFlow;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlightfk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BedsideClockTest {

    /** Preferences outlive a test in this process. */
    @Before
    public void freshChoices() {
        PreferenceStore.setInt("BEDSIDE_CLOCK_THEME", 0);
        PreferenceStore.setBoolean("BEDSIDE_CLOCK_SHOWED_CREATING_SHORTCUT", false);
    }

    private static BedsideClockActivity openBedside(MainActivity main) {
        AppFlow.click(main, R.id.layout_night_clock);
        return AppFlow.follow(main);
    }

    @Test
    public void nightClockShowsTheTimeAndFirstCloseOffersAShortcut() {
        String before = String.format("%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        BedsideClockActivity bedside = openBedside(AppFlow.startApp());
        String after = String.format("%02d", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        assertEquals(View.GONE, bedside.findViewById(R.id.textClock).getVisibility());
        String shown = ((TextView) bedside.findViewById(R.id.hour)).getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(after));

        AppFlow.click(bedside, R.id.close);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // The app's own start-up broadcast may come later on a slow machine, so the shortcut is looked up.
        List<Intent> sent = Shadows.shadowOf(ApplicationEx.getInstance()).getBroadcastIntents();
        assertTrue(sent.stream().anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())));
        assertTrue(bedside.isFinishing());
    }

    @Test
    public void selectScreenStoresThemeOnlyThroughTheCheckIcon() {
        MainActivity main = AppFlow.startApp();
        BedsideClockActivity bedside = openBedside(main);
        for (boolean check : new boolean[]{false, true}) {
            AppFlow.click(bedside, R.id.change);
            BedsideClockSelectActivity select = AppFlow.follow(bedside);
            ((ViewGroup) select.findViewById(R.id.container)).getChildAt(1).performClick();
            if (check) {
                AppFlow.click(select, R.id.img_right_titile);
            }
            assertEquals(check ? 1 : 0, PreferenceStore.getInt("BEDSIDE_CLOCK_THEME", 0));
        }

        bedside = openBedside(main);
        assertEquals(View.GONE, bedside.findViewById(R.id.time).getVisibility());
        assertEquals(View.VISIBLE, bedside.findViewById(R.id.textClock).getVisibility());
    }

    private static String flash() {
        return Camera.open().getParameters().getFlashMode();
    }

    @Test
    public void torchSwitchedOnHereIsOffOnceTheClockCloses() {
        PreferenceStore.setBoolean("BEDSIDE_CLOCK_SHOWED_CREATING_SHORTCUT", true);
        flash(); // opened first here, so the torch's camera shares these parameters
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_night_clock);
        ActivityController<BedsideClockActivity> bedside =
                Robolectric.buildActivity(BedsideClockActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
        AppFlow.click(bedside.get(), R.id.light);
        BackgroundFlow.waitUntil("the torch is on", () -> Camera.Parameters.FLASH_MODE_TORCH.equals(flash()));

        BackgroundFlow.pause(200); // the torch's thread then reports it to the screens
        AppFlow.click(bedside.get(), R.id.close);
        assertTrue(bedside.get().isFinishing());
        bedside.pause().stop().destroy();
        BackgroundFlow.waitUntil("the torch is off", () -> Camera.Parameters.FLASH_MODE_OFF.equals(flash()));
    }
}
