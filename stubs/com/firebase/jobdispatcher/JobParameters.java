// Stand-in for JobParameters of Firebase JobDispatcher (com.firebase:firebase-jobdispatcher).
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
