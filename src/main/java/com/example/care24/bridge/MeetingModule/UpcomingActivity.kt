/*
 * Shows the Upcoming Meetings screen and gets an UpcomingMeetingViewModel scoped to this activity.
 * It then asks that model to load the meeting list, passing the activity in, on every onCreate.
 */
package com.example.care24.bridge.MeetingModule

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.example.care24.bridge.R
import com.example.care24.bridge.viewmodel.UpcomingMeetingViewModel

class UpcomingActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upcoming)
        title = "Upcoming Meetings"

        val upcomingmeetingviewmodel = ViewModelProviders.of(this).get(UpcomingMeetingViewModel::class.java)
        upcomingmeetingviewmodel.getUpcomingMeetingList(this)
    }
}
