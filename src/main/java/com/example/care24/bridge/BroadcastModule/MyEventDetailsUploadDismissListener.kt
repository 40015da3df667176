/*
 * Closes the upload dialog and does nothing else; being an object, one instance serves every
 * dialog.
 */
package com.example.care24.bridge.BroadcastModule

import android.content.DialogInterface

internal object MyEventDetailsUploadDismissListener : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
