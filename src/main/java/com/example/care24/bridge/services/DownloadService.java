/*
 * Downloads a chat attachment on the IntentService worker thread and mirrors the download's
 * progress into the stored message. The intent supplies url, remoteId, msg_type and is_group,
 * which go to RetroHelper.downloadVideo together with a callback object. Each callback looks the
 * message up by remote id in either the single or the group message store, sets its downloaded
 * path and sent status, saves it and broadcasts AUTO_DOWNLOAD_UPDATE so chat screens can refresh.
 * The first progress update sets status 1 with an empty path, success with a non-empty path sets
 * status 7 and the path, and failure sets status 2 with an empty path.
 */
package com.example.care24.bridge.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMessages;
import com.example.care24.bridge.Database.Singlemessage;
import com.example.care24.bridge.Retro.DownloadCallbacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;

public class DownloadService extends IntentService{

    public DownloadService() {
        // The string passed to super names the worker thread.
        super("Service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Absent extras give a null url and remoteId, msg_type 0 and is_group false, so an intent
        // with no group flag is handled as a one-to-one message.
        String url =  intent.getStringExtra("url");
        String message_rId =  intent.getStringExtra("remoteId");
        int mess_type = intent.getIntExtra("msg_type",0);
        boolean isGroup = intent.getBooleanExtra("is_group",false);
        downloadImage(url, message_rId, mess_type, isGroup);
    }

    /**
     * The callbacks capture these final parameters, so every callback updates the same message in
     * the same store.
     */
    private void downloadImage(final String url, final String remoteID, final int msgType, final boolean is_group) {
        DownloadCallbacks callbacks = new DownloadCallbacks() {
            // Only the first progress update marks the message as downloading
            boolean isok = true;

            @Override
            public void onSuccess(String path, Bitmap bm) {
                Logger.error("Download sucessfull "+path);
                // A null or empty path leaves the stored message unchanged and sends no broadcast.
                if (!TextUtils.isEmpty(path)){

                    // One-to-one messages are looked up by remote message id, and the broadcast
                    // carries the sender and receiver ids so the matching chat can refresh.
                    if (!is_group) {
                        Singlemessage single = DatabaseInitializer.getMessageFromMessageid(FirebaseUpdaterHelper.
                                getDb(), remoteID);
                        single.setDownloaded_path(path);
                        single.setSent_status(7);
                        DatabaseInitializer.updateSingleMessage(FirebaseUpdaterHelper.getDb(), single);
                        CommonUtils.sendBroadcastinSingleChat("NEW_RECENT_CHAT",
                                "AUTO_DOWNLOAD_UPDATE", single.getRemoteMId(),
                                single.getFromId(), single.getToID());
                    } else {
                        // Group messages use the group store, and the broadcast names the group
                        // instead of the two parties.
                        GroupMessages messages = DatabaseInitializer.
                                getGroupMessagesbyRemoteId(FirebaseUpdaterHelper.getDb(), remoteID);
                        messages.setDownloaded_path(path);
                        messages.setSent_status(7);
                        DatabaseInitializer.updateGroupMessage(FirebaseUpdaterHelper.getDb(), messages);
                        CommonUtils.sendBroadcastinGroupChat("NEW_MESSAGE_GROUP_CHAT",
                                "AUTO_DOWNLOAD_UPDATE", messages.getRemoteMId(),
                                messages.getGroupID());
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                Logger.error("Download failed error "+error);
                // Failure always clears the path and sets status 2, even after an earlier progress
                // update set status 1.
                if (!is_group) {
                    Singlemessage single = DatabaseInitializer.getMessageFromMessageid(FirebaseUpdaterHelper.
                            getDb(), remoteID);
                    single.setDownloaded_path("");
                    single.setSent_status(2);
                    DatabaseInitializer.updateSingleMessage(FirebaseUpdaterHelper.getDb(), single);
                    CommonUtils.sendBroadcastinSingleChat("NEW_RECENT_CHAT",
                            "AUTO_DOWNLOAD_UPDATE", single.getRemoteMId(),
                            single.getFromId(), single.getToID());
                } else {
                    GroupMessages messages = DatabaseInitializer.
                            getGroupMessagesbyRemoteId(FirebaseUpdaterHelper.getDb(), remoteID);
                    messages.setDownloaded_path("");
                    messages.setSent_status(2);
                    DatabaseInitializer.updateGroupMessage(FirebaseUpdaterHelper.getDb(), messages);
                    CommonUtils.sendBroadcastinGroupChat("NEW_MESSAGE_GROUP_CHAT",
                            "AUTO_DOWNLOAD_UPDATE", messages.getRemoteMId(),
                            messages.getGroupID());
                }
            }

            @Override
            public void onUpdate(long percentage) {
                // The cast truncates the progress value for the log only.
                Logger.error("Downloading percentage "+(int)percentage);

                // After the first call isok stays false, so later progress values only log; for
                // updates 10, 40 and 90 the message is written and broadcast once, at 10.
                if (isok) {
                    isok = false;
                    if (!is_group) {
                        Singlemessage single = DatabaseInitializer.getMessageFromMessageid(FirebaseUpdaterHelper.
                                getDb(), remoteID);
                        single.setDownloaded_path("");
                        single.setSent_status(1);
                        DatabaseInitializer.updateSingleMessage(FirebaseUpdaterHelper.getDb(), single);
                        CommonUtils.sendBroadcastinSingleChat("NEW_RECENT_CHAT",
                                "AUTO_DOWNLOAD_UPDATE", single.getRemoteMId(),
                                single.getFromId(), single.getToID());
                    } else {
                        GroupMessages messages = DatabaseInitializer.
                                getGroupMessagesbyRemoteId(FirebaseUpdaterHelper.getDb(), remoteID);
                        messages.setDownloaded_path("");
                        messages.setSent_status(1);
                        DatabaseInitializer.updateGroupMessage(FirebaseUpdaterHelper.getDb(), messages);
                        CommonUtils.sendBroadcastinGroupChat("NEW_MESSAGE_GROUP_CHAT",
                                "AUTO_DOWNLOAD_UPDATE", messages.getRemoteMId(),
                                messages.getGroupID());
                    }
                }
            }
        };
        // RetroHelper gets the application context and the callbacks; every message update in this
        // service happens through those callbacks.
        RetroHelper helper = new RetroHelper(getApplicationContext(), callbacks);
        helper.downloadVideo(url, msgType, remoteID, is_group);
    }
}
