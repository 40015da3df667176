/*
 * Collects the fields of a new broadcast (live or recorded, private or public, payment type, open
 * meeting) and posts them to a server endpoint. In onCreate, listeners keep the form consistent:
 * they show or hide the payment and duration sections, lock the session charge field, and force
 * Pay by Attendee when an open meeting is on. onStart attaches the create, date and time click
 * handlers. createbroadcastAjax reads every widget at send time, builds the request on a
 * RetroHelper and sends it. The response status picks the dialog shown, and status 3 lets the user
 * resend with force through slotBusyAlert.
 */
package com.example.care24.bridge.BroadcastModule

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.PreferenceProvider
import com.example.care24.bridge.utils.URLHelper

import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

import org.json.JSONException
import org.json.JSONObject

class CreateBroadcastActivity : AppCompatActivity() {
    /**
     * Compared against "1" when live video is picked. Any other value shows a coming-soon alert
     * and switches the choice back to recorded. Filled from the launching intent in onCreate.
     */
    var isAllow = "1"

    /**
     * Filled from the launching intent in onCreate. When false, private is preselected and any
     * later pick of public is reverted.
     */
    var allow_public: Boolean = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_broadcast_test)


        // The !! requires a theme with an action bar, or this line throws.
        supportActionBar!!.title = "Create Broadcast"
        // The payment section starts hidden and is shown only for a live, private broadcast.
        val paymentTypeContainer = findViewById<ConstraintLayout>(R.id.paymentTypeContainer)
        paymentTypeContainer.visibility = View.GONE
        // The price shown comes from the launching intent's "price" extra.
        findViewById<TextView>(R.id.tvNote).text =
                "*Note: Broadcast creation charges are " + intent.getStringExtra("price") + " credits/hour"

        // The open meeting switch stays visible when no corporate id is stored or when the stored
        // id is 2, and is hidden for any other id.
        if(PreferenceProvider.contains("MY_CORPORATE_ID")) {
            if(PreferenceProvider.get("MY_CORPORATE_ID").toInt()!=2) {
                    val sw_id = findViewById<Switch>(R.id.isOpenMeeting)
                    sw_id.visibility = View.GONE
            }
        }


        // Read before the broadcast type listener is attached, because both the preselection below
        // and that listener depend on it.
        allow_public = intent.getBooleanExtra("allow_public", false)
        isAllow = intent.getStringExtra("isAllow")!!
        val videoTypeRadioGroup = findViewById<RadioGroup>(R.id.videoTypeRadioGroup)
        videoTypeRadioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Live video shows the duration section, and shows the payment section only while
                // private is also checked.
                if (checkedId == com.bridge.viztarInfotech.R.id.btnLiveVideo) {
                    if (isAllow == "1") {
                        if (findViewById<RadioButton>(R.id.privateRadio).isChecked) {
                            findViewById<ConstraintLayout>(R.id.paymentTypeContainer).visibility = View.VISIBLE
                        } else {
                            findViewById<ConstraintLayout>(R.id.paymentTypeContainer).visibility = View.GONE
                        }
                        findViewById<ConstraintLayout>(R.id.durationContainer).visibility = View.VISIBLE
                    } else {
                        // Checking recorded here makes the group fire this listener again with the
                        // recorded id, which hides both sections.
                        CommonUtils.alert(
                                this@CreateBroadcastActivity,
                                "This feature is currently not available. Coming soon..."
                        )
                        findViewById<RadioButton>(R.id.btnLiveVideo).isChecked = false
                        findViewById<RadioButton>(R.id.btnrecordedVideo).isChecked = true

                    }

                } else if (checkedId == com.bridge.viztarInfotech.R.id.btnrecordedVideo) {
                    findViewById<ConstraintLayout>(R.id.paymentTypeContainer).visibility = View.GONE
                    findViewById<ConstraintLayout>(R.id.durationContainer).visibility = View.GONE

                }
            }
        })

        val sw_id: Switch = findViewById(R.id.isOpenMeeting)
        sw_id.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                run {
                    // Open meeting on a public broadcast: lock the charge, warn and skip the generic handling
                    if(isChecked) {
                        // A public broadcast with an open meeting gets the charge locked at "0"
                        // plus a warning. return@run leaves only the run block, so the Pay by Me
                        // check below still runs.
                        if(findViewById<RadioGroup>(R.id.broadcastTypeGroup)
                                .checkedRadioButtonId==com.bridge.viztarInfotech.R.id.publicRadio) {
                            findViewById<EditText>(R.id.tvSessionCharge).setText("0")
                            findViewById<EditText>(R.id.tvSessionCharge).isFocusable=false
                            findViewById<EditText>(R.id.tvSessionCharge).isFocusableInTouchMode=false
                            findViewById<EditText>(R.id.tvSessionCharge).isClickable=false
                            CommonUtils.alert(this@CreateBroadcastActivity,
                                    "An Open Meeting plan is a 'Private Broadcast', only for Invitees.")
                            return@run
                        }
                    }
                    // Turning the switch on locks the charge field at "0". Turning it off clears
                    // the field and makes it editable again.
                    if(isChecked) {
                        findViewById<EditText>(R.id.tvSessionCharge).setText("0")
                        findViewById<EditText>(R.id.tvSessionCharge).isFocusable=false
                        findViewById<EditText>(R.id.tvSessionCharge).isFocusableInTouchMode=false
                        findViewById<EditText>(R.id.tvSessionCharge).isClickable=false
                    } else {
                        findViewById<EditText>(R.id.tvSessionCharge).setText("")
                        findViewById<EditText>(R.id.tvSessionCharge).isFocusable=true
                        findViewById<EditText>(R.id.tvSessionCharge).isFocusableInTouchMode=true
                        findViewById<EditText>(R.id.tvSessionCharge).isClickable=true
                    }
                }

                // An open meeting requires Pay by Attendee. Checking payByAttendee fires the
                // payment listener, which then sets the matching hint.
                if(isChecked) {
                    if(findViewById<RadioGroup>(R.id.paymentTypeRadioGroup)
                            .checkedRadioButtonId==com.bridge.viztarInfotech.R.id.payByMe) {
                        CommonUtils.alert(this@CreateBroadcastActivity,
                                "An Open Meeting plan is only for Pay by Attendee.")
                        findViewById<RadioButton>(R.id.payByAttendee).isChecked=true
                    }
                }
            }
        });

        // Runs before broadcastTypeGroup gets its listener, so preselecting private here triggers
        // no callback.
        if (allow_public == false) {
            val privateRadio = findViewById<RadioButton>(R.id.privateRadio)
            privateRadio.isChecked = true
        }
        val broadcastTypeGroup = findViewById<RadioGroup>(R.id.broadcastTypeGroup)
        broadcastTypeGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // When public is not allowed, checking private re-enters this listener through the
                // private branch, which sets the payment section from the live video choice.
                if (checkedId == com.bridge.viztarInfotech.R.id.publicRadio) {
                    if (allow_public == true) {
                        findViewById<ConstraintLayout>(R.id.paymentTypeContainer).visibility = View.GONE
                        findViewById<EditText>(R.id.tvSessionCharge).hint = "My Session Charges per Hour"
                    } else {
                        CommonUtils.alert(this@CreateBroadcastActivity, "You cannot create Public Broadcast.")
                        findViewById<RadioButton>(R.id.privateRadio).isChecked = true
                    }
                } else if (checkedId == com.bridge.viztarInfotech.R.id.privateRadio) {
                    if (findViewById<RadioButton>(R.id.btnLiveVideo).isChecked) {
                        findViewById<ConstraintLayout>(R.id.paymentTypeContainer).visibility = View.VISIBLE
                    } else {
                        findViewById<ConstraintLayout>(R.id.paymentTypeContainer).visibility = View.GONE
                    }
                }
            }
        })

        val paymentTypeRadioGroup = findViewById<RadioGroup>(R.id.paymentTypeRadioGroup)
        paymentTypeRadioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                // Pay by Me is refused while the open meeting switch is on. The return skips the
                // hint update, and re-checking payByAttendee re-enters this listener to set that
                // hint instead.
                if(checkedId==com.bridge.viztarInfotech.R.id.payByMe) {
                    val sw_id: Switch = findViewById(R.id.isOpenMeeting)
                    if(sw_id.isChecked) {
                        CommonUtils.alert(this@CreateBroadcastActivity,
                                "An Open Meeting plan is only for Pay by Attendee.")
                        findViewById<RadioButton>(R.id.payByAttendee).isChecked=true
                        return
                    }
                }

                if (checkedId == com.bridge.viztarInfotech.R.id.payByMe) {
                    // The same field holds an attendee count under Pay by Me and a price under Pay
                    // by Attendee. createbroadcastAjax sends its text as attendee_count or
                    // my_price to match.
                    findViewById<EditText>(R.id.tvSessionCharge).hint = "Attendee Count(1-499)"
                } else if (checkedId == com.bridge.viztarInfotech.R.id.payByAttendee) {
                    findViewById<EditText>(R.id.tvSessionCharge).hint = "My Session Charges per Hour"
                }
            }
        })
    }

    /**
     * Runs on every start, so the handlers are attached again and the date listener receives a
     * fresh Calendar holding the current time.
     */
    override fun onStart() {
        super.onStart()

        val cal = Calendar.getInstance()


        findViewById<Button>(R.id.createBtn).setOnClickListener(CreateClickListener(this))
        findViewById<TextView>(R.id.tvDate).setOnClickListener(BroadcastDateClickListener(this, AtomicReference(cal)))
        findViewById<TextView>(R.id.tvTime).setOnClickListener(BroadcastTimeClickListener(this))


    }


    /**
     * force is 1 only when the user chose Still Proceed in slotBusyAlert. Otherwise the "force"
     * parameter is left out.
     */
    fun createbroadcastAjax(force: Int) {


        // Argument 1 shows the loading animation. Both callbacks pass 0 to hide it before showing
        // any dialog.
        CommonUtils.showLoadingGif(this@CreateBroadcastActivity, 1)

        var createEventUri = ""
        // Live video posts to CREATE_EVENT; anything else posts to CREATE_RECORDED_EVENT.
        if (findViewById<RadioButton>(R.id.btnLiveVideo).isChecked) {
            createEventUri = URLHelper.CREATE_EVENT
        } else {
            createEventUri = URLHelper.CREATE_RECORDED_EVENT
        }
        val helper: RetroHelper = RetroHelper(applicationContext, createEventUri,
                object : RetroCallBacks {
                    // The calendar prompt after a successful response reads the title,
                    // description, date, time and duration from the widgets as they are when the
                    // response arrives.
                    override fun onSuccess(response: String) {
                        Logger.error("Create event $response")
                        CommonUtils.showLoadingGif(
                                this@CreateBroadcastActivity,
                                0
                        )
                        try {
                            val jsonObject = JSONObject(response)
                            // Status is compared as a string. For example,
                            // {"status":"3","message":"..."} opens the slot-busy dialog, and "4"
                            // opens the low balance popup.
                            if (jsonObject.has("status") && jsonObject.getString("status") == "1") {

                                CommonUtils.alertAddCalendar(
                                    this@CreateBroadcastActivity,
                                    jsonObject.getString("message"),
                                    findViewById<EditText>(R.id.broadcastTitle).text.toString().trim(),
                                    findViewById<EditText>(R.id.descTxt).text.toString().trim(),
                                    findViewById<TextView>(R.id.tvDate).text.toString().trim(),
                                    findViewById<TextView>(R.id.tvTime).text.toString(),
                                    findViewById<EditText>(R.id.tvDuration).text.toString().trim()
                                )
                            } else if (jsonObject.has("status") && jsonObject.getString("status") == "3") {
                                slotBusyAlert(
                                        jsonObject.getString("message")
                                )
                            } else if (jsonObject.has("status") && jsonObject.getString("status") == "4" ||
                                    jsonObject.getString("message").contains("You do not have enough credits")) {
                                CommonUtils.lowBalancePopup(
                                        this@CreateBroadcastActivity,
                                        jsonObject.getString("message")
                                )
                            } else {
                                CommonUtils.alert(
                                        this@CreateBroadcastActivity,
                                        jsonObject.getString("message")
                                )
                            }
                        } catch (e: JSONException) {
                            CommonUtils.alert(
                                    this@CreateBroadcastActivity,
                                    "Something went wrong. Please try again later."
                            )
                        }

                    }

                    // A transport failure shows the helper's error text as a long toast.
                    override fun onFailure(errorMessage: String) {
                        CommonUtils.showLoadingGif(
                                this@CreateBroadcastActivity,
                                0
                        )
                        CommonUtils.showCenterToast(
                                this@CreateBroadcastActivity,
                                errorMessage,
                                Toast.LENGTH_LONG
                        )
                    }
                })
        helper.addParams(
                "event_title",
                findViewById<EditText>(R.id.broadcastTitle).text.toString().trim()
        )
        helper.addParams("event_description",findViewById<EditText>(R.id.descTxt).text.toString().trim())
        helper.addParams("event_date",findViewById<TextView>(R.id.tvDate).text.toString().trim())
        helper.addParams("event_time",findViewById<TextView>(R.id.tvTime).text.toString().trim())

        // Only a forced retry adds "force"; a first attempt omits it.
        if (force == 1) {
            helper.addParams("force", "1")
        }
        // event_type is "1" for private and "2" for public. A public broadcast always sends
        // payment_type "2" with my_price.
        if (findViewById<RadioButton>(R.id.privateRadio).isChecked) {
            helper.addParams("event_type", "1")

            if (findViewById<RadioButton>(R.id.payByMe).isChecked) {
                helper.addParams("payment_type", "1")
                helper.addParams("attendee_count",
                        findViewById<EditText>(R.id.tvSessionCharge).text.toString().trim())
            } else if (findViewById<RadioButton>(R.id.payByAttendee).isChecked) {
                helper.addParams("payment_type", "2")
                helper.addParams("my_price",
                        findViewById<EditText>(R.id.tvSessionCharge).text.toString().trim())
            }
        } else if (findViewById<RadioButton>(R.id.publicRadio).isChecked) {
            helper.addParams("event_type", "2")
            helper.addParams("payment_type", "2")
            helper.addParams("my_price",
                    findViewById<EditText>(R.id.tvSessionCharge).text.toString().trim())
        }
        // For recorded video, payment_type "2" is added even when the private branch has already
        // added it.
        if (findViewById<RadioButton>(R.id.btnrecordedVideo).isChecked) {
            helper.addParams("is_recorded", "1")
            helper.addParams("payment_type", "2")
        } else if (findViewById<RadioButton>(R.id.btnLiveVideo).isChecked) {
            // Only live broadcasts send event_duration and speaker_count; recorded ones send
            // neither.
            helper.addParams("is_recorded", "0")

            helper.addParams(
                    "event_duration",
                    findViewById<EditText>(R.id.tvDuration).text.toString().trim()
            )

            helper.addParams(
                "speaker_count",
                findViewById<EditText>(R.id.tvSpeakercount).text.toString().trim()
            )
        }

        // is_open_meeting is sent only when the switch is on; when it is off, the key is left out.
        if (findViewById<Switch>(R.id.isOpenMeeting).isChecked) {
            helper.addParams("is_open_meeting", "1")
        }
        // Sent only after every parameter has been added.
        helper.sendAjax()
    }


    /**
     * Still Proceed calls createbroadcastAjax(1), which reads the form again and resends with
     * force. Cancel only dismisses the dialog.
     */
    private fun slotBusyAlert(alertMsg: String) {
        val alert = AlertDialog.Builder(
                this@CreateBroadcastActivity
        )
        alert.setMessage(alertMsg)
        alert.setPositiveButton("Still Proceed",
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        createbroadcastAjax(1)
                        dialog.dismiss()
                    }
                })
        alert.setNegativeButton("Cancel", SlotBusyDismissListener)
        val dialog = alert.create()
        dialog.show()
    }

    /**
     * This and the lifecycle overrides below only log the callback name after calling super.
     */
    override fun onResume() {
        super.onResume()
        Log.d("onResume called", "ok")
    }

    override fun onPause() {
        super.onPause()
        Log.d("onPause called", "ok")
    }

    override fun onStop() {
        super.onStop()
        Log.d("onStop called", "ok")
    }


    override fun onRestart() {
        super.onRestart()
        Log.d("onRestart called", "ok")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("onDestroy called", "ok")
    }




}
