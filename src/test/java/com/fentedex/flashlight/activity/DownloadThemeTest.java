package com.fentedex.flashlight.activity;

import static com.fentedex.flashlight.BackgroundFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.callflash.GifManager;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlightfk.R;
import com.fentedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;

@RunWith(NewProcessRunner.class)
public class DownloadThemeTest {

    private static final long HOUR = 3600 * 1000L;

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static CallFlashShowActivity callFlashScreen() {
        Activity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_navi_show);
        return AppFlow.follow(main);
    }

    /** The server times InstallTimeUtil compares; the stand-in's answer only moves the last one to now. */
    private static void serverTimes(long firstInstall, long lastUpdate) {
        PreferenceStore.setLong("KEY_RT_FIRST_INSTALL", firstInstall);
        PreferenceStore.setLong("KEY_RT_LAST_UPDATE", lastUpdate);
    }

    @Test
    public void windGifDownloadsIntoGifFilesAndIsThenStoredAsTheType() throws Exception {
        StubServer.start();
        serverTimes(System.currentTimeMillis() - 13 * HOUR, System.currentTimeMillis());
        CallFlashShowActivity show = callFlashScreen();
        AppFlow.click(show, R.id.ll_wind);
        File gif = new File(GifManager.getInstance().getLocalGifPath(6));
        waitUntil("the wind GIF is saved and stored", () -> gif.exists() && PreferenceStore.getInt("call_flash_type", 0) == 13);
        assertEquals("gif_files", gif.getParentFile().getName());
        assertFalse(new File(GifManager.getInstance().getTempGifPath(6)).exists());
        assertEquals(View.VISIBLE, show.findViewById(R.id.flash_gif_view).getVisibility());
    }

    @Test
    public void aFailedDownloadIsReportedAndLeavesNoFile() {
        CallFlashShowActivity show = callFlashScreen();
        AppFlow.click(show, R.id.ll_scope);
        String fail = show.getString(R.string.custom_theme_download_fail_prompt);
        waitUntil("the failure is shown", () -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(GifManager.getInstance().getTempGifPath(7)).exists());
        assertFalse(new File(GifManager.getInstance().getLocalGifPath(7)).exists());
        assertEquals(View.GONE, show.findViewById(R.id.layout_progress).getVisibility());
        assertEquals(8, PreferenceStore.getInt("call_flash_type", 0));
    }

    @Test
    public void lockedThemesShowTheUnlockLayoutAndAreNotStoredUntilTheServerTimeOpensThem() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.MONTH, Calendar.DECEMBER);
        day.set(Calendar.DATE, 22);
        // 11 h after the install, before Christmas
        serverTimes(day.getTimeInMillis() - 11 * HOUR, day.getTimeInMillis());
        CallFlashShowActivity show = callFlashScreen();
        AppFlow.click(show, R.id.ll_flash_ray);
        View ray = show.getFragmentManager().findFragmentByTag("flashRay").getView();
        assertEquals(View.VISIBLE, ray.findViewById(R.id.layout_unlock_theme).getVisibility());
        AppFlow.click(show, R.id.ll_christ);
        View christ = show.getFragmentManager().findFragmentByTag("christ").getView();
        assertEquals(View.VISIBLE, christ.findViewById(R.id.layout_unlock_theme).getVisibility());
        assertEquals(show.getString(R.string.christmas_lock_desc), ((TextView) christ.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals(8, PreferenceStore.getInt("call_flash_type", 0));

        // 13 h after the install, after 23 December
        day.set(Calendar.DATE, 24);
        serverTimes(day.getTimeInMillis() - 13 * HOUR, day.getTimeInMillis());
        AppFlow.click(show, R.id.ll_flash_ray);
        assertEquals(10, PreferenceStore.getInt("call_flash_type", 0));
        AppFlow.click(show, R.id.ll_christ);
        assertEquals(16, PreferenceStore.getInt("call_flash_type", 0));
        AppFlow.click(show, R.id.ll_monkey);
        assertEquals(17, PreferenceStore.getInt("call_flash_type", 0));
    }
}
