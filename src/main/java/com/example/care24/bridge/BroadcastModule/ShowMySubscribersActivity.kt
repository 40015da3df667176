/*
 * Shows the subscribers of one event. With an event_id extra, it obtains MySubscribersViewModel
 * and asks it to load that event's subscribers, passing this activity along. Without the extra, it
 * hides the list and shows a no-subscribers message instead.
 */
package com.example.care24.bridge.BroadcastModule

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.example.care24.bridge.R
import com.example.care24.bridge.viewmodel.MySubscribersViewModel

class ShowMySubscribersActivity : AppCompatActivity() {

     /**
      * The field is set only when event_id is present, so reading it on the other path would throw
      * UninitializedPropertyAccessException.
      */
     lateinit var mySubscribersViewModel: MySubscribersViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Subscriber List"
        setContentView(R.layout.activity_show_my_subscribers)
        if (intent.hasExtra("event_id")) {
            mySubscribersViewModel = ViewModelProviders.of(this).get(MySubscribersViewModel::class.java)
            // The !! relies on hasExtra: an event_id extra that is present but not a String yields
            // null and throws here.
            mySubscribersViewModel.getSubscriberDetails(this, intent.getStringExtra("event_id")!!)
        } else {
            findViewById<RecyclerView>(R.id.mySubscriberRecyleView).visibility = View.GONE
            findViewById<TextView>(R.id.noSubscriberText).visibility = View.VISIBLE
            findViewById<TextView>(R.id.noSubscriberText).text = "No subscribers for  this event"
        }
    }
}
