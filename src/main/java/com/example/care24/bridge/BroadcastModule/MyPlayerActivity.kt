/*
 * Plays the video from the video_url extra full screen, keeping the screen on with FLAG_SECURE set
 * and overlaying the saved NAME. The disclaimer extra is shown as an alert at start. A Timer runs
 * MyPlayerTextRotationTask every 20 seconds, and each tick moves the name overlay to the next of
 * six positions tracked by textPos. Playback pauses in onPause.
 */
package com.example.care24.bridge.BroadcastModule

import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.example.care24.bridge.R
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.PreferenceProvider
import com.halilibo.bvpkotlin.BetterVideoPlayer

import java.util.Timer

class MyPlayerActivity : AppCompatActivity() {

    lateinit var player: BetterVideoPlayer
    /**
     * textPos is the position the next tick applies. Starting at 2 means the first tick sets
     * RIGHT, so top-centre is skipped until the cycle wraps. The text first sits at CENTER, which
     * is not one of the six positions.
     */
    var textPos = 2

    val timer = Timer()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature has to be called before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        supportActionBar!!.hide()
        setContentView(R.layout.activity_my_player)
        player = findViewById(R.id.bvp)
        (findViewById<View>(R.id.nameText) as TextView).gravity = Gravity.CENTER
        (findViewById<View>(R.id.nameText) as TextView).text = PreferenceProvider.get("NAME")
        val videoUrl = intent.getStringExtra("video_url")
        CommonUtils.alert(this, intent.getStringExtra("disclaimer"), "3")
        try {
            val uriVideo = Uri.parse(videoUrl)
            player.setSource(uriVideo)
        } catch (e: Exception) {
            CommonUtils.alert(this, getString(R.string.error_message), "1")
        }

        // The first tick fires after 20000 ms, and later ticks every 20000 ms.
        timer.scheduleAtFixedRate(MyPlayerTextRotationTask(this), 20000, 20000)
    }

    override fun onPause() {
        super.onPause()
        player.pause()
    }

    override fun onDestroy() {
        timer.cancel()
        super.onDestroy()
    }
}
