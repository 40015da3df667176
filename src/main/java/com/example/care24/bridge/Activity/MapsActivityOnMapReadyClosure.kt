package com.example.care24.bridge.Activity

import com.google.android.gms.maps.GoogleMap

internal object MapsActivityOnMapReadyClosure : GoogleMap.OnCameraMoveStartedListener {

    override fun onCameraMoveStarted(reason: Int) {
    }
}
