package com.fentedex.flashlight.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.fentedex.flashlight.callflash.ServiceStarter;

/**
 * The periodic job ApplicationEx schedules (every 2 minutes when the server enables it). Each run
 * starts whichever of the app's services is not running.
 */
public class JobSchedulerService extends JobService {

    /**
     * The work is done at once, so false tells the scheduler the job is finished.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        ServiceStarter.startAllServiceIfNeed(this);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
