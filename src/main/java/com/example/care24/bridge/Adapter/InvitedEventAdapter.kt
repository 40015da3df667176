/*
 * Adapts a list of MyBroadcastViewModel items to invited-event rows. onCreateViewHolder inflates a
 * data-bound invited_event_single_view row, and onBindViewHolder hands the item at that position
 * to the holder. The holder sets the item as the binding's model and colours the side view by
 * event type.
 */
package com.example.care24.bridge.Adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView

import com.example.care24.bridge.R
import com.example.care24.bridge.databinding.InvitedEventBinding
import com.example.care24.bridge.viewmodel.MyBroadcastViewModel

import java.util.ArrayList

class InvitedEventAdapter(val arrylist: ArrayList<MyBroadcastViewModel>) : RecyclerView.Adapter<InvitedEventAdapter.MyViewHolder>() {
    class MyViewHolder(val inviteeventsBinding: InvitedEventBinding) : RecyclerView.ViewHolder(inviteeventsBinding.root) {

        fun bind(myEvents: MyBroadcastViewModel) {
            inviteeventsBinding.myeventmodel = myEvents
            // Event types are matched exactly against the spaced strings: orange marks private and
            // blue marks public. Any other type leaves the view's background unchanged.
            if (myEvents.eventType.equals("P R I V A T E")) {
                inviteeventsBinding.view.setBackgroundResource(R.drawable.curve_left_orange)
            } else if (myEvents.eventType.equals("P U B L I C")) {
                inviteeventsBinding.view.setBackgroundResource(R.drawable.curve_left_blue)
            }
            // Applies the new model to the views immediately rather than waiting for the next
            // frame, so the row is laid out with its data.
            inviteeventsBinding.executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val itemBinding = DataBindingUtil.inflate<InvitedEventBinding>(LayoutInflater.from(parent.context), R.layout.invited_event_single_view, parent, false)
        return MyViewHolder(itemBinding)
    }

    override fun getItemCount(): Int {
        return arrylist.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(arrylist[position])
    }

}
