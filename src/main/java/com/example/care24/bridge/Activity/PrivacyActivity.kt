/*
 * Shows the privacy settings screen. Its switch reads and writes the HIDE_STAR_CONTACT preference,
 * and its starred row opens the contact list asking for hidden contacts.
 */
package com.example.care24.bridge.Activity

import android.content.Intent
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.Switch

import androidx.appcompat.app.AppCompatActivity

import com.example.care24.bridge.R
import com.example.care24.bridge.utils.PreferenceProvider

class PrivacyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PreferenceProvider is initialized before the contains, get and save calls below.
        PreferenceProvider.initialize(this)
        setContentView(R.layout.activity_privacy)
        title = "Privacy Settings"

        val starSwitch = findViewById<Switch>(R.id.hide_switch) as Switch

        // The switch starts on only when the key exists and its stored value equals "1", so a
        // missing key leaves it off.
        starSwitch.isChecked = PreferenceProvider.contains("HIDE_STAR_CONTACT") && PreferenceProvider.get("HIDE_STAR_CONTACT") == "1"

        findViewById<Switch>(R.id.hide_switch).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Each toggle writes 1 or 0 at once, so the preference follows the switch without
                // a separate save step.
                PreferenceProvider.save("HIDE_STAR_CONTACT", 1)
            } else {
                PreferenceProvider.save("HIDE_STAR_CONTACT", 0)
            }
        }

        findViewById<RelativeLayout>(R.id.starred_relative).setOnClickListener {
            val intent = Intent(applicationContext, ContactListActivity::class.java)
            intent.putExtra("isHiddenContact", "1");
            startActivity(intent)
        }
    }


}
