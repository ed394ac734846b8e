package com.fentedex.flashlight.activity;

import static com.fentedex.flashlight.BackgroundFlow.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.fentedex.ads.core.AdManager;
import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.ads.AdPriorityConfig;
import com.fentedex.flashlight.ads.AdUnitIds;
import com.fentedex.flashlight.ads.GoogleAdCache;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.callflash.ProductTypeManager;
import com.fentedex.flashlight.shadows.ShadowStaticWallpaper;
import com.fentedex.flashlight.torch.LightState;
import com.fentedex.flashlightfk.R;
import com.fentedex.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PromoScreensTest {

    /** What the app opened last: an installed app's package or a market page. */
    static String opened() {
        Intent next = shadowOf(ApplicationEx.getInstance()).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getPackageName() : next.getDataString();
    }

    static void assertMarketPage(String pkg) {
        assertTrue(opened().startsWith("market://details?id=" + pkg));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the view shows a picture Glide loaded, faded in over any placeholder. */
    private static void awaitPicture(View view) {
        waitUntil("a picture is loaded", () -> {
            Drawable shown = ((ImageView) view).getDrawable();
            return shown instanceof GlideDrawable
                    || shown instanceof TransitionDrawable && ((TransitionDrawable) shown).getDrawable(1) instanceof GlideDrawable;
        });
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static String cell(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.app_name)).getText().toString();
    }

    @Test
    public void productEntryRotatesThroughSiblingAppScreens() {
        PreferenceStore.setLong("last_battery_save_time", System.currentTimeMillis() - 60_000L);
        PreferenceStore.setInt(ProductTypeManager.KEY, 4);
        ComponentName cleaner = new ComponentName("com.fentedex.powerclean", "com.fentedex.powerclean.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(ApplicationEx.getInstance().getPackageManager()).addActivityIfNotPresent(cleaner);
        shadowOf(ApplicationEx.getInstance().getPackageManager()).addIntentFilterForActivity(cleaner, launcher);
        // 64 GB of storage, 40 GB of it used
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 6_000_000, 6_000_000);
        MainActivity main = AppFlow.startApp();
        assertEquals(main.getString(R.string.text_security), text(main, R.id.tv_navi_prodcut));

        AppFlow.click(main, R.id.layout_navi_product);
        NaviPSActivity security = AppFlow.follow(main);
        AppFlow.click(security, R.id.ps_lead_btn);
        assertMarketPage("com.lm.powersecurity");
        assertEquals(main.getString(R.string.text_clean), text(main, R.id.tv_navi_prodcut));

        AppFlow.click(main, R.id.layout_navi_product);
        NaviPCActivity clean = AppFlow.follow(main);
        assertEquals(main.getString(R.string.storage_to_much), text(clean, R.id.storage_status_tv));
        waitUntil("the cleanable apps are listed", () -> clean.findViewById(R.id.pc_to_gp_btn).isEnabled());
        AppFlow.click(clean, R.id.pc_to_gp_btn);
        assertEquals("com.fentedex.powerclean", opened());
        assertEquals(main.getString(R.string.text_network), text(main, R.id.tv_navi_prodcut));

        AppFlow.click(main, R.id.layout_navi_product);
        NaviNMActivity network = AppFlow.follow(main);
        waitUntil("the speed gauge settles", () -> network.findViewById(R.id.boost_button).isEnabled());
        AppFlow.click(network, R.id.boost_button);
        assertMarketPage("com.fentedex.netmaster");
        assertEquals(main.getString(R.string.button_text_battery), text(main, R.id.tv_navi_prodcut));
    }

    @Test
    @Config(shadows = ShadowStaticWallpaper.class)
    public void toolsShortcutShowsRecommendationsOnTheWallpaper() {
        ShadowStaticWallpaper.wallpaper = Bitmap.createBitmap(1200, 2000, Bitmap.Config.ARGB_8888);
        MainActivity main = AppFlow.startApp();
        AppFlow.click(main, R.id.iv_flash_intro_close);
        main.onBackPressed();
        main.onBackPressed();
        Intent tools = main.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        LeadGridActivity lead = (LeadGridActivity) AppFlow.open(tools);
        assertTrue(lead.findViewById(R.id.grid_background).getBackground() instanceof BitmapDrawable);
        GridView grid = lead.findViewById(R.id.gridview);
        // the vendor's PL_SHORTCUT list begins with the battery saver
        assertEquals(lead.getString(R.string.power_saver), cell(grid, 0));

        grid.getChildAt(0).findViewById(R.id.layout_item).performClick();
        PBLeadActivity battery = AppFlow.follow(lead);
        // a 1 µA average drain at half charge: hundreds of hours, shown as 99 h and minutes of an hour
        shadowOf(battery.getSystemService(BatteryManager.class)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, -1);
        battery.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50).putExtra("scale", 100));
        AppFlow.idle(10);
        assertEquals("99", text(battery, R.id.pb_lead_hour));
        int minutes = Integer.parseInt(text(battery, R.id.pb_lead_min));
        assertTrue(minutes + " min", minutes >= 0 && minutes < 60);
        waitUntil("the battery estimate settles", () -> battery.findViewById(R.id.pb_lead_btn).isEnabled());
        AppFlow.click(battery, R.id.pb_lead_btn);
        assertMarketPage("com.fentedex.battery");
    }

    @Test
    @Config(shadows = ShadowStaticWallpaper.class)
    public void leadGridFallsBackToItsDefaults() {
        ShadowStaticWallpaper.wallpaper = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Map<String, List<?>> ads = ReflectionHelpers.getField(AdManager.getInstance(null), "adsByPlacement");
        ads.put("PL_SHORTCUT", new ArrayList<>());
        Activity lead = AppFlow.open(new Intent(ApplicationEx.getInstance(), LeadGridActivity.class));
        ads.remove("PL_SHORTCUT");
        assertFalse(lead.findViewById(R.id.grid_background).getBackground() instanceof BitmapDrawable);
        GridView grid = lead.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(lead.getString(R.string.junk_clean), cell(grid, 0));
    }

    @Test
    public void luckyBoxShowsPromoCardWithoutAd() throws Exception {
        StubServer.start();
        List<String> order = AdPriorityConfig.getInstance().getAdPriority("SERVER_KEY_LUCKY_PAGE");
        order.add(0, "none");
        try {
            MainActivity main = AppFlow.startApp();
            AppFlow.click(main, R.id.iv_lucky_box);
            LuckyActivity lucky = AppFlow.follow(main);
            AppFlow.idle(4900);
            assertFalse(lucky.findViewById(R.id.layout_self_ad).isShown());
            AppFlow.idle(200);
            assertTrue(lucky.findViewById(R.id.layout_self_ad).isShown());
            // the card shows the entry's description, button word, icon and banner
            assertFalse(text(lucky, R.id.nativeAdBody).isEmpty());
            assertFalse(text(lucky, R.id.tv_action).isEmpty());
            awaitPicture(lucky.findViewById(R.id.nativeAdIcon));
            awaitPicture(lucky.findViewById(R.id.iv_data_image));
            AppFlow.click(lucky, R.id.layout_self_ad_action);
            // the vendor's PL_LUCKY list begins with the battery saver, not installed here
            assertMarketPage("com.fentedex.battery");
            assertTrue(lucky.isFinishing());
        } finally {
            order.remove(0);
        }
    }

    @Test
    public void luckyBoxFallsBackWhenItsInterstitialIsGoneAfterTheWait() {
        AtomicBoolean interstitial = ReflectionHelpers.getField(RemoteConfig.getInstance(), "luckyInterstitialEnabled");
        interstitial.set(true);
        List<String> order = AdPriorityConfig.getInstance().getAdPriority("SERVER_KEY_LUCKY_PAGE");
        order.add(0, "none");
        try {
            String unit = AdUnitIds.getInstance().getGoogleInstId(1012);
            GoogleAdCache.getInstance().loadAd(ApplicationEx.getInstance(), unit);
            AppFlow.idle(10);
            Activity lucky = AppFlow.open(new Intent(ApplicationEx.getInstance(), LuckyActivity.class));
            // another screen shows the cached interstitial during the page's 2 s wait
            GoogleAdCache.getInstance().showAd(unit);
            // the card scales in 2 s + 5 s after the page opens
            AppFlow.idle(7200);
            assertTrue(lucky.findViewById(R.id.layout_self_ad).isShown());
        } finally {
            interstitial.set(false);
            order.remove(0);
        }
    }

    @Test
    public void unreachedPromoAndAdPagesRun() throws Exception {
        StubServer.start();
        Context app = ApplicationEx.getInstance();
        // the first PL_LION_FAMILY recommendation on the main card, the others in the grid
        Activity family = AppFlow.open(new Intent(app, LionFamilyActivity.class));
        assertEquals("Power Battery", text(family, R.id.tv_family_main_name));
        assertFalse(text(family, R.id.iv_family_main_des).isEmpty());
        awaitPicture(family.findViewById(R.id.iv_family_main_pic));
        awaitPicture(family.findViewById(R.id.iv_family_main_icon));
        GridView others = family.findViewById(R.id.layout_gridview);
        assertEquals(3, others.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            awaitPicture(others.getChildAt(i).findViewById(R.id.iv_family_icon));
        }
        AppFlow.click(family, R.id.layout_family_main_item);
        assertMarketPage("com.fentedex.battery");

        Activity popup = AppFlow.open(new Intent(app, PopupAdActivity.class).putExtra("KEY_AD_POS", 1001));
        AppFlow.click(popup, R.id.iv_ad_close);
        assertTrue(popup.isFinishing());

        Activity post = AppFlow.open(new Intent(app, AdPostActivity.class));
        AppFlow.idle(2000);
        assertTrue(post.isFinishing());

        Activity mopub = AppFlow.open(new Intent(app, MopubAdActivity.class));
        AppFlow.click(mopub, R.id.tv_ad2);
        assertEquals(1, ((ViewGroup) mopub.findViewById(R.id.layout_mopub)).getChildCount());

        // its starter hands on which app the page promotes: 1 the cleaner
        LightState.setPremote_app(1);
        // its leaf's two swings restart each other endlessly: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        Activity lion = AppFlow.open(new Intent(app, lionAppsActivity.class));
        LightState.setPremote_app(0);
        assertEquals(app.getString(R.string.ad_pc_title), text(lion, R.id.nativeAdTitle));
        assertNotNull(((ImageView) lion.findViewById(R.id.oursAdMedia)).getDrawable());
        AppFlow.click(lion, R.id.adTouch);
        assertEquals("market://details?id=com.fentedex.powerclean", opened());
    }
}
