/*
 * Shows a bottom sheet that lets the user start a meeting, join one by id, or return to a running
 * one, depending on the dialog type passed through newInstance. Starting or joining posts a
 * request through RetroHelper. On success the sheet dismisses itself, reads the meeting's
 * remaining time once from the Firebase node under meetingTimeRef for the channel, and opens
 * MeetingActivity only when that time is above zero. Starting also posts a separate
 * streaming-status request, and it seeds the Firebase node with the server's remaining duration
 * when the node is empty. Toasts and the activity launch use the context captured in onAttach, so
 * they need the fragment to be attached.
 */
package com.example.care24.bridge.MeetingModule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.example.care24.bridge.Activity.MeetingActivity
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.PreferenceProvider
import com.example.care24.bridge.utils.URLHelper
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

import org.json.JSONException
import org.json.JSONObject

class MMenuOptionFragment : BottomSheetDialogFragment() {
    /**
     * Defaults to "0", so the start sheet shows when no arguments bundle is set. If a bundle
     * exists but lacks the key, onCreate overwrites this with null, which selects the return-only
     * sheet.
     */
    internal var dialogType: String? = "0"
    internal var channelID: String? = ""
    /**
     * Stays null until onAttach runs. Every toast and the MeetingActivity launch read it.
     */
    internal var con: Context? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the same keys that newInstance writes, so both places must change together.
        arguments?.let {
            dialogType = it.getString("0")
            channelID = it.getString("")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView : View

        // Dialog type "0" shows the start-meeting sheet and "1" shows the join sheet. Any other
        // value, including null, reuses the start layout but shows only the return row, which
        // rejoins the running meeting through MMenuOptionClickListener.
        if (dialogType == "0") {
            rootView = inflater.inflate(R.layout.fragment_mmenu_option, container, false)
            val meetingId = rootView.findViewById<TextView>(R.id.meetingId)
            // The label embeds the stored REF_CODE preference. The switch below decides whether
            // this personal id is requested.
            meetingId.text = "Use Personal Meeting Id (" + PreferenceProvider.get("REF_CODE") + ")"
            rootView.findViewById<Button>(R.id.startBtn).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    // The loading indicator is called with 1 here and with 0 at the start of each
                    // callback, so every outcome clears it.
                    CommonUtils.showLoadingGif(activity as Activity, 1)
                    // The helper is built first and sent only after meeting_type is added below.
                    // The callbacks run later, when the response arrives.
                    val retroHelper = RetroHelper(activity as Context, URLHelper.START_MEETING, object: RetroCallBacks {
                        override fun onSuccess(success: String?) {
                            Logger.error("start meeting response " + success)
                            CommonUtils.showLoadingGif(activity as Activity, 0)
                            // JSONObject(success) throws JSONException when the body is null or
                            // not JSON. getString then throws if a key such as conference_id or
                            // meeting_row_id is absent. Both are caught below.
                            try {
                            val startMeetJson = JSONObject(success)
                            // Dismissal happens only after the body parses as JSON. A parse
                            // failure leaves the sheet open, while a missing key found later
                            // leaves it already closed.
                            dismiss()

                            //start a ajax request to update the streaming status
                            startConferenceAjax( startMeetJson.getString("conference_id"), startMeetJson.getString("meeting_row_id") )

                            // Reads the channel's timer node once rather than keeping a live
                            // listener, so later timer changes are not seen here.
                            FirebaseUpdaterHelper.meetingTimeRef.child(channelID!!).addListenerForSingleValueEvent(object:  ValueEventListener {
                                override fun onCancelled(p0: DatabaseError) {
                                    Logger.error("cancelled " + p0)
                                }

                                override fun onDataChange(snapshot: DataSnapshot) {
                                    Logger.error("onDataChange " + snapshot)
                                    var remaining_time = ""
                                    // A present node means the meeting's timer already exists. Its
                                    // event_remaing_time key is used, falling back to "60" when
                                    // the key or map is missing.
                                    if (snapshot.getValue() != null) {
                                        val eventMap = snapshot.getValue() as HashMap<String, String>?
                                        if (eventMap != null) {
                                            remaining_time = if (eventMap.containsKey("event_remaing_time")) "${eventMap["event_remaing_time"]}" else "60"
                                        } else remaining_time = "60"
                                    } else {
                                        // An empty node is seeded from the start response. For
                                        // example, remaining_duration "45" is written to Firebase
                                        // and then passed on as "45". An absent value gives "0",
                                        // which leads to the completed toast.
                                        remaining_time = startMeetJson.optString("remaining_duration", "0")
                                        FirebaseUpdaterHelper.updateMeetingTimer(channelID, remaining_time)
                                    }
                                    // Only a positive minute count opens the meeting as host. "0"
                                    // or a negative value shows the completion toast instead.
                                    if (remaining_time.toInt() > 0) {
                                        openMeetingActivity(startMeetJson.getString("conference_id"), true, startMeetJson.getString("meeting_row_id"), remaining_time, channelID!!)
                                    } else CommonUtils.showCenterToast(con, "Your event duration is completed.", Toast.LENGTH_LONG)
                                }
                            }
                            )
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }

                        override fun onFailure(error: String?) {
                            CommonUtils.showLoadingGif(activity as Activity, 0)
                            CommonUtils.showCenterToast(con, error, Toast.LENGTH_LONG)
                        }

                    })
                    val usePmiCheckbox = rootView.findViewById<Switch>(R.id.switchUsePID)
                    // A checked switch sends meeting_type "1" and an unchecked one sends "2".
                    if (usePmiCheckbox.isChecked()) {
                        retroHelper.addParams("meeting_type", "1")
                    } else retroHelper.addParams("meeting_type", "2")
                    retroHelper.sendAjax()
                }
            })
        }
        else if (dialogType == "1") {

            rootView = inflater.inflate(R.layout.fragment_join_option, container, false)
            rootView.findViewById<Button>(R.id.btnJoin).setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View) {
                    val meetingId = rootView.findViewById<TextInputEditText>(R.id.meetingIdtv)
                    // The field text is turned into a string and then checked for emptiness, so a
                    // blank field never reaches the server.
                    val conferenceId = "${meetingId.getText()}"
                    if (!TextUtils.isEmpty(conferenceId)) {
                        CommonUtils.showLoadingGif(activity as Activity, 1)
                        val retroHelper = RetroHelper(activity as Context, URLHelper.JOIN_MEETING, object: RetroCallBacks {
                            override fun onSuccess(success: String?) {
                                CommonUtils.showLoadingGif(activity as Activity, 0)
                                try {
                                val joinMeetingJson = JSONObject(success)
                                dismiss()
                                // A response without a status key only dismisses the sheet and
                                // shows nothing else.
                                if (joinMeetingJson.has("status")) {
                                    if (joinMeetingJson.getString("status") == "1") {

                                        // The channel comes from the response's date field and
                                        // shadows the fragment's channelID for this join only.
                                        val channelID = joinMeetingJson.getString("date")
                                        FirebaseUpdaterHelper.meetingTimeRef.child(channelID).addListenerForSingleValueEvent(  object: ValueEventListener {
                                            override fun onCancelled(p0: DatabaseError) {
                                                Logger.error("cancelled " + p0)
                                            }

                                            override fun onDataChange(snapshot: DataSnapshot) {
                                                Logger.error("onDataChange " + snapshot)
                                                // Unlike the start path, a joiner never creates the
                                                // timer node. An absent node means the host has not
                                                // started, so a toast is shown.
                                                if (snapshot.getValue() != null) {
                                                    val eventMap = snapshot.getValue() as HashMap<String, String>?
                                                    val remaining_time: String
                                                    if (eventMap != null) {
                                                        // The fallback here is "0" rather than the host's
                                                        // "60". A node without the key therefore reports the
                                                        // event as completed.
                                                        remaining_time = if (eventMap.containsKey("event_remaing_time")) "${eventMap["event_remaing_time"]}" else "0"
                                                    } else remaining_time = "0"
                                                    if (remaining_time.toInt() > 0) {
                                                        // Opens as a non-host, using the ids from the join
                                                        // response and the remaining time from Firebase.
                                                        openMeetingActivity(joinMeetingJson.getString("conference_id"), false, joinMeetingJson.getString("meeting_row_id"), remaining_time, channelID)
                                                    } else {
                                                        CommonUtils.showCenterToast(con, "Your event duration is completed.", Toast.LENGTH_LONG)
                                                    }
                                                } else CommonUtils.showCenterToast(con, "Meeting not started.", Toast.LENGTH_LONG)
                                            }

                                        }
                                        )
                                    } else {
                                        // Any status other than "1" surfaces the server's message.
                                        // A missing message key throws and is caught below.
                                        CommonUtils.showCenterToast(con, joinMeetingJson.getString("message"), Toast.LENGTH_LONG)
                                    }
                                }
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onFailure(error: String?) {
                                CommonUtils.showLoadingGif(activity as Activity, 0)
                                CommonUtils.showCenterToast(con, error, Toast.LENGTH_LONG)
                            }

                        })
                        // The typed id is the only parameter sent with the join request.
                        retroHelper.addParams("conference_id", conferenceId)
                        retroHelper.sendAjax()
                    } else {
                        CommonUtils.showCenterToast(con, "Enter proper meeting id", Toast.LENGTH_LONG)
                    }
                }
            })
        }
        else {
            rootView = inflater.inflate(R.layout.fragment_mmenu_option, container, false)
            // Hides the start controls and reveals the return row in the same layout used for
            // starting.
            rootView.findViewById<ConstraintLayout>(R.id.startMettingContainer).setVisibility(View.GONE)
            rootView.findViewById<RelativeLayout>(R.id.returnRelative).setVisibility(View.VISIBLE)
            rootView.findViewById<RelativeLayout>(R.id.returnRelative).setOnClickListener(MMenuOptionClickListener(this))
        }
        return rootView
    }
    /**
     * Builds the MeetingActivity intent from the five values, which are passed as extras with keys
     * matching the parameter names. isHost is true only on the start path.
     */
    fun openMeetingActivity(conferenceId: String?, isHost: Boolean, rowId: String, remainingTime: String, channelID: String) {
        val meetingActivity = Intent(con, MeetingActivity::class.java)
        meetingActivity.putExtra("conference_id", conferenceId)
        meetingActivity.putExtra("isHost", isHost)
        meetingActivity.putExtra("meeting_row_id", rowId)
        meetingActivity.putExtra("remaining_duration", remainingTime)
        meetingActivity.putExtra("channelID", channelID)

        // Launches through the attached context rather than the activity, so it depends on
        // onAttach having run.
        con!!.startActivity(meetingActivity)
    }

    override fun onStart() {
        super.onStart()
    }

    /* this method will be used to start a conference ajax.*/
    fun startConferenceAjax(conId: String, rowId: String) {
        // Runs alongside the Firebase timer read after a start, and its outcome does not gate
        // opening the meeting.
        val helper = RetroHelper(activity as Context, URLHelper.SET_MEETING_STREAMING, object: RetroCallBacks {
            override fun onSuccess(success: String) {
                Logger.error("end streaming response $success")
                try {
                    val responseObj = JSONObject(success)
                    // A status of "1" is silent success. Any other status, or a missing status,
                    // shows an alert with the server's message.
                    if (responseObj.has("status") && (responseObj.getString("status") == "1")) {
                    } else {
                        CommonUtils.alert(con, responseObj.getString("message"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(error: String) {
                CommonUtils.showCenterToast(con, error, Toast.LENGTH_LONG)
            }
        })
        // Marks the meeting row as streaming by sending is_streaming "1" with the conference and
        // row ids.
        helper.addParams("action", "set_is_streaming")
        helper.addParams("event_id", conId)
        helper.addParams("meeting_row_id", rowId)
        helper.addParams("is_streaming", "1")
        helper.sendAjax()
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the attaching context for later callbacks, which may run after dismiss() has been
        // called.
        con = context
    }
    companion object {
        /**
         * The first argument selects the sheet ("0" start, "1" join, anything else return) and the
         * second is the Firebase channel key used by the start path.
         */
        @JvmStatic fun newInstance(param1: String, channel: String) =
            MMenuOptionFragment().apply {
                arguments = Bundle().apply {
                    putString("0", param1)
                    putString("", channel);
                }
            }
    }
}
