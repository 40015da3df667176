/*
 * Sends a reschedule request when the reschedule dialog's positive button is tapped. It compares
 * the dialog's date and time text with the event's stored values and, if neither changed, stops
 * with a toast. Otherwise it shows the loading indicator and posts a request through RetroHelper.
 * MyEventDetailsRepeatBroadcastResponseCallback handles the reply and reaches the activity through
 * this listener.
 */
package com.example.care24.bridge.BroadcastModule

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.URLHelper

internal class MyEventDetailsRepeatBroadcastAlertListener(val activity: MyEventDetailsActivity, private val alertLayout: View) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        // The early return needs both fields to equal the stored values, so a change to just one
        // of them still sends a request.
        if ((alertLayout.findViewById<View>(R.id.tvDate) as TextView).text == activity.eventDetails.databaseDate && (alertLayout.findViewById<View>(R.id.tvTime) as TextView).text == activity.eventDetails.txtEventtime) {
            CommonUtils.showCenterToast(activity, "You have not modified date or time.", Toast.LENGTH_LONG)
            return
        }

        CommonUtils.showLoadingGif(activity, 1)
        val retroHelper = RetroHelper(activity.applicationContext, URLHelper.RESCHEDULE_BROADCAST, MyEventDetailsRepeatBroadcastResponseCallback(this))
        // Only the fields that were changed are sent
        if ((alertLayout.findViewById<View>(R.id.tvDate) as TextView).text != activity.eventDetails.databaseDate)
            retroHelper.addParams("event_date", (alertLayout.findViewById<View>(R.id.tvDate) as TextView).text.toString())
        if ((alertLayout.findViewById<View>(R.id.tvTime) as TextView).text != activity.eventDetails.txtEventtime)
            retroHelper.addParams("event_time", (alertLayout.findViewById<View>(R.id.tvTime) as TextView).text.toString())
        // event_id is sent on every request, even when only one of date or time was added above.
        retroHelper.addParams("event_id", activity.eventDetails.event_id)
        retroHelper.sendAjax()
    }
}
