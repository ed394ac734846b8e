package com.fentedex.flashlight.activity;

import static com.fentedex.flashlight.BackgroundFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlightfk.R;
import com.fentedex.onlinethemes.api.ThemeDownloadApi;
import com.fentedex.onlinethemes.api.ThemeFileApi;
import com.fentedex.onlinethemes.callback.ThemeDownloadListener;
import com.fentedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(NewProcessRunner.class)
public class OnlineThemeTest {

    private static final String THEME_URL = "http://themes.example/files/theme_1001.gif";

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static CallFlashShowActivity onlineTile() {
        Activity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_navi_show);
        CallFlashShowActivity show = AppFlow.follow(main);
        AppFlow.click(show, R.id.ll_online);
        return show;
    }

    @Test
    public void listDownloadsAThemeAndTheDetailPageSetsAndCancelsIt() {
        CallFlashShowActivity show = onlineTile();
        RecyclerView list = show.findViewById(R.id.recycler_view);
        waitUntil("the served themes are listed", () -> list.getAdapter().getItemCount() == 4);
        assertFalse(StubServer.requests("https://themes.example/api.php").isEmpty());
        AppFlow.idle(100);

        List<Integer> progress = new ArrayList<>();
        ThemeDownloadApi.addGeneralListener(new ThemeDownloadListener() {
            public void onDownloadFailed(String url) {
            }

            public void onDownloadSuccess(String url, File file) {
            }

            public void onDownloading(String url, int percent) {
                progress.add(percent);
            }
        });
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        item.findViewById(R.id.iv_download).performClick();
        File file = ThemeFileApi.getSourceUrlFile(ApplicationEx.getInstance(), THEME_URL);
        waitUntil("the theme is downloaded with progress", () -> file.exists() && progress.contains(100));

        item.performClick();
        Activity detail = AppFlow.follow(show);
        TextView button = detail.findViewById(R.id.tv_bottom);
        waitUntil("the detail page offers to set", () -> button.getVisibility() == View.VISIBLE);
        assertEquals(detail.getString(R.string.call_theme_button_text_set), button.getText().toString());
        AppFlow.click(detail, R.id.layout_bottom);
        assertTrue(PreferenceStore.getBoolean("call_flash_on", false));
        assertEquals(18, PreferenceStore.getInt("call_flash_type", 0));
        assertEquals(file.getAbsolutePath(), PreferenceStore.getString("ONLINE_THEME_PATH", ""));
        assertTrue(detail.isFinishing());

        item.performClick();
        Activity again = AppFlow.follow(show);
        TextView cancel = again.findViewById(R.id.tv_bottom);
        waitUntil("the detail page offers to cancel", () -> cancel.getVisibility() == View.VISIBLE);
        assertEquals(again.getString(R.string.call_theme_button_text_cancel), cancel.getText().toString());
        AppFlow.click(again, R.id.layout_bottom);
        assertFalse(PreferenceStore.getBoolean("call_flash_on", true));
        assertEquals("", PreferenceStore.getString("ONLINE_THEME_PATH", null));
    }

    @Test
    public void bottomButtonBeforeAFailedDownloadLeavesTheStoredCallFlash() {
        PreferenceStore.setBoolean("call_flash_on", true);
        PreferenceStore.setString("ONLINE_THEME_PATH", "/data/themes/mine.gif");
        CallFlashShowActivity show = onlineTile();
        RecyclerView list = show.findViewById(R.id.recycler_view);
        waitUntil("the served themes are listed", () -> list.getAdapter().getItemCount() == 4);
        AppFlow.idle(100);
        StubServer.stop();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity detail = AppFlow.follow(show);
        String fail = detail.getString(R.string.theme_download_fail);
        waitUntil("the download fails", () -> fail.equals(ShadowToast.getTextOfLatestToast()));
        AppFlow.click(detail, R.id.layout_bottom);
        assertTrue(PreferenceStore.getBoolean("call_flash_on", false));
        assertEquals("/data/themes/mine.gif", PreferenceStore.getString("ONLINE_THEME_PATH", null));
    }

    @Test
    public void aFailedLoadShowsTheFailureAndTheEmptyView() {
        StubServer.stop();
        CallFlashShowActivity show = onlineTile();
        String fail = show.getString(R.string.theme_download_fail);
        waitUntil("the failure is shown", () -> fail.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, show.findViewById(R.id.failed).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.recycler_view).getVisibility());
    }
}
