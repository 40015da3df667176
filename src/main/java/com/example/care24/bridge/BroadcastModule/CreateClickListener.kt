/*
 * Validates the create-broadcast form on tap and asks for confirmation only if every check passes;
 * after confirmation it calls the activity's createbroadcastAjax with 0. The fields are read from
 * the views at tap time. The else-if chain stops at the first failing field and shows one toast
 * for it.
 */
package com.example.care24.bridge.BroadcastModule

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.example.care24.bridge.R
import com.example.care24.bridge.utils.CommonUtils

class CreateClickListener(private val activity: CreateBroadcastActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.apply {
            // isValidated starts true and each failed check clears it.
            var isValidated = true
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.broadcastTitle).text.toString().trim())) {
                CommonUtils.showCenterToast(this, "Enter Proper Broadcast Title", Toast.LENGTH_LONG)
                isValidated = false
            } else if (TextUtils.isEmpty(findViewById<EditText>(R.id.descTxt).text.toString().trim())) {
                isValidated = false
                CommonUtils.showCenterToast(this, "Enter Proper Broadcast Descripation", Toast.LENGTH_LONG)
            } else if (findViewById<TextView>(R.id.tvDate).text.equals("YYYY-MM-DD")) {
                isValidated = false
                CommonUtils.showCenterToast(this, "Enter Proper Broadcast Date", Toast.LENGTH_LONG)
            } else if (findViewById<TextView>(R.id.tvTime).text.equals("00:00")) {
                isValidated = false
                CommonUtils.showCenterToast(this, "Enter Proper Broadcast Time", Toast.LENGTH_LONG)
            } else if (findViewById<RadioButton>(R.id.btnLiveVideo).isChecked && TextUtils.isEmpty(findViewById<EditText>(R.id.tvDuration).text.toString().trim())) {
                isValidated = false
                CommonUtils.showCenterToast(this, "Enter Proper Broadcast Duration", Toast.LENGTH_LONG)
            } else if (findViewById<RadioButton>(R.id.btnLiveVideo).isChecked && TextUtils.isEmpty(findViewById<EditText>(R.id.tvSpeakercount).text.toString().trim())) {
                isValidated = false
                CommonUtils.showCenterToast(this, "Enter Proper Speaker Count", Toast.LENGTH_LONG)
            } else if (!TextUtils.isEmpty(findViewById<EditText>(R.id.tvSessionCharge).text.toString().trim())) {
                // Only a private broadcast paid by the host range-checks this field, as an
                // attendee count. After trimming, 500 or 0 fails and 250 passes, and any other
                // non-empty value passes unchecked.
                if (findViewById<RadioButton>(R.id.privateRadio).isChecked && findViewById<RadioButton>(R.id.payByMe).isChecked && findViewById<EditText>(R.id.tvSessionCharge).text.toString().trim().toInt() > 499) {
                    isValidated = false
                    CommonUtils.showCenterToast(this, "Attendee count cannot be less than 1 and more than 499.", Toast.LENGTH_LONG)
                } else if (findViewById<RadioButton>(R.id.privateRadio).isChecked && findViewById<RadioButton>(R.id.payByMe).isChecked && findViewById<EditText>(R.id.tvSessionCharge).text.toString().trim().toInt() < 1) {
                    isValidated = false
                    CommonUtils.showCenterToast(this, "Attendee count cannot be less than 1 and more than 499.", Toast.LENGTH_LONG)
                }
            } else {
                // An empty tvSessionCharge always fails. The prompt asks for session charges when
                // payByAttendee is checked and for an attendee count otherwise.
                when {
                    findViewById<RadioButton>(R.id.payByAttendee).isChecked -> CommonUtils.showCenterToast(this, "Enter Your session charges", Toast.LENGTH_LONG)
                    else -> CommonUtils.showCenterToast(this, "Enter attendee count", Toast.LENGTH_LONG)
                }
                isValidated = false
            }
            // This check sits outside the chain, so it runs even after an earlier failure and can
            // add its alert to that toast. An open meeting cannot be created with the public type
            // selected.
            if (findViewById<Switch>(R.id.isOpenMeeting).isChecked && findViewById<RadioGroup>(R.id.broadcastTypeGroup).checkedRadioButtonId == com.bridge.viztarInfotech.R.id.publicRadio) {
                CommonUtils.alert(this, "An Open Meeting plan is a 'Private Broadcast', only for Invitees.")
                isValidated = false
            }
            if (isValidated) {
                val builder: AlertDialog.Builder = AlertDialog.Builder(this@apply)
                builder.setTitle("Broadcast")
                builder.setMessage("Do you want to Create Broadcast?")
                // Only YES submits; No shows a toast and Cancel just closes the dialog, leaving
                // the form as it was.
                builder.setPositiveButton("YES") { _, _ -> createbroadcastAjax(0) }
                builder.setNegativeButton("No") { _, _ ->
                    Toast.makeText(applicationContext, "You are not agree.", Toast.LENGTH_SHORT).show()
                }
                builder.setNeutralButton("Cancel") { _, _ -> }
                val alertDialog: AlertDialog = builder.create()
                alertDialog.show()
            }
        }
    }

}
