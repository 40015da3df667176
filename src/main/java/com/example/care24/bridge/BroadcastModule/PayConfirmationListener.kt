/*
 * Dialog button listener whose click handler is empty and acts on nothing.
 */
package com.example.care24.bridge.BroadcastModule

import android.content.DialogInterface

object PayConfirmationListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {

    }

}
