/*
 * Builds and shows a popup menu for the event detail screen when the bound view is clicked. The
 * menu has four actions, and each one dismisses the popup before it acts. The calendar action
 * turns the event's stored date and 12-hour time into a start instant and hands it to the system
 * calendar insert screen. Sharing and repeating are passed to CommonUtils and the activity, and
 * the banner action either requests permissions or opens the image cropper. All event data is read
 * from activity.eventDetails at tap time.
 */
package com.example.care24.bridge.BroadcastModule

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import java.util.Calendar
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.example.care24.bridge.R
import com.example.care24.bridge.utils.CommonUtils
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView

/**
 * Click listener for click menu and create popup with different options
 */
internal class MoreOptionsClickListener(private val activity: MyEventDetailsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        // A new dialog is built on every click, so the listeners below bind to this instance only
        // and nothing carries over between openings.
        val dialog = Dialog(activity)
        dialog.setContentView(R.layout.fragment_broadcast_menu_bottom_sheet)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)
        // The transparent window background lets the layout's own drawable define the visible
        // edges, and the style supplies the enter and exit animation.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.attributes.windowAnimations = R.style.dialog_animation
        val addCalendar = dialog.findViewById<TextView>(R.id.addCalendar)
        addCalendar.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            try {
                // databaseDate is read as year, month and day joined by dashes, so indices 0, 1
                // and 2 give the year, the 1-based month and the day.
                val div = activity.eventDetails.databaseDate?.split("-")
                // txtEventtime is read as hours, a colon, minutes, a space, then AM or PM. For
                // "07:30 PM" the first split gives "07" and "30 PM", and minuteSplit gives "30"
                // and "PM", so hour becomes 19 and Min becomes 30.
                val timeSplitPM_AM = activity.eventDetails.txtEventtime?.split(":")
                var hour = timeSplitPM_AM?.get(0)?.let { Integer.parseInt(it) }
                val minuteSplit = timeSplitPM_AM?.get(1)?.split(" ")
                // 12-hour clock to 24-hour clock; 12 PM stays 12
                if (minuteSplit?.get(1) == "PM" && hour != 12) hour = hour!! + 12
                if (minuteSplit?.get(1) == "AM" && hour == 12) hour = 0
                val Min = Integer.parseInt(minuteSplit!![0])
                val year = div?.get(0)?.let { Integer.parseInt(it) }
                val monthNum = div?.get(1)?.let { Integer.parseInt(it) }
                val day = div?.get(2)?.let { Integer.parseInt(it) }
                val startTime = Calendar.getInstance()
                // This indexed set assigns the year, zero-based month, day, hour of day and minute
                // in one call, so a month of 05 in the date string becomes 4 here. Seconds and
                // milliseconds are not set.
                startTime[year!!, monthNum!! - 1, day!!, hour!!] = Min
                val endTime = Calendar.getInstance()
                endTime[year, monthNum - 1, day, 14] = 30
                // The insert intent carries the begin time, the title with event_duration
                // appended, the description, a fixed location text and busy availability.
                val intent = Intent(Intent.ACTION_INSERT)
                        .setData(CalendarContract.Events.CONTENT_URI)
                        .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime.timeInMillis)
                        .putExtra(CalendarContract.Events.TITLE, activity.eventDetails.txtTitle + " (" + activity.eventDetails.event_duration + " Hr/s Event)")
                        .putExtra(CalendarContract.Events.DESCRIPTION, activity.eventDetails.txtDescription)
                        .putExtra(CalendarContract.Events.EVENT_LOCATION, "Bridge Connect App")
                        .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                CommonUtils.showCenterToast(activity, "Not found supported app in your device.", Toast.LENGTH_LONG)
            }
        })
        val shareButton = dialog.findViewById<TextView>(R.id.shareBroadcast)
        shareButton.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            // Sharing is passed entirely to CommonUtils with the current eventDetails.
            CommonUtils.shareInvitationVia(activity, activity.eventDetails)
        })
        val editButton = dialog.findViewById<TextView>(R.id.changeBanner)
        editButton.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            // Every permission in this list must be granted before the cropper opens. If any is
            // missing, all of them are requested again with request code 1, the user is told to
            // grant them, and the cropper is not started on that tap.
            val permission = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.READ_PHONE_STATE
            )
            if (!CommonUtils.hasPermissions(activity, *permission)) {
                ActivityCompat.requestPermissions(activity, permission, 1)
                Toast.makeText(activity.applicationContext, "Please provide Camera and other permissions.", Toast.LENGTH_LONG).show()
            } else {
                // The cropper is locked to a 5:3 aspect ratio with guidelines shown, and its
                // result comes back to the activity, not to this listener.
                CropImage.activity(null).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(5, 3).start(activity)
            }
        })
        val repeatBroadcast = dialog.findViewById<TextView>(R.id.rescheduleBroadcast)
        repeatBroadcast.setOnClickListener(View.OnClickListener {
            dialog.dismiss()
            // Repeating the broadcast is handed off to the activity's repeatBroadcastAlert.
            activity.repeatBroadcastAlert()
        })
        dialog.show()
    }
}
