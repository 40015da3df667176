// Stand-in for GooglePlayDriver of Firebase JobDispatcher (com.firebase:firebase-jobdispatcher): Google Play
// services' scheduler is not here, so a scheduled job's service is started at once.
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

public class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    @Override
    public int schedule(Job job) {
        context.startService(new Intent(context, job.service).putExtra("tag", job.tag));
        return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
    }
}
