package com.fentedex.flashlight;

import android.app.Activity;
import android.content.Intent;

import com.fentedex.flashlight.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Test helper: walks the app from its start the way a user does, one started activity at a time. */
public final class AppFlow {

    private AppFlow() {
    }

    public static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The launcher's splash, run until it hands over; returns MainActivity as it started it. */
    public static <T extends Activity> T startApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 100; i++) {
            idle(100);
            Intent next = Shadows.shadowOf(splash.get()).peekNextStartedActivity();
            if (next != null) {
                return follow(splash.get());
            }
        }
        throw new AssertionError("the splash started nothing");
    }

    /** Builds and shows the activity that {@code from} started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = Shadows.shadowOf(from.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        return (T) open(next);
    }

    /** Builds and shows the activity an intent names, as Android would start it. */
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(10);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view with that id in the activity's window. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(10);
    }
}
