/*
 * Forwards the message held by ForwardMessageActivity to each chat picked in multiselect_list when
 * the next button is tapped. A non-null toID on singlemessage marks a one-to-one source; otherwise
 * groupmessage is the source. Types 1 and 41 from a one-to-one source, and type 1 from a group, go
 * out from the local copy. Types 2, 3 and 4 first fetch the stored message from Firebase and
 * forward that response. Each picked chat goes to a one-to-one or a group sender by its isGroup
 * flag, and the activity finishes once all sends are issued.
 */
package com.example.care24.bridge.Activity

import android.view.View
import android.widget.Toast
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.json.JSONObject

internal class FabNextClickListener(private val activity: ForwardMessageActivity) : View.OnClickListener {

    override fun onClick(p0: View?) {
        // The button is disabled first, so a second tap cannot start a duplicate forward while a
        // Firebase lookup is pending. Every branch that does not finish the activity turns it back
        // on through enableFab.
        activity.findViewById<FloatingActionButton>(R.id.fabNext).isEnabled = false
        // An empty selection forwards nothing; the final else only re-enables the button.
        if (activity.multiselect_list.size > 0) {
            // A non-null toID means the source is a one-to-one message. Otherwise the group branch
            // below reads groupmessage instead.
            if (activity.singlemessage.toID != null) { // single message
                // Types 1 and 41 need no lookup, so the local message text is forwarded as it is.
                if (activity.singlemessage.message_type == 1 || activity.singlemessage.message_type == 41) {
                    var k = 0
                    // Each selected chat gets its own send. For example, with two people and one
                    // group picked, forwardSingleToSingelChat runs twice and
                    // forwardSingelToGroupMessage runs once.
                    while (activity.multiselect_list.size > k) {
                        Logger.error("Forwarding to " + activity.multiselect_list[k].name)
                        if (!activity.multiselect_list[k].isGroup) {
                            // Only type 41 passes the message's image_url on to one-to-one chats.
                            if (activity.singlemessage.message_type == 41) {
                                CommonUtils.forwardSingleToSingelChat(activity.singlemessage.message,
                                        "",
                                        "0",
                                        activity.singlemessage.message_type,
                                        activity.multiselect_list[k].id,
                                        activity.singlemessage.image_url,
                                        ""
                                )
                            } else {
                                // Type 1 to a one-to-one chat carries an empty image url and an
                                // empty last argument.
                                CommonUtils.forwardSingleToSingelChat(activity.singlemessage.message,
                                        "",
                                        "0",
                                        activity.singlemessage.message_type,
                                        activity.multiselect_list[k].id,
                                        "",
                                        ""
                                )
                            }
                        } else {
                            // Group targets get the whole singlemessage object with null as the
                            // group-message argument, the reverse of the group-source branch
                            // below.
                            CommonUtils.forwardSingelToGroupMessage(activity.singlemessage.message,
                                    "",
                                    "0",
                                    activity.singlemessage.message_type,
                                    activity.multiselect_list[k].id,
                                    activity.singlemessage,
                                    null
                            )
                        }
                        k++
                    }
                    // The toast and finish follow the loop at once; no result from the send calls
                    // is checked.
                    CommonUtils.showCenterToast(activity.applicationContext,
                            "Forwarding message...",
                            Toast.LENGTH_LONG)
                    activity.finish()
                } else if (activity.singlemessage.message_type == 2 || activity.singlemessage.message_type == 3 || activity.singlemessage.message_type == 4) {
                    if (CommonUtils.isConnected()) {
                        // The lookup key is the chat (toID) plus the message's remote id. The
                        // callback runs later, so multiselect_list is read again when the callback
                        // arrives.
                        FirebaseUpdaterHelper.getSingleMessageDetailsFromFB(activity.singlemessage.toID,
                                activity.singlemessage.remoteMId,
                                object : RetroCallBacks {

                                    // The raw response string becomes the forwarded body.
                                    // One-to-one targets also get the local downloaded_path and
                                    // thumbnail.
                                    override fun onSuccess(response: String) {
                                        Logger.error("image message $response")
                                        var m = 0
                                        while (activity.multiselect_list.size > m) {
                                            Logger.error("Forwarding to " + activity.multiselect_list[m].name)
                                            if (!activity.multiselect_list[m].isGroup) {
                                                CommonUtils.forwardSingleToSingelChat(response,
                                                        "",
                                                        "0",
                                                        activity.singlemessage.message_type,
                                                        activity.multiselect_list[m].id,
                                                        activity.singlemessage.downloaded_path,
                                                        activity.singlemessage.thumbnail
                                                )
                                            } else {

                                                // The group sender gets the fetched response as the
                                                // body plus the whole singlemessage.
                                                CommonUtils.forwardSingelToGroupMessage(
                                                        response,
                                                        "",
                                                        "0",
                                                        activity.singlemessage.message_type,
                                                        activity.multiselect_list[m].id,
                                                        activity.singlemessage,
                                                        null
                                                )
                                            }
                                            m++
                                        }
                                        CommonUtils.showCenterToast(activity.applicationContext,
                                                "Forwarding Media...",
                                                Toast.LENGTH_LONG)
                                        // The picker closes only after every target in the list
                                        // has been handed to a sender.
                                        activity.finish()
                                    }

                                    // A failed lookup forwards to no one and leaves the screen
                                    // open so the user can tap again.
                                    override fun onFailure(errorMessage: String) {
                                        CommonUtils.showCenterToast(activity, errorMessage, Toast.LENGTH_LONG);
                                        enableFab()
                                    }
                                })
                    } else {
                        // Offline, nothing is sent; the user sees the no-internet text and can use
                        // the button again.
                        CommonUtils.showCenterToast(activity,
                                activity.getString(R.string.no_internet),
                                Toast.LENGTH_LONG)
                        enableFab()
                    }
                } else {
                    // Any other single-message type is not forwarded here; the tap only re-enables
                    // the button.
                    enableFab()
                }
            } else { // GROUP MSG
                // With no toID and a null groupmessage there is nothing to forward.
                if (activity.groupmessage != null) {
                    // Only type 1 group messages go out from the local text. One-to-one targets
                    // get empty image and thumbnail values.
                    if (activity.groupmessage.message_type == 1) { // Group text messages
                        var i = 0
                        while (activity.multiselect_list.size > i) {
                            Logger.error("Forwarding to " + activity.multiselect_list[i].name)
                            if (!activity.multiselect_list[i].isGroup) {
                                CommonUtils.forwardSingleToSingelChat(activity.groupmessage.message,
                                        "",
                                        "0",
                                        activity.groupmessage.message_type,
                                        activity.multiselect_list[i].id,
                                        "",
                                        ""
                                )
                            } else {
                                // Group targets receive the source groupmessage as the last
                                // argument, with null for the single-message argument.
                                CommonUtils.forwardSingelToGroupMessage(
                                        activity.groupmessage.message,
                                        "",
                                        "0",
                                        activity.groupmessage.message_type,
                                        activity.multiselect_list[i].id,
                                        null,
                                        activity.groupmessage
                                )
                            }
                            i++
                        }
                        CommonUtils.showCenterToast(activity.applicationContext,
                                "Forwarding message...",
                                Toast.LENGTH_LONG)
                        activity.finish()
                    } else if (activity.groupmessage.message_type == 2 || activity.groupmessage.message_type == 3 || activity.groupmessage.message_type == 4) {
                        // Without a connection the Firebase lookup cannot run, so the no-internet
                        // message is shown instead.
                        if (CommonUtils.isConnected()) {
                            // The group's id and the message's remote id locate the stored copy.
                            FirebaseUpdaterHelper.getGroupMessageDetailsFromFB(
                                    activity.groupmessage.groupID,
                                    activity.groupmessage.remoteMId,
                                    object : RetroCallBacks {
                                        override fun onSuccess(response: String) {
                                            Logger.error("image message $response")
                                            // The response is parsed as a JSON object before any
                                            // forward. A reply that does not parse throws here,
                                            // and then nothing is sent.
                                            val singleObjectArray = JSONObject(response)
                                            var j = 0
                                            while (activity.multiselect_list.size > j) {
                                                Logger.error("Forwarding to " + activity.multiselect_list[j].name)
                                                if (!activity.multiselect_list[j].isGroup) {
                                                    // Group-source media uses
                                                    // forwardSingleMediaToSingelChat and
                                                    // forwardMediaToGroupMessage, unlike the one-to-one
                                                    // media path above.
                                                    CommonUtils.forwardSingleMediaToSingelChat(
                                                            response,
                                                            "",
                                                            "0",
                                                            activity.groupmessage.message_type,
                                                            activity.multiselect_list[j].id,
                                                            activity.groupmessage.downloaded_path,
                                                            activity.groupmessage.thumbnail
                                                    )
                                                } else {
                                                    CommonUtils.forwardMediaToGroupMessage(
                                                            response,
                                                            "",
                                                            "0",
                                                            activity.groupmessage.message_type,
                                                            activity.multiselect_list[j].id,
                                                            null,
                                                            activity.groupmessage
                                                    )
                                                }
                                                j++
                                            }
                                            CommonUtils.showCenterToast(
                                                    activity.applicationContext,
                                                    "Forwarding Media...",
                                                    Toast.LENGTH_LONG)
                                            activity.finish()
                                        }

                                        // As on the one-to-one path, a failed lookup sends nothing
                                        // and re-enables the button.
                                        override fun onFailure(errorMessage: String) {
                                            CommonUtils.showCenterToast(activity, errorMessage, Toast.LENGTH_LONG);
                                            enableFab()
                                        }
                                    })
                        } else {
                            CommonUtils.showCenterToast(activity,
                                    activity.getString(R.string.no_internet),
                                    Toast.LENGTH_LONG)
                            enableFab()
                        }
                    } else {
                        // Group messages of any other type are not forwarded.
                        enableFab()
                    }
                } else {
                    enableFab()
                }
            }
        } else {
            enableFab()
        }
    }

    /** Lets the user tap forward again after a forward that did not go out. */
    private fun enableFab() {
        activity.findViewById<FloatingActionButton>(R.id.fabNext).isEnabled = true
    }
}
