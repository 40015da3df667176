/*
 * Handles a tap on a meeting menu option by parsing the fragment's dialogType string as JSON.
 * When it has both meeting_row_id and conference_id, the fragment is dismissed and the channel's
 * entry under FirebaseUpdaterHelper.meetingTimeRef is read once. A positive remaining time opens
 * the meeting through fragment.openMeetingActivity with that time, and zero or less shows a
 * completion toast. A missing entry first stores a timer of "60" and then opens the meeting with
 * "60". Connectivity is checked before any parsing, so an offline tap only shows a toast.
 */
package com.example.care24.bridge.MeetingModule

import android.view.View
import android.widget.Toast
import com.example.care24.bridge.R
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.json.JSONObject

internal class MMenuOptionClickListener(private val fragment: MMenuOptionFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        // Without a connection nothing is parsed or dismissed, and the outer else shows the
        // no_internet string.
        if (CommonUtils.isConnected()) {
            val returnJson = JSONObject(fragment.dialogType)
            if (returnJson.has("meeting_row_id") && returnJson.has("conference_id")) {
                // The fragment is dismissed before the asynchronous read returns, yet the
                // callbacks below still read channelID and con from it afterwards.
                fragment.dismiss()
                val meetingTimeRef = FirebaseUpdaterHelper.meetingTimeRef
                // channelID must be non-null here, or the !! throws. A single-value listener fires
                // once and is then removed, so later timer changes are not seen.
                meetingTimeRef.child(fragment.channelID!!).addListenerForSingleValueEvent(
                    object : ValueEventListener {
                        override fun onCancelled(databaseError: DatabaseError) {
                            Logger.error("cancelled $databaseError")
                        }

                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            Logger.error("onDataChange $dataSnapshot")
                            if (dataSnapshot.value != null) {
                                val mapObj = dataSnapshot.value as HashMap<String, String>
                                // Defaults to "0", so a node without event_remaing_time counts as
                                // an ended event and shows the completion toast.
                                var timerVal = "0"
                                if (mapObj != null && mapObj.containsKey("event_remaing_time")) {
                                    timerVal = mapObj["event_remaing_time"].toString()
                                }

                                // toInt throws NumberFormatException if the stored value is not an
                                // integer string.
                                val timer = timerVal.toInt()
                                if (timer > 0) {
                                    val conf_id = returnJson.getString("conference_id")
                                    val row_id_scheduled = returnJson.getString("meeting_row_id")
                                    fragment.openMeetingActivity(
                                        conf_id,
                                        true,
                                        row_id_scheduled,
                                        timerVal,
                                        fragment.channelID!!
                                    )
                                } else {
                                    CommonUtils.showCenterToast(fragment.con, "Your event duration is completed.", Toast.LENGTH_LONG)
                                }
                            } else {
                                // No node exists for this channel yet, so a timer of "60" is
                                // written first and the same value is passed to the meeting
                                // screen.
                                FirebaseUpdaterHelper.updateMeetingTimer(fragment.channelID, "60")
                                val conf_id = returnJson.getString("conference_id")
                                val row_id_scheduled = returnJson.getString("meeting_row_id")
                                fragment.openMeetingActivity(
                                    conf_id,
                                    true,
                                    row_id_scheduled,
                                    "60",
                                    fragment.channelID!!
                                )
                            }
                        }
                    }
                )

            } else
                CommonUtils.showCenterToast(fragment.con, fragment.getString(R.string.error_message), Toast.LENGTH_LONG)
        } else
            CommonUtils.showCenterToast(fragment.con, fragment.getString(R.string.no_internet), Toast.LENGTH_LONG)
    }
}
