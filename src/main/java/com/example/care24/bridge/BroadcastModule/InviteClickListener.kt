/*
 * Reads all phone contacts off the main thread and hands them to the activity's invite flow,
 * guarded by contact and phone state permissions. It follows the same permission branching and
 * shared contactList handling as the speaker listener, but ends in inviteContact instead of
 * addSpeaker.
 */
package com.example.care24.bridge.BroadcastModule

import android.Manifest
import android.os.AsyncTask
import android.os.Build
import android.view.View
import android.widget.Toast
import com.example.care24.bridge.utils.CommonUtils

/**
 * On click listener for invite contact
 * Check permission for contact and get all contact list from phone in async task
 */
internal class InviteClickListener(private val activity: MyEventDetailsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val permission = arrayOf(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE
        )
        // On API 23 and up, the plain alert is shown only when both rationale flags are true;
        // otherwise activity.alertPermission handles the denial. Below 23 the rationale check is
        // skipped and the alert is always shown.
        if (!activity.hasPermissions(activity, *permission)) {
            if (Build.VERSION.SDK_INT >= 23) {
                val locationshowStatus: Boolean
                val phoneShowStatus: Boolean
                locationshowStatus = activity.shouldShowRequestPermissionRationale(permission[0])
                phoneShowStatus = activity.shouldShowRequestPermissionRationale(permission[1])
                if (phoneShowStatus && locationshowStatus) {
                    CommonUtils.alert(activity, "You need to grant Contact Access for this App.")
                } else {
                    activity.alertPermission()
                }
            } else {
                CommonUtils.alert(activity, "You need to grant Contact Access for this App.")
            }
        } else {
            // showLoadingGif is called with 1 here, before the background load starts.
            CommonUtils.showLoadingGif(activity, 1)
            object : AsyncTask<Void?, Void?, String?>() {
                override fun doInBackground(vararg voids: Void?): String {
                    // The field is reset before the load and written from the background thread.
                    // The main-thread block below takes this task's own result.
                    activity.contactList = ""
                    val contactList = CommonUtils.getAllContactList(activity)
                    activity.contactList = contactList
                    return contactList
                }

                override fun onPostExecute(result: String?) {
                    super.onPostExecute(result)
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            // showLoadingGif is called with 0 only in the offline branch. On the
                            // connected path this block does not call it before inviteContact
                            // receives the list.
                            if (CommonUtils.isConnected()) {
                                activity.inviteContact(result ?: "")
                            } else if (!CommonUtils.isConnected()) {
                                CommonUtils.showLoadingGif(activity, 0)
                                CommonUtils.showCenterToast(activity, "Unable to update Contact. Please check internet connection.", Toast.LENGTH_LONG)
                            }
                        }
                    })
                }
            }.execute()
        }
    }

}
