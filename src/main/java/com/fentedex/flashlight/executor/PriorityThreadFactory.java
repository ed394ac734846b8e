/*
 * Creates named, non-daemon threads at one fixed priority for TaskExecutor's pool.
 */
package com.fentedex.flashlight.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class PriorityThreadFactory implements ThreadFactory {

    /**
     * Shared by every factory, so each new factory takes the next pool number: the first factory's
     * threads are optimize-master-pool-1-thread-1, -2 and so on.
     */
    private static final AtomicInteger poolCount = new AtomicInteger(1);
    private final AtomicInteger threadCount = new AtomicInteger(1);

    private final ThreadGroup group;
    private final String namePrefix;
    private int priority = Thread.NORM_PRIORITY;

    public PriorityThreadFactory(int priority) {
        this.priority = priority;
        SecurityManager securityManager = System.getSecurityManager();
        this.group = (securityManager != null) ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        this.namePrefix = "optimize-master-pool-" + poolCount.getAndIncrement() + "-thread-";
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // Stack size 0 leaves the platform default; a thread inherits daemon status from its
        // creator, so that status is cleared explicitly.
        Thread thread = new Thread(group, runnable, namePrefix + threadCount.getAndIncrement(), 0);

        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        thread.setPriority(priority);

        return thread;
    }

}
