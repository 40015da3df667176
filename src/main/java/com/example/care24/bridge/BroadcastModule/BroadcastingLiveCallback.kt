/*
 * Handles the server's reply to a request to join an event broadcast and decides what the viewer
 * sees next. A status of "1" leads to one of three paths: a dialog listing recorded videos when
 * the event is recorded, a launch of BroadcastActivity when web_login is "0" and the event is
 * streaming, or a logout prompt when web_login is "1". A status of "0" shows the server message.
 * Before launching, the remaining event time is read once from the Firebase event-time node, with
 * the server reply as the fallback. The launch happens only when that time is positive, and all UI
 * work goes through the ShowEventDetailsActivity passed in.
 */
package com.example.care24.bridge.BroadcastModule

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.PreferenceProvider
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds the activity that receives every dialog, alert and launch, and the event id used for the
 * Firebase lookup and passed on to the adapter and BroadcastActivity.
 */
class BroadcastingLiveCallback internal constructor(private val activity: ShowEventDetailsActivity, private val eventId: String) : RetroCallBacks {

    /**
     * Any JSONException thrown directly here, from bad JSON or a missing required key, is only
     * printed, so the user sees no dialog or alert for that reply.
     */
    override fun onSuccess(data: String) {
        Logger.error("BroadCasting response $data")
        try {
            val responseObj = JSONObject(data)

            // Status is compared as a string, and any status other than "1" or "0" falls through
            // with no feedback.
            if (responseObj.has("status") && responseObj.getString("status") == "1") {
                if (responseObj.has("is_recorded") && responseObj.getString("is_recorded") == "1") {
                    // A recorded event with a media_count of 0 or less does nothing at all, and a
                    // missing media_count ends in the outer catch.
                    if (responseObj.getInt("media_count") > 0) {
                        val broadcastVideoPojoList = ArrayList<BroadcastVideoPojo>()
                        val recordingListDialog = Dialog(activity)
                        recordingListDialog.setContentView(R.layout.offline_broadcast_list)
                        recordingListDialog.setCancelable(false)
                        recordingListDialog.setCanceledOnTouchOutside(true)
                        // The transparent window background replaces the default dialog
                        // background, so only the layout's own drawing shows.
                        recordingListDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        val lp = recordingListDialog.window!!.attributes
                        lp!!.windowAnimations = R.style.dialog_animation
                        var podcastVideoArray: JSONObject? = null
                        try {
                            // media_data holds a JSON object encoded as a string and is parsed in
                            // its own try block, so a bad entry only cuts the list short instead
                            // of dropping the whole reply.
                            podcastVideoArray = JSONObject(responseObj.getString("media_data"))

                            if (podcastVideoArray.length() > 0) {
                                // Each key maps to one recorded video
                                val keys = podcastVideoArray.keys()
                                while (keys.hasNext()) {
                                    // Key names themselves are never used; only the fields of each
                                    // value are read.
                                    val objProduct = podcastVideoArray.getJSONObject(keys.next())
                                    val podcastVideoPojoObj = BroadcastVideoPojo()

                                    // Every field is required, so a missing one throws and ends
                                    // the loop at this video.
                                    podcastVideoPojoObj.title = objProduct.getString("name")
                                    podcastVideoPojoObj.url = objProduct.getString("url")
                                    podcastVideoPojoObj.setV_id(objProduct.getString("v_id"))
                                    podcastVideoPojoObj.setTotal_duration(objProduct.getString("total_duration"))
                                    podcastVideoPojoObj.setWatch_count(objProduct.getString("watch_count"))
                                    podcastVideoPojoObj.setWatch_duration(objProduct.getString("watch_duration"))
                                    broadcastVideoPojoList.add(podcastVideoPojoObj)

                                }
                            }

                        } catch (e: JSONException) {

                            // Videos parsed before the failing entry stay in the list, and the
                            // dialog is still built and shown with them.
                            e.printStackTrace()
                        }


                        val mLayoutManager = LinearLayoutManager(activity)
                        recordingListDialog.findViewById<RecyclerView>(R.id.offline_broadcastRecyler).layoutManager = mLayoutManager
                        // The adapter gets the dialog itself and the event id, plus watch_limit,
                        // disclaimer_msg and watch_msg from the top-level reply. If any of these
                        // is missing, the outer catch runs and the dialog is never shown.
                        val adapter =
                                BroadcastVideoOfflineAdpater(activity.applicationContext, broadcastVideoPojoList, activity, responseObj.getString("watch_limit"), responseObj.getString("disclaimer_msg"), responseObj.getString("watch_msg"), eventId, recordingListDialog)
                        recordingListDialog.findViewById<RecyclerView>(R.id.offline_broadcastRecyler).adapter = adapter
                        adapter.notifyDataSetChanged()
                        recordingListDialog.show()
                    }
                } else if (responseObj.has("web_login") && responseObj.getString("web_login") == "0") {
                    // If the event is not streaming, the server's message is shown instead of
                    // opening the broadcast screen.
                    if (responseObj.has("is_streaming") && responseObj.getString("is_streaming") == "1") {

                        val intent = Intent(activity, BroadcastActivity::class.java)
                        // A false isBroadcaster opens BroadcastActivity as a viewer. Channel, host
                        // name and speaker count come from the event details already loaded in the
                        // activity.
                        intent.putExtra("isBroadcaster", false)
                        intent.putExtra("channel", activity.eventDetails.channel)
                        intent.putExtra("name", PreferenceProvider.get("NAME"))
                        intent.putExtra("hostname", activity.eventDetails.txtHostname)
                        intent.putExtra("event_id", eventId)
                        // speakerCount must be a numeric string, because parseInt throws
                        // NumberFormatException, which neither JSONException handler catches.
                        intent.putExtra("speaker_count", Integer.parseInt(activity.eventDetails.speakerCount))
                        // An is_speaker value sent by the server takes precedence over the flag
                        // stored in the event details.
                        if (responseObj.has("is_speaker")) {
                            intent.putExtra("isSpeaker", responseObj.getString("is_speaker"))
                        } else {
                            intent.putExtra("isSpeaker", activity.eventDetails.isSpeaker)
                        }
                        val ref = FirebaseUpdaterHelper.eventTimeRef
                        // The read is one-shot and asynchronous, so the launch decision is made
                        // after onSuccess has returned. The intent built above is captured here
                        // and completed in the callback.
                        ref.child(eventId).addListenerForSingleValueEvent(object : ValueEventListener {
                            // A cancelled read is only logged, so the user gets neither the
                            // broadcast screen nor a toast.
                            override fun onCancelled(databaseError: DatabaseError) {
                                Logger.error("cancelled $databaseError")
                            }

                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                Logger.error("onDataChange $dataSnapshot")
                                // The value starts at "0", so a snapshot without
                                // event_remaing_time ends in the completed-event toast. For
                                // example, a value of {event_remaing_time=120} puts 120 in the
                                // intent and starts BroadcastActivity, while a value lacking that
                                // key leaves 0 and adds no extra.
                                var remainingTime = "0"
                                if (dataSnapshot.value != null) {
                                    val messageObj = dataSnapshot.value as HashMap<*, *>?
                                    if (messageObj != null && messageObj.containsKey("event_remaing_time") == true) {
                                        remainingTime = messageObj["event_remaing_time"].toString()
                                        intent.putExtra("remaining_time", Integer.parseInt(remainingTime))
                                    }
                                } else {
                                    // With no Firebase data, the server reply's remaining_time is
                                    // used instead: "45" starts the broadcast screen and "0" shows
                                    // the toast.
                                    remainingTime = responseObj.optString("remaining_time", "0")
                                    intent.putExtra("remaining_time", Integer.parseInt(remainingTime))
                                }
                                if (Integer.parseInt(remainingTime) > 0) {
                                    activity.startActivity(intent)
                                } else {
                                    CommonUtils.showCenterToast(activity.applicationContext, "Your event duration is completed.", Toast.LENGTH_LONG)
                                }

                            }
                        })


                    } else {
                        CommonUtils.alert(activity, responseObj.getString("message"))
                    }

                } else if (responseObj.has("web_login") && responseObj.getString("web_login") == "1") {
                    // A web_login of "1" hands the whole reply to the activity's logout prompt.
                    activity.logoutAlert(responseObj)
                }


            } else if (responseObj.has("status") && responseObj.getString("status") == "0") {
                CommonUtils.alert(activity, responseObj.getString("message"))

            }


        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    /**
     * A transport failure shows the error text as an alert.
     */
    override fun onFailure(error: String) {
        CommonUtils.alert(activity, error)

    }
}
