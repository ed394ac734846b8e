/*
 * Base for background jobs run later: startDelay hands the task to TaskScheduler after the given
 * delay. If checkValid fails, an error is logged instead; checkValid passes by default and
 * subclasses may override it.
 */
package com.fentedex.flashlight.stat.task;

import com.fentedex.flashlight.executor.TaskScheduler;
import com.fentedex.flashlight.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DelayedTask implements Runnable {

    protected AtomicBoolean started = new AtomicBoolean(false);

    protected boolean checkValid() {
        return true;
    }

    public final void startDelay(long delayMillis) {
        if (!checkValid())
            LogUtils.error(new Exception("Failed check for start environment"));
        else
            TaskScheduler.schedule(delayMillis, this);
    }
}
