// Stand-in for com.firebase.jobdispatcher.Job (Firebase JobDispatcher), written from this app's
// caller MyFirebaseMessagingService.scheduleJob: a job is the JobService to run and its tag, built
// with FirebaseJobDispatcher.newJobBuilder().
package com.firebase.jobdispatcher;

public class Job {

    final Class<? extends JobService> mService;
    final String mTag;

    private Job(Builder builder) {
        mService = builder.mService;
        mTag = builder.mTag;
    }

    public static class Builder {

        private Class<? extends JobService> mService;
        private String mTag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mService = service;
            return this;
        }

        public Builder setTag(String tag) {
            mTag = tag;
            return this;
        }

        public Job build() {
            return new Job(this);
        }
    }
}
