// Stand-in for com.firebase.jobdispatcher.JobService (Firebase JobDispatcher), written from this
// app's subclass MyJobService. It is a framework android.app.job.JobService, so the manifest
// declares the subclass as a service with android:permission="android.permission.BIND_JOB_SERVICE";
// JobScheduler's calls are handed on to the subclass with the job's JobParameters.
package com.firebase.jobdispatcher;

public abstract class JobService extends android.app.job.JobService {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }
}
