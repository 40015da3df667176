// Stand-in for Driver of Firebase JobDispatcher (com.firebase:firebase-jobdispatcher).
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);
}
