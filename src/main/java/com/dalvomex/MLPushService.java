package com.dalvomex;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dalvomex.utils.MLUtils;
import com.dalvomex.utils.ManifestInfo;

/**
 * Runs the push job the manifest's push type names: GcmPushJob for "gcm", LpnsPushJob otherwise.
 * The job starts with start(), gets every start command and is stopped when the service ends.
 */
public class MLPushService extends Service {

    private static final String TAG = "ML[PushService]";
    private static final int KEEP_ALIVE_JOB_ID = 0x4d4c50;
    private static final long KEEP_ALIVE_INTERVAL_MS = 15 * 60 * 1000;

    private BaseIntentService job;

    static void startService(Context context) {
        context.startService(new Intent(context, MLPushService.class));
        if (MLUtils.isAndroidM()) {
            // On Android M+ the system may stop the service; MLJobPushService starts it again.
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(new JobInfo.Builder(KEEP_ALIVE_JOB_ID,
                    new ComponentName(context, MLJobPushService.class))
                    .setPeriodic(KEEP_ALIVE_INTERVAL_MS)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .build());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if ("gcm".equals(ManifestInfo.getPushType(this))) {
            job = new GcmPushJob(this);
        } else {
            job = new LpnsPushJob(this);
        }
        MLLog.d(TAG, "Start " + job.getClass().getSimpleName());
        job.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return job.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        job.stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
