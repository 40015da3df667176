/*
 * Shows a 12-hour time picker that opens at the current time. It writes the chosen time into the
 * tvTime field of the alert layout as zero-padded hours and minutes followed by AM or PM, the same
 * shape the calendar option in the broadcast menu parses.
 */
package com.example.care24.bridge.BroadcastModule

import android.app.TimePickerDialog
import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import com.example.care24.bridge.R
import java.util.Calendar

internal class TimeClickListener(private val activity: MyEventDetailsActivity, private val alertLayout: View) : View.OnClickListener {
    override fun onClick(view: View) {
        val mcurrentTime = Calendar.getInstance()
        val hour = mcurrentTime[Calendar.HOUR_OF_DAY]
        val minute = mcurrentTime[Calendar.MINUTE]
        // The final false argument selects 12-hour mode, and the picker opens at the current hour
        // and minute.
        val mTimePicker = TimePickerDialog(activity, R.style.TimePickerDialogStyle, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(timePicker: TimePicker, selectedHour: Int, selectedMinute: Int) {
                // Hours 12 to 23 are marked PM and hours 0 to 11 are marked AM.
                val AM_PM = if (selectedHour > 11) "PM" else "AM"
                val min = if (selectedMinute < 10) "0$selectedMinute" else selectedMinute.toString()
                var hour: String
                // Hour 0 shows as 12, hours below 10 get a leading zero, hours 13 to 23 drop 12
                // and are then padded, and hours 10 to 12 pass through unchanged. So 19:05 becomes
                // 07:05 PM, 9:30 becomes 09:30 AM and 12:00 stays 12:00 PM.
                if (selectedHour == 0) {
                    hour = "12"
                } else if (selectedHour < 10) {
                    hour = "0$selectedHour"
                } else if (selectedHour > 12) {
                    hour = "" + (selectedHour - 12)
                    if (hour.toInt() < 10) hour = "0$hour"
                } else hour = "" + selectedHour
                val tvTime = alertLayout.findViewById<TextView>(R.id.tvTime)
                tvTime.text = "$hour:$min $AM_PM"
            }
        }, hour, minute, false)
        mTimePicker.setTitle("Select Time")
        mTimePicker.show()
    }
}
