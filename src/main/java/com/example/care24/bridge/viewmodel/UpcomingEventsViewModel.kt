/*
 * Serves as both a row model and a list holder for upcoming events. The secondary constructor
 * copies one Events into the display fields, and an instance made with no arguments builds the
 * rows in getUpcomingEventList and publishes them through its own MutableLiveData. The init block
 * runs for both constructors, so every row also carries its own empty list and LiveData. loadImage
 * passes an image path to CommonUtils.glideImageUsingURL, with R.drawable.banner_1 as the
 * fallback.
 */
package com.example.care24.bridge.viewmodel

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.example.care24.bridge.R
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.PreferenceProvider
import java.util.ArrayList
import lanroza.sanket.lanroza.model.Events

class UpcomingEventsViewModel() : ViewModel() {

    var eventId: String = ""

    var title: String = ""

    var desc: String = ""

    var imagepath: String = ""

    /**
     * The list-holder instance publishes arrayList through this field, and every call to
     * getUpcomingEventList reassigns the same list instance to it.
     */
    var arrayListMutableLiveData: MutableLiveData<ArrayList<UpcomingEventsViewModel>>

    var arrayList: ArrayList<UpcomingEventsViewModel>

    var eventType:Int = 0

    var priority:Int = 0




    /**
     * Runs before the body of the secondary constructor, so row instances also get non-null, empty
     * collections.
     */
    init {
        arrayListMutableLiveData = MutableLiveData()
        arrayList = ArrayList()
    }

    /**
     * Copies each field by value, so later changes to the Events object do not reach this row.
     */
    constructor(events: Events) : this() {
        this.eventId = events.eventId
        this.title = events.title
        this.desc = events.desc
        this.eventType = events.eventType
        this.imagepath = events.imagepath
        this.priority = events.priority
    }

    /**
     * Builds seven fixed rows. Each call clears the same arrayList and refills it, so a second
     * call still leaves 7 rows and posts the same list instance again.
     */
    fun getUpcomingEventList(): MutableLiveData<ArrayList<UpcomingEventsViewModel>> {

        // The eventType values alternate between 0 and 1 across the seven rows, and every priority
        // is 0.
        val event1 = Events("1", "First event", "My First event", 0, "https://media.example/chat/images/events/DEFAULT_1.jpg",0)
        val event2 = Events("2", "Seocnd event",  "My First event",1,"default",0)
        val event3 = Events("3", "Third event", "My First event",1, "default",0)
        val event4 = Events("4", "Four event", "My First event",0, "default",0)
        val event5 = Events("5", "Five event", "My First event",1, "default",0)
        val event6 = Events("6", "six event", "My First event",1, "default",0)
        val event7 = Events("7", "seven event", "My First event",0, "default",0)

        val eventsModel1 = UpcomingEventsViewModel(event1)
        val eventsModel2 = UpcomingEventsViewModel(event2)
        val eventsModel3 = UpcomingEventsViewModel(event3)
        val eventsModel4 = UpcomingEventsViewModel(event4)
        val eventsModel5 = UpcomingEventsViewModel(event5)
        val eventsModel6 = UpcomingEventsViewModel(event6)
        val eventsModel7 = UpcomingEventsViewModel(event7)

        arrayList.clear()
        arrayList.add(eventsModel1)
        arrayList.add(eventsModel2)
        arrayList.add(eventsModel3)
        arrayList.add(eventsModel4)
        arrayList.add(eventsModel5)
        arrayList.add(eventsModel6)
        arrayList.add(eventsModel7)

        // Assigning value on LiveData must happen on the main thread, so this method should be
        // called from there.
        arrayListMutableLiveData.value = arrayList
        return arrayListMutableLiveData
    }


    fun getImageUrl(): String {

        return "http://cdn.meme.am/instances/60677654.jpg"
    }

    /**
     * Loads the bound path through the shared context from PreferenceProvider rather than the
     * view's own context.
     */
    @BindingAdapter("bind:imagepath")
    fun loadImage(view: ImageView, imagepath: String) {
        CommonUtils.glideImageUsingURL(
            PreferenceProvider.getContext(),
            imagepath,
            view,
            R.drawable.banner_1
        )
    }

}
