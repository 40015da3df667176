package com.example.care24.bridge.BroadcastModule

import android.content.DialogInterface

object CreateBroadcastActivitySlotBusyAlertClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
