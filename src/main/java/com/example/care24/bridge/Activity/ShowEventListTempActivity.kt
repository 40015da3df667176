/*
 * Loads one of four broadcast event lists into MyBroadcastViewModel, picked by matching the
 * "title" intent extra against string resources. It reloads when the UPDATE_LIST preference is
 * present. onResume reads barTitle and myEventsViewModel, which onCreate sets only when the extra
 * exists.
 */
package com.example.care24.bridge.Activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.example.care24.bridge.R
import com.example.care24.bridge.utils.PreferenceProvider
import com.example.care24.bridge.viewmodel.MyBroadcastViewModel

class ShowEventListTempActivity : AppCompatActivity() {
    lateinit var myEventsViewModel: MyBroadcastViewModel
    lateinit var barTitle:String
    override fun onCreate(savedInstanceState: Bundle?) {
        PreferenceProvider.initialize(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_event_list)

        if (intent.hasExtra("title")) {
            barTitle = intent.getStringExtra("title") as String

            supportActionBar!!.setTitle(intent.getStringExtra("title"))

            myEventsViewModel = ViewModelProviders.of(this).get(MyBroadcastViewModel::class.java)
            // Titles are compared with resource strings. A title matching none of the four loads
            // no list, though it still appears in the action bar.
            if (barTitle == getString(R.string.MY_BROADCAST))
                myEventsViewModel.getMyEventList(this)
            else if (barTitle == getString(R.string.BOOKED_BROADCAST))
                myEventsViewModel.getBookEventList(this)
            else if (barTitle == getString(R.string.INVITED_BROADCAST))
                myEventsViewModel.getInvitedEventList(this);
            else if (barTitle == getString(R.string.PUBLIC_BROADCAST))
                myEventsViewModel.getPublicEventList(this)


        }
    }

    override fun onResume() {
        if (PreferenceProvider.contains("UPDATE_LIST")) {
            // UPDATE_LIST is a one-shot flag: removing it before reloading means each setting of
            // it causes exactly one reload.
            PreferenceProvider.removeKey("UPDATE_LIST")

            if (barTitle == getString(R.string.MY_BROADCAST))
                myEventsViewModel.getMyEventList(this)
            else {
                supportActionBar!!.setTitle(getString(R.string.BOOKED_BROADCAST))
                myEventsViewModel.getBookEventList(this)
            }

        }
        super.onResume()
    }
}
