/*
 * Fills a spinner with corporate short names read from the JSON object in the "corporate_list"
 * intent extra and keeps their ids in a parallel list. When the button is pressed, the id matching
 * the chosen row is posted to the corporate-id URL through RetroHelper. On a successful reply, any
 * returned corporate text and id are saved to preferences before the server's message is shown. A
 * failed request or an unreadable reply hides the loading indicator and shows an alert.
 */
package com.example.care24.bridge.Activity

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.PreferenceProvider
import com.example.care24.bridge.utils.URLHelper
import org.json.JSONObject

class CorporateActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_corporate)

        // These two lists grow in step, so the spinner position of a name is also the index of its
        // id in idArryList.
        val spinnerArray = ArrayList<String>()
        val idArryList = ArrayList<String>()

        // The placeholder sits at position 0 with id "-1", and the click handler rejects position
        // 0.
        spinnerArray.add("---Select your Corporate Id---")
        idArryList.add("-1")

        // Every value under any key must be an object with "short_name" and "id", or a
        // JSONException ends onCreate.
        val corporateList = JSONObject(intent.getStringExtra("corporate_list"))
        val keys = corporateList.keys()
        for (key in keys) {
            val corporate = corporateList.getJSONObject(key)
            spinnerArray.add(corporate.getString("short_name"))
            idArryList.add(corporate.getString("id"))
        }

        val spinnerArray2 = arrayOf("", "BWW", "OTHERS")

        val spinnerArrayAdapter = ArrayAdapter(this@CorporateActivity, android.R.layout.simple_spinner_item, spinnerArray)
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val sItems = findViewById<Spinner>(R.id.corporateIdSpinner)
        sItems.adapter = spinnerArrayAdapter

        val setBtn = findViewById<Button>(R.id.setBtn)
        setBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val sItems = findViewById<Spinner>(R.id.corporateIdSpinner)
                // Position 0 is the placeholder, so the user must pick a real entry before any
                // request is made.
                if (sItems.selectedItemPosition == 0) {
                    Toast.makeText(this@CorporateActivity, "Please set proper Corporate Id", Toast.LENGTH_LONG).show()
                } else {
                    // The indicator is shown with 1 here, and every callback path passes 0 to hide
                    // it before alerting.
                    CommonUtils.showLoadingGif(this@CorporateActivity, 1)
                    val corporateH =
                        RetroHelper(this@CorporateActivity, URLHelper.setCorporateIdUrl(), object : RetroCallBacks {
                            override fun onFailure(message: String?) {
                                CommonUtils.showLoadingGif(this@CorporateActivity, 0)
                                CommonUtils.alert(this@CorporateActivity, message);
                            }

                            override fun onSuccess(response: String?) {
                                try {
                                    val json = JSONObject(response)
                                    // Both keys are optional, and only the ones present are saved.
                                    if (json.has("corporate_id_txt")) {
                                        PreferenceProvider.save("CORPORATE_TEXT", json.getString("corporate_id_txt"));
                                    }
                                    if (json.has("corporate_id")) {
                                        PreferenceProvider.save("MY_CORPORATE_ID", json.getString("corporate_id"));
                                    }
                                    CommonUtils.showLoadingGif(this@CorporateActivity, 0)
                                    // A reply without "msg" throws here, so the catch shows the
                                    // generic error message instead.
                                    CommonUtils.alert(
                                        this@CorporateActivity, json.getString("msg"), "1"
                                    );
                                } catch (e: Exception) {
                                    CommonUtils.showLoadingGif(this@CorporateActivity, 0)
                                    CommonUtils.alert(this@CorporateActivity, getString(R.string.error_message), "1");
                                }
                            }

                        })
                    // The parameter must be added before sendAjax.
                    corporateH.addParams("corporate_id", idArryList[sItems.selectedItemPosition])
                    corporateH.sendAjax()
                }
            }
        })
    }
}
