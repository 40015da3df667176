/*
 * Map camera-move-started listener that ignores every start, whatever its reason code.
 */
package com.example.care24.bridge.Activity

import com.google.android.gms.maps.GoogleMap

internal object CameraMoveStartedListener : GoogleMap.OnCameraMoveStartedListener {

    override fun onCameraMoveStarted(reason: Int) {
    }
}
