// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (Firebase JobDispatcher), written from
// this app's caller MyFirebaseMessagingService.scheduleJob. Instead of Play services it hands the
// job to Android's JobScheduler: to run now, with its tag as the job id and in its extras.
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public class GooglePlayDriver {

    private final Context mContext;

    public GooglePlayDriver(Context context) {
        mContext = context;
    }

    /** Returns JobScheduler.RESULT_SUCCESS or JobScheduler.RESULT_FAILURE. */
    int schedule(Job job) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("tag", job.mTag);
        JobInfo info = new JobInfo.Builder(job.mTag.hashCode(), new ComponentName(mContext, job.mService))
                .setOverrideDeadline(0)
                .setExtras(extras)
                .build();
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler.schedule(info);
    }
}
