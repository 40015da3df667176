/*
 * Loads the subscribers of one event from the server and shows them in the calling activity.
 * getSubscriberDetails sends event_id through RetroHelper. The success callback parses the
 * "details" object into MySubscriber records and wraps each one in a new instance of this class,
 * which also serves as the parcelable row type. It then publishes the list through LiveData and
 * either binds a MySubscribersAdapter to the recycler or hides the recycler and shows the server
 * message. The loading indicator is hidden on every outcome.
 */
package com.example.care24.bridge.viewmodel

import android.app.Activity
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.care24.bridge.Adapter.MySubscribersAdapter
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.model.MySubscriber
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.URLHelper

import org.json.JSONException
import org.json.JSONObject

class MySubscribersViewModel() : ViewModel(), Parcelable {

    var id: String? = null
    var name: String? = null
    var mobile_number: String? = null

    var dp: String? = null

    var purchase_date: String? = null

    var arrayListMutableLiveData: MutableLiveData<ArrayList<MySubscribersViewModel>> =  MutableLiveData() // Live Data Created
    var arrayList = ArrayList<MySubscribersViewModel>()


    /**
     * Reads fields in the same order that writeToParcel writes them. Only these five fields travel
     * in a parcel, not the list or the LiveData.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        mobile_number = parcel.readString()
        dp = parcel.readString()
        purchase_date = parcel.readString()
    }

    constructor(mySubscriber: MySubscriber):this() {
        this.name = mySubscriber.name
        this.id = mySubscriber.id
        this.mobile_number = mySubscriber.mobile_number
        this.dp = mySubscriber.dp
        this.purchase_date = mySubscriber.purchase_date
    }

    /**
     * The callbacks find views by id in the given activity, so that activity's layout must contain
     * mySubscriberRecyleView and noSubscriberText.
     */
    fun getSubscriberDetails(showEventListTempActivity: Activity, event_id: String) {

        val addEditEventHelper = RetroHelper(showEventListTempActivity, URLHelper.GET_SUBSCRIBER_DETAILS_API, object :
            RetroCallBacks {
            override fun onSuccess(response: String?) {
                Logger.error("My event response " + response)


                try {
                    val jsonObj = JSONObject(response)

                    // If status is missing or not 1, the list is not cleared, so whatever an
                    // earlier call left in it is published and shown below.
                    if (jsonObj.has("status") && jsonObj.getInt("status") == 1) {
                        arrayList.clear()
                        if (jsonObj.has("details")) {
                            val mainObj = jsonObj.getJSONObject("details")
                            if (mainObj.length() > 0) {
                                // Each value under "details" must itself be an object. The keys
                                // are ignored, and rows are added in the order keys() yields them.
                                val cursor: Iterator<String> = mainObj.keys()
                                while (cursor.hasNext()) {
                                    val jos = mainObj.getJSONObject(cursor.next())
                                    val mySubscriber = MySubscriber()
                                    if (jos.has("id")) {
                                        mySubscriber.id = jos.getString("id")
                                    }

                                    // Unlike the other keys, avatar and name are read without a
                                    // has() check, so a missing one throws JSONException. That
                                    // skips the rest of the parse and the view update and runs the
                                    // catch below.
                                    mySubscriber.dp = jos.getString("avatar");
                                    mySubscriber.name = jos.getString("name");
                                    if (jos.has("mobile_number")) {
                                        mySubscriber.mobile_number = jos.getString("mobile_number")
                                    }
                                    if (jos.has("purchase_date")) {
                                        mySubscriber.purchase_date = jos.getString("purchase_date")
                                    }
                                    var mySubscribersViewModel =
                                        MySubscribersViewModel(mySubscriber)

                                    // Appends to the member list, which is emptied above before
                                    // each successful parse.
                                    arrayList.add(mySubscribersViewModel)

                                }
                            }


                        }

                    }
                    // The list is published even when it is empty.
                    arrayListMutableLiveData.value = arrayList

                    // Only a non-empty list shows the recycler. With none, the recycler is hidden
                    // and the server's "message" fills the placeholder text.
                    if (arrayListMutableLiveData != null && arrayList.size > 0) {
                        if (showEventListTempActivity.findViewById<RecyclerView>(R.id.mySubscriberRecyleView).visibility == View.GONE) {
                            showEventListTempActivity.findViewById<RecyclerView>(R.id.mySubscriberRecyleView).visibility = View.VISIBLE
                        }
                        showEventListTempActivity.findViewById<TextView>(R.id.noSubscriberText).visibility = View.GONE
                        // show_contacts is read only in this branch, so a response with
                        // subscribers but no show_contacts goes to the catch after the list has
                        // already been published.
                        val mySubscriberAdapter = MySubscribersAdapter(showEventListTempActivity, arrayList,jsonObj.getInt("show_contacts"))
                        val layoutManager = LinearLayoutManager(showEventListTempActivity,RecyclerView.VERTICAL,false)
                        showEventListTempActivity.findViewById<RecyclerView>(R.id.mySubscriberRecyleView).isNestedScrollingEnabled = false
                        showEventListTempActivity.findViewById<RecyclerView>(R.id.mySubscriberRecyleView).layoutManager = layoutManager
                        showEventListTempActivity.findViewById<RecyclerView>(R.id.mySubscriberRecyleView).adapter = mySubscriberAdapter
                    } else {
                        showEventListTempActivity.findViewById<RecyclerView>(R.id.mySubscriberRecyleView).visibility = View.GONE
                        showEventListTempActivity.findViewById<TextView>(R.id.noSubscriberText).text = jsonObj.getString("message")
                    }

                    // The loading indicator is hidden here, in the catch and in onFailure, so it
                    // is cleared on every path.
                    CommonUtils.showLoadingGif(showEventListTempActivity, View.GONE)

                } catch (e: JSONException) {
                    Logger.error("My event onFailure response " + e)
                    CommonUtils.showCenterToast(
                        showEventListTempActivity,
                        "Something went wrong. Please try again later.",
                        Toast.LENGTH_LONG
                    )

                    CommonUtils.showLoadingGif(showEventListTempActivity, View.GONE)
                }

            }

            override fun onFailure(error: String?) {
                // Recycler visibility is left as it was, so rows from an earlier success stay
                // visible.
                showEventListTempActivity.findViewById<TextView>(R.id.noSubscriberText).text = error
                CommonUtils.showLoadingGif(showEventListTempActivity, View.GONE)
                CommonUtils.showCenterToast(showEventListTempActivity, error, Toast.LENGTH_LONG)
            }
        })

        // The parameter has to be added before sendAjax, since the request carries only event_id.
        addEditEventHelper.addParams("event_id", event_id)
        addEditEventHelper.sendAjax()
    }


    /**
     * The write order (id, name, mobile_number, dp, purchase_date) must match the parcel
     * constructor's read order, or values land in the wrong fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(mobile_number)
        parcel.writeString(dp)
        parcel.writeString(purchase_date)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that the static field Parcelable looks up has that name.
     */
    companion object CREATOR : Parcelable.Creator<MySubscribersViewModel> {
        override fun createFromParcel(parcel: Parcel): MySubscribersViewModel {
            return MySubscribersViewModel(parcel)
        }

        override fun newArray(size: Int): Array<MySubscribersViewModel?> {
            // Returns an array whose slots are all null, to be filled by the caller.
            return arrayOfNulls(size)
        }
    }


}
