package com.fentedex.flashlight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.fentedex.flashlight.ApplicationEx;
import com.fentedex.flashlight.callflash.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Runs the splash until it starts another activity, and returns that intent. */
    private Intent runSplash() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        }
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return next;
    }

    @Test
    public void launcherSplashHandsOverToMainOnFirstAndLaterStarts() {
        ApplicationEx app = ApplicationEx.getInstance();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
        assertEquals(SplashActivity.class.getName(), info.activityInfo.name);

        Intent first = runSplash();
        assertNotNull(first);
        assertEquals(MainActivity.class.getName(), first.getComponent().getClassName());
        assertEquals(1, first.getIntExtra("MAIN_COUNT_TYPE", 0));
        assertEquals("SPLASH_ACTIVITY", first.getStringExtra("KEY_CALL_FROM"));

        Intent later = runSplash();
        assertNotNull(later);
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
        assertEquals(2, PreferenceStore.getInt("SPLASH_COUNT", 0));
    }
}
