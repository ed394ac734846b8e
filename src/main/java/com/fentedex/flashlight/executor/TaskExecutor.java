/*
 * Bundles four ways to run work: a low-priority thread pool, a scheduled executor for delayed and
 * repeating tasks, a main-thread Handler, and a started QueueWorkerThread. Repeating tasks are
 * tracked in scheduledFutures by the Runnable's hashCode under futuresLock, so removeScheduledTask
 * can cancel them. One-shot delayed tasks are not tracked.
 */
package com.fentedex.flashlight.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskExecutor {
    private static final Long KEEP_ALIVE_SECONDS = 60L;
    private ExecutorService threadPool;
    private QueueWorkerThread workerThread;
    private ScheduledThreadPoolExecutor scheduledExecutor;
    private Handler mainHandler;
    private Map<Integer, Object> scheduledFutures = new HashMap<>();
    private Object futuresLock = new Object();

    public TaskExecutor(int corePoolSize, int maximumPoolSize, int scheduledMaximumPoolSize) {
        // With an unbounded LinkedBlockingQueue, the pool queues tasks once corePoolSize threads
        // are busy instead of growing toward maximumPoolSize.
        this.threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory(Thread.MIN_PRIORITY));

        // scheduledExecutor exists only when scheduledMaximumPoolSize is positive, and the non-UI
        // scheduling methods below use it.
        if (scheduledMaximumPoolSize > 0) {
            this.scheduledExecutor = new ScheduledThreadPoolExecutor(scheduledMaximumPoolSize);
        }

        this.mainHandler = new Handler(Looper.getMainLooper());
        workerThread = new QueueWorkerThread(TaskScheduler.class.getName());
        workerThread.start();
    }

    public void executeTask(Runnable task){
        if (task != null) {
            threadPool.execute(task);
        }
    }

    public boolean removeScheduledTask(Runnable task){
        boolean success = false;
        if (task != null) {
            synchronized (futuresLock) {
                if (scheduledFutures.containsKey(task.hashCode())) {
                    ((ScheduledFuture<?>) scheduledFutures.get(task.hashCode())).cancel(true);
                    scheduledFutures.remove(task.hashCode());
                    success = true;
                } else {
                    success = false;
                }
            }
        }

        return success;
    }

    public void removeScheduledTaskOnUiThread(Runnable task){
        if (task != null) {
            // removeCallbacks drops pending posts of this same Runnable instance only.
            mainHandler.removeCallbacks(task);
        }
    }

    public void runTaskOnUiThread(Runnable task){
        if (task != null) {
            mainHandler.post(task);
        }
    }

    public void scheduleTask(long delay, Runnable task){
        if (task != null) {
            scheduledExecutor.schedule(task, delay, TimeUnit.MILLISECONDS);
        }
    }

    public void scheduleTaskAtFixedRateIgnoringTaskRunningTime(long initialDelay, long interval, Runnable task){
        if (task != null) {
            synchronized (futuresLock) {
                // A task whose hashCode is already registered is ignored, so scheduling the same
                // Runnable twice keeps the first schedule.
                if (!scheduledFutures.containsKey(task.hashCode())) {
                    ScheduledFuture<?> future;
                    // Fixed rate counts from start times: an interval of 1000 ms with a 300 ms
                    // task starts runs at 0, 1000 and 2000 ms.
                    future = scheduledExecutor.scheduleAtFixedRate(task, initialDelay, interval, TimeUnit.MILLISECONDS);
                    scheduledFutures.put(task.hashCode(), future);
                }
            }
        }
    }

    public void scheduleTaskAtFixedRateIncludingTaskRunningTime(long initialDelay, long interval, Runnable task){
        if (task != null) {
            synchronized (futuresLock) {
                if (!scheduledFutures.containsKey(task.hashCode())) {
                    ScheduledFuture<?> future;
                    // Fixed delay waits the interval after each run ends: an interval of 1000 ms
                    // with a 300 ms task starts runs at 0, 1300 and 2600 ms.
                    future = scheduledExecutor.scheduleWithFixedDelay(task, initialDelay, interval, TimeUnit.MILLISECONDS);
                    scheduledFutures.put(task.hashCode(), future);
                }
            }
        }
    }

    public void scheduleTaskOnUiThread(long delay, Runnable task){
        if (task != null) {
            mainHandler.postDelayed(task, delay);
        }
    }

}
