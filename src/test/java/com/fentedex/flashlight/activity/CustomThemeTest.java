package com.fentedex.flashlight.activity;

import static com.fentedex.flashlight.BackgroundFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.NewProcessRunner;
import com.fentedex.flashlight.callflash.CustomThumbManager;
import com.fentedex.flashlight.callflash.GifManager;
import com.fentedex.flashlight.callflash.PlaceHolderDownloader;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.event.DownloadEvent;
import com.fentedex.flashlightfk.R;
import com.fentedex.stubserver.StubServer;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(NewProcessRunner.class)
public class CustomThemeTest {

    @After
    public void stopServer() {
        StubServer.stop();
    }

    /** The device's media store: the rows it answers for its images. */
    public static class MediaStoreRows extends ContentProvider {
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_data", "_size", "date_added"});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String picture(String name, long dateAdded) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (InputStream in = ApplicationEx.getInstance().getResources().openRawResource(R.drawable.ic_check)) {
            Files.copy(in, file.toPath());
        }
        MediaStoreRows.rows.add(new Object[] {file.getAbsolutePath(), "3", dateAdded});
        return file.getAbsolutePath();
    }

    @Test
    public void aPictureFromTheMediaStoreBecomesTheCustomTheme() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");
        picture("old.jpg", 100);
        String newest = picture("new.png", 200);
        Activity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_navi_show);
        CallFlashShowActivity show = AppFlow.follow(main);
        AppFlow.click(show, R.id.ll_custom);
        AppFlow.click(show, R.id.layout_custom_add);
        Activity gallery = AppFlow.follow(show);

        GridView grid = gallery.findViewById(R.id.gv_catalog);
        waitUntil("the pictures are listed", () -> grid.getChildCount() == 2);
        waitUntil("the tiles show the pictures", () -> ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_show)).getDrawable() != null);
        grid.getChildAt(0).findViewById(R.id.layout_item).performClick();
        Activity preview = AppFlow.follow(gallery);
        AppFlow.click(preview, R.id.layout_bottom);
        assertEquals(9, PreferenceStore.getInt("call_flash_type", 0));
        assertEquals(newest, PreferenceStore.getString("CUSTOM_THEME_PATH", null));
        assertTrue(PreferenceStore.getBoolean("call_flash_on", false));

        Activity back = AppFlow.follow(preview);
        assertEquals(View.VISIBLE, back.findViewById(R.id.iv_custom_display).getVisibility());
        grid.getChildAt(0).findViewById(R.id.layout_item).performClick();
        Activity again = AppFlow.follow(gallery);
        assertFalse(again.findViewById(R.id.layout_bottom).isEnabled());
        assertEquals(again.getString(R.string.custom_preview_bottom_desc1), ((TextView) again.findViewById(R.id.tv_desc)).getText().toString());
    }

    /** Sees GifManager's result on the main thread, as the preview does. */
    public static class DownloadResults {
        public volatile DownloadEvent last;

        public void onEventMainThread(DownloadEvent event) {
            last = event;
        }
    }

    private static Activity catalog() {
        return AppFlow.open(new Intent(ApplicationEx.getInstance(), CustomThemeCatalogActivity.class));
    }

    @Test
    public void catalogSlotsTurnReadyWithTheirFilesAndAReadySlotSetsItsGif() throws Exception {
        StubServer.start();
        Activity catalog = catalog();
        int[] loading = {R.id.layout_load_thumb1, R.id.layout_load_thumb2, R.id.layout_load_thumb3,
                R.id.layout_load_thumb4, R.id.layout_load_thumb5};
        for (int i = 0; i < 5; i++) {
            View slot = catalog.findViewById(loading[i]);
            waitUntil("slot " + i + " is ready", () -> slot.getVisibility() == View.GONE);
            assertTrue(new File(CustomThumbManager.getInstance().getCustomThumbFilePath(i)).exists());
            assertTrue(new File(PlaceHolderDownloader.getInstance().getPlaceHolderFilePath(i)).exists());
        }

        // Frames then move the clock only as the test idles: otherwise the preview's progress
        // animation races its own 15 s gate against the real download.
        ShadowChoreographer.setPaused(true);
        DownloadResults results = new DownloadResults();
        EventBus.getDefault().register(results);
        AppFlow.click(catalog, R.id.layout_online_theme2);
        Activity preview = AppFlow.follow(catalog);
        String url = GifManager.getInstance().urls.get(1);
        waitUntil("the GIF is downloaded", () -> results.last != null && url.equals(results.last.url));
        AppFlow.idle(15000);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.layout_bottom).getVisibility());
        AppFlow.click(preview, R.id.layout_bottom);
        String gif = GifManager.getInstance().getLocalGifPath(1);
        assertTrue(new File(gif).exists());
        assertEquals(9, PreferenceStore.getInt("call_flash_type", 0));
        assertEquals(gif, PreferenceStore.getString("CUSTOM_THEME_PATH", null));
    }

    @Test
    public void aSlotWithoutItsFilesIgnoresTapsAndAGifNotDownloadedIn15sIsReported() throws Exception {
        PreferenceStore.setBoolean("FIRST_ENTER_CUSTOM_CATALOG", true);
        for (String path : new String[] {CustomThumbManager.getInstance().getCustomThumbFilePath(0),
                PlaceHolderDownloader.getInstance().getPlaceHolderFilePath(0)}) {
            new File(path).getParentFile().mkdirs();
            new FileOutputStream(path).close();
        }
        Activity catalog = catalog();
        assertEquals(View.GONE, catalog.findViewById(R.id.layout_load_thumb1).getVisibility());
        assertEquals(View.VISIBLE, catalog.findViewById(R.id.layout_load_thumb3).getVisibility());
        AppFlow.click(catalog, R.id.layout_online_theme3);
        assertNull(shadowOf(catalog).getNextStartedActivity());

        AppFlow.click(catalog, R.id.layout_online_theme1);
        Activity preview = AppFlow.follow(catalog);
        AppFlow.idle(15000);
        assertEquals(preview.getString(R.string.custom_theme_download_fail_prompt), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, preview.findViewById(R.id.layout_bottom).getVisibility());
    }
}
