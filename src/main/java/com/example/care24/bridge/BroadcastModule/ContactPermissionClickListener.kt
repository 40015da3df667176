/*
 * Handles a click that invites contacts. It first checks the contact and phone-state permissions,
 * then reads the device contact list off the main thread and passes it to the activity's
 * inviteContact. The background task also writes activity.contactList; the post-execute step
 * invites the task's own list. A loading indicator is shown while the list is read and
 * hidden before the network check.
 */
package com.example.care24.bridge.BroadcastModule

import android.Manifest
import android.annotation.SuppressLint
import android.os.AsyncTask
import android.os.Build
import android.view.View
import android.widget.Toast
import com.example.care24.bridge.utils.CommonUtils

class ContactPermissionClickListener internal constructor(private val activity: ShowEventDetailsActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val permissions = arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE)
        if (!CommonUtils.hasPermissions(activity, *permissions)) { // Permissions not granted yet
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val showRationale = activity.shouldShowRequestPermissionRationale(permissions[0])
                val showRationalePhone = activity.shouldShowRequestPermissionRationale(permissions[1])
                // The plain alert appears only when both rationale flags are true. If either is
                // false, for example on a first request, the activity's own permission prompt is
                // used.
                if (showRationale && showRationalePhone) {
                    CommonUtils.alert(activity, "You need to grant Contact Access for this App.")
                } else {
                    activity.alertPermission()
                }
            } else {
                // Below API 23, permissions are granted at install time, so reaching this branch
                // means they are missing and only an alert is shown.
                CommonUtils.alert(activity, "You need to grant Contact Access for this App.")
            }

        } else {
            CommonUtils.showLoadingGif(activity, 1)
            val myRunAsync = @SuppressLint("StaticFieldLeak")
            // Contacts are read in doInBackground, keeping a query over every contact off the main
            // thread.
            object : AsyncTask<Void, Void, String>() {
                override fun doInBackground(vararg params: Void): String? {
                    activity.contactList = ""
                    val contactList = CommonUtils.getAllContactList(activity)
                    activity.contactList = contactList
                    return contactList
                }

                override fun onPostExecute(contactNumber: String?) {
                    super.onPostExecute(contactNumber)
                    activity.runOnUiThread {
                        CommonUtils.showLoadingGif(activity, 0)
                        // With no connection, the list stays in activity.contactList but is not
                        // sent.
                        if (CommonUtils.isConnected()) {
                            activity.inviteContact(contactNumber ?: "")
                        } else if (!CommonUtils.isConnected()) {
                            CommonUtils.showCenterToast(activity, "Unable to update Contact. Please check internet connection.", Toast.LENGTH_LONG)
                        }
                    }
                }
            }
            myRunAsync.execute()
        }
    }
}
