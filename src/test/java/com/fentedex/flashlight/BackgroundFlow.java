package com.fentedex.flashlight;

import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

import java.util.function.BooleanSupplier;

/**
 * Test helper for the app's background work, which runs on real threads (TaskScheduler, okhttp,
 * EventBus's async pool): waits for its outcome and starts the services the app asked for.
 */
public final class BackgroundFlow {

    private BackgroundFlow() {
    }

    /** Polls the condition for up to 30 s, letting the main looper run meanwhile. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            AppFlow.idle(20);
            pause(50);
        }
    }

    /** A short real-time wait, to show that something does not happen. */
    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the app starts a service of that type (ServiceStarter does 2 s after the app's
     * start) and runs it as Android would: created, then started with the app's intent.
     */
    public static <T extends Service> T startedService(Class<T> type) {
        ShadowApplication app = Shadows.shadowOf(ApplicationEx.getInstance());
        Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " is started", () -> {
            for (Intent next = app.getNextStartedService(); next != null && found[0] == null; next = app.getNextStartedService()) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return Robolectric.buildService(type, found[0]).create().startCommand(0, 1).get();
    }
}
