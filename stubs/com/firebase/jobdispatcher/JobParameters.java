// Stand-in for com.firebase.jobdispatcher.JobParameters (Firebase JobDispatcher), written from this
// app's MyJobService: the job a JobService is asked to start or stop, over the framework's
// android.app.job.JobParameters.
package com.firebase.jobdispatcher;

public class JobParameters {

    private final android.app.job.JobParameters mParams;

    JobParameters(android.app.job.JobParameters params) {
        mParams = params;
    }
}
