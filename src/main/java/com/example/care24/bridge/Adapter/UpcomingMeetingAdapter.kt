/*
 * Lists the user's upcoming meetings in a RecyclerView and gives each row three actions: invite,
 * delete and start. Invite shares a plain-text message with the meeting id, and delete asks for
 * confirmation before it calls the server. Start tells the server the meeting is streaming, reads
 * the meeting's stored timer from Firebase and opens MeetingActivity as host only while time
 * remains. Each network action shows the loading overlay before the request, and each callback
 * hides it again. The activity given to the adapter is used for every dialog, toast, intent and
 * request.
 */
package com.example.care24.bridge.Adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.example.care24.bridge.Activity.MeetingActivity
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.databinding.UpcomingBinding
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.URLHelper
import com.example.care24.bridge.viewmodel.UpcomingMeetingViewModel

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class UpcomingMeetingAdapter(
    val activity: Activity, val arrylist: ArrayList<UpcomingMeetingViewModel>
) : RecyclerView.Adapter<UpcomingMeetingAdapter.MyViewHolder>() {
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val binding = DataBindingUtil.inflate<UpcomingBinding>(
                LayoutInflater.from(parent.context), R.layout.upcoming_meetings_single_view, parent, false
        )
        return MyViewHolder(binding)
    }
    
    override fun getItemCount(): Int {
        return arrylist.size
    }
    
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val upcomingMeeting = arrylist[position]
        holder.bind(upcomingMeeting, activity)
        
        // The shared text is the invite string, a space, the meeting id, a line break and the
        // download-link string; any app that accepts ACTION_SEND with text/plain can receive it.
        holder.upcomingBinding.btnInvite.setOnClickListener {
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                activity.getString(R.string.invite_meeting_msg) + " " + upcomingMeeting.meeting_id + "\n" + activity.getString(
                    R.string.download_link
                )
            )
            sendIntent.type = "text/plain"
            activity.startActivity(sendIntent)
        }
        
        // The dialog title is the meeting topic; only OK goes on to the server call, and Cancel
        // just closes the dialog.
        holder.upcomingBinding.btnDelete.setOnClickListener {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(upcomingMeeting.topic_text)
            builder.setMessage("Are you sure you want to Delete this Meeting?")
            
            builder.setPositiveButton("OK") { di, i ->
                di.dismiss()
                // The loader is shown here, and both callbacks in deleteAjax hide it.
                CommonUtils.showLoadingGif(activity, 1)
                deleteAjax(upcomingMeeting.rowId)
            }
            
            builder.setNegativeButton("Cancel") { di, i -> di.dismiss() }
            
            builder.show()
        }
        
        holder.upcomingBinding.btnStart.setOnClickListener {
            // The loader shown here is hidden in startConferenceAjax's callbacks before any
            // Firebase read begins.
            CommonUtils.showLoadingGif(activity, 1)
            startConferenceAjax(upcomingMeeting.meeting_id, upcomingMeeting.rowId, upcomingMeeting.mf_channel)
        }
    }
    
    /**
     * The list is not changed here; the row stays until the list is rebuilt elsewhere. Status "1"
     * shows the server message with the extra "1" flag, anything else shows it plainly; a reply
     * without "status" only hides the loader. A non-JSON reply shows its parse error as a toast.
     */
    private fun deleteAjax(rowId: String?) {
        val helper = RetroHelper(activity, URLHelper.DELETE_MEETINGS_API, object : RetroCallBacks {
            override fun onSuccess(response: String?) {
                CommonUtils.showLoadingGif(activity, 0)
                try {
                    val res = JSONObject(response)
                    if (res.has("status")) {
                        if (res.getString("status") == "1") {
                            CommonUtils.alert(activity, res.getString("message"), "1")
                        } else {
                            CommonUtils.alert(activity, res.getString("message"))
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    CommonUtils.showCenterToast(activity, e.message, Toast.LENGTH_LONG)
                }
            }
            
            override fun onFailure(errorMessage: String?) {
                CommonUtils.showLoadingGif(activity, 0)
                CommonUtils.showCenterToast(activity, errorMessage, Toast.LENGTH_LONG)
            }
        })
        
        // Parameters must be added before sendAjax, since the request is sent with whatever has
        // been added by then.
        helper.addParams("meeting_row_id", rowId)
        helper.sendAjax()
    }
    
    /**
     * The server is told the meeting is streaming (action set_is_streaming, meeting_type "3",
     * is_streaming "1"), and MeetingActivity is opened only after a status "1" reply and a
     * remaining time above zero.
     */
    private fun startConferenceAjax(conId: String?, rowId: String?, mfChannel: String?) {
        val helper = RetroHelper(activity, URLHelper.SET_MEETING_STREAMING, object : RetroCallBacks {
            override fun onSuccess(response: String) {
                Logger.error("end streaming response $response")
                CommonUtils.showLoadingGif(activity, 0)
                try {
                    val json = JSONObject(response)
                    // Any reply without status "1" shows its "message" in an alert; if that key is
                    // absent, getString throws and the JSONException branch shows a toast.
                    if (json.has("status") && json.getString("status") == "1") {
                        // A single-value read fires its listener once and does not stay attached,
                        // so later timer changes in Firebase do not relaunch the meeting.
                        FirebaseUpdaterHelper.meetingTimeRef.child(mfChannel!!)
                                .addListenerForSingleValueEvent(object : ValueEventListener {
                                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                                        Logger.error("onDataChange $dataSnapshot")
                                        val intent = Intent(activity, MeetingActivity::class.java)
                                        intent.putExtra("conference_id", conId)
                                        intent.putExtra("isHost", true)
                                        intent.putExtra("meeting_row_id", rowId)
                                        val remainingDuration: String
                                        // A stored map without "event_remaing_time" falls back to
                                        // "60"; a map holding "45" gives 45, and the meeting
                                        // opens.
                                        if (dataSnapshot.value != null) {
                                            val value = dataSnapshot.value as HashMap<String, String>
                                            
                                            if (value.containsKey("event_remaing_time")) {
                                                remainingDuration = value["event_remaing_time"].toString()
                                            } else {
                                                remainingDuration = "60"
                                            }
                                        } else {
                                            // No timer stored yet: take the server's duration and store it
                                            remainingDuration = json.optString("remaining_duration", "0")
                                            // The server's duration is written to Firebase under
                                            // the channel, so the next start reads it back from
                                            // the stored-map branch instead of the server reply.
                                            FirebaseUpdaterHelper.updateMeetingTimer(
                                                    mfChannel,
                                                    remainingDuration
                                            )
                                        }
                                        
                                        // For example, if the server omits remaining_duration,
                                        // optString yields "0", which parses to 0 and gives the
                                        // "completed" toast instead of opening the meeting.
                                        val remaingTime = Integer.parseInt(remainingDuration)
                                        
                                        if (remaingTime > 0) {
                                            // MeetingActivity receives the conference id, host
                                            // flag, row id, remaining time as a string and the
                                            // channel id.
                                            intent.putExtra("remaining_duration", remainingDuration)
                                            intent.putExtra("channelID", mfChannel)
                                            activity.startActivity(intent)
                                        } else {
                                            CommonUtils.showCenterToast(
                                                    activity,
                                                    "Your event duration is completed.",
                                                    Toast.LENGTH_LONG
                                            )
                                        }
                                    }
                                    
                                    // On a cancelled read a log line is written and the user is
                                    // shown the error.
                                    override fun onCancelled(error: DatabaseError) {
                                        Logger.error("cancelled $error")
                                        CommonUtils.showCenterToast(activity, error.message, Toast.LENGTH_LONG)
                                    }
                                })
                    } else {
                        CommonUtils.alert(activity, json.getString("message"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    CommonUtils.showCenterToast(activity, e.message, Toast.LENGTH_LONG)
                }
            }
            
            // Network failure hides the loader and shows the error text; no Firebase read or
            // activity start happens.
            override fun onFailure(errorMessage: String) {
                CommonUtils.showLoadingGif(activity, 0)
                CommonUtils.showCenterToast(activity, errorMessage, Toast.LENGTH_LONG)
            }
        })
        
        // The "event_id" sent to the server is the same meeting id that is shared by invite and
        // passed as "conference_id".
        helper.addParams("action", "set_is_streaming")
        helper.addParams("event_id", conId)
        helper.addParams("meeting_row_id", rowId)
        helper.addParams("meeting_type", "3")
        helper.addParams("is_streaming", "1")
        helper.sendAjax()
        
    }
    
    class MyViewHolder(val upcomingBinding: UpcomingBinding) : RecyclerView.ViewHolder(upcomingBinding.root) {
        
        fun bind(upcomingMeetingViewModel: UpcomingMeetingViewModel, activity: Activity) {
            // Setting the model and executing the pending bindings at once makes the row show its
            // meeting data before it is drawn.
            upcomingBinding.upcomingmeeting = upcomingMeetingViewModel
            
            upcomingBinding.executePendingBindings()
            
        }
    }
}
