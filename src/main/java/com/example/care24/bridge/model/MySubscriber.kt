/*
 * Carries one subscriber's id, name, mobile number, dp and purchase date as nullable strings and
 * passes them through a Parcel; CREATOR builds instances from the Parcel constructor.
 */
package com.example.care24.bridge.model

import android.os.Parcel
import android.os.Parcelable

class MySubscriber() : Parcelable {
    var id: String? = null
    var name: String? = null
    var mobile_number: String? = null
    var dp: String? = null
    var purchase_date: String? = null

    /**
     * Reads the five strings in the same order writeToParcel writes them; a mismatch would shift
     * values between fields.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        mobile_number = parcel.readString()
        dp = parcel.readString()
        purchase_date = parcel.readString()
    }

    /**
     * Null fields are written and read back as null.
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

    companion object CREATOR : Parcelable.Creator<MySubscriber> {
        override fun createFromParcel(parcel: Parcel): MySubscriber {
            return MySubscriber(parcel)
        }

        override fun newArray(size: Int): Array<MySubscriber?> {
            return arrayOfNulls(size)
        }
    }
}
