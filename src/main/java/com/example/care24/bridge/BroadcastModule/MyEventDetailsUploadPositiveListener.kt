/*
 * Opens the response's direct_login_link through an ACTION_VIEW intent when Upload Now is tapped.
 * The key is read only at that moment, so a missing key throws JSONException then.
 */
package com.example.care24.bridge.BroadcastModule

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

import org.json.JSONObject

internal class MyEventDetailsUploadPositiveListener(private val owner: UploadLinkCallbacks, private val responseJson: JSONObject) : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(responseJson.getString("direct_login_link")))
        owner.activity.startActivity(intent)
    }
}
