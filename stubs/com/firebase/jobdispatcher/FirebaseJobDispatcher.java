// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher (Firebase JobDispatcher), written
// from this app's caller MyFirebaseMessagingService.scheduleJob: builds jobs and schedules them
// through its driver.
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {

    private final GooglePlayDriver mDriver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        mDriver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Returns JobScheduler.RESULT_SUCCESS or JobScheduler.RESULT_FAILURE. */
    public int schedule(Job job) {
        return mDriver.schedule(job);
    }
}
