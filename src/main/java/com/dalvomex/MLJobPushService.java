package com.dalvomex;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

/**
 * Android M+: a periodic job that starts MLPushService again when the system has stopped it.
 */
public class MLJobPushService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        startService(new Intent(this, MLPushService.class));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
