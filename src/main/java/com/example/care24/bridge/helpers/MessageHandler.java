/*
 * Lazily created shared instance that stores the sender id, receiver id and sent time of the last
 * handled message in public fields, which other code can read afterward.
 */
package com.example.care24.bridge.helpers;

import android.content.Context;

import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;

import java.util.HashMap;

import org.json.JSONObject;

public class MessageHandler {
    private static MessageHandler messageHandler;
    private Context context;
    public String FROM_ID, TO_ID;
    public long SENT_TIMESTAMP;

    public MessageHandler() {
        context = PreferenceProvider.getContext();
    }

    public static MessageHandler getInstance() {
        if (messageHandler == null)
            messageHandler = new MessageHandler();

        return messageHandler;
    }

    public void handleMessages(String from_id, HashMap<String,String> map, JSONObject jsonObject) {
        FROM_ID = map.get("fid");
        Logger.error("Message receive ts " + map.get("s_time"));
        // With no "s_time" key, String.valueOf gives "null" and parseLong throws, leaving FROM_ID
        // updated but TO_ID unchanged.
        SENT_TIMESTAMP = Long.parseLong(String.valueOf( map.get("s_time")));
        TO_ID = map.get("toid");
    }
}
