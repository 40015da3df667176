/*
 * Fetches four kinds of event lists over HTTP, turns each JSON reply into MyBroadcastViewModel
 * rows and binds them directly into a RecyclerView on ShowEventListTempActivity; the same class
 * also serves as the Parcelable row type. Each loader first empties the shared arrayList and
 * pojoList and, if the LiveData already holds a value, replaces it with a new one. It then sends
 * one RetroHelper request whose callback parses the reply, publishes the list and shows either the
 * rows or the server's message. All four loaders append into the same arrayList, so a reply adds
 * to whatever the list holds when it arrives. Row instances carry only the event fields, which the
 * Parcel methods write and read in one fixed order.
 */
package com.example.care24.bridge.viewmodel

import android.app.Activity
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.care24.bridge.Activity.ShowEventListTempActivity
import com.example.care24.bridge.Adapter.MyEventsAdapter
import com.example.care24.bridge.Adapter.PublicEventsAdapter
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.model.MyEvents
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.PreferenceProvider
import com.example.care24.bridge.utils.URLHelper
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

/**
 * Plays two roles: a loader instance that owns arrayList, pojoList and the LiveData, and a row
 * instance built from one MyEvents. A row's own lists stay empty, and only the event fields are
 * copied or parcelled.
 */
class MyBroadcastViewModel() : ViewModel(), Parcelable {
    /**
     * Each String field below is copied as-is from MyEvents, and any of them may be null. The
     * loaders treat required JSON keys and optional keys differently, so some fields are always
     * set after a successful load and others only when the server sends them.
     */
    var event_id: String? = null
    var txtTitle: String? = null
    var txtDescription: String? = null
    var txtHostname: String? = null
    var txtEventdate: String? = null
    var txtEventtime: String? = null
    var eventType: String? = null
    var channel: String? = null
    var eventPrice: String? = null
    var event_duration: String? = null
    var avatar: String? = null
    var paymentType: String? = null
    var remainingTime: String? = null
    var isStreaming: String? = null
    var subscriptionCount: String? = null
    var speakerCount: String? = null
    var databaseDate: String? = null
    var isSpeaker: String? = null
    var bannerImage: String? = null
    /**
     * Defaults to 1 and keeps that value unless a loader sets it from JSON. Only getMyEventList
     * reads "is_recorded", so rows from the other three loaders stay at 1.
     */
    var is_recorded: Int = 1
    /**
     * Receives arrayList itself, not a copy, once per successful parse. Because the loaders can
     * swap in a new MutableLiveData, a caller must read this property again after each load rather
     * than keep an old reference.
     */
    var arrayListMutableLiveData: MutableLiveData<ArrayList<MyBroadcastViewModel>> = MutableLiveData()
    /**
     * Holds the rows for the current load. The same instance is handed to the adapter and to the
     * LiveData, so clearing it at the start of the next load also empties what they hold.
     */
    var arrayList = ArrayList<MyBroadcastViewModel>()
    /**
     * Filled only by getMyEventList, with the MyEvents objects behind each row in the same order
     * as arrayList. The other loaders clear it but never add to it.
     */
    var pojoList: ArrayList<MyEvents> = ArrayList()

    /**
     * Builds one list row by copying every event field from a parsed MyEvents. The row's
     * collections keep their fresh empty defaults, so a row can't itself act as a loader with
     * data.
     */
    constructor(myEvents: MyEvents) : this() {
        this.event_id = myEvents.event_id
        this.txtTitle = myEvents.txtTitle
        this.txtDescription = myEvents.txtDescription
        this.txtHostname = myEvents.txtHostname
        this.txtEventdate = myEvents.txtEventdate
        this.txtEventtime = myEvents.txtEventtime
        this.eventType = myEvents.eventType
        this.channel = myEvents.channel
        this.eventPrice = myEvents.eventPrice
        this.event_duration = myEvents.event_duration
        this.avatar = myEvents.avatar
        this.paymentType = myEvents.paymentType
        this.remainingTime = myEvents.remainingTime
        this.isStreaming = myEvents.isStreaming
        this.subscriptionCount = myEvents.subscriptionCount
        this.speakerCount = myEvents.speakerCount
        this.databaseDate = myEvents.databaseDate
        this.isSpeaker = myEvents.isSpeaker
        this.bannerImage = myEvents.bannerImage
        this.is_recorded = myEvents.is_recorded
    }


    /**
     * Loads the user's own events from URLHelper.MY_EVENT and binds them with MyEventsAdapter
     * (mode 1). This is the only loader that fills pojoList and reads "is_recorded", and the only
     * one that doesn't read "isStreaming".
     */
    fun getMyEventList(showEventListTempActivity: ShowEventListTempActivity) {
        // Called with 1 before the request goes out. Each handled exit below (success,
        // JSONException and onFailure) calls it again with 0.
        CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 1)
        // The size checks only skip clear() on an empty list. Clearing resets state from any
        // earlier load before the reply arrives.
        if (pojoList!!.size > 0)
            pojoList!!.clear()

        if (arrayList!!.size > 0)
            arrayList!!.clear()

        // The LiveData is replaced only if a value was ever set, so a never-used instance is kept
        // and its observers stay attached.
        if (arrayListMutableLiveData!!.value != null) {
            arrayListMutableLiveData = MutableLiveData();
        }

        // Uses the context from PreferenceProvider for the request, but the activity parameter for
        // every view lookup and toast in the callbacks.
        RetroHelper(PreferenceProvider.getContext(), URLHelper.MY_EVENT, object : RetroCallBacks {
            override fun onSuccess(response: String?) {
                Logger.error("My event response " + response);
                try {
                    val jsonObject = JSONObject(response);

                    // The list is filled only when "status" equals "1". getString turns a numeric
                    // 1 into "1", so both forms pass. Any other status, or no "event_details",
                    // leaves arrayList empty and leads to the message branch below.
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("1")) {
                        if (jsonObject.has("event_details")) {
                            val eventJsonObject = jsonObject.getJSONObject("event_details");

                            // "event_details" is an object keyed by arbitrary names, not an array.
                            // The keys serve only to look up each event, and rows follow the order
                            // the keys() iterator yields.
                            if (eventJsonObject.length() > 0) {
                                val iterator = eventJsonObject.keys();
                                while (iterator.hasNext()) {
                                    val key = iterator.next();
                                    // Each value must itself be an object. Otherwise getJSONObject
                                    // throws JSONException, which abandons the whole parse into
                                    // the catch block and leaves the rows added so far in
                                    // arrayList.
                                    val commonEventJsonObject = eventJsonObject.getJSONObject(key);
                                    val myEvents = MyEvents();
                                    // The unguarded getString calls make these keys required: if
                                    // any one is missing in any event, the whole load fails into
                                    // the catch block rather than skipping that event.
                                    myEvents.event_id = commonEventJsonObject.getString("event_id");
                                    myEvents.txtHostname = commonEventJsonObject.getString("event_host");
                                    myEvents.txtTitle = commonEventJsonObject.getString("event_title");
                                    myEvents.txtDescription = commonEventJsonObject.getString("event_description");
                                    myEvents.txtEventtime = commonEventJsonObject.getString("event_time");
                                    myEvents.eventType = commonEventJsonObject.getString("event_type");
                                    myEvents.txtEventdate = commonEventJsonObject.getString("event_date");
                                    myEvents.eventPrice = commonEventJsonObject.getString("event_price");
                                    // The raw duration gets a suffix, so a value of "2" is stored
                                    // as "2 Hrs". A numeric 1.5 becomes "1.5 Hrs".
                                    myEvents.event_duration = (commonEventJsonObject.getString("event_duration")) + " Hrs";
                                    myEvents.remainingTime = commonEventJsonObject.getString("remaining_time");
                                    myEvents.speakerCount = commonEventJsonObject.getString("speaker_count");
                                    myEvents.subscriptionCount = commonEventJsonObject.getString("subscription_count");
                                    myEvents.bannerImage = commonEventJsonObject.getString("banner_image");
                                    myEvents.paymentType = commonEventJsonObject.getString("payment_type");

                                    // The keys wrapped in has() are optional. When absent, the
                                    // matching MyEvents field keeps whatever MyEvents holds by
                                    // default.
                                    if (commonEventJsonObject.has("is_speaker")) {
                                        myEvents.isSpeaker = commonEventJsonObject.getString("is_speaker");
                                    }
                                    if (commonEventJsonObject.has("event_date_display")) {
                                        myEvents.databaseDate = commonEventJsonObject.getString("event_date_display");
                                    }
                                    if (commonEventJsonObject.has("channel")) {
                                        myEvents.channel = commonEventJsonObject.getString("channel");
                                    }

                                    // getInt also accepts a numeric string such as "0", but throws
                                    // JSONException for non-numeric text, which fails the whole
                                    // load.
                                    if (commonEventJsonObject.has("is_recorded")) {
                                        myEvents.is_recorded = commonEventJsonObject.getInt("is_recorded");
                                    }

                                    // The row copies the fields now, so later changes to myEvents
                                    // don't reach it. pojoList gets the MyEvents and arrayList
                                    // gets the row, keeping the two lists index-aligned.
                                    val myBroadcastViewModel = MyBroadcastViewModel(myEvents);
                                    pojoList!!.add(myEvents)
                                    arrayList!!.add(myBroadcastViewModel)
                                }
                            }
                        }
                    }
                    // Runs on every parsed reply, even when no rows were added, so observers also
                    // see an empty list. LiveData's value setter only works on the main thread, as
                    // do the view updates that follow.
                    arrayListMutableLiveData!!.value = arrayList
                    // The branch turns on the row count: at least one row shows the list, while
                    // zero rows hide it and show the server's "message".
                    if (arrayListMutableLiveData != null && arrayList!!.size > 0) {
                        // Restores visibility after an earlier empty result set the RecyclerView
                        // to GONE.
                        if (showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility == View.GONE) {
                            showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility = View.VISIBLE
                        }
                        showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).visibility = View.GONE
                        // A new adapter and layout manager are installed on every load rather than
                        // the existing adapter being refreshed.
                        val adapter = MyEventsAdapter(showEventListTempActivity, arrayList!!, 1);
                        val linearLayoutManager = LinearLayoutManager(showEventListTempActivity, RecyclerView.VERTICAL, false)
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).layoutManager = linearLayoutManager
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).adapter = adapter;
                    } else {
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility = View.GONE
                        // When "message" is absent, getString throws here and the catch block
                        // shows the generic toast instead. For example, status "0" with no message
                        // ends in the toast.
                        showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).text = jsonObject.getString("message")
                    }
                    // Reached only when parsing and binding finish without throwing.
                    CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                } catch (e: JSONException) {
                    // Only JSONException is caught here. Any other exception thrown in onSuccess
                    // skips both the toast and the call with 0.
                    Logger.error("My event onFailure response " + e);
                    CommonUtils.showCenterToast(showEventListTempActivity as Context?, "Something went wrong. Please try again later.", Toast.LENGTH_LONG)
                    CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                }
            }

            override fun onFailure(error: String?) {
                // The error string replaces the placeholder text, the 0 call follows, and the same
                // string is shown as a toast. The list views keep whatever state the previous load
                // left.
                showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).text = error;
                CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                CommonUtils.showCenterToast(showEventListTempActivity as Context?, error, Toast.LENGTH_LONG)
            }
        }).sendAjax();
    }

    /**
     * Loads public events from URLHelper.PUBLIC_EVENTS_API and binds them with PublicEventsAdapter
     * in mode 4. Unlike getMyEventList, it requires "isStreaming", ignores "is_speaker", "channel"
     * and "is_recorded", and never adds to pojoList.
     */
    fun getPublicEventList(showEventListTempActivity: ShowEventListTempActivity) {
        CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 1)
        if (pojoList!!.size > 0)
            pojoList!!.clear()

        if (arrayList!!.size > 0)
            arrayList!!.clear()

        if (arrayListMutableLiveData!!.value != null) {
            arrayListMutableLiveData = MutableLiveData();
        }

        // The request and callback follow the same sequence as getMyEventList: reset, request,
        // parse, publish, bind or show the message, then call with 0.
        RetroHelper(PreferenceProvider.getContext(), URLHelper.PUBLIC_EVENTS_API, object : RetroCallBacks {
            override fun onSuccess(response: String?) {
                Logger.error("My event response " + response);
                try {
                    val jsonObject = JSONObject(response);

                    if (jsonObject.has("status") && jsonObject.getString("status").equals("1")) {
                        if (jsonObject.has("event_details")) {
                            val eventJsonObject = jsonObject.getJSONObject("event_details");

                            if (eventJsonObject.length() > 0) {
                                val iterator = eventJsonObject.keys();
                                while (iterator.hasNext()) {
                                    val key = iterator.next();
                                    val commonEventJsonObject = eventJsonObject.getJSONObject(key);
                                    val myEvents = MyEvents();

                                    myEvents.event_id = commonEventJsonObject.getString("event_id");
                                    myEvents.txtHostname = commonEventJsonObject.getString("event_host");
                                    myEvents.txtTitle = commonEventJsonObject.getString("event_title");
                                    myEvents.txtDescription = commonEventJsonObject.getString("event_description");
                                    myEvents.txtEventtime = commonEventJsonObject.getString("event_time");
                                    myEvents.eventType = commonEventJsonObject.getString("event_type");
                                    myEvents.txtEventdate = commonEventJsonObject.getString("event_date");
                                    myEvents.eventPrice = commonEventJsonObject.getString("event_price");
                                    myEvents.event_duration = (commonEventJsonObject.getString("event_duration")) + " Hrs";
                                    myEvents.remainingTime = commonEventJsonObject.getString("remaining_time");
                                    // "isStreaming" is required here, so a public event without it
                                    // fails the whole load, whereas getMyEventList never reads it.
                                    myEvents.isStreaming = commonEventJsonObject.getString("isStreaming");
                                    myEvents.speakerCount = commonEventJsonObject.getString("speaker_count");
                                    myEvents.subscriptionCount = commonEventJsonObject.getString("subscription_count");
                                    myEvents.bannerImage = commonEventJsonObject.getString("banner_image");
                                    myEvents.paymentType = commonEventJsonObject.getString("payment_type");
                                    // "event_date_display" is the only optional key this loader
                                    // reads.
                                    if (commonEventJsonObject.has("event_date_display")) {
                                        myEvents.databaseDate = commonEventJsonObject.getString("event_date_display");
                                    }

                                    // Only arrayList is appended, so pojoList stays empty after
                                    // this loader even when rows exist.
                                    val myBroadcastViewModel = MyBroadcastViewModel(myEvents);
                                    arrayList!!.add(myBroadcastViewModel)
                                }
                            }
                        }
                    }

                    arrayListMutableLiveData!!.value = arrayList
                    // Same branch as in getMyEventList: at least one row binds the list, zero rows
                    // show the server's "message".
                    if (arrayListMutableLiveData != null && arrayList!!.size > 0) {

                        if (showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility == View.GONE) {
                            showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility = View.VISIBLE
                        }
                        showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).visibility = View.GONE
                        // Mode 4 is passed to PublicEventsAdapter here. The invited and booked
                        // loaders reuse the same adapter class with 3 and 2.
                        val adapter = PublicEventsAdapter(showEventListTempActivity, arrayList!!, 4);
                        val linearLayoutManager = LinearLayoutManager(showEventListTempActivity, RecyclerView.VERTICAL, false)
                        // Nested scrolling is turned off for the three PublicEventsAdapter
                        // loaders, but not in getMyEventList.
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).isNestedScrollingEnabled = false
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).layoutManager = linearLayoutManager
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).adapter = adapter;
                    } else {
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility = View.GONE
                        // As in getMyEventList, a missing "message" throws here and the catch
                        // block shows the generic toast.
                        showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).text = jsonObject.getString("message")
                    }
                    CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                } catch (e: JSONException) {
                    Logger.error("My event onFailure response " + e);
                    CommonUtils.showCenterToast(showEventListTempActivity as Context?, "Something went wrong. Please try again later.", Toast.LENGTH_LONG)
                    CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                }
            }

            override fun onFailure(error: String?) {
                showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).text = error;
                CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                CommonUtils.showCenterToast(showEventListTempActivity as Context?, error, Toast.LENGTH_LONG)
            }
        }).sendAjax();
    }


    /**
     * Loads events the user was invited to from URLHelper.INVITED_EVENT. It reads the same keys as
     * getPublicEventList and binds them with PublicEventsAdapter in mode 3.
     */
    fun getInvitedEventList(showEventListTempActivity: ShowEventListTempActivity) {
        CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 1)
        if (pojoList!!.size > 0)
            pojoList!!.clear()

        if (arrayList!!.size > 0)
            arrayList!!.clear()

        if (arrayListMutableLiveData!!.value != null) {
            arrayListMutableLiveData = MutableLiveData();
        }

        // Same reset, request and callback sequence as the other loaders; only the URL, the log
        // text and the adapter mode differ from getPublicEventList.
        RetroHelper(PreferenceProvider.getContext(), URLHelper.INVITED_EVENT, object : RetroCallBacks {
            override fun onSuccess(response: String?) {
                Logger.error("invited event response " + response);
                try {
                    val jsonObject = JSONObject(response);

                    if (jsonObject.has("status") && jsonObject.getString("status").equals("1")) {
                        if (jsonObject.has("event_details")) {
                            val eventJsonObject = jsonObject.getJSONObject("event_details");

                            if (eventJsonObject.length() > 0) {
                                val iterator = eventJsonObject.keys();
                                while (iterator.hasNext()) {
                                    val key = iterator.next();
                                    val commonEventJsonObject = eventJsonObject.getJSONObject(key);
                                    val myEvents = MyEvents();

                                    myEvents.event_id = commonEventJsonObject.getString("event_id");
                                    myEvents.txtHostname = commonEventJsonObject.getString("event_host");
                                    myEvents.txtTitle = commonEventJsonObject.getString("event_title");
                                    myEvents.txtDescription = commonEventJsonObject.getString("event_description");
                                    myEvents.txtEventtime = commonEventJsonObject.getString("event_time");
                                    myEvents.eventType = commonEventJsonObject.getString("event_type");
                                    myEvents.txtEventdate = commonEventJsonObject.getString("event_date");
                                    myEvents.eventPrice = commonEventJsonObject.getString("event_price");
                                    myEvents.event_duration = (commonEventJsonObject.getString("event_duration")) + " Hrs";
                                    myEvents.remainingTime = commonEventJsonObject.getString("remaining_time");
                                    // Required here as in the public loader, so a missing
                                    // "isStreaming" on any invited event fails the whole load.
                                    myEvents.isStreaming = commonEventJsonObject.getString("isStreaming");
                                    myEvents.speakerCount = commonEventJsonObject.getString("speaker_count");
                                    myEvents.subscriptionCount = commonEventJsonObject.getString("subscription_count");
                                    myEvents.bannerImage = commonEventJsonObject.getString("banner_image");
                                    myEvents.paymentType = commonEventJsonObject.getString("payment_type");
                                    if (commonEventJsonObject.has("event_date_display")) {
                                        myEvents.databaseDate = commonEventJsonObject.getString("event_date_display");
                                    }

                                    val myBroadcastViewModel = MyBroadcastViewModel(myEvents);
                                    arrayList!!.add(myBroadcastViewModel)
                                }
                            }
                        }
                    }

                    // Published before the view update below, so observers get the list even if
                    // binding later throws.
                    arrayListMutableLiveData!!.value = arrayList

                    // Checks only the row count; the result is the same as the compound check in
                    // the first two loaders.
                    if (arrayList!!.size > 0) {

                        if (showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility == View.GONE) {
                            showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility = View.VISIBLE
                        }
                        showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).visibility = View.GONE
                        // Mode 3 tells this invited list apart from the public (4) and booked (2)
                        // lists that share PublicEventsAdapter.
                        val adapter = PublicEventsAdapter(showEventListTempActivity, arrayList!!, 3);
                        val linearLayoutManager = LinearLayoutManager(showEventListTempActivity, RecyclerView.VERTICAL, false)
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).isNestedScrollingEnabled = false
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).layoutManager = linearLayoutManager
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).adapter = adapter;
                    } else {
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility = View.GONE
                        showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).text = jsonObject.getString("message")
                    }
                    CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                } catch (e: JSONException) {
                    // Catches only JSONException, including a missing "message" in the empty-list
                    // branch, and shows the generic toast.
                    Logger.error("Invitation event JSONException " + e);
                    CommonUtils.showCenterToast(showEventListTempActivity as Context?, "Something went wrong. Please try again later.", Toast.LENGTH_LONG)
                    CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                }
            }

            override fun onFailure(error: String?) {
                // Handles a failed request the same way as the other loaders: error text, then the
                // 0 call, then a toast.
                showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).text = error;
                CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                CommonUtils.showCenterToast(showEventListTempActivity as Context?, error, Toast.LENGTH_LONG)
            }
        }).sendAjax();
    }

    /**
     * Loads booked events from URLHelper.BOOKED_EVENT_API and binds them with PublicEventsAdapter
     * in mode 2. It requires "isStreaming" and also reads the optional "is_speaker" and "channel",
     * but not "is_recorded".
     */
    fun getBookEventList(showEventListTempActivity: ShowEventListTempActivity) {
        CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 1)
        if (pojoList!!.size > 0)
            pojoList!!.clear()

        if (arrayList!!.size > 0)
            arrayList!!.clear()

        if (arrayListMutableLiveData!!.value != null) {
            arrayListMutableLiveData = MutableLiveData();
        }

        // The log and error texts reuse the invited wording, but the URL and adapter mode are the
        // booked ones.
        RetroHelper(PreferenceProvider.getContext(), URLHelper.BOOKED_EVENT_API, object : RetroCallBacks {
            override fun onSuccess(response: String?) {
                Logger.error("invited event response " + response);
                try {
                    val jsonObject = JSONObject(response);

                    if (jsonObject.has("status") && jsonObject.getString("status").equals("1")) {
                        if (jsonObject.has("event_details")) {
                            val eventJsonObject = jsonObject.getJSONObject("event_details");

                            if (eventJsonObject.length() > 0) {
                                val iterator = eventJsonObject.keys();
                                while (iterator.hasNext()) {
                                    val key = iterator.next();
                                    val commonEventJsonObject = eventJsonObject.getJSONObject(key);
                                    val myEvents = MyEvents();

                                    myEvents.event_id = commonEventJsonObject.getString("event_id");
                                    myEvents.txtHostname = commonEventJsonObject.getString("event_host");
                                    myEvents.txtTitle = commonEventJsonObject.getString("event_title");
                                    myEvents.txtDescription = commonEventJsonObject.getString("event_description");
                                    myEvents.txtEventtime = commonEventJsonObject.getString("event_time");
                                    myEvents.eventType = commonEventJsonObject.getString("event_type");
                                    myEvents.txtEventdate = commonEventJsonObject.getString("event_date");
                                    myEvents.eventPrice = commonEventJsonObject.getString("event_price");
                                    myEvents.event_duration = (commonEventJsonObject.getString("event_duration")) + " Hrs";
                                    myEvents.remainingTime = commonEventJsonObject.getString("remaining_time");
                                    myEvents.isStreaming = commonEventJsonObject.getString("isStreaming");
                                    myEvents.speakerCount = commonEventJsonObject.getString("speaker_count");
                                    myEvents.subscriptionCount = commonEventJsonObject.getString("subscription_count");
                                    myEvents.bannerImage = commonEventJsonObject.getString("banner_image");
                                    myEvents.paymentType = commonEventJsonObject.getString("payment_type");
                                    // The three optional keys are each guarded with has(), so an
                                    // absent key leaves the field at its MyEvents default without
                                    // failing the load.
                                    if (commonEventJsonObject.has("is_speaker")) {
                                        myEvents.isSpeaker = commonEventJsonObject.getString("is_speaker")
                                    }
                                    if (commonEventJsonObject.has("channel")) {
                                        myEvents.channel = commonEventJsonObject.getString("channel");
                                    }
                                    if (commonEventJsonObject.has("event_date_display")) {
                                        myEvents.databaseDate = commonEventJsonObject.getString("event_date_display");
                                    }

                                    val myBroadcastViewModel = MyBroadcastViewModel(myEvents);
                                    arrayList!!.add(myBroadcastViewModel)
                                }
                            }
                        }
                    }

                    // Set on every successful parse, including when zero rows were added.
                    arrayListMutableLiveData!!.value = arrayList

                    if (arrayList!!.size > 0) {

                        if (showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility == View.GONE) {
                            showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility = View.VISIBLE
                        }
                        showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).visibility = View.GONE
                        // Mode 2 marks the booked list for PublicEventsAdapter.
                        val adapter = PublicEventsAdapter(showEventListTempActivity, arrayList!!, 2);
                        val linearLayoutManager = LinearLayoutManager(showEventListTempActivity, RecyclerView.VERTICAL, false)
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).isNestedScrollingEnabled = false
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).layoutManager = linearLayoutManager
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).adapter = adapter;
                    } else {
                        showEventListTempActivity!!.findViewById<RecyclerView>(R.id.myEventRecyleView).visibility = View.GONE
                        // An empty booked list shows the server's "message", or the generic toast
                        // when that key is missing.
                        showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).text = jsonObject.getString("message")
                    }
                    CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                } catch (e: JSONException) {
                    Logger.error("Invitation event JSONException " + e);
                    // The toast and the 0 call run together, so this path ends the same way as a
                    // successful load.
                    CommonUtils.showCenterToast(showEventListTempActivity as Context?, "Something went wrong. Please try again later.", Toast.LENGTH_LONG)
                    CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                }
            }

            override fun onFailure(error: String?) {
                // The error text goes into noEventText while the RecyclerView keeps its previous
                // visibility and adapter.
                showEventListTempActivity!!.findViewById<TextView>(R.id.noEventText).text = error;
                CommonUtils.showLoadingGif(showEventListTempActivity as Activity?, 0)
                CommonUtils.showCenterToast(showEventListTempActivity as Context?, error, Toast.LENGTH_LONG)
            }
        }).sendAjax();
    }

    /**
     * Writes the 19 String fields and then is_recorded. The Parcel constructor must read them back
     * in exactly this order, since parcels are untyped and positional. Adding a field means
     * inserting it at the same position in both methods. The lists and LiveData are not written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(event_id)
        parcel.writeString(txtTitle)
        parcel.writeString(txtDescription)
        parcel.writeString(txtHostname)
        parcel.writeString(txtEventdate)
        parcel.writeString(txtEventtime)
        parcel.writeString(eventType)
        parcel.writeString(channel)
        parcel.writeString(eventPrice)
        parcel.writeString(event_duration)
        parcel.writeString(avatar)
        parcel.writeString(paymentType)
        parcel.writeString(remainingTime)
        parcel.writeString(isStreaming)
        parcel.writeString(subscriptionCount)
        parcel.writeString(speakerCount)
        parcel.writeString(databaseDate)
        parcel.writeString(isSpeaker)
        parcel.writeString(bannerImage)
        // The int comes last, so the reader's final readInt lines up with it.
        parcel.writeInt(is_recorded)
    }

    /**
     * Returns 0 because only Strings and one int are written, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android can find the Parcelable factory as a static field.
     * It delegates to the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<MyBroadcastViewModel> {
        override fun createFromParcel(parcel: Parcel): MyBroadcastViewModel {
            return MyBroadcastViewModel(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for Android to fill.
         */
        override fun newArray(size: Int): Array<MyBroadcastViewModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads fields in the order writeToParcel wrote them. A restored row starts with empty
     * arrayList and pojoList and a new LiveData, because those were never parcelled.
     */
    constructor(parcel: Parcel) : this() {
        event_id = parcel.readString()
        txtTitle = parcel.readString()
        txtDescription = parcel.readString()
        txtHostname = parcel.readString()
        txtEventdate = parcel.readString()
        txtEventtime = parcel.readString()
        eventType = parcel.readString()
        channel = parcel.readString()
        eventPrice = parcel.readString()
        event_duration = parcel.readString()
        avatar = parcel.readString()
        paymentType = parcel.readString()
        remainingTime = parcel.readString()
        isStreaming = parcel.readString()
        subscriptionCount = parcel.readString()
        speakerCount = parcel.readString()
        databaseDate = parcel.readString()
        isSpeaker = parcel.readString()
        bannerImage = parcel.readString()
        // Matches the trailing writeInt, so a parcelled row keeps its is_recorded value, for
        // example 0, instead of falling back to the default 1.
        is_recorded = parcel.readInt()
    }
}
