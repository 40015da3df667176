/*
 * A RecyclerView adapter shows menu entries, each with a title, subtitle and image, and sends a
 * tap to a screen or dialog chosen by the entry's id. Every tap first checks that the
 * MY_CORPORATE_ID preference exists and parses to a positive number. Ids 1 and 10 call the server
 * through RetroHelper before opening anything. They show the loading gif with flag 1 and hide it
 * with flag 0 in both callbacks. All other ids start an activity or show a dialog fragment at
 * once.
 */
package com.example.care24.bridge.BroadcastModule

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.example.care24.bridge.Activity.ShowEventListTempActivity
import com.example.care24.bridge.MeetingModule.MMenuOptionFragment
import com.example.care24.bridge.MeetingModule.ScheduleMeetingActivity
import com.example.care24.bridge.MeetingModule.UpcomingActivity
import com.example.care24.bridge.Pojo.BroadcastMenuPojo
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.PreferenceProvider
import com.example.care24.bridge.utils.URLHelper

import java.util.ArrayList

import org.json.JSONObject

/**
 * The list and host activity are kept by reference. The activity supplies drawables, strings,
 * intents and the fragment manager, and is passed to the network helpers.
 */
class BroadcastMenuListAdapter
    (val broadcastMenuList: ArrayList<BroadcastMenuPojo>, val activity: FragmentActivity?) : RecyclerView.Adapter<BroadcastMenuListAdapter.MyHolder>() {

    // The holder keeps no view references, so each bind looks its views up again by id.
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
        /**
         * attachToRoot is false because the RecyclerView adds the row view itself.
         */
        return MyHolder(LayoutInflater.from(parent.context).inflate(R.layout.broadcast_dashboard, parent, false))
    }

    override fun getItemCount(): Int {
        // The count follows the caller's list. Changes made to that list later show only after the
        // adapter is notified.
        return broadcastMenuList.size
    }

    override fun onBindViewHolder(holder: MyHolder, position: Int) {
        val broadcastMenuPojo = broadcastMenuList[position]
        holder.itemView.findViewById<TextView>(R.id.tvTitle).text = broadcastMenuPojo.title
        holder.itemView.findViewById<TextView>(R.id.tvSubTitle).text = broadcastMenuPojo.subTitle
        // titleImge is a drawable resource id resolved through the host activity.
        holder.itemView.findViewById<ImageView>(R.id.titleImg).setImageDrawable(activity!!.getDrawable(broadcastMenuPojo.titleImge))
        // The listener captures the entry bound here, so a tap acts on that item's id rather than
        // on the position.
        holder.itemView.setOnClickListener {
            //check myCorporate
            if (PreferenceProvider.contains("MY_CORPORATE_ID") && Integer.parseInt(PreferenceProvider.get("MY_CORPORATE_ID")) > 0) {
                // Ids 2 to 5 open the same list screen with different title extras. Ids 6 to 9,
                // and any id not listed, reach the else branch. For example, id 7 opens the list
                // with no title.
                when (broadcastMenuPojo.id) {
                    1 -> { //create broadcast
                        openCreateBroadcast(activity)
                    }
                    2 -> { //MyBroadcast
                        val intent = Intent(activity, ShowEventListTempActivity::class.java)
                        intent.putExtra("title", activity.getString(R.string.MY_BROADCAST))
                        activity.startActivity(intent)
                    }
                    3 -> { //Booked Broadcast
                        val intent = Intent(activity, ShowEventListTempActivity::class.java)
                        intent.putExtra("title", activity.getString(R.string.BOOKED_BROADCAST))
                        activity.startActivity(intent)
                    }
                    4 -> { //Invited Broadcast
                        val intent = Intent(activity, ShowEventListTempActivity::class.java)
                        intent.putExtra("title", activity.getString(R.string.INVITED_BROADCAST))
                        activity.startActivity(intent)
                    }
                    5 -> { //Public Broadcast
                        val intent = Intent(activity, ShowEventListTempActivity::class.java)
                        intent.putExtra("title", activity.getString(R.string.PUBLIC_BROADCAST))
                        activity.startActivity(intent)
                    }


                    10 -> { //createMeeting
                        createMeeting(activity)
                    }
                    11 -> {
                        val supportFragmentManager = activity.supportFragmentManager
                        // The join dialog gets "1" as its first argument and an empty date, unlike
                        // the two dialogs opened from createMeeting.
                        val fragment = MMenuOptionFragment.newInstance("1","")
                        fragment.show(supportFragmentManager, "Join Meeting")
                    }
                    12 -> {//schedule meeting
                        val intent =  Intent(activity, ScheduleMeetingActivity::class.java)
                        activity.startActivity(intent)
                        // The slide animation is set right after startActivity so it applies to
                        // this transition.
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)


                    }
                    13 -> { // meeting list
                        val intent = Intent(activity, UpcomingActivity::class.java)
                        activity.startActivity(intent)
                        activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
                    }
                    else -> { // any other item opens the event list without a title
                        val intent = Intent(activity, ShowEventListTempActivity::class.java)
                        activity.startActivity(intent)
                    }
                }

            } else {
                // This alert shows when the key is missing or its value is zero or negative, for
                // example "0".
                CommonUtils.alert(activity, "Kindly set your Corporate Id to Use Broadcast features")
            }
        }
    }


    // The request runs only when the device reports a connection. The dialog opened depends on the
    // status field of the reply.
    private fun createMeeting(activity: FragmentActivity?) {
        if (CommonUtils.isConnected()) {
            CommonUtils.showLoadingGif(activity, 1)
            /*Getting data from API*/
            RetroHelper(activity, URLHelper.CHECK_MEETING_STATUS, object : RetroCallBacks {
                override fun onSuccess(response: String?) {
                    Logger.error("Check meeting response $response")
                    val responseObject = JSONObject(response)


                    // The gif is hidden before the status checks, so every successful reply clears
                    // it, even one that opens no dialog.
                    CommonUtils.showLoadingGif(activity, 0)

                    if (responseObject.has("status")) {

                        // Status "2" opens the start dialog with "0" and the returned date. Status
                        // "1" opens the rejoin dialog. Any other status, or none, shows nothing
                        // more.
                        if ("2" == responseObject.getString("status")) {
                            // start meeting

                            //open DailogBox

                            val supportFragmentManager = activity!!.supportFragmentManager
                            val fragment = MMenuOptionFragment.newInstance("0",responseObject.getString("date"))
                            fragment.show(supportFragmentManager, "Start Meeting")


                        } else if ("1" == responseObject.getString("status")) {
                            // join meeting

                            val supportFragmentManager = activity!!.supportFragmentManager
                            // The whole raw response string is passed as the first argument, where
                            // the other paths pass "1" or "0".
                            val fragment = MMenuOptionFragment.newInstance(response!!,responseObject.getString("date"))
                            fragment.show(supportFragmentManager, "Re-join Meeting")
                        }
                    }

                }

                // On failure the gif is hidden and the message is shown as a long, centred toast.
                override fun onFailure(message: String?) {

                    CommonUtils.showLoadingGif(activity, 0)
                    CommonUtils.showCenterToast(activity, message, Toast.LENGTH_LONG)


                }

            }).sendAjax()
        } else {
            // When offline no request is sent and only a toast appears.
            CommonUtils.showCenterToast(activity, activity!!.getString(R.string.no_internet), Toast.LENGTH_LONG)
        }


    }

    // This fetches user data and, on status "1", opens CreateBroadcastActivity with cost and
    // permission extras built from the reply.
    private fun openCreateBroadcast(ctx: FragmentActivity?) {
        ctx.let {
            if (CommonUtils.isConnected()) {
                CommonUtils.showLoadingGif(ctx, 1)
                RetroHelper(ctx, URLHelper.FETCH_USERDATA_API, object : RetroCallBacks {
                    override fun onSuccess(response: String?) {
                        val obj = JSONObject(response)
                        if (obj.has("status") && obj.getString("status") == "1") {
                            CommonUtils.showLoadingGif(ctx, 0)
                            val intent = Intent(ctx, CreateBroadcastActivity::class.java)
                            intent.putExtra("title", "Create Broadcast")
                            // bridge_cost and is_diamond are read without a has check, so the
                            // success path expects both keys in the reply.
                            intent.putExtra("price", obj.getString("bridge_cost"))
                            intent.putExtra("isAllow", obj.getString("is_diamond"))
                            // allow_public is true only when the key exists and holds the integer
                            // 1. If it is absent or holds any other value, the extra is false.
                            if(obj.has("allow_public_event") && obj.getInt("allow_public_event")==1){
                                intent.putExtra("allow_public",true)
                            }else{
                                intent.putExtra("allow_public",false)
                            }

                            ctx!!.startActivity(intent)

                        } else {
                            // Each branch hides the gif on its own before moving on, so the
                            // loading state never outlives the reply.
                            CommonUtils.showLoadingGif(ctx, 0)
                            CommonUtils.alert(ctx, "Something went wrong")
                        }
                    }

                    override fun onFailure(message: String?) {
                        CommonUtils.showLoadingGif(ctx, 0)
                        CommonUtils.alert(ctx, message)
                    }
                }).sendAjax()
            } else {
                // Offline here gives an alert dialog, while createMeeting uses a toast for the
                // same case.
                CommonUtils.alert(ctx, ctx!!.getString(R.string.no_internet))
            }

        }
    }
}
