/*
 * Decides whether to start the broadcast screen once the event's timer node has been read from
 * Firebase. A stored event_remaing_time goes onto the intent as remaining_time. When the node does
 * not exist, the remaining_time from the server response seeds both the Firebase timer and the
 * intent. The activity starts only when that time is above zero; otherwise a toast says the event
 * has ended.
 */
package com.example.care24.bridge.BroadcastModule

import android.content.Intent
import android.widget.Toast

import com.example.care24.bridge.helpers.FirebaseUpdaterHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import org.json.JSONObject

internal class MyEventDetailsStartBroadcastValueListener
internal constructor(private val owner: MyEventDetailsStartBroadcastVolleyCallback, private val intent: Intent, private val responseJson: JSONObject) : ValueEventListener {

    override fun onCancelled(error: DatabaseError) {
        Logger.error("cancelled $error")
    }

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        Logger.error("onDataChange $dataSnapshot")
        var remainingTime = "0"
        if (dataSnapshot.value != null) {
            val value = dataSnapshot.value as HashMap<String, String>
            if (value != null && value.containsKey("event_remaing_time")) {
                remainingTime = value["event_remaing_time"].toString()
                intent.putExtra("remaining_time", Integer.parseInt(remainingTime))
            }

        } else {
            // No timer stored yet: seed it from the server response
            remainingTime = responseJson.optString("remaining_time", "0")
            FirebaseUpdaterHelper.updateEventTimer(owner.eventId.element, remainingTime)
            intent.putExtra("remaining_time", Integer.parseInt(remainingTime))
        }
        // Example: a stored map without event_remaing_time leaves remainingTime at "0", so 0 > 0
        // fails and the toast is shown instead of the activity.
        if (Integer.parseInt(remainingTime) > 0) {
            owner.activity.startActivity(intent)
        } else {
            CommonUtils.showCenterToast(owner.activity.applicationContext, "Your event duration is completed.", Toast.LENGTH_LONG)
        }
    }
}
