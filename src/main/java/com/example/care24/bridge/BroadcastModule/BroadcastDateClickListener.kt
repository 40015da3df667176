/*
 * Opens a date picker when clicked, saves the picked date into the shared Calendar, and shows it
 * as yyyy-MM-dd in the tvDate field of CreateBroadcastActivity.
 */
package com.example.care24.bridge.BroadcastModule

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView

import com.example.care24.bridge.R

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * The AtomicReference must hold a non-null Calendar before any click, because every access uses !!
 * and throws otherwise.
 */
class BroadcastDateClickListener (private val activity: CreateBroadcastActivity, private val myCalendar: AtomicReference<Calendar?>) :  View.OnClickListener{
    override fun onClick(view: View) {
        // Writes the picked year, month and day into the shared Calendar, so the dialog opens on
        // that date next time.
        val date = DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            myCalendar.get()!!.set(Calendar.YEAR, year)
            myCalendar.get()!!.set(Calendar.MONTH, monthOfYear)
            myCalendar.get()!!.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            // Locale.US keeps the digits and format the same on every device locale.
            val df = SimpleDateFormat("yyyy-MM-dd", Locale.US)
            activity.findViewById<TextView>(R.id.tvDate).text = df.format(myCalendar.get()!!.getTime())
        }
        val dateDialog =
            DatePickerDialog(activity, R.style.TimePickerDialogStyle, date, myCalendar.get()!!.get(Calendar.YEAR), myCalendar.get()!!.get(
                Calendar.MONTH), myCalendar.get()!!.get(Calendar.DAY_OF_MONTH))
        // Blocks past days; the limit is one second before the current time.
        dateDialog.datePicker.minDate = System.currentTimeMillis() - 1000
        dateDialog.show()
    }
}
