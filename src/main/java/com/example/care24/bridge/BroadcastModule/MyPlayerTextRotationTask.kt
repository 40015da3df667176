/*
 * Runs on the Timer thread and posts the overlay move to the UI thread, where views must change.
 */
package com.example.care24.bridge.BroadcastModule

import java.util.TimerTask

internal class MyPlayerTextRotationTask(val activity: MyPlayerActivity) : TimerTask() {

    override fun run() {
        activity.runOnUiThread(MyPlayerTextRotationRunnable(this))
    }
}
