// Stand-in for FirebaseJobDispatcher of Firebase JobDispatcher (com.firebase:firebase-jobdispatcher).
package com.firebase.jobdispatcher;

public class FirebaseJobDispatcher {
    static final int SCHEDULE_RESULT_SUCCESS = 0;
    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        // Skips the library's driver-availability check.
        return driver.schedule(job);
    }
}
