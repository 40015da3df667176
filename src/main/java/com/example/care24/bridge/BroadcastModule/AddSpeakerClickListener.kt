/*
 * Loads the phone's contacts and passes them to the activity for adding a speaker, once contact
 * and phone state permissions are granted. Without those permissions it shows an alert or defers
 * to activity.alertPermission, depending on the API level and the rationale flags. The contact
 * list is built on a background thread and stored in the activity's shared contactList field. The
 * task's own result goes on to the main thread, where the network check decides between addSpeaker
 * and an error toast.
 */
package com.example.care24.bridge.BroadcastModule

import android.Manifest
import android.os.AsyncTask
import android.os.Build
import android.view.View
import android.widget.Toast
import com.example.care24.bridge.utils.CommonUtils

internal class AddSpeakerClickListener(private val activity: MyEventDetailsActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        val permission = arrayOf(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE
        )
        if (!activity.hasPermissions(activity, *permission)) {
            if (Build.VERSION.SDK_INT >= 23) {
                val locationshowStatus: Boolean
                val phoneShowStatus: Boolean
                // Both rationale flags must be true for the plain alert. If either is false, for
                // example after the user chose not to be asked again, activity.alertPermission
                // runs instead.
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
            // showLoadingGif is called with 1 before loading and with 0 once the result is back on
            // the main thread.
            CommonUtils.showLoadingGif(activity, 1)
            object : AsyncTask<Void?, Void?, String?>() {
                override fun doInBackground(vararg voids: Void?): String {
                    // contactList is cleared first and then replaced, so until the load finishes
                    // the activity sees an empty string rather than an older list.
                    activity.contactList = ""
                    val contactList = CommonUtils.getAllContactList(activity)
                    activity.contactList = contactList
                    return contactList
                }

                override fun onPostExecute(result: String?) {
                    super.onPostExecute(result)
                    // onPostExecute already runs on the main thread, so runOnUiThread executes
                    // this block immediately.
                    activity.runOnUiThread(object : Runnable {
                        override fun run() {
                            CommonUtils.showLoadingGif(activity, 0)
                            if (CommonUtils.isConnected()) {
                                activity.addSpeaker(result ?: "")
                            } else if (!CommonUtils.isConnected()) {
                                CommonUtils.showCenterToast(activity, "Unable to update Contact. Please check internet connection.", Toast.LENGTH_LONG)
                            }
                        }
                    })
                }
            }.execute()
        }
    }
}
