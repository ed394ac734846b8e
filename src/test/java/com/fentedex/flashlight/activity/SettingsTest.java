package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.flashlight.AppFlow;
import com.fentedex.flashlight.callflash.FeatureToggle;
import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlightfk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static Activity openFromDrawer(int entry) {
        Activity main = AppFlow.startApp();
        AppFlow.click(main, entry);
        return AppFlow.follow(main);
    }

    private static int backgroundRes(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void switchesFlipTheirFlagAndImage() {
        SettingActivity settings = (SettingActivity) openFromDrawer(R.id.layout_drawer_settings);
        View keepAlive = settings.findViewById(R.id.ll_notification_long_live);
        assertEquals(View.VISIBLE, keepAlive.getVisibility());
        // The locker row leads to the locker's own screen; its image tells no on/off state.
        ImageView locker = settings.findViewById(R.id.iv_smartlock_switch);
        assertEquals(R.drawable.ic_setting_arrow, shadowOf(locker.getDrawable()).getCreatedFromResId());

        AppFlow.click(settings, R.id.fl_is_notifi);
        assertFalse(PreferenceStore.getBoolean("is_notification_on", true));
        assertEquals(R.drawable.setting_off, backgroundRes(settings, R.id.iv_is_notifi));
        assertEquals(View.GONE, keepAlive.getVisibility());

        AppFlow.click(settings, R.id.fl_is_voice);
        assertFalse(PreferenceStore.getBoolean("is_voice_on", true));
        assertEquals(R.drawable.setting_off, backgroundRes(settings, R.id.iv_is_voice));

        AppFlow.click(settings, R.id.tv_flash_led_incall_status);
        assertTrue(PreferenceStore.getBoolean("call_led_on", false));
        assertEquals(R.drawable.setting_on, backgroundRes(settings, R.id.tv_flash_led_incall_status));

        boolean lowBattery = FeatureToggle.isOn(8);
        AppFlow.click(settings, R.id.ll_low_battery);
        assertEquals(!lowBattery, FeatureToggle.isOn(8));
        ImageView lowBatteryImage = settings.findViewById(R.id.iv_low_battery_switch);
        assertEquals(lowBattery ? R.drawable.setting_off : R.drawable.setting_on,
                shadowOf(lowBatteryImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void chosenLanguageIsStoredAndTheRestartedScreenUsesIt() {
        SettingActivity settings = (SettingActivity) openFromDrawer(R.id.layout_drawer_settings);
        AppFlow.click(settings, R.id.tv_language);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        assertEquals(15, list.getAdapter().getCount());
        shadowOf(list).performItemClick(3); // Español
        assertEquals("es", PreferenceStore.getString("language", "default"));
        assertTrue(settings.isFinishing());

        Activity restarted = AppFlow.follow(settings);
        assertEquals("es", restarted.getResources().getConfiguration().locale.getLanguage());
        assertEquals("ENCENDIDO", restarted.getString(R.string.text_on_upper));
    }

    @Test
    public void aboutShowsVersionAndOpensThePrivacyPage() throws Exception {
        Activity about = openFromDrawer(R.id.layout_drawer_about);
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        String shown = ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString();
        assertTrue(shown, shown.endsWith(" " + version));

        AppFlow.click(about, R.id.layout_privacy);
        Activity web = AppFlow.follow(about);
        assertEquals(View.VISIBLE, web.findViewById(R.id.tv_title).getVisibility());
        WebView page = (WebView) ((android.view.ViewGroup) web.findViewById(R.id.web)).getChildAt(0);
        assertEquals("http://www.app-vendor.example/powerlight/privacypolicy.html", shadowOf(page).getLastLoadedUrl());

        Intent untitled = new Intent(about, WebBrowserActivity.class).putExtra("mUrl", "about:blank").putExtra("default_title", "");
        assertEquals(View.GONE, AppFlow.open(untitled).findViewById(R.id.tv_title).getVisibility());
    }
}
