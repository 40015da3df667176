/*
 * Opens a 12-hour time picker at the device's current time and writes the chosen time into the
 * activity's tvTime field as zero-padded hours and minutes plus AM or PM. The check in
 * CreateClickListener treats a tvTime of 00:00 as unset, and this output never has that shape.
 */
package com.example.care24.bridge.BroadcastModule

import android.app.TimePickerDialog
import android.view.View
import android.widget.TextView
import android.widget.TimePicker

import com.example.care24.bridge.R

import java.util.Calendar

class BroadcastTimeClickListener(private val activity: CreateBroadcastActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val calendar: Calendar = Calendar.getInstance()
        val current_hour = calendar.get(Calendar.HOUR_OF_DAY)
        val current_minute = calendar.get(Calendar.MINUTE)

        val timePickerDialog = activity.let {
            TimePickerDialog(it, R.style.TimePickerDialogStyle, { timePicker: TimePicker?, hourOfDay: Int, minute: Int ->
                var status: String = "AM"
                if (hourOfDay > 11) {
                    status = "PM"
                }
                var min: String = ""
                if(minute < 10){
                    min = "0" + minute
                }else {
                    min = minute.toString()
                }
                var calHours: Int = 0
                var realhours: String = ""
                // Hour 0 becomes 12, 1 to 9 get a leading zero, 13 to 23 drop 12 and are padded,
                // and 10 to 12 stay as they are, so 13:07 shows 01:07 PM and 0:05 shows 12:05 AM.
                if (hourOfDay == 0) {
                    realhours = "12"
                } else if (hourOfDay < 10) {
                    realhours = "0" + hourOfDay
                } else if (hourOfDay > 12) {
                    calHours = hourOfDay - 12
                    realhours = if (calHours < 10) {
                        "0" + calHours
                    } else calHours.toString()
                } else {
                    realhours = hourOfDay.toString()
                }
                activity.findViewById<TextView>(R.id.tvTime).text = ""+realhours + ":" + min + " " + status
            }, current_hour, current_minute, false)
        }
        timePickerDialog.setTitle("Select Time")
        timePickerDialog.show()
    }
}
