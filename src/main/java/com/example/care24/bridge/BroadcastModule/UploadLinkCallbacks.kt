/*
 * Handles the reply to an upload-info request. On status "1" it shows a dialog whose msg is
 * rendered from HTML. The dialog offers Upload Now, which opens the response's direct_login_link,
 * and a neutral button that only dismisses. Any other status shows msg in a plain alert.
 */
package com.example.care24.bridge.BroadcastModule

import android.app.AlertDialog
import android.os.Build
import android.text.Html

import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger

import org.json.JSONException
import org.json.JSONObject

internal class UploadLinkCallbacks(val activity: MyEventDetailsActivity) : RetroCallBacks {

    override fun onSuccess(response: String?) {
        Logger.error("is streaming response $response")
        try {
            val responseJson = JSONObject(response)
            if (responseJson.has("status") && responseJson.getString("status") == "1") {
                val builder = AlertDialog.Builder(activity)
                // The Html.fromHtml overload that takes a mode flag exists only from API 24 (N);
                // older devices use the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMessage(Html.fromHtml(responseJson.getString("msg"), Html.FROM_HTML_MODE_COMPACT))
                } else
                    builder.setMessage(Html.fromHtml(responseJson.getString("msg")))
                builder.setPositiveButton("Upload Now", MyEventDetailsUploadPositiveListener(this, responseJson))
                builder.setNeutralButton("I'll upload from Laptop", MyEventDetailsUploadDismissListener)
                builder.show()
            } else
                CommonUtils.alert(activity, responseJson.getString("msg"))
        } catch (je: JSONException) {
            // A malformed response, or one missing status or msg, shows the app's generic error
            // string.
            CommonUtils.alert(activity, activity.getString(R.string.error_message))
        }

    }

    override fun onFailure(errorMessage: String?) {
        CommonUtils.alert(activity, errorMessage)
    }
}
