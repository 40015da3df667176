/*
 * Opens a date picker for repeating a broadcast, starting at the event's stored date and refusing
 * earlier days. It writes the chosen date into the tvDate field of the given alert layout as
 * yyyy-MM-dd. dbDateSplit must hold the year, the 1-based month and the day as strings at indices
 * 0 to 2.
 */
package com.example.care24.bridge.BroadcastModule

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView
import com.example.care24.bridge.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

internal class DateClickListener(
        private val activity: MyEventDetailsActivity,
        private val dbDateSplit: List<String>,
        private val alertLayout: View
) : View.OnClickListener {
    override fun onClick(view: View) {
        val myCalendar = Calendar.getInstance()
        myCalendar[Calendar.YEAR] = Integer.parseInt(dbDateSplit[0])
        // Calendar months are zero-based, so a stored month of 03 becomes 2.
        myCalendar[Calendar.MONTH] = Integer.parseInt(dbDateSplit[1]) - 1
        myCalendar[Calendar.DAY_OF_MONTH] = Integer.parseInt(dbDateSplit[2])
        val date = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            myCalendar[Calendar.YEAR] = year
            // The picker already reports a zero-based month, so no adjustment is needed: picking
            // day 5 of month index 2 formats as yyyy-03-05.
            myCalendar[Calendar.MONTH] = monthOfYear
            myCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
            val myFormat = "yyyy-MM-dd"
            // Locale.US keeps the digits ASCII whatever the device locale is.
            val sdf = SimpleDateFormat(myFormat, Locale.US)
            val tvDate = alertLayout.findViewById<TextView>(R.id.tvDate)
            tvDate.text = sdf.format(myCalendar.time)
        }
        val dialog = DatePickerDialog(activity, R.style.TimePickerDialogStyle, date, myCalendar[Calendar.YEAR], myCalendar[Calendar.MONTH], myCalendar[Calendar.DAY_OF_MONTH])
        val datePicker = dialog.datePicker
        // minDate is the stored date at the current time of day. Subtracting one second keeps that
        // start day itself selectable while blocking earlier ones.
        datePicker.minDate = myCalendar.timeInMillis - 1000
        dialog.show()
    }
}
