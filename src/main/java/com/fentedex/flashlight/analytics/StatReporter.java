/*
 * Schedules at most one daily activity report and one daily retention report, each sent through a
 * DelayedTask. Each report type has its own task, in-flight flag (kept in memory and mirrored in
 * PreferenceStore) and failure counter. A call is skipped when the stored day equals today's
 * day-in-year or a post for that type is already in flight. The task's callback reschedules the
 * same task after each failure and clears the state on success.
 */
package com.fentedex.flashlight.analytics;

import com.fentedex.flashlight.callflash.PreferenceStore;
import com.fentedex.flashlight.stat.task.AidReportTask;
import com.fentedex.flashlight.stat.task.BaseReportTask;
import com.fentedex.flashlight.stat.task.DelayedTask;
import com.fentedex.flashlight.util.TimeUtil;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class StatReporter {
    /**
     * Kept static so the callback can reschedule the same instance after a failure; set back to
     * null once a post succeeds.
     */
    static DelayedTask retentionTask;
    static DelayedTask activeTask;
    /**
     * In-flight guards. Each is set before scheduling and cleared only on success, so repeated
     * calls do nothing while a post is pending or being retried.
     */
    static AtomicBoolean retentionPosting = new AtomicBoolean(false);
    static AtomicBoolean activePosting = new AtomicBoolean(false);
    /**
     * Consecutive failures, used to compute the backoff; reset to 0 on success.
     */
    static AtomicInteger retentionFailures = new AtomicInteger(0);
    static AtomicInteger activeFailures = new AtomicInteger(0);

    public static void reportActivity() {
        int lastActiveDay = PreferenceStore.getInt("ACTIVITY_DAY", 0);
        // The day defaults to 0 when nothing is stored. If the stored day is 42 and today is day
        // 42, the report counts as already sent.
        if (lastActiveDay == TimeUtil.getTodayDayInYear() || activePosting.get()) {
            return;
        }
        activePosting.set(true);
        // The persisted flag survives a process restart, while the in-memory flag does not.
        PreferenceStore.setBoolean("ACTIVE_POSTING", true);
        activeTask = new AidReportTask().setCallback(new AidReportTask.ReportCallback() {
            @Override
            public void postFinish(boolean success) {
                if (success) {
                    PreferenceStore.setBoolean("ACTIVE_POSTING", false);
                    activePosting.set(false);
                    activeFailures.set(0);
                    activeTask = null;
                } else {
                    activeFailures.getAndIncrement();
                    // Backoff grows by five minutes per failure: 300000 ms after the first failure
                    // and 900000 ms after the third.
                    activeTask.startDelay(activeFailures.get() * 5 * 60 * 1000l);
                }
            }
        });
        // The first attempt waits 15 s plus the backoff for any earlier failures: 15000 ms with no
        // failures, 615000 ms with two.
        activeTask.startDelay(15 * 1000l + activeFailures.get() * 5 * 60 * 1000l);
    }

    public static void reportRetention() {
        int lastRetentionDay = PreferenceStore.getInt("RETENTION_DAY", 0);
        if (lastRetentionDay == TimeUtil.getTodayDayInYear() || retentionPosting.get()) {
            return;
        }
        retentionPosting.set(true);
        PreferenceStore.setBoolean("RETENTION_POSTING", true);
        retentionTask = new BaseReportTask().setCallback(new BaseReportTask.BaseReportCallback() {
            @Override
            public void postFinish(boolean success) {
                if (success) {
                    PreferenceStore.setBoolean("RETENTION_POSTING", false);
                    retentionPosting.set(false);
                    retentionFailures.set(0);
                    retentionTask = null;
                } else {
                    retentionFailures.getAndIncrement();
                    // Same linear backoff as the activity report: the failure count times 300000
                    // ms.
                    retentionTask.startDelay(retentionFailures.get() * 5 * 60 * 1000l);
                }
            }
        });
        // Same schedule as the activity report, 15000 ms plus 300000 ms per earlier failure.
        retentionTask.startDelay(15 * 1000l + retentionFailures.get() * 5 * 60 * 1000l);
    }
}
