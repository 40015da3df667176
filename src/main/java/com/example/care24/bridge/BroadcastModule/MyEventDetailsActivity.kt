/*
 * Shows the details of one of the user's own broadcast events and wires up every action the screen
 * offers. The event arrives as a parcel in the launching intent. onCreate binds it to the layout,
 * picks a banner, and switches between live and recorded mode using is_recorded(). Its click
 * handlers either open other screens or call methods here that post requests through RetroHelper:
 * add params, sendAjax, then a callback that hides the loading indicator and reads the JSON, where
 * status "1" means success and "0" carries a message to show. The eventDetails field is the shared
 * state all of these read, so onCreate must set it before any handler runs. Cropped banner images
 * come back through onActivityResult and are uploaded with this activity passed as the upload
 * callback.
 */
package com.example.care24.bridge.BroadcastModule

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.ImageUploadObserval
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.databinding.ActivityShowMyEventDetailsBinding
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.URLHelper
import com.example.care24.bridge.viewmodel.MyBroadcastViewModel
import com.theartofdev.edmodo.cropper.CropImage

import java.io.File

import kotlin.jvm.internal.Ref

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity implements ImageUploadObserval.UploadCallbacks so that it can pass itself as the
 * callback when it uploads a banner image in onActivityResult.
 */
@Suppress("NAME_SHADOWING")
class MyEventDetailsActivity : AppCompatActivity(), ImageUploadObserval.UploadCallbacks {
    /**
     * Event shown on this screen. It is assigned once in onCreate from the intent parcel, and
     * every request method reads event_id from it. Reading it before onCreate has assigned it
     * throws, because it is lateinit.
     */
    lateinit var eventDetails: MyBroadcastViewModel
    var contactList: String = ""
    val IMAGE_PIX_CODE = 50

    /**
     * The order matters here: the content view is set through data binding before any findViewById
     * lookup, and eventDetails is assigned before the binding variable and any click handler that
     * reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes this throw if the theme provides no action bar.
        supportActionBar!!.hide()
        val binding: ActivityShowMyEventDetailsBinding =
            DataBindingUtil.setContentView(
                this,
                R.layout.activity_show_my_event_details
            )

        // The extra is keyed by the view model's fully qualified class name. If the extras or the
        // parcel are absent, the !! operators throw and the screen fails to open.
        eventDetails =
            intent.extras!!
                .getParcelable("com.example.care24.bridge.viewmodel.MyBroadcastViewModel")!!
        binding.mydetailsbind = eventDetails
        if (eventDetails.bannerImage!!.contains("https://")) {
            CommonUtils.glideImageUsingURL(
                this, eventDetails.bannerImage, binding.bannerImg,
                R.drawable.banner_1
            )
        } else {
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
        // is_recorded() equal to 0 means live mode: speakers can be added and there is nothing to
        // preview. Any other value hides Add Speaker and shows Preview instead.
        if (eventDetails.is_recorded == 0) {
            val btnAddSpeaker = findViewById<Button>(R.id.btnAddSpeaker)
            btnAddSpeaker.visibility = View.VISIBLE
            val btnPreview = findViewById<View>(R.id.BtnPreview) as Button
            btnPreview.visibility = View.GONE
        } else {
            val btnAddSpeaker = findViewById<Button>(R.id.btnAddSpeaker)
            btnAddSpeaker.visibility = View.GONE
            val btnPreview = findViewById<View>(R.id.BtnPreview) as Button
            btnPreview.visibility = View.VISIBLE
        }
        // The preview listener is attached even when the button is hidden; it only matters in
        // recorded mode.
        val btnPreview = findViewById<View>(R.id.BtnPreview) as Button
        btnPreview.setOnClickListener {
            fetchPreviewVideos()
        }
        val btnViewSubscribers = findViewById<View>(R.id.subscriber_count) as Button
        btnViewSubscribers.setOnClickListener {
            val intent = Intent(this, ShowMySubscribersActivity::class.java)
            intent.putExtra("event_id", eventDetails.event_id)
            startActivity(intent)
        }
        // The date and time fields are buttons, and both open the same reschedule dialog.
        val tvDate = findViewById<View>(R.id.tvDate) as Button
        tvDate.setOnClickListener {
            repeatBroadcastAlert()
        }
        val tvTime = findViewById<View>(R.id.tvTime) as Button
        tvTime.setOnClickListener {
            repeatBroadcastAlert()
        }

        val imgShare = findViewById<ImageView>(R.id.imgShare)
        imgShare.setOnClickListener {
            CommonUtils.shareInvitationVia(this, eventDetails)
        }
        // The same button does different work by mode. In live mode it tries to start streaming;
        // in recorded mode it asks the server for a web upload link.
        val btnStartBroadcast = findViewById<Button>(R.id.BtnStartBroadcast)
        btnStartBroadcast.setOnClickListener {
            if (eventDetails.is_recorded == 0) {
                startBroadcast()
            } else {
                uploadAlert()
            }
        }
        // These listeners take the activity itself, so they can call back into public methods here
        // such as inviteContact and addSpeaker.
        val moreOptions = findViewById<ImageView>(R.id.moreOptions)
        moreOptions.setOnClickListener(MoreOptionsClickListener(this))

        val btnAddSpeaker = findViewById<Button>(R.id.btnAddSpeaker)
        btnAddSpeaker.setOnClickListener(AddSpeakerClickListener(this))

        val btnInvite = findViewById<Button>(R.id.btnInvite)
        btnInvite.setOnClickListener(InviteClickListener(this))

        // This forces the bound eventDetails values into the views now, instead of waiting for the
        // next frame.
        binding.executePendingBindings()
        val backBtn = findViewById<ImageView>(R.id.backBtn)
        backBtn.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Asks the server for the videos uploaded to this event and shows them in a non-cancelable
     * dialog list. The loading indicator is shown with flag 1 and hidden with flag 0 before the
     * response is parsed.
     */
    private fun fetchPreviewVideos() {
        CommonUtils.showLoadingGif(this, 1)
        val retroHelper = RetroHelper(
            this@MyEventDetailsActivity.applicationContext,
            URLHelper.FETCH_MY_VIDEO_LIST,
            object : RetroCallBacks {
                override fun onFailure(errorMessage: String) {
                    CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 0)
                    CommonUtils.alert(this@MyEventDetailsActivity, errorMessage)
                }

                override fun onSuccess(response: String) {
                    Logger.error("BroadCasting response $response")
                    try {
                        CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 0)
                        val jsonObject = JSONObject(response)
                        // Status "1" with a media_count of zero shows nothing at all. Status "0"
                        // shows the server message. Any other status, or a missing status, is
                        // silently ignored.
                        if (jsonObject.has("status") && jsonObject.getString("status") == "1") {
                            if (jsonObject.getInt("media_count") > 0) {
                                val videos = ArrayList<BroadcastVideoPojo>()
                                val dialog = Dialog(this@MyEventDetailsActivity)
                                dialog.setContentView(R.layout.offline_broadcast_list)
                                // Back presses cannot close the dialog, but a touch outside it
                                // still can.
                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(true)
                                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                                dialog.window!!.attributes.windowAnimations =
                                    R.style.dialog_animation
                                try {
                                    // media_data arrives as a string holding a JSON object keyed
                                    // by arbitrary ids, and it is parsed a second time here. For
                                    // example, with keys "a" and "b" the list gets two rows, in
                                    // the order keys() returns them.
                                    val media_data = JSONObject(jsonObject.getString("media_data"))
                                    if (media_data.length() > 0) {
                                        val iterator = media_data.keys()
                                        while (iterator.hasNext()) {
                                            val key = iterator.next()
                                            val jsonData = media_data.getJSONObject(key)
                                            val titleList = BroadcastVideoPojo()
                                            titleList.setTitle(jsonData.getString("name"))
                                            titleList.setUrl(jsonData.getString("url"))
                                            titleList.setV_id(jsonData.getString("v_id"))
                                            titleList.setTotal_duration(jsonData.getString("total_duration"))
                                            // Watch count and watch duration start at "0" because
                                            // this list shows the owner's own uploads, not viewing
                                            // history.
                                            titleList.setWatch_count("0")
                                            titleList.setWatch_duration("0")
                                            videos.add(titleList)
                                        }
                                    }
                                } catch (e1: JSONException) {
                                    // A malformed entry stops the loop but not the dialog, which
                                    // still opens with the rows parsed so far.
                                    e1.printStackTrace()
                                }
                                val linearLayoutManager =
                                    LinearLayoutManager(this@MyEventDetailsActivity)
                                (dialog.findViewById<View>(R.id.offline_broadcastRecyler) as RecyclerView).layoutManager =
                                    linearLayoutManager
                                // The adapter receives the activity, the "1" mode flag, two
                                // identical caption strings, the event id and the dialog itself,
                                // so that a row can dismiss it.
                                val eventHistoryVideoAdpater =
                                    BroadcastVideoOfflineAdpater(
                                        this@MyEventDetailsActivity.applicationContext,
                                        videos,
                                        this@MyEventDetailsActivity, "1",
                                        "Your uploaded video preview."
                                        , "Your uploaded video preview.",
                                        eventDetails.event_id,
                                        dialog
                                    )
                                (dialog.findViewById<View>(R.id.offline_broadcastRecyler) as RecyclerView).adapter =
                                    eventHistoryVideoAdpater
                                eventHistoryVideoAdpater.notifyDataSetChanged()
                                dialog.show()
                            }
                        } else if (jsonObject.has("status") && jsonObject.getString("status") == "0") {
                            CommonUtils.alert(
                                this@MyEventDetailsActivity,
                                jsonObject.getString("message")
                            )
                        }
                    } catch (e2: JSONException) {
                        // This outer catch covers an unparsable response or a missing status,
                        // message or media_count field, and it shows the generic error string.
                        CommonUtils.alert(
                            this@MyEventDetailsActivity,
                            getString(R.string.error_message)
                        )
                        e2.printStackTrace()
                    }
                }
            })
        // Params are added after the callback is built but before sendAjax; the request is only
        // sent by that final call.
        retroHelper.addParams("event_id", eventDetails.event_id)
        retroHelper.sendAjax()
    }

    /**
     * Builds the reschedule dialog. It prefills the event's stored date and time, and uses the
     * same two TextViews both as display and as triggers for the date and time pickers.
     */
    fun repeatBroadcastAlert() {
        val inflater = layoutInflater
        @SuppressLint("InflateParams") val dialogLayout =
            inflater.inflate(R.layout.alert_repeat_broadcast, null)
        val tvDate =
            dialogLayout.findViewById<TextView>(R.id.tvDate)
        tvDate.text = eventDetails.databaseDate
        val tvTime =
            dialogLayout.findViewById<TextView>(R.id.tvTime)
        tvTime.text = eventDetails.txtEventtime

        val dateStr = eventDetails.databaseDate
        // The stored date is split on "-", so a value with three dash-separated parts gives a
        // three-element list for the date picker's initial value. A null date throws at the !!.
        val data_arrey = dateStr!!.split("-")
        val builder = AlertDialog.Builder(this)
        // Despite its name, btnPreview is the dialog's date field, not the screen's preview
        // button.
        val btnPreview = dialogLayout.findViewById<View>(R.id.tvDate) as TextView
        btnPreview.setOnClickListener(
            DateClickListener(
                this@MyEventDetailsActivity,
                data_arrey,
                dialogLayout
            )
        )
        val btnEndTime = dialogLayout.findViewById<View>(R.id.tvTime) as TextView
        // The pickers and the Reschedule button all receive the same dialogLayout, so the button
        // can read whatever values the pickers wrote into it.
        btnEndTime.setOnClickListener(
            TimeClickListener(
                this@MyEventDetailsActivity,
                dialogLayout
            )
        )
        builder.setPositiveButton("Reschedule", MyEventDetailsRepeatBroadcastAlertListener(this, dialogLayout))
        builder.setView(dialogLayout)
        builder.setTitle("Reschedule Broadcast")
        builder.setCancelable(true)
        builder.show()
    }

    /**
     * Used in recorded mode. It requests a web upload link for this event; UploadLinkCallbacks
     * receives the response and the activity. No loading indicator is shown here.
     */
    fun uploadAlert() {
        val retroHelper = RetroHelper(
            applicationContext,
            "api/native/json/get_web_upload_link.php", UploadLinkCallbacks(this)
        )
        retroHelper.addParams("event_id", eventDetails.event_id)
        retroHelper.sendAjax()
    }

    /**
     * Refuses to start while a phone call is active. TelephonyManager call states above 0 are
     * ringing or off-hook. When there is no call, it requires connectivity and then asks the
     * server to mark the event as streaming.
     */
    fun startBroadcast() {
        val tm = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (tm.callState.toString() != null &&
            (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).callState > 0
        ) {
            CommonUtils.showCenterToast(
                applicationContext,
                "You can't start a broadcast if you're already on a phone call.", Toast.LENGTH_LONG
            )
        } else {
            if (CommonUtils.isConnected()) {
                CommonUtils.showLoadingGif(this, 1)
                val postID = eventDetails.event_id
                // The event id is handed to MyEventDetailsStartBroadcastVolleyCallback so that the
                // callback can act on this event once the server accepts is_streaming = 1.
                val retroHelper = RetroHelper(
                    applicationContext,
                    URLHelper.SET_IS_STREAMING_API, MyEventDetailsStartBroadcastVolleyCallback(this, Ref.ObjectRef<String>().apply { element = postID })
                )
                retroHelper.addParams("action","set_is_streaming")
                retroHelper.addParams("event_id", eventDetails.event_id)
                retroHelper.addParams("is_streaming", "1")
                retroHelper.sendAjax()
            } else {
                CommonUtils.alert(this, "No internet connection")
            }
        }
    }

    /**
     * Shows a logout prompt with the server's message. If the JSON has no "message", the exception
     * is caught before dialog.show(), so no dialog appears.
     */
    fun logoutAlert(jsonObject: JSONObject) {
        try {
            val dialog = Dialog(this)
            dialog.setContentView(R.layout.custom_alert_logout)
            dialog.setCancelable(true)
            dialog.setCanceledOnTouchOutside(true)
            val proceedBtn = dialog.findViewById<View>(R.id.logoutBtn) as ImageView
            val message = dialog.findViewById<View>(R.id.logoutMessage) as TextView
            message.text = jsonObject.getString("message")
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.window!!.attributes.windowAnimations = R.style.dialog_animation
            // The dialog is dismissed first, then the loading indicator is shown, and it stays up
            // until logoutAjax's callback hides it.
            proceedBtn.setOnClickListener {
                dialog.dismiss()
                CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 1)
                logoutAjax()
            }
            dialog.show()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends the app_web_logout action. Both callbacks hide the indicator that logoutAlert showed.
     * Any response carrying a status, whatever its value, has its message shown as an alert.
     */
    private fun logoutAjax() {
        val retroHelper = RetroHelper(
            applicationContext,
            URLHelper.LOGOUT_API, object : RetroCallBacks {
                override fun onFailure(errorMessage: String?) {
                    CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 0)
                    CommonUtils.showCenterToast(
                        applicationContext,
                        errorMessage, Toast.LENGTH_LONG
                    )
                }

                override fun onSuccess(response: String?) {
                    try {
                        CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 0)
                        val jsonObject = JSONObject(response)
                        if (jsonObject.has("status")) {
                            CommonUtils.alert(
                                this@MyEventDetailsActivity,
                                jsonObject.getString("message")
                            )
                        }
                    } catch (e: JSONException) {
                        // A parse failure, including a status without a message, only hides the
                        // indicator and shows nothing to the user.
                        e.printStackTrace()
                        CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 0)
                    }
                }
            })
        retroHelper.addParams("action", "app_web_logout")
        retroHelper.sendAjax()
    }

    /**
     * Returns false at the first permission not granted. It returns true below API 23, where
     * permissions are granted at install, when context is null, and when no permissions are
     * passed.
     */
    fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Explains that the contacts permission is required. Its single button closes the dialog and
     * opens this app's system settings page.
     */
    fun alertPermission() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.custom_alert_new)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.attributes.windowAnimations = R.style.dialog_animation
        val heading = dialog.findViewById<View>(R.id.headingAlert) as TextView
        val message = dialog.findViewById<View>(R.id.alertMessage) as TextView
        val cancelBtn = dialog.findViewById<View>(R.id.proceedBtn) as Button
        heading.text = "Permission"
        cancelBtn.text = "OK"
        message.text = "Without Contact " +
                "Permission the app is unable to open Invitation list.Kindly allow this permission " +
                "to use this feature."
        cancelBtn.setOnClickListener {
            dialog.dismiss()
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // The "package" scheme with this app's package name is what
            // ACTION_APPLICATION_DETAILS_SETTINGS expects in order to open the right app's page.
            val uri: Uri = Uri.fromParts("package", getPackageName(), null)
            intent.data = uri
            startActivity(intent)
        }
        dialog.show()
    }

    /**
     * Sends the device contact list in c_list. On status "1" it opens InviteListActivity as the
     * invitation list, passing the server's filtered c_list and the event fields. This method only
     * ever hides the loading indicator; it never shows it.
     */
    fun inviteContact(conctString: String?) {
        if (conctString != null && !TextUtils.isEmpty(conctString)) {
            val retroHelper = RetroHelper(
                applicationContext,
                URLHelper.GET_INVITE_LIST_API, object : RetroCallBacks {
                    override fun onFailure(errorMessage: String?) {
                        CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 0)
                        CommonUtils.showCenterToast(this@MyEventDetailsActivity, errorMessage, Toast.LENGTH_LONG)
                    }

                    override fun onSuccess(response: String?) {
                        Logger.error("Get list $response")
                        try {
                            val jsonObject = JSONObject(response)
                            if (jsonObject.has("status") && jsonObject.getString("status") == "1") {
                                val intent =
                                    Intent(this@MyEventDetailsActivity, InviteListActivity::class.java)
                                intent.putExtra("list_konti", "1")
                                intent.putExtra("event_id", eventDetails.event_id)
                                intent.putExtra("event_name", eventDetails.txtTitle)
                                intent.putExtra("event_date", eventDetails.txtEventdate)
                                intent.putExtra("event_time", eventDetails.txtEventtime)
                                intent.putExtra("event_desc", eventDetails.txtDescription)
                                intent.putExtra("event_host", eventDetails.txtHostname)
                                intent.putExtra("title", "Invitation List")
                                intent.putExtra("my_register_list", jsonObject.getString("c_list"))
                                startActivity(intent)
                            } else if (jsonObject.has("status") && jsonObject.getString("status") == "0") {
                                CommonUtils.alert(
                                    this@MyEventDetailsActivity,
                                    jsonObject.getString("message")
                                )
                            }
                            // The indicator is hidden after either status branch and again in the
                            // catch, so every parsed outcome clears it.
                            CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 0)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            CommonUtils.alert(this@MyEventDetailsActivity, "Something went wrong")
                            CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 0)
                        }
                    }
                }
            )
            retroHelper.addParams("action","get_invite_list")
            retroHelper.addParams("event_id", eventDetails.event_id)
            retroHelper.addParams("c_list", conctString)
            retroHelper.sendAjax()
        } else {
            // A null or empty contact string never reaches the server. It hides the indicator and
            // reports that the device has no contacts.
            CommonUtils.showLoadingGif(this, 0)
            CommonUtils.alert(this, "No contacts found in your device.")
        }
    }

    /**
     * Works like inviteContact but for speakers. It shows the indicator itself and, on status "1",
     * opens InviteListActivity with mode "2", the server's speaker_count and the event price. A
     * null or empty contact string does nothing and shows no message.
     */
    fun addSpeaker(conctString: String?) {
        if (conctString != null && !TextUtils.isEmpty(conctString)) {
            CommonUtils.showLoadingGif(this, 1)
            val retroHelper = RetroHelper(
                applicationContext,
                URLHelper.GET_ADDED_SPEAKER_LIST_API, object : RetroCallBacks {
                    override fun onFailure(errorMessage: String?) {
                        CommonUtils.alert(this@MyEventDetailsActivity, errorMessage)
                        CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 0)
                    }

                    override fun onSuccess(response: String?) {
                        Logger.error("speaker  list $response")
                        try {
                            val jsonObject = JSONObject(response)
                            if (jsonObject.has("status") && jsonObject.getString("status") == "1") {
                                val intent =
                                    Intent(this@MyEventDetailsActivity, InviteListActivity::class.java)
                                intent.putExtra("list_konti", "2")
                                intent.putExtra("event_id", eventDetails.event_id)
                                intent.putExtra("event_name", eventDetails.txtTitle)
                                intent.putExtra("event_date", eventDetails.txtEventdate)
                                intent.putExtra("event_time", eventDetails.txtEventtime)
                                intent.putExtra("title", "Speaker List")
                                intent.putExtra("my_register_list", jsonObject.getString("c_list"))
                                // speaker_count is read with getString. If it is absent, the catch
                                // below shows "Something went wrong" and no screen opens.
                                intent.putExtra(
                                    "speaker_intent_count",
                                    jsonObject.getString("speaker_count")
                                )
                                intent.putExtra("event_price", eventDetails.eventPrice)
                                startActivity(intent)
                            } else if (jsonObject.has("status") && jsonObject.getString("status") == "0") {
                                CommonUtils.alert(
                                    this@MyEventDetailsActivity,
                                    jsonObject.getString("message")
                                )
                            }
                            CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 0)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            CommonUtils.alert(this@MyEventDetailsActivity, "Something went wrong")
                            CommonUtils.showLoadingGif(this@MyEventDetailsActivity, 0)
                        }
                    }
                }
            )
            retroHelper.addParams("action","get_speaker_list")
            retroHelper.addParams("event_id", eventDetails.event_id)
            retroHelper.addParams("c_list", conctString)
            retroHelper.sendAjax()
        }
    }

    /**
     * Handles the result of CropImage's crop screen only. Other request codes and cancelled crops
     * fall through after the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == RESULT_OK) {
                Log.e("check uri", " " + result.uri)

                val selectedPhoto = result.uri
                // The cropped image is expected as a file Uri, so its path is opened directly as a
                // File. The same Uri is also decoded to a bitmap through the content resolver.
                val file = File(selectedPhoto.path!!)
                val fileName = file.name
                val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, result.uri)
                // The activity is passed twice: as the Context, and as the UploadCallbacks that
                // receives upload progress, error and finish events for the new banner.
                CommonUtils.updateBannerImageAjax(
                    this, file, bitmap, this, eventDetails.event_id
                )
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(
                    this,
                    "Cropping failed: " + result.error,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun onProgressUpdate(percentage: Int, messageId: String?) {}
    override fun onError() {}
    override fun onFinish() {}
}
