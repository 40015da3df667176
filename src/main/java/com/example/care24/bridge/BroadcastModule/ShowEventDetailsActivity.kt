/*
 * Shows one broadcast event, passed in as a parcelable extra, and wires its buttons according to
 * an integer pageType extra. The actions are adding the event to the device calendar, inviting
 * phone contacts, sharing, subscribing, unsubscribing and checking whether the broadcast is
 * streaming. Every network call follows the same order: build a RetroHelper with a URL and
 * callbacks, add parameters with addParams, then call sendAjax. The callbacks parse a JSON reply
 * keyed on "status" and "message". Subscribing runs from payConfirmation to paySeverCall, and a
 * busy-slot reply can lead through slotBusyAlert to a forced retry. Successful subscribe or
 * unsubscribe calls store UPDATE_LIST = 1 in PreferenceProvider, and invite_fid read from the
 * intent is added to every subscribe request.
 */
package com.example.care24.bridge.BroadcastModule

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import java.util.Calendar
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.provider.CalendarContract
import android.provider.Settings
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.databinding.ActivityShowEventDetailsBinding
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.PreferenceProvider
import com.example.care24.bridge.utils.URLHelper
import com.example.care24.bridge.viewmodel.MyBroadcastViewModel

import org.json.JSONException
import org.json.JSONObject

class ShowEventDetailsActivity : AppCompatActivity() {

    /**
     * Holds the comma-joined phone numbers collected on the last Invite tap; it stays empty until
     * then.
     */
    var contactList = ""
    /**
     * Taken from the optional "invite_fid" extra; paySeverCall sends it only when it is non-empty,
     * so "" means the parameter is left out.
     */
    var invite_fid = ""


    /**
     * Assigned in onCreate before any listener is attached; every click handler and network method
     * reads its event_id and text fields.
     */
    lateinit var eventDetails: MyBroadcastViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        // Must run before any callback calls PreferenceProvider.save, because the subscribe and
        // unsubscribe success paths write UPDATE_LIST.
        PreferenceProvider.initialize(this)
        val binding =
            DataBindingUtil.setContentView(this, R.layout.activity_show_event_details) as ActivityShowEventDetailsBinding
        // The extra key is the model's fully qualified class name; if the extra is absent, casting
        // null to the non-null type throws, so every caller must supply it.
        eventDetails = intent!!.extras!!.getParcelable<Parcelable>("com.example.care24.bridge.viewmodel.MyBroadcastViewModel") as MyBroadcastViewModel
        // The data binding fills the layout's text fields from this model; executePendingBindings
        // further down applies it immediately.
        binding.mydetailsbind = eventDetails

        if(intent.hasExtra("invite_fid")){
            invite_fid = intent.getStringExtra("invite_fid")
        }

        /* Banner Image Code */
        if (eventDetails.bannerImage!!.contains("https://")) {
            CommonUtils.glideImageUsingURL(
                this,
                eventDetails.bannerImage,
                binding.bannerImg,
                R.drawable.banner_1
            )
        } else {
            // Any other value must match one of four fixed keys to pick a bundled drawable; an
            // unmatched value leaves the ImageView as the layout set it.
            if (eventDetails.bannerImage == "DEFAULT_1") {
                binding.bannerImg.setImageResource(R.drawable.banner_1)
            } else if (eventDetails.bannerImage == "DEFAULT_2") {
                binding.bannerImg.setImageResource(R.drawable.banner_2)
            } else if (eventDetails.bannerImage == "DEFAULT_3") {
                binding.bannerImg.setImageResource(R.drawable.banner_3)
            } else if (eventDetails.bannerImage == "DEFAULT_4") {
                binding.bannerImg.setImageResource(R.drawable.banner_4)
            }
        }
        /* Banner Image Code */

        /*Add To Calendar*/
        val imgCalendar = findViewById(R.id.imgCalendar) as ImageView
        // Parses databaseDate as year-month-day and txtEventtime as "h:mm AM/PM". Any split, index
        // or number failure, including an app not being found for the intent, ends in the catch
        // and is shown as a toast.
        imgCalendar.setOnClickListener {
            try {
                val setDate = eventDetails.databaseDate!!.split("-")
                val time = eventDetails.txtEventtime!!.split(":")
                // Example: "07:45 PM" splits into ["07", "45 PM"], so hour is 7 and minute becomes
                // ["45", "PM"].
                var hour = time[0].toInt()
                val minute = time[1].split(" ")
                // Requires a space before the AM/PM marker; without it minute has one element, and
                // index 1 throws into the catch below.
                val am_pm = minute[1]
                // 12-hour clock to 24-hour clock
                if (am_pm == "PM") {
                    // Converts to a 24-hour clock: 7 PM becomes 19 and 12 PM stays 12, while 12 AM
                    // becomes 0 and other AM hours are unchanged.
                    if (hour != 12) {
                        hour = hour + 12
                    }
                } else if (hour == 12) {
                    hour = 0
                }
                val minutes = minute[0].toInt()
                val yrs = setDate[0].toInt()
                val dd = setDate[2].toInt()
                // Calendar months are zero-based, so a stored month of 3 is passed as 2.
                val mm = setDate[1].toInt() - 1
                val cal = Calendar.getInstance()
                // This set overload leaves the seconds and milliseconds of the current time in
                // place, so the begin time is only accurate to the minute.
                cal.set(yrs, mm, dd, hour, minutes)
                val endTime = Calendar.getInstance()
                endTime.set(yrs, mm, dd, 14, 30)
                // ACTION_INSERT on the Events URI opens the calendar app's new-event editor
                // prefilled with these values. Only the begin time is passed, and the duration
                // appears only inside the title text.
                val intent = Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.timeInMillis)
                    .putExtra(
                        CalendarContract.Events.TITLE,
                        eventDetails.txtTitle + " (" + eventDetails.event_duration + " Hr/s Event)"
                    )
                    .putExtra(CalendarContract.Events.DESCRIPTION, eventDetails.txtDescription)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, getString(R.string.app_name) + " App")
                    .putExtra(
                        CalendarContract.Events.AVAILABILITY,
                        CalendarContract.Events.AVAILABILITY_BUSY
                    )
                startActivity(intent)
            } catch (e: Exception) {
                CommonUtils.showCenterToast(this@ShowEventDetailsActivity, e.localizedMessage, Toast.LENGTH_LONG)
            }
        }

        // Hidden by default; only pageType 1 and 2 show it again. This outer val is the one the
        // invite listener below is attached to.
        val btnInvite = findViewById(R.id.btnInvite) as Button
        btnInvite.visibility = View.GONE

        // A subscriptionCount of exactly "-1" hides the subscriber count button; any other string,
        // including an empty one, shows it.
        if (eventDetails.subscriptionCount == "-1") {
            val subcriberCount = findViewById(R.id.subscriber_count) as Button
            subcriberCount.visibility = View.GONE
        } else {
            val subcriberCount = findViewById(R.id.subscriber_count) as Button
            subcriberCount.visibility = View.VISIBLE
        }

        // Every listener below except Back and the calendar icon is attached only when pageType is
        // present. A missing extra leaves Invite, Share, Pay and Unsubscribe without handlers.
        if (intent.hasExtra("pageType")) {
            val pageType = intent.getIntExtra("pageType", 0)
            // Page types 1 and 2 show Invite; only type 2 shows Unsubscribe. Types 3 and 4 have
            // the same UI and differ only in the subscribe endpoint the pay button uses.
            if (pageType == 1) {
                val payNowButton = findViewById(R.id.payNowBtn) as Button
                payNowButton.setText("Start Broadcast")
                val btnInvite = findViewById(R.id.btnInvite) as Button
                btnInvite.visibility = View.VISIBLE
                val unSubscribeBtn = findViewById(R.id.unSubscribeBtn) as Button
                unSubscribeBtn.visibility = View.GONE
            } else if (pageType == 2) {
                val payNowButton = findViewById(R.id.payNowBtn) as Button
                payNowButton.setText("Watch Broadcast")
                payNowButton.setTextSize(12.0f)
                val btnInvite = findViewById(R.id.btnInvite) as Button
                btnInvite.visibility = View.VISIBLE
                val unSubscribeBtn = findViewById(R.id.unSubscribeBtn) as Button
                unSubscribeBtn.visibility = View.VISIBLE
            } else if (pageType == 3) {
                val payNowButton = findViewById(R.id.payNowBtn) as Button
                payNowButton.setText("Subscribe Now")
                val unSubscribeBtn = findViewById(R.id.unSubscribeBtn) as Button
                unSubscribeBtn.visibility = View.GONE
            } else if (pageType == 4) {
                val payNowButton = findViewById(R.id.payNowBtn) as Button
                payNowButton.setText("Subscribe Now")
                val unSubscribeBtn = findViewById(R.id.unSubscribeBtn) as Button
                unSubscribeBtn.visibility = View.GONE
            }

            val unSubscribeBtn = findViewById(R.id.unSubscribeBtn) as Button
            // Unsubscribe runs at once with no confirmation dialog.
            unSubscribeBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    unsuscribeAjax();
                }

            })


            btnInvite.setOnClickListener(ContactPermissionClickListener(this@ShowEventDetailsActivity))

            val imgShare = findViewById(R.id.imgShare) as ImageView
            imgShare.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    CommonUtils.shareInvitationVia(this@ShowEventDetailsActivity, eventDetails)
                }

            })


            val payNowButton = findViewById(R.id.payNowBtn) as Button
            payNowButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // pageType is the value captured in onCreate; type 1 has no pay action.
                    if (pageType == 1) {

                    } else if (pageType == 2) {
                        // Type 2 asks the server whether the event streams; BroadcastingLiveCallback
                        // then opens it live as a viewer or lists its recordings.
                        checkBroadcastingLive(eventDetails.event_id)
                    } else if (pageType == 3) {
                        // Types 3 and 4 always show a confirmation dialog before any request. The
                        // URL chosen here is carried through every retry.
                        payConfirmation(
                            eventDetails.event_id,
                            eventDetails.eventPrice,
                            URLHelper.SUBSCRIBE_TO_INVITED_BROADCAST_API
                        )
                    } else if (pageType == 4) {
                        payConfirmation(
                            eventDetails.event_id,
                            eventDetails.eventPrice,
                            URLHelper.SUBSCRIBE_TO_PUBLIC_BROADCAST_API
                        )
                    }

                }

            })

        }



        // Forces the binding to write eventDetails into the views now instead of on the next
        // frame.
        binding.executePendingBindings()

        val backBtn = findViewById(R.id.backBtn) as ImageView
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()

            }

        })
    }

    /**
     * Sends only event_id to a relative path. The loading gif is shown before the request and
     * hidden in both callbacks.
     */
    private fun unsuscribeAjax() {
        CommonUtils.showLoadingGif(this, 1)
        val aCake = RetroHelper(
            applicationContext,
            "api/native/crud/unsubscribe_broadcast.php", object : RetroCallBacks {
                override fun onSuccess(Response: String?) {
                    Logger.error("Get list $Response")
                    CommonUtils.showLoadingGif(this@ShowEventDetailsActivity, 0)
                    try {

                        val jobj = JSONObject(Response)

                        // Only status "1" sets UPDATE_LIST. The server message is shown for every
                        // status, and a missing "message" key throws into the catch toast.
                        if (jobj.has("status") && jobj.getString("status") == "1") {
                            PreferenceProvider.save("UPDATE_LIST",1)
                        }

                        CommonUtils.alert(this@ShowEventDetailsActivity, jobj.getString("message"), "1")


                    } catch (e: JSONException) {
                        CommonUtils.showCenterToast(
                            this@ShowEventDetailsActivity,
                            "Something went wrong",
                            Toast.LENGTH_LONG
                        )
                    }
                }

                override fun onFailure(Is: String?) {
                    CommonUtils.showLoadingGif(this@ShowEventDetailsActivity, 0)
                    CommonUtils.showCenterToast(this@ShowEventDetailsActivity, Is, Toast.LENGTH_LONG)
                }

            })
        aCake.addParams("event_id", eventDetails.event_id)
        aCake.sendAjax()
    }

    /**
     * Shows the price from eventPrice as given. Proceed starts paySeverCall with force 0, and
     * Cancel only dismisses the dialog.
     */
    fun payConfirmation(eventId: String?, eventPrice: String?, url: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Subscribe Now")
        builder.setMessage(Html.fromHtml("Your $eventPrice Credits will be debited from your wallet.\nDo you want to proceed?"))
        builder.setPositiveButton("Proceed", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                paySeverCall(eventId, url, 0)
            }

        })
        builder.setNegativeButton("Cancel", PayConfirmationListener)
        val alert11 = builder.create()
        alert11.show()

    }

    //alert permission method
    internal fun alertPermission() {
        // After the dialog is dismissed, the OK button opens this app's system settings page,
        // identified by its package URI. Nothing re-checks the permission on return, so the user
        // must tap Invite again.
        val permissionAlert = Dialog(this)
        permissionAlert.setContentView(R.layout.custom_alert_new)
        permissionAlert.setCancelable(true)
        permissionAlert.setCanceledOnTouchOutside(true)
        permissionAlert.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        permissionAlert.window!!.attributes.windowAnimations = R.style.dialog_animation
        val heading = permissionAlert.findViewById(R.id.headingAlert) as TextView
        val message = permissionAlert.findViewById(R.id.alertMessage) as TextView
        val proceedBtn = permissionAlert.findViewById(R.id.proceedBtn) as Button
        heading.text = "Permission"
        proceedBtn.text = "OK"
        message.text =
                "Without Contact Permission the app is unable to open Invitation list.Kindly allow this permission to use this feature."
        proceedBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                permissionAlert.dismiss()
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                val uri = Uri.fromParts(
                    "package",
                    this@ShowEventDetailsActivity.packageName, null
                )
                intent.data = uri
                startActivity(intent)
            }

        })

        permissionAlert.show()
    }

    /*Invite List Api*/

    internal fun inviteContact(conctString: String?) {
        // Rejects both null and "", so an empty contact list never reaches the server.
        if (conctString != null && !TextUtils.isEmpty(conctString)) {
            CommonUtils.showLoadingGif(this, 1)
            val aCake = RetroHelper(
                applicationContext,
                URLHelper.GET_INVITE_LIST_API, object : RetroCallBacks {
                    override fun onSuccess(Response: String?) {
                        Logger.error("Get list $Response")
                        try {

                            val jobj = JSONObject(Response)

                            if (jobj.has("status") && jobj.getString("status") == "1") {
                                val intent = Intent(
                                    this@ShowEventDetailsActivity,
                                    InviteListActivity::class.java
                                )
                                // The server's c_list reply is forwarded as my_register_list,
                                // together with the event fields the list screen shows.
                                intent.putExtra("list_konti", "1")
                                intent.putExtra("event_id", eventDetails.event_id)
                                intent.putExtra("event_name", eventDetails.txtTitle)
                                intent.putExtra("event_date", eventDetails.txtEventdate)
                                intent.putExtra("event_time", eventDetails.txtEventtime)
                                intent.putExtra("event_desc", eventDetails.txtDescription)
                                intent.putExtra("event_host", eventDetails.txtHostname)
                                intent.putExtra("title", "Invitation List")
                                intent.putExtra("my_register_list", jobj.getString("c_list"))
                                startActivity(intent)
                            } else if (jobj.has("status") && jobj.getString("status") == "0") {
                                CommonUtils.alert(
                                    this@ShowEventDetailsActivity,
                                    jobj.getString("message")
                                )
                            }

                            // The gif is hidden only after the status branches run. A status other
                            // than "0" or "1" hides it without any message.
                            CommonUtils.showLoadingGif(this@ShowEventDetailsActivity, 0)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            CommonUtils.alert(
                                this@ShowEventDetailsActivity,
                                "Something went wrong"
                            )
                            CommonUtils.showLoadingGif(this@ShowEventDetailsActivity, 0)
                        }
                    }

                    override fun onFailure(Is: String?) {
                        CommonUtils.showLoadingGif(this@ShowEventDetailsActivity, 0)
                        CommonUtils.showCenterToast(this@ShowEventDetailsActivity, Is, Toast.LENGTH_LONG)
                    }

                })
            aCake.addParams("action", "get_invite_list")
            aCake.addParams("event_id", eventDetails.event_id)
            aCake.addParams("c_list", conctString)
            aCake.sendAjax()


        } else {
            CommonUtils.alert(this, "No contacts found in your device.")
        }
    }

    /**
     * force is 0 on the first attempt and 1 only on the retry from slotBusyAlert. The same URL and
     * eventId are reused, and invite_fid is appended only when non-empty.
     */
    private fun paySeverCall(eventId: String?, url: String, force: Int) {
        CommonUtils.showLoadingGif(this, 1)
        val aCake = RetroHelper(applicationContext, url, PaySubscribeCallback(this, eventId!!, url))
        aCake.addParams("event_id", eventId)
        // The "force" parameter is sent only as "1"; on the first attempt it is left out entirely
        // rather than sent as 0.
        if(force == 1) {
            aCake.addParams("force", "1")
        }
        if (invite_fid.isNotEmpty())
        aCake.addParams("invite_fid", invite_fid)
        aCake.sendAjax()
    }

    /**
     * Uses the framework AlertDialog rather than the appcompat one used elsewhere. "Still Proceed"
     * repeats the call with force 1, and a second status "2" reply opens this dialog again.
     */
    internal fun slotBusyAlert(alertMsg: String?, eventId: String?, url: String) {
        val builder = android.app.AlertDialog.Builder(this)
        builder.setMessage(alertMsg)
        builder.setPositiveButton("Still Proceed", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                paySeverCall(eventId, url, 1)
                dialogInterface.dismiss()
            }

        })
        builder.setNegativeButton("Cancel", SlotBusyDismissListener)
        builder.show()
    }

    /**
     * Cannot be dismissed with Back or an outside tap, only with a button. Add Credits opens the
     * wallet page in WebViewActivity only when CommonUtils.isConnected() is true; otherwise a
     * toast is shown.
     */
    internal fun lowBalancePopup() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.app_name))
        builder.setCancelable(false)
        builder.setMessage("Insufficient credits in your wallet.")

        builder.setPositiveButton("Add Credits", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                dialogInterface.dismiss()
                if (CommonUtils.isConnected()) {
                    val mIntent = Intent(this@ShowEventDetailsActivity, WebViewActivity::class.java)
                    mIntent.putExtra("url", URLHelper.WALLETE_URL)
                    mIntent.putExtra("title", "My Wallet")
                    mIntent.putExtra("viewStatus", "1")
                    startActivity(mIntent)
                } else {
                    Toast.makeText(
                        applicationContext,
                        "Please check your Internet connection.",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

        })

        builder.setNegativeButton("Cancel", LowBalanceDismissListener)
        val alert1 = builder.create()
        alert1.show()
    }

    /**
     * No loading gif is shown here. BroadcastingLiveCallback handles the reply.
     */
    fun checkBroadcastingLive(eventId: String?) {
        val aCake = RetroHelper(
            applicationContext,
            URLHelper.CHECK_IS_STREAMING_API,
            BroadcastingLiveCallback(this, eventId!!)
        )
        aCake.addParams("action", "check_is_streaming")
        aCake.addParams("event_id", eventId)
        aCake.sendAjax()
    }


    /**
     * Shows the server message in a custom dialog. If "message" is missing, getString throws, the
     * catch only prints the trace, and no dialog appears.
     */
    internal fun logoutAlert(responseJson: JSONObject) {
        try {
            val alreadyLoginDialog = Dialog(this)
            alreadyLoginDialog.setContentView(R.layout.custom_alert_logout)
            alreadyLoginDialog.setCancelable(true)
            alreadyLoginDialog.setCanceledOnTouchOutside(true)

            val logoutBtn = alreadyLoginDialog.findViewById(R.id.logoutBtn) as ImageView
            val logoutMessage = alreadyLoginDialog.findViewById(R.id.logoutMessage) as TextView
            logoutMessage.text = responseJson.getString("message")
            alreadyLoginDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            alreadyLoginDialog.window!!.attributes.windowAnimations = R.style.dialog_animation
            logoutBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    alreadyLoginDialog.dismiss()
                    // The gif is shown before logoutAjax; its success and failure callbacks both
                    // hide it again.
                    CommonUtils.showLoadingGif(this@ShowEventDetailsActivity, 1)
                    logoutAjax()
                }
            })
            alreadyLoginDialog.show()
        } catch (e: JSONException) {
            e.printStackTrace()
        }


    }

    /**
     * Sends only the action name. An alert is shown only when the reply has a status key, and this
     * code clears no local session data.
     */
    private fun logoutAjax() {
        val aCake = RetroHelper(applicationContext, URLHelper.LOGOUT_API, object : RetroCallBacks {
            override fun onSuccess(Response: String?) {
                try {
                    CommonUtils.showLoadingGif(this@ShowEventDetailsActivity, 0)
                    val jobject = JSONObject(Response)
                    if (jobject.has("status")) {
                        CommonUtils.alert(this@ShowEventDetailsActivity, jobject.getString("message"))

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    CommonUtils.showLoadingGif(this@ShowEventDetailsActivity, 0)
                }
            }

            override fun onFailure(Is: String?) {
                CommonUtils.showLoadingGif(this@ShowEventDetailsActivity, 0)
                // The failure toast uses applicationContext instead of the activity, so it still
                // shows if the activity is finishing.
                CommonUtils.showCenterToast(applicationContext, Is, Toast.LENGTH_LONG)
            }

        })
        aCake.addParams("action", "app_web_logout")
        aCake.sendAjax()
    }


}
