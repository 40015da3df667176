/*
 * Dialog button listener that only dismisses its dialog, whichever button was pressed.
 */
package com.example.care24.bridge.BroadcastModule

import android.content.DialogInterface

object SlotBusyDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
