/*
 * Draws the buddy's marker on MapsActivity from a GeoFire location result, and on the first result
 * also subscribes to live location so each later update redraws that marker.
 */
package com.example.care24.bridge.Activity

import com.example.care24.bridge.Interfaces.MyLiveLocationInterface
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper
import com.firebase.geofire.GeoLocation
import com.firebase.geofire.LocationCallback
import com.google.firebase.database.DatabaseError

class BuddyLocationCallback internal constructor(private val activity: MapsActivity) : LocationCallback {
    override fun onCancelled(error: DatabaseError?) {

    }

    override fun onLocationResult(key: String?, location: GeoLocation?) {
        activity.addMarker(activity.buddy!!.dp, activity.buddy!!.name, location!!.latitude, location.longitude, 1)

        // isSetListener is cleared before subscribing, so later location results do not add a
        // second live-location listener.
        if (activity.isSetListener) {
            activity.isSetListener = false
            FirebaseUpdaterHelper.fetchLiveGeoLocation(activity.buddyId, object : MyLiveLocationInterface {
                override fun buddyupdatedlocation(lat: Double, lang: Double) {
                    activity.addMarker(activity.buddy!!.dp, activity.buddy!!.name, lat, lang, 1)

                }
            })
        }
    }
}
