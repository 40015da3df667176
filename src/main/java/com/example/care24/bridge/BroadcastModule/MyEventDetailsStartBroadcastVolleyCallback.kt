/*
 * Handles the reply to a start-broadcast request. On status "1" with web_login "0" it builds an
 * Intent for BroadcastActivity carrying the event's channel, names, id and speaker count. It then
 * reads the event's timer node in Firebase once, and MyEventDetailsStartBroadcastValueListener
 * decides whether to launch. With web_login "1" the JSON goes to the activity's logoutAlert, and
 * any other status shows the server message.
 */
package com.example.care24.bridge.BroadcastModule

import android.content.Intent
import android.widget.Toast

import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.PreferenceProvider

import kotlin.jvm.internal.Ref

import org.json.JSONException
import org.json.JSONObject

/**
 * eventId is read through its element, which must be non-null by the time the Firebase lookup
 * runs, or the !! throws.
 */
internal class MyEventDetailsStartBroadcastVolleyCallback(val activity: MyEventDetailsActivity, val eventId: Ref.ObjectRef<String>) : RetroCallBacks {

    override fun onSuccess(response: String?) {
        Logger.error("is streaming response $response")
        try {
            val statusJson = JSONObject(response)
            if (statusJson.has("status") && statusJson.getString("status") == "1") {
                if (statusJson.has("web_login") && statusJson.getString("web_login") == "0") {
                    val intent = Intent(activity, BroadcastActivity::class.java)
                    intent.putExtra("isBroadcaster", true)
                    intent.putExtra("channel", activity.eventDetails.channel)
                    intent.putExtra("name", PreferenceProvider.get("NAME"))
                    intent.putExtra("hostname", activity.eventDetails.txtHostname)
                    intent.putExtra("event_id", activity.eventDetails.event_id)
                    intent.putExtra("isSpeaker", "2")
                    // speakerCount must hold a plain integer string; any other text makes parseInt
                    // throw NumberFormatException, which the JSONException catch below does not
                    // handle.
                    intent.putExtra("speaker_count", Integer.parseInt(activity.eventDetails.speakerCount))
                    FirebaseUpdaterHelper.eventTimeRef.child(eventId.element!!).addListenerForSingleValueEvent(MyEventDetailsStartBroadcastValueListener(this, intent, statusJson))
                } else if (statusJson.has("web_login") && statusJson.getString("web_login") == "1") {
                    activity.logoutAlert(statusJson)

                }
            } else {

                CommonUtils.alert(activity, statusJson.getString("message"));
            }
            // This hides the loading indicator whichever branch ran, before the asynchronous
            // Firebase read has returned.
            CommonUtils.showLoadingGif(activity, 0)
        } catch (e: JSONException) {
            CommonUtils.showLoadingGif(activity, 0)
            e.printStackTrace()
            CommonUtils.showCenterToast(activity, e.message, Toast.LENGTH_LONG)
        }

    }

    override fun onFailure(errorMessage: String?) {
        CommonUtils.showLoadingGif(activity, 0)
        CommonUtils.showCenterToast(activity, errorMessage, Toast.LENGTH_LONG)
    }
}
