/*
 * Map camera-idle listener that does nothing when the camera stops.
 */
package com.example.care24.bridge.Activity

import com.google.android.gms.maps.GoogleMap

internal object CameraIdleListener : GoogleMap.OnCameraIdleListener {

    override fun onCameraIdle() {
    }
}
