/*
 * Collects a meeting name, a date and a start time, then posts them to URLHelper.SCHEDULE_MEETING
 * through RetroHelper when the create_meeting menu item is tapped. onCreate wires the date row to
 * write a yyyy-MM-dd value into dateTv through the shared myCalendar. It wires the time row to
 * write a 12-hour IST label into FromTime, reveal relativeTotime and fill toTime with a label one
 * hour later. The TextViews themselves hold this state, and onOptionsItemSelected checks them
 * against their placeholder texts before sending. The server's JSON status and message decide
 * which alert appears afterwards.
 */
package com.example.care24.bridge.MeetingModule

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.PreferenceProvider
import com.example.care24.bridge.utils.URLHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

class ScheduleMeetingActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the hint line below, which reads the NAME preference.
        PreferenceProvider.initialize(this)
        setContentView(R.layout.activity_schedule_meeting)
        title = "Schedule Meeting"

        (findViewById<View>(R.id.meetingName) as EditText).hint = PreferenceProvider.get("NAME") + "'s Bridge Meeting"

        // Shared by the date listener and the dialog's starting values, so reopening the picker
        // starts from the last chosen date.
        var myCalendar = Calendar.getInstance()

        findViewById<RelativeLayout>(R.id.relativeDate).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                val date = object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                        myCalendar.set(Calendar.YEAR, year)
                        myCalendar.set(Calendar.MONTH, monthOfYear)
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        val myFormat = "yyyy-MM-dd"
                        val sdf = SimpleDateFormat(myFormat, Locale.US)
                        (findViewById<View>(R.id.dateTv) as TextView).text = sdf.format(myCalendar.time)
                    }
                }

                val dpDialog = DatePickerDialog(
                    this@ScheduleMeetingActivity, R.style.TimePickerDialogStyle, date, myCalendar.get(Calendar.YEAR), myCalendar.get(
                        Calendar.MONTH
                    ), myCalendar.get(Calendar.DAY_OF_MONTH)
                )
                val dDate = dpDialog.datePicker
                // Days before today are disabled, since minDate is the current clock time minus
                // one second.
                dDate.minDate = System.currentTimeMillis() - 1000
                dpDialog.show()
            }
        })
        (findViewById<View>(R.id.FromTime) as TextView).text = "Set Time in IST"
        findViewById<RelativeLayout>(R.id.relativeFromTime).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Code for Time Picking

                val currentFromTime = Calendar.getInstance()
                // The picker opens at the current hour and minute, in 12-hour mode because the
                // last constructor argument is false.
                val fromHrs = currentFromTime.get(Calendar.HOUR_OF_DAY)
                val fromMins = currentFromTime.get(Calendar.MINUTE)
                val mTimePicker: TimePickerDialog
                mTimePicker = TimePickerDialog(this@ScheduleMeetingActivity, R.style.TimePickerDialogStyle, object : TimePickerDialog.OnTimeSetListener {
                    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {


                        var am_pm = ""
                        // Hours 12 to 23 are PM. For example, hourOfDay 14 with minute 5 gives hrs
                        // "02", mins "05" and the label "02:05 PM IST".
                        if (hourOfDay > 11)
                            am_pm = "PM"
                        else
                            am_pm = "AM"
                        var hrs = ""
                        var mins = ""
                        if (hourOfDay == 0) {
                            hrs = "12"
                        } else if (hourOfDay < 10) {
                            hrs = "0" + hourOfDay
                        } else if (hourOfDay > 12) {
                            val hr = hourOfDay - 12
                            if (hr < 10)
                                hrs = "0" + hr
                            else
                                hrs = hr.toString()
                        } else
                            hrs = hourOfDay.toString()
                        if (minute < 10)
                            mins = "0" + minute
                        else
                            mins = minute.toString()
                        (findViewById<View>(R.id.FromTime) as TextView).text = hrs + ":" + mins +  " " + am_pm + " IST"
                        val endRelative = findViewById<View>(R.id.relativeTotime) as RelativeLayout
                        // The end-time row is made visible once a start time has been set.
                        endRelative.visibility = View.VISIBLE
                        // End time is one hour after the start time
                        var endH: Int = hrs.toInt() + 1;
                        if (endH == 12) am_pm = if (hourOfDay > 11) "AM" else "PM"
                        // endH is built from the 12-hour hrs string, not from hourOfDay, and
                        // reuses mins and am_pm, which flips when endH reaches 12. For "02:05 PM",
                        // endH becomes 3 and toTime reads "03:05 PM IST".
                        if (endH < 10)
                            hrs = "0" + endH
                        else if (endH > 12) {
                            val hr = endH - 12
                            if (hr < 10)
                                hrs = "0" + hr
                            else
                                hrs = hr.toString()
                        } else
                            hrs = endH.toString()

                        // toTime is only displayed, and the request below sends the start label
                        // alone.
                        val tv = findViewById<View>(R.id.toTime) as TextView
                        tv.text = hrs + ":" + mins + " " + am_pm + " IST"
                    }
                }, fromHrs, fromMins, false)
                mTimePicker.setTitle("Select Time")
                mTimePicker.show()

            }
        })
    }

    /**
     * Swaps in the slide-down transition after the default back handling has run.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.create_meeting_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // item is asserted non-null, so a null item throws here.
        val id = item!!.itemId;

        if (id == R.id.create_meeting) {
            // Validation compares the labels with their placeholder texts, which any picked value
            // replaces, so a match means nothing was chosen.
            if ((findViewById<View>(R.id.dateTv) as TextView).text.toString().equals("Set Date")) {
                CommonUtils.alert(this, "Set a proper Date.")
            } else if((findViewById<View>(R.id.FromTime) as TextView).text.toString().equals("Set Time in IST")){
                CommonUtils.alert(this, "Set a proper Time.")
            } else {
                // The loading indicator is shown with 1 and hidden with 0 at the start of both
                // callbacks, so it is cleared on success and on failure.
                CommonUtils.showLoadingGif(this@ScheduleMeetingActivity, 1);
                val scheduleMeetingData = RetroHelper(this, URLHelper.SCHEDULE_MEETING, object : RetroCallBacks {
                    override fun onSuccess(response: String?) {
                        CommonUtils.showLoadingGif(this@ScheduleMeetingActivity, 0);
                        Logger.error("Schedule respose $response")
                        var jObj = JSONObject(response)
                        // Status "1" passes an extra "1" to alert, and any other status shows the
                        // message plainly. A response with no status key shows nothing.
                        if (jObj.has("status") && jObj.getString("status").equals("1")) {
                            CommonUtils.alert(this@ScheduleMeetingActivity, jObj.getString("message"), "1")
                        } else if (jObj.has("status")) {
                            CommonUtils.alert(this@ScheduleMeetingActivity, jObj.getString("message"))
                        }
                    }

                    override fun onFailure(errorMessage: String?) {
                        CommonUtils.showLoadingGif(this@ScheduleMeetingActivity, 0);
                        CommonUtils.showCenterToast(this@ScheduleMeetingActivity, errorMessage, Toast.LENGTH_LONG)
                    }
                })


                // Every meeting scheduled from this screen is sent with meeting_type "3".
                scheduleMeetingData.addParams("meeting_type", "3")

                // Fall back to the hint as the meeting name when none was entered
                if (!TextUtils.isEmpty((findViewById<View>(R.id.meetingName) as EditText).text.toString())) {
                    scheduleMeetingData.addParams("meeting_name", (findViewById<View>(R.id.meetingName) as EditText).text.toString())
                } else {
                    scheduleMeetingData.addParams("meeting_name", (findViewById<View>(R.id.meetingName) as EditText).hint.toString())
                }


                // Both values are sent as displayed: the yyyy-MM-dd date and a 12-hour label such
                // as "02:05 PM IST".
                scheduleMeetingData.addParams("meeting_date", (findViewById<View>(R.id.dateTv) as TextView).text.toString())
                scheduleMeetingData.addParams("meeting_from", (findViewById<View>(R.id.FromTime) as TextView).text.toString())
                scheduleMeetingData.sendAjax()
            }

        }
        // The superclass result is returned even when create_meeting was handled above.
        return super.onOptionsItemSelected(item)
    }
}
