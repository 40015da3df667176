/*
 * Reads the activity's textPos, sets nameText's gravity for that position, then advances textPos,
 * wrapping from 6 back to 1. The cycle runs top-centre, right, left, bottom-left, bottom-centre,
 * bottom-right.
 */
package com.example.care24.bridge.BroadcastModule

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.example.care24.bridge.R

// Moves the name overlay to the next of six positions on each tick
internal class MyPlayerTextRotationRunnable(private val task: MyPlayerTextRotationTask) : Runnable {

    /**
     * A textPos outside 1 to 6 matches no branch, so the overlay would stay where it is from then
     * on.
     */
    override fun run() {
        if (task.activity.textPos == 1) {
            (task.activity.findViewById<View>(R.id.nameText) as TextView).gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            task.activity.textPos = 2
        } else if (task.activity.textPos == 2) {
            (task.activity.findViewById<View>(R.id.nameText) as TextView).gravity = Gravity.RIGHT
            task.activity.textPos = 3
        } else if (task.activity.textPos == 3) {
            (task.activity.findViewById<View>(R.id.nameText) as TextView).gravity = Gravity.LEFT
            task.activity.textPos = 4
        } else if (task.activity.textPos == 4) {
            (task.activity.findViewById<View>(R.id.nameText) as TextView).gravity = Gravity.BOTTOM or Gravity.LEFT
            task.activity.textPos = 5
        } else if (task.activity.textPos == 5) {
            (task.activity.findViewById<View>(R.id.nameText) as TextView).gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            task.activity.textPos = 6
        } else if (task.activity.textPos == 6) {
            (task.activity.findViewById<View>(R.id.nameText) as TextView).gravity = Gravity.BOTTOM or Gravity.RIGHT
            // Resetting to 1 makes the next tick begin the cycle again at top-centre.
            task.activity.textPos = 1
        }

    }
}
