package com.fentedex.flashlight.activity;

import static com.fentedex.flashlight.BackgroundFlow.pause;
import static com.fentedex.flashlight.BackgroundFlow.waitUntil;
import static com.fentedex.flashlight.activity.PromoScreensTest.assertMarketPage;
import static com.fentedex.flashlight.activity.PromoScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdPriorityConfig;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.ProductTypeManager;
import com.fentedex.flashlight.model.ConfigItem;
import com.fentedex.flashlight.model.SizedName;
import com.fentedex.flashlight.shadows.ShadowProcessActivityManager;
import com.fentedex.flashlightfk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessActivityManager.class)
public class BatterySaverTest {

    private static final String BIG = "com.example.video";
    private static final String SMALL = "com.example.notes";
    /** In the app's built-in whitelist. */
    private static final String KEPT = "cn.ledongli.ldl";

    /** Three installed apps run a service each: 100 MB, 300 MB and, whitelisted, 500 MB. */
    @Before
    public void runningApps() {
        PreferenceStore.setLong("last_battery_save_time", 0L);
        PreferenceStore.setInt(ProductTypeManager.KEY, 1);
        ShadowProcessActivityManager.killed.clear();
        Context app = ApplicationEx.getInstance();
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        String[] packages = {SMALL, BIG, KEPT};
        for (int i = 0; i < packages.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = packages[i];
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(packages[i],
                    new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.process = packages[i];
            service.pid = 100 + i;
            service.service = new ComponentName(packages[i], packages[i] + ".Sync");
            services.add(service);
            ShadowProcessActivityManager.pssByPid.put(service.pid, (2 * i + 1) * 100_000);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    private static boolean shown(BatterySaveActivity saver, int id) {
        return saver.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void mainProductButtonCleansAppsByMemory() {
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.layout_navi_product);
        BatterySaveActivity saver = AppFlow.follow(main);
        waitUntil("the apps are listed", () -> shown(saver, R.id.layout_save_battery));
        ListView list = saver.findViewById(R.id.battery_list);
        assertEquals(2, list.getCount());
        assertEquals(BIG, ((ConfigItem) list.getItemAtPosition(0)).name);

        AppFlow.click(saver, R.id.layout_bottom);
        waitUntil("the result shows", () -> shown(saver, R.id.layout_save_result));
        assertEquals(Arrays.asList(BIG, SMALL), ShadowProcessActivityManager.killed);
        assertEquals(System.currentTimeMillis(), PreferenceStore.getLong("last_battery_save_time", 0L), 60_000);
        // saving is optimal now: the main entry moves on to the security app
        assertEquals(4, ProductTypeManager.getInstance().getType());
        assertEquals(main.getString(R.string.text_security), text(main, R.id.tv_navi_prodcut));
    }

    @Test
    public void recentSaveShowsResultAtOnceAndFallbackPanel() {
        PreferenceStore.setLong("last_battery_save_time", System.currentTimeMillis() - 29 * 60_000L);
        List<String> order = AdPriorityConfig.getInstance().getAdPriority("BATTERY_SAVE_RESULT");
        order.add(0, "none");
        try {
            MainActivity main = AppFlow.startApp();
            AppFlow.click(main, R.id.layout_navi_product);
            BatterySaveActivity saver = AppFlow.follow(main);
            assertTrue(shown(saver, R.id.layout_save_result));
            assertEquals(4, ProductTypeManager.getInstance().getType());
            waitUntil("the fallback panel slides in", () -> shown(saver, R.id.layout_ad_data));
            assertFalse(shown(saver, R.id.view_ad));
            assertTrue(ShadowProcessActivityManager.killed.isEmpty());
        } finally {
            order.remove(0);
        }
    }

    @Test
    public void boostCleansThenOnlyShowsResultForHalfAnHour() {
        PreferenceStore.setLong("LAST_BOOST_TIME", 0L);
        Intent boost = new Intent(ApplicationEx.getInstance(), ShortcutActivity.class);
        Activity first = AppFlow.open(boost);
        waitUntil("the boost ends", () -> first.findViewById(R.id.layout_result).isShown());
        waitUntil("both apps are cleaned", () -> ShadowProcessActivityManager.killed.containsAll(Arrays.asList(BIG, SMALL)));
        assertTrue(text(first, R.id.tv_result).endsWith("%"));
        assertEquals(System.currentTimeMillis(), PreferenceStore.getLong("LAST_BOOST_TIME", 0L), 60_000);

        Activity again = AppFlow.open(boost);
        assertEquals(again.getString(R.string.best_performance), text(again, R.id.tv_result));
        assertFalse(again.findViewById(R.id.layout_boost_root).isShown());
    }

    @Test
    public void batteryAndCleanerPromoPagesRun() {
        Context app = ApplicationEx.getInstance();
        Activity battery = AppFlow.open(new Intent(app, BatteryLPPageActivity.class));
        // (sent after the start: Robolectric hands a sticky broadcast over inside registerReceiver,
        // Android only after onCreate)
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
        AppFlow.idle(10);
        waitUntil("the running apps are listed", () -> battery.findViewById(R.id.lp_battery_save_btn).isShown());
        assertEquals("90", text(battery, R.id.text_current_lp_battery));
        ListView top = battery.findViewById(R.id.activity_battery_lp_list);
        // all three by memory, whitelisted or not
        assertEquals(3, top.getCount());
        assertEquals(KEPT, ((SizedName) top.getItemAtPosition(0)).name);
        AppFlow.click(battery, R.id.lp_battery_save_btn);
        assertMarketPage("com.fentedex.battery");

        // no storage reported at all: the screen opens with an empty ring
        Activity unread = AppFlow.open(new Intent(app, PCLeadToolbarActivity.class));
        assertEquals(app.getString(R.string.storage_enough), text(unread, R.id.storage_status_tv));

        // 64 GB of storage, 40 GB of it used
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 6_000_000, 6_000_000);
        Activity cleaner = AppFlow.open(new Intent(app, PCLeadToolbarActivity.class));
        assertEquals(app.getString(R.string.storage_to_much), text(cleaner, R.id.storage_status_tv));
        waitUntil("the ring finishes", () -> cleaner.findViewById(R.id.pc_optimise_tv).isShown());
        assertEquals("62%", text(cleaner, R.id.used_rate_tv));
        // a later layout pass of the ring does not start it over
        cleaner.findViewById(R.id.pc_circleview).requestLayout();
        AppFlow.idle(10);
        pause(300);
        AppFlow.idle(10);
        assertEquals("62%", text(cleaner, R.id.used_rate_tv));
        waitUntil("the cleanable apps are listed", () -> cleaner.findViewById(R.id.pc_to_gp_btn).isEnabled());
        AppFlow.click(cleaner, R.id.pc_to_gp_btn);
        assertMarketPage("com.fentedex.powerclean");
    }
}
