/*
 * Shows a list of broadcast events as cards in a RecyclerView, with one data-bound card layout per
 * row. Binding sets the row's model on the layout and then picks the banner picture from the
 * model's bannerImage value. Tapping a banner opens ShowEventDetailsActivity with that row's model
 * and the adapter's pageType.
 */
package com.example.care24.bridge.Adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.example.care24.bridge.BroadcastModule.ShowEventDetailsActivity
import com.example.care24.bridge.R
import com.example.care24.bridge.databinding.MyEventBinding
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.viewmodel.MyBroadcastViewModel

import java.util.ArrayList

/**
 * Rows are read from arrylist by position, so changes to that list show only after the adapter is
 * notified; pageType is not used for display and is only passed on to the details screen.
 */
class PublicEventsAdapter(
    val activity: Activity, val arrylist: ArrayList<MyBroadcastViewModel>, val pageType: Int
) : RecyclerView.Adapter<PublicEventsAdapter.MyViewHolder>()
{

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder
    {
        val binding = DataBindingUtil.inflate<MyEventBinding>(
            LayoutInflater.from(parent.context), R.layout.activity_show_event_list_temp, parent, false
        )
        return MyViewHolder(binding)
    }

    override fun getItemCount(): Int
    {
        return arrylist.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int)
    {
        val myEvents = arrylist[position]
        holder.bind(myEvents, activity)

        // The listener is set again on every bind, so a recycled holder opens the item it is
        // showing now rather than the one it showed before.
        holder.myeventsBinding.bannerImage.setOnClickListener {
            val intent = Intent(activity as Context, ShowEventDetailsActivity::class.java)
            // The details screen must read the model back under this same class-name key.
            intent.putExtra("com.example.care24.bridge.viewmodel.MyBroadcastViewModel", myEvents)
            intent.putExtra("pageType", pageType)
            activity.startActivity(intent)
        }


    }

    class MyViewHolder(val myeventsBinding: MyEventBinding) : RecyclerView.ViewHolder(myeventsBinding.root)
    {
        fun bind(myEvents: MyBroadcastViewModel, activity: Activity)
        {
            myeventsBinding.myeventmodel = myEvents
            when
            {
                myEvents.bannerImage!!.contains("https://") -> CommonUtils.glideImageUsingURL(
                    activity, myEvents.bannerImage, myeventsBinding.bannerImage, R.drawable.banner_1
                )

                myEvents.bannerImage!!.equals("DEFAULT_1") -> myeventsBinding.bannerImage.setImageResource(R.drawable.banner_1)

                myEvents.bannerImage!!.equals("DEFAULT_2") -> myeventsBinding.bannerImage.setImageResource(R.drawable.banner_2)

                myEvents.bannerImage!!.equals("DEFAULT_3") -> myeventsBinding.bannerImage.setImageResource(R.drawable.banner_3)

                myEvents.bannerImage!!.equals("DEFAULT_4") -> myeventsBinding.bannerImage.setImageResource(R.drawable.banner_4)
            }

            // Applies the bound model at once, so the row has its final values before RecyclerView
            // measures and draws it.
            myeventsBinding.executePendingBindings()

        }
    }
}
