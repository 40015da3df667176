/*
 * Builds event list rows for an activity. Each bound row gets its model set, its host line hidden
 * and a banner chosen from the item's bannerImage value. Tapping the banner opens
 * MyEventDetailsActivity with the item and detailsPage. The activity serves both as the
 * image-loading context and as the starter of the details screen. detailsPage is passed through
 * unchanged, and the details screen receives it as the "pageType" extra.
 */
package com.example.care24.bridge.Adapter

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.example.care24.bridge.BroadcastModule.MyEventDetailsActivity
import com.example.care24.bridge.R
import com.example.care24.bridge.databinding.MyEventBinding
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.viewmodel.MyBroadcastViewModel

import java.util.ArrayList

/**
 * recycler view List of Events.
 */
class MyEventsAdapter (val activity: Activity,val arrylist: ArrayList<MyBroadcastViewModel>, val detailsPage:Int) : RecyclerView.Adapter<MyEventsAdapter.MyViewHolder>() {
    class MyViewHolder(val myeventsBinding: MyEventBinding) : RecyclerView.ViewHolder(myeventsBinding.root) {

        fun bind(myEvents: MyBroadcastViewModel, activity: Activity){
            myeventsBinding.myeventmodel = myEvents
            val tvHost: TextView = myeventsBinding.tvHost
            tvHost.visibility = View.GONE

            if (myEvents.bannerImage!!.contains("https://")){
                CommonUtils.glideImageUsingURL(activity,myEvents.bannerImage,myeventsBinding.bannerImage as ImageView,R.drawable.banner_1)
            }
            else if (myEvents.bannerImage.equals("DEFAULT_1"))
                myeventsBinding.bannerImage.setImageResource(R.drawable.banner_1)
            else if (myEvents.bannerImage.equals("DEFAULT_2"))
                myeventsBinding.bannerImage.setImageResource(R.drawable.banner_2)
            else if (myEvents.bannerImage.equals("DEFAULT_3"))
                myeventsBinding.bannerImage.setImageResource(R.drawable.banner_3)
            else if (myEvents.bannerImage.equals("DEFAULT_4"))
                myeventsBinding.bannerImage.setImageResource(R.drawable.banner_4)
            myeventsBinding.executePendingBindings()
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The result is forced non-null when the holder is built, so this layout must yield a
        // MyEventBinding.
        val itemBinding: MyEventBinding? = DataBindingUtil.inflate(inflater, R.layout.activity_show_event_list_temp, parent, false)

        return MyViewHolder(itemBinding!!)
    }

    override fun getItemCount(): Int {
        return arrylist.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        var myEvents: MyBroadcastViewModel =arrylist[position]
        holder.bind(myEvents,activity)

        // Each bind sets a new listener, replacing the previous one, so a recycled row opens the
        // item currently at its position.
        holder.myeventsBinding.bannerImage.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val editProfileIntent = Intent(activity, MyEventDetailsActivity::class.java)
                // The model goes in as a Parcelable keyed by its class name, so
                // MyBroadcastViewModel must implement Parcelable or this cast throws.
                editProfileIntent.putExtra("com.example.care24.bridge.viewmodel.MyBroadcastViewModel",myEvents as Parcelable)
                editProfileIntent.putExtra("pageType",detailsPage)
                activity.startActivity(editProfileIntent)
            }
        })

    }
}
