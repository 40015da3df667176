/*
 * Handles the server reply to subscribing to an event and routes it by the status field. Status
 * "1" shows a confirmation dialog whose OK and Add to Calendar buttons both store UPDATE_LIST as 1
 * and close the activity. Status "3" opens the low-balance popup, status "2" opens the slot-busy
 * alert, passing on the same event id and url, status "4" opens the logout prompt, and any other
 * status shows the server message. The loading indicator is hidden on every reply, success or
 * failure.
 */
package com.example.care24.bridge.BroadcastModule

import androidx.appcompat.app.AlertDialog
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.PreferenceProvider
import org.json.JSONException
import org.json.JSONObject

class PaySubscribeCallback internal constructor(private val activity: ShowEventDetailsActivity, private val eventId: String, private val url: String) : RetroCallBacks {

    override fun onSuccess(data: String?) {
        Logger.error("subscribe response $data")
        CommonUtils.showLoadingGif(activity, 0)
        try {
            // Malformed JSON or a missing status or message throws JSONException, which leads to a
            // generic alert.
            val json = JSONObject(data)
            if (json.getString("status") == "1") {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(activity.getString(R.string.app_name))
                // The dialog is not cancelable, so the user must pick one of its buttons.
                builder.setCancelable(false)
                builder.setMessage(json.getString("message"))
                builder.setPositiveButton("OK") { dialog, which ->
                    try {
                        if (json.getString("status") == "1") {
                            dialog.dismiss()
                            // Both buttons store UPDATE_LIST as 1 before finishing the activity.
                            PreferenceProvider.save("UPDATE_LIST", 1)
                            activity.finish()
                        } else {
                            dialog.dismiss()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        CommonUtils.alert(activity, "Something went wrong")
                        dialog.dismiss()
                    }
                }
                if (json.getString("status") == "1") {
                    builder.setNeutralButton("Add to Calendar") { dialog, which ->
                        CommonUtils.addToCalendar(activity, activity.eventDetails.databaseDate, activity.eventDetails.txtEventtime, activity.eventDetails.txtTitle, activity.eventDetails.event_duration, activity.eventDetails.txtDescription)
                        dialog.dismiss()
                        PreferenceProvider.save("UPDATE_LIST", 1)
                        activity.finish()
                    }
                }

                val alertDialog = builder.create()
                alertDialog.show()
            } else if (json.getString("status") == "3") {
                activity.lowBalancePopup()
            } else if (json.getString("status") == "2") {
                val slotBusy = json.getString("message")
                activity.slotBusyAlert(slotBusy, eventId, url)
            } else if (json.getString("status") == "4") {
                activity.logoutAlert(json)
            } else {
                CommonUtils.alert(activity, json.getString("message"))
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            CommonUtils.alert(activity, "Something went wrong")
        }

    }

    override fun onFailure(error: String?) {
        CommonUtils.showLoadingGif(activity, 0)
        CommonUtils.alert(activity, error)

    }
}
