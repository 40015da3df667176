/*
 * Fetches upcoming meetings through RetroHelper, parses the JSON reply into row view models and
 * publishes them through a MutableLiveData. It also writes directly to the given Activity's
 * RecyclerView and empty-state TextView. The loading indicator is shown before the request and
 * hidden again in the success, parse-error and failure paths. Rows are built by the secondary
 * constructor from UpcomingMeetings, while the no-argument instance owns the list and drives the
 * request.
 */
package com.example.care24.bridge.viewmodel

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.care24.bridge.Adapter.UpcomingMeetingAdapter
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.model.UpcomingMeetings
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.PreferenceProvider
import com.example.care24.bridge.utils.URLHelper
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class UpcomingMeetingViewModel() : ViewModel() {

     /**
      * The lateinit fields are set only by the secondary constructor, so reading any of them on
      * the list-holder instance throws UninitializedPropertyAccessException.
      */
     lateinit var rowId: String

     lateinit var meetingDate: String

     lateinit var meeting_id: String

     lateinit var topic_text: String

     lateinit var mf_channel: String

     lateinit var reaming_duration: String

    var arrayListMutableLiveData: MutableLiveData<ArrayList<UpcomingMeetingViewModel>>

    /**
     * The same list is cleared and refilled on each response and is handed to the adapter by
     * reference.
     */
    var arrayList: ArrayList<UpcomingMeetingViewModel>

    init {
        arrayListMutableLiveData = MutableLiveData()
        arrayList = ArrayList()
    }

    /**
     * The init block has already run here, so every row also holds its own empty list and
     * LiveData.
     */
    constructor(upcomingMeeting:UpcomingMeetings):this(){
        this.rowId = upcomingMeeting.rowId
        this.meetingDate = upcomingMeeting.meetingDate
        this.meeting_id = upcomingMeeting.meeting_id
        this.topic_text= upcomingMeeting.topic_text
        this.mf_channel = upcomingMeeting.mf_channel
        this.reaming_duration = upcomingMeeting.reaming_duration
    }

    /**
     * The Activity must contain views with the ids upcomingRecyleView and noEventText, because
     * every callback path looks them up with findViewById.
     */
    fun getUpcomingMeetingList(showEventListTempActivity: Activity) {
        CommonUtils.showLoadingGif(showEventListTempActivity,1)

        // The request starts only when sendAjax is called at the end of this chain, and the
        // Activity is captured by both callbacks.
        RetroHelper(
            PreferenceProvider.getContext(),
            URLHelper.UPCOMING_MEETING, object : RetroCallBacks {
                override fun onSuccess(response: String?) {
                    Logger.error("upcoming meeting response " + response)
                    CommonUtils.showLoadingGif(showEventListTempActivity,0)
                    // Clearing first keeps repeated calls from piling up rows, but if parsing
                    // fails partway, the rows added before the failure stay in the list.
                    arrayList.clear()



                    try {
                        val jsonObject = JSONObject(response)


                        if (jsonObject.has("status") && jsonObject.getString("status")=="1"){
                            if (jsonObject.has("meeting_list")){
                                // meeting_list must be a JSON object keyed by arbitrary keys; if
                                // it is an array, getJSONObject throws and control jumps to the
                                // catch. Rows follow the order of keys().
                                val jsonObjectMeetingList = jsonObject.getJSONObject("meeting_list")

                                if (jsonObjectMeetingList.length() >0 ){

                                    val keys = jsonObjectMeetingList.keys()

                                    while ( keys.hasNext()){
                                        val key = keys.next()
                                        val jsonObjectMeeting = jsonObjectMeetingList.getJSONObject(key)

                                        val upcomingMeetings = UpcomingMeetings()
                                        // All six fields are required in every entry. For example,
                                        // if the third entry lacks mf_channel, the list keeps two
                                        // rows, LiveData is not updated and the error toast shows.
                                        upcomingMeetings.meetingDate = jsonObjectMeeting.getString("meeting_date")
                                        upcomingMeetings.meeting_id = jsonObjectMeeting.getString("conference_id")
                                        upcomingMeetings.reaming_duration = jsonObjectMeeting.getString("remaining_duration")
                                        upcomingMeetings.rowId = jsonObjectMeeting.getString("meeting_row_id")
                                        upcomingMeetings.topic_text = jsonObjectMeeting.getString("meeting_name")
                                        upcomingMeetings.mf_channel = jsonObjectMeeting.getString("mf_channel")

                                        val upcomingMeeting = UpcomingMeetingViewModel(upcomingMeetings)

                                        arrayList.add(upcomingMeeting)
                                    }

                                }

                            }
                        }


                        // The value is published even when the list is empty, so observers also
                        // see the no-meetings case.
                        arrayListMutableLiveData.value = arrayList

                        // Only a non-empty list reveals the RecyclerView and hides the empty-state
                        // text.
                        if (arrayListMutableLiveData!=null && arrayList!=null && arrayList.size>0){

                            if (showEventListTempActivity.findViewById<RecyclerView>(R.id.upcomingRecyleView).visibility == View.GONE){
                                showEventListTempActivity.findViewById<RecyclerView>(R.id.upcomingRecyleView).visibility = View.VISIBLE

                            }
                            showEventListTempActivity.findViewById<TextView>(R.id.noEventText).visibility = View.GONE


                            // A new adapter and layout manager are attached on every successful
                            // load, each wrapping the shared arrayList.
                            var myEventsViewAdapter  = UpcomingMeetingAdapter(showEventListTempActivity,arrayList)
                            val layoutmanager: LinearLayoutManager = LinearLayoutManager(showEventListTempActivity as Context, LinearLayoutManager.VERTICAL,false)
                            showEventListTempActivity.findViewById<RecyclerView>(R.id.upcomingRecyleView).layoutManager = layoutmanager

                            showEventListTempActivity.findViewById<RecyclerView>(R.id.upcomingRecyleView).adapter = myEventsViewAdapter
                        }
                        else
                        {
                            // Covers a status other than "1", a missing meeting_list and an empty
                            // meeting_list. If message is also absent, getString throws and the
                            // catch shows the toast instead.
                            showEventListTempActivity.findViewById<RecyclerView>(R.id.upcomingRecyleView).visibility = View.GONE
                            showEventListTempActivity.findViewById<TextView>(R.id.noEventText).text =jsonObject.getString("message")
                        }


                    } catch (e: JSONException) {
                        // Only JSONException is caught here; any other exception from the views or
                        // adapter escapes the callback.
                        Logger.error("My event onFailure response " + e)
                        CommonUtils.showCenterToast(showEventListTempActivity,"Something went wrong. Please try again later.",Toast.LENGTH_LONG)
                        CommonUtils.showLoadingGif(showEventListTempActivity ,0 )
                    }


                }


                // Sets the text and hides the loader but leaves the RecyclerView visibility and
                // the list as they were, so rows from an earlier load stay on screen.
                override fun onFailure(message: String?) {

                    showEventListTempActivity.findViewById<TextView>(R.id.noEventText).text = message
                    CommonUtils.showLoadingGif(showEventListTempActivity,0)
                    CommonUtils.showCenterToast(showEventListTempActivity,message, Toast.LENGTH_LONG)
                }

            }).sendAjax()

    }

}
