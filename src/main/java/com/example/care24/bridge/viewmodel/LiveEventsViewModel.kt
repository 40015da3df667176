/*
 * Acts both as a row item that copies one Events record and as the holder of a list of such rows,
 * published through LiveData. getLiveEventList builds fixed sample events, wraps each one in a new
 * instance, sets the member list as the LiveData value and returns that same LiveData. Observers
 * therefore see the same ArrayList instance that this class keeps changing.
 */
package com.example.care24.bridge.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import lanroza.sanket.lanroza.model.Events

class LiveEventsViewModel : ViewModel{

    var eventId: String = ""
    var title: String = ""
    var desc: String = ""
    var imagepath: String = ""

    var eventType: Int = 0
    var priority: Int = 0

    constructor()

    /**
     * Copies six fields from the Events record. Each row built this way also gets its own empty
     * list and its own LiveData.
     */
    constructor(events: Events) {
        this.eventId = events.eventId
        this.title = events.title
        this.desc = events.desc
        this.eventType = events.eventType
        this.imagepath =  events.imagepath
        this.priority = events.priority
    }

    var arrayListMutableLiveData: MutableLiveData<ArrayList<LiveEventsViewModel>> =  MutableLiveData() // Live Data Created
    var arrayList = ArrayList<LiveEventsViewModel>()


    fun getLiveEventList(): MutableLiveData<ArrayList<LiveEventsViewModel>> {
        val events = Events("1","First event","My First event",1,"default",0)
        val events2 = Events("2","Seocnd event","My First event",1,"default",0)
        val events3 = Events("3","Third event","My First event",1,"default",0)
        val events4 = Events("4","Four event","My First event",1,"default",0)
        val events5 = Events("5","Five event","My First event",1,"default",0)
        val events6 = Events("6","six event","My First event",1,"default",0)
        val events7 = Events("7","seven event","My First event",1,"default",0)


        val liveEvents = LiveEventsViewModel(events)
        val liveEvents2 = LiveEventsViewModel(events2)
        val liveEvents3 = LiveEventsViewModel(events3)
        val liveEvents4 = LiveEventsViewModel(events4)
        val liveEvents5 = LiveEventsViewModel(events5)
        val liveEvents6 = LiveEventsViewModel(events6)
        val liveEvents7 = LiveEventsViewModel(events7)

        // The list is a member, so it is cleared before the same three are added again.
        arrayList.clear()
        arrayList.add(liveEvents)
        arrayList.add(liveEvents2)
        arrayList.add(liveEvents3)

        // This uses setValue, so the call must run on the main thread. Because the value is the
        // member list itself, a later clear() or add() changes what observers already hold.
        arrayListMutableLiveData.value = arrayList
        return arrayListMutableLiveData

    }
}
