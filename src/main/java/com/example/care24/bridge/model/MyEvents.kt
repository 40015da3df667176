/*
 * Carries one event's details as nullable strings plus an is_recorded int, and lets Android pass
 * it between components as a Parcelable. writeToParcel flattens the fields in a fixed order,
 * CREATOR rebuilds an instance through the Parcel constructor, and that constructor must read in
 * the same order. The long constructor fills every string field from caller values and leaves
 * is_recorded at its default.
 */
package com.example.care24.bridge.model

import android.os.Parcel
import android.os.Parcelable

class MyEvents() : Parcelable {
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
     * This is the only non-string field; the long constructor never sets it, so it stays 0 unless
     * assigned afterwards.
     */
    var is_recorded: Int = 0

    /**
     * Reads in exactly the order writeToParcel writes, because a Parcel stores values without
     * names: moving or adding a field on one side only makes each later read pick up its
     * neighbour's value.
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
        // Read last with readInt to mirror the final writeInt in writeToParcel.
        is_recorded = parcel.readInt()
    }


    /**
     * Copies the nineteen string arguments in their listed order; is_recorded is not a parameter
     * and keeps 0.
     */
    constructor(
        event_id: String?, txtTitle: String?, txtDescription: String?,
        txtHostname: String?,
        txtEventdate: String?, txtEventtime: String?, eventType: String?,
        channel: String?,
        eventPrice: String?, event_duration: String?, avatar: String?,
        paymentType: String?, remainingTime: String?, isStreaming: String?,
        subscriptionCount: String?, speakerCount: String?, databaseDate: String?,
        isSpeaker: String?, bannerImage: String?
    ) : this() {

        this.event_id = event_id
        this.txtTitle = txtTitle
        this.txtDescription = txtDescription
        this.txtHostname = txtHostname
        this.txtEventdate = txtEventdate
        this.txtEventtime = txtEventtime
        this.eventType = eventType
        this.channel = channel
        this.eventPrice = eventPrice
        this.event_duration = event_duration
        this.avatar = avatar
        this.paymentType = paymentType
        this.remainingTime = remainingTime
        this.isStreaming = isStreaming
        this.subscriptionCount = subscriptionCount
        this.speakerCount = speakerCount
        this.databaseDate = databaseDate
        this.isSpeaker = isSpeaker
        this.bannerImage = bannerImage
    }


    /**
     * flags is unused; writeString accepts null, so null fields come back as null through
     * readString.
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
        parcel.writeInt(is_recorded)
    }

    /**
     * 0 tells Android the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so it is exposed as the static CREATOR field Android looks up when
     * unparcelling MyEvents.
     */
    companion object CREATOR : Parcelable.Creator<MyEvents> {
        override fun createFromParcel(parcel: Parcel): MyEvents {
            return MyEvents(parcel)
        }

        /**
         * Returns an array of nulls for the caller to fill.
         */
        override fun newArray(size: Int): Array<MyEvents?> {
            return arrayOfNulls(size)
        }
    }
}
