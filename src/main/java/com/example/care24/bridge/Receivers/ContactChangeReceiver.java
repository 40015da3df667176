/*
 * Watches a content source and, on each change notification that carries a Uri, logs it and runs
 * CommonUtils.backgroundWork with the stored context, the stored activity and 0.
 */
package com.example.care24.bridge.Receivers;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;

public class ContactChangeReceiver extends ContentObserver {

    private Context context;
    private Activity activity;

    public ContactChangeReceiver(Context context, Activity activity) {
        // No Handler is given, so onChange is not posted to a Looper and runs on the thread that
        // delivers the notification.
        super(null);
        this.context = context;
        this.activity= activity;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        Logger.error("onChange Contact called");
        CommonUtils.backgroundWork(context, activity, 0);
    }
}
