/*
 * Handles the reschedule reply. It parses the response as JSON. On status 1 it saves an
 * UPDATE_LIST flag in preferences and copies any new_date or new_time from the server onto the
 * activity's tvDate and tvTime buttons. On both success and failure it hides the loading indicator
 * that the dialog listener started, then shows the server message or the error.
 */
package com.example.care24.bridge.BroadcastModule

import android.view.View
import android.widget.Button
import android.widget.Toast

import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.PreferenceProvider

import org.json.JSONObject

internal class MyEventDetailsRepeatBroadcastResponseCallback(private val owner: MyEventDetailsRepeatBroadcastAlertListener) : RetroCallBacks {

    override fun onSuccess(response: String?) {
        val responseJson = JSONObject(response)
        if (responseJson.getInt("status") == 1) {
            PreferenceProvider.save("UPDATE_LIST", 1)

            if (responseJson.has("new_date"))
                (owner.activity.findViewById<View>(R.id.tvDate) as Button).text = responseJson.getString("new_date")
            if (responseJson.has("new_time"))
                (owner.activity.findViewById<View>(R.id.tvTime) as Button).text = responseJson.getString("new_time")
        }
        CommonUtils.showLoadingGif(owner.activity, 0)
        CommonUtils.alert(owner.activity, responseJson.getString("message"), "1")
    }

    override fun onFailure(errorMessage: String?) {
        CommonUtils.showLoadingGif(owner.activity, 0)
        CommonUtils.showCenterToast(owner.activity, errorMessage, Toast.LENGTH_LONG)
    }
}
