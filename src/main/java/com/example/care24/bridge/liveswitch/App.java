/*
 * Holds one process-wide LiveSwitch session in a singleton created on first use. Setters store the
 * user name, mode, channel id and the audio-only and receive-only flags, which startLocalMedia and
 * send read later. Media goes through startLocalMedia and stopLocalMedia, the channel through
 * joinAsync and leaveAsync, and text travels as JSON lines over the joined channel. Fields are
 * cleared before each teardown call, so repeated stop or leave calls get an already resolved
 * future, as the mute helpers do.
 */
package com.example.care24.bridge.liveswitch;

import android.content.Context;
import android.view.View;

import com.example.care24.bridge.Interfaces.LiveswitchMedia;
import com.example.care24.bridge.utils.PreferenceProvider;

import org.json.JSONException;
import org.json.JSONObject;

import fm.liveswitch.Channel;
import fm.liveswitch.Client;
import fm.liveswitch.Future;
import fm.liveswitch.IAction1;
import fm.liveswitch.IAction2;
import fm.liveswitch.LocalMedia;
import fm.liveswitch.Promise;

/**
 * The one media session the call, meeting and broadcast screens share: each screen sets it up
 * (user name, mode, channel, audio-only, receive-only), starts local media, joins the channel
 * and talks to the other participants through text lines.
 */
public class App {

    public enum Modes {
        Mcu,
        Sfu
    }

    public interface OnReceivedTextListener {
        void onReceivedText(String fromId, String text);

        void onPeerJoined(String id);

        void onPeerLeft(String id);
    }

    /**
     * Created on the first getInstance call and kept for the process. Every screen gets the same
     * object, so one screen's settings stay until another screen overwrites them.
     */
    private static App app;

    private String userName;
    private Modes mode;
    private String channelId;
    private boolean audioOnly;
    private boolean receiveOnly;

    private LocalMedia localMedia;
    private View localView;
    private Client client;
    private Channel channel;

    App() {
    }

    /**
     * synchronized, so two first calls at once cannot create two instances.
     */
    public static synchronized App getInstance(Context context) {
        if (app == null) {
            app = new App();
        }
        return app;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setMode(Modes mode) {
        this.mode = mode;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setAudioOnly(boolean audioOnly) {
        this.audioOnly = audioOnly;
    }

    public void setReceiveOnly(boolean receiveOnly) {
        this.receiveOnly = receiveOnly;
    }

    // Receive-only sends nothing, audio-only no camera; the local preview goes into the screen's container.
    public Future<LocalMedia> startLocalMedia(LiveswitchMedia activity) {
        // Example: audioOnly true and receiveOnly false give (true, false). receiveOnly true gives
        // (false, false) whatever audioOnly says.
        localMedia = new LocalMedia(!receiveOnly, !receiveOnly && !audioOnly);
        // The preview view is added only when video is on and the screen has a container;
        // stopLocalMedia removes it again.
        if (localMedia.getVideo() && activity.container != null) {
            localView = new View(activity);
            activity.container.addView(localView);
        }
        return localMedia.start();
    }

    public Future<LocalMedia> stopLocalMedia() {
        // The view is detached from whichever parent holds it, which may be the container of an
        // earlier screen.
        if (localView != null && localView.getParent() != null) {
            ((android.view.ViewGroup) localView.getParent()).removeView(localView);
        }
        localView = null;
        if (localMedia == null) {
            return resolved(null);
        }
        // localMedia is cleared before stop, so a second call takes the resolved-null path instead
        // of stopping the same media twice.
        LocalMedia media = localMedia;
        localMedia = null;
        return media.stop();
    }

    public Future<Channel[]> joinAsync(final OnReceivedTextListener listener) {
        // The user's token from preferences identifies the client. Only channelId is registered,
        // so channels[0] in the callback is that channel.
        client = new Client(PreferenceProvider.get("FIREBASE_ID_TOKEN"));
        return client.register(new String[]{channelId}).then(new IAction1<Channel[]>() {
            @Override
            public void invoke(Channel[] channels) {
                // channel is set only when registration resolves; until then writeLine and both
                // sendMessage forms drop their text.
                channel = channels[0];
                channel.addOnMessage(new IAction2<String, String>() {
                    @Override
                    public void invoke(String fromId, String text) {
                        listener.onReceivedText(fromId, text);
                    }
                });
                channel.addOnRemoteClientJoin(new IAction1<String>() {
                    @Override
                    public void invoke(String id) {
                        listener.onPeerJoined(id);
                    }
                });
                channel.addOnRemoteClientLeave(new IAction1<String>() {
                    @Override
                    public void invoke(String id) {
                        listener.onPeerLeft(id);
                    }
                });
            }
        });
    }

    // Screens leave from several places (back, timer, end call, destroy): leaving when not joined does nothing.
    public Future<Object> leaveAsync() {
        if (client == null) {
            return resolved(null);
        }
        // client and channel are cleared before unregistering, so a second call returns at once
        // and writeLine stops sending.
        Client leaving = client;
        client = null;
        channel = null;
        return leaving.unregister();
    }

    public void writeLine(String message) {
        if (channel != null) {
            channel.sendMessage(message);
        }
    }

    // A message to everyone: toid "0".
    public void sendMessage(String messageType, String message, boolean isHost) {
        // ishost goes as "1" or "0" only in this to-everyone form; the addressed form leaves the
        // key out.
        send(messageType, "0", message, isHost ? "1" : "0");
    }

    public void sendMessage(String messageType, String toId, String message) {
        send(messageType, toId, message, null);
    }

    /**
     * Each line carries fromid (the user's token), messageType, toid, the local clock in ms as a
     * string, channel and name. If the JSON cannot be built, the error is printed and nothing is
     * sent.
     */
    private void send(String messageType, String toId, String message, String isHost) {
        try {
            JSONObject json = new JSONObject();
            json.put("fromid", PreferenceProvider.get("FIREBASE_ID_TOKEN"));
            json.put("messageType", messageType);
            json.put("toid", toId);
            json.put("timestamp", String.valueOf(System.currentTimeMillis()));
            json.put("channel", channelId);
            json.put("name", userName);
            json.put("message", message);
            if (isHost != null) {
                json.put("ishost", isHost);
            }
            writeLine(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Screens wait on these from the UI thread, so they settle at once.
    private Future<Object> mute(Boolean audio, Boolean video) {
        // A null argument leaves that track as it is. With no local media nothing changes, but the
        // future still resolves.
        if (localMedia != null) {
            if (audio != null) {
                localMedia.setAudioMuted(audio);
            }
            if (video != null) {
                localMedia.setVideoMuted(video);
            }
        }
        return resolved(null);
    }

    public Future<Object> pauseLocalAudioVideo() {
        return mute(true, true);
    }

    public Future<Object> resumeLocalAudioVideo() {
        return mute(false, false);
    }

    public Future<Object> pauseLocalAudio() {
        return mute(true, null);
    }

    public Future<Object> resumeLocalAudio() {
        return mute(false, null);
    }

    public Future<Object> pauseLocalVideoOnly() {
        return mute(null, true);
    }

    public Future<Object> resumeLocalVideoOnly() {
        return mute(null, false);
    }

    /**
     * Same effect as pauseLocalVideoOnly, just as resumeLocalVideoOnlyBroadcast matches
     * resumeLocalVideoOnly.
     */
    public Future<Object> pauseLocalVideo() {
        return mute(null, true);
    }

    public Future<Object> resumeLocalVideoOnlyBroadcast() {
        return mute(null, false);
    }

    public void useNextVideoDevice() {
        // Switching source needs local media with video; audio-only or receive-only media is left
        // alone.
        if (localMedia != null && localMedia.getVideo()) {
            localMedia.useNextVideoSource();
        }
    }

    /**
     * Wraps a value in a Promise that is resolved at once, for the paths with nothing to wait for.
     */
    private static <T> Future<T> resolved(T result) {
        Promise<T> promise = new Promise<T>();
        promise.resolve(result);
        return promise;
    }
}
