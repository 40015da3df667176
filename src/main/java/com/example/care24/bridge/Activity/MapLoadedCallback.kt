/*
 * Once the map has loaded, this either expands MapsActivity's bottom sheet (when showMap is 1) or
 * shows the last-update label. It then takes a snapshot of the map into currentLocationBitMap.
 */
package com.example.care24.bridge.Activity

import android.graphics.Bitmap
import android.view.View
import android.widget.TextView
import com.example.care24.bridge.R
import com.example.care24.bridge.utils.Logger
import com.google.android.gms.maps.GoogleMap
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class MapLoadedCallback(private val activity: MapsActivity) : GoogleMap.OnMapLoadedCallback {

    override fun onMapLoaded() {
        Logger.error("setOnMapLoadedCallback")
        if (activity.showMap == 1) {
            activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        } else {
            val updateMessage = activity.findViewById<TextView>(R.id.tvLocationLastUpdate)
            updateMessage!!.visibility = View.VISIBLE
        }
        // The snapshot arrives later on its own callback, so currentLocationBitMap stays unset
        // until then, and the bitmap it gets may be null.
        activity.mMap.snapshot(object : GoogleMap.SnapshotReadyCallback {
            override fun onSnapshotReady(bitmap: Bitmap?) {
                Logger.error("ala aat")
                activity.currentLocationBitMap = bitmap
            }
        })
    }
}
