/*
 * Static front for one shared TaskExecutor, created lazily on first use with 4 core threads, 8
 * maximum threads and 6 scheduled threads; every method forwards to it.
 */
package com.fentedex.flashlight.executor;

import android.os.Looper;

public class TaskScheduler {

    private static volatile TaskExecutor executor;

    /**
     * Double-checked locking: volatile makes the fully built executor visible to other threads,
     * and the lock ensures that only one is created.
     */
    private static TaskExecutor getExecutor() {
        if (executor == null) {
            synchronized (TaskScheduler.class) {
                if (executor == null) {
                    executor = new TaskExecutor(4, 8, 6);
                }
            }
        }
        return executor;
    }

    public static boolean isMainThread() {
        // True when called on the main looper's thread.
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    public static boolean removeScheduledTask(Runnable task) {
        return getExecutor().removeScheduledTask(task);
    }

    public static void removeScheduledTaskOnUiThread(Runnable task) {
        getExecutor().removeScheduledTaskOnUiThread(task);
    }

    /**
     * Runs on the low-priority pool, not on the QueueWorkerThread.
     */
    public static void run(Runnable task) {
        getExecutor().executeTask(task);
    }

    public static void runOnUiThread(Runnable task) {
        getExecutor().runTaskOnUiThread(task);
    }

    public static void schedule(long delay, Runnable task) {
        getExecutor().scheduleTask(delay, task);
    }

    public static void scheduleTaskAtFixedRateIgnoringTaskRunningTime(long initialDelay, long interval, Runnable task) {
        getExecutor().scheduleTaskAtFixedRateIgnoringTaskRunningTime(initialDelay, interval, task);
    }

    public static void scheduleTaskAtFixedRateIncludingTaskRunningTime(long initialDelay, long interval, Runnable task) {
        getExecutor().scheduleTaskAtFixedRateIncludingTaskRunningTime(initialDelay, interval, task);
    }

    public static void scheduleTaskOnUiThread(long delay, Runnable task) {
        getExecutor().scheduleTaskOnUiThread(delay, task);
    }

}
