/*
 * A single thread that takes objects from its own blocking queue in order and runs those that are
 * Runnable.
 */
package com.fentedex.flashlight.executor;

import com.fentedex.flashlight.util.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class QueueWorkerThread extends Thread {

    private BlockingQueue<Object> taskQueue;

    public QueueWorkerThread() {
        this.taskQueue = new LinkedBlockingQueue<>();
    }

    public QueueWorkerThread(String name) {
        this();
        this.setName(name);
    }

    @Override
    public void run() {
        while (true) {
            try {
                Object object = taskQueue.take();
                if (object instanceof Runnable) {
                    ((Runnable) object).run();
                } else {
                    // Any non-Runnable item ends the loop and the thread; an interrupt while
                    // waiting is logged and the loop keeps taking.
                    break;
                }
            } catch (InterruptedException e) {
                LogUtils.error(e);
            }
        }
    }

}
