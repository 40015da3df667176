/*
 * Shows a fixed menu of four meeting options in a vertical list. onCreateView rebuilds the four
 * menu entries into a list field and inflates the layout. onStart then attaches a linear layout
 * manager and a BroadcastMenuListAdapter over that list, so the list must already be filled when
 * onStart runs.
 */
package com.example.care24.bridge.Fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.care24.bridge.BroadcastModule.BroadcastMenuListAdapter
import com.example.care24.bridge.Pojo.BroadcastMenuPojo
import com.example.care24.bridge.R

import java.util.ArrayList

class MeetingFragment : Fragment() {

    /**
     * Kept as a field so that onStart can hand the entries built in onCreateView to the adapter.
     */
    var meetingMenuList = ArrayList<BroadcastMenuPojo>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each entry pairs a number, a title, a description and a drawable; the numbers run from
        // 10 to 13 in display order.
        var menuPojo = BroadcastMenuPojo(
            10,
            "Start Meeting",
            "Create a virtual meeting room here using 'Start Meeting' option",
            R.drawable.create_broadcast
        )
        var menuPojo1 = BroadcastMenuPojo(
            11,
            "Join Meeting",
            "Join a meeting room by entering the meeting ID in 'Join Meeting' option",
            R.drawable.join_meeting
        )
        var menuPojo2 = BroadcastMenuPojo(
            12,
            "Schedule Meeting",
            "Schedule a meeting at your convenience using 'Scheduled Meeting' option",
            R.drawable.schedule_meeting
        )
        var menuPojo3 = BroadcastMenuPojo(
            13,
            "Upcoming Meeting",
            "Check all your upcoming meetings for the day with 'Upcoming Meeting' option",
            R.drawable.upcoming_meeting
        )

        // Clearing first keeps the list at exactly four entries when the view is recreated, since
        // the fragment instance and this field survive that.
        meetingMenuList.clear()
        meetingMenuList.add(menuPojo)
        meetingMenuList.add(menuPojo1)
        meetingMenuList.add(menuPojo2)
        meetingMenuList.add(menuPojo3)
        return inflater.inflate(R.layout.fragment_new_meeting, container, false);
    }

    override fun onStart() {
        super.onStart()

        // A new layout manager and adapter are created on each onStart, replacing those from the
        // previous start.
        val layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.meetingMenu_list).setLayoutManager(layoutManager)
        var broadcastMenuAdapter = BroadcastMenuListAdapter(meetingMenuList, activity)
        requireView().findViewById<RecyclerView>(R.id.meetingMenu_list).setAdapter(broadcastMenuAdapter)
        broadcastMenuAdapter.notifyDataSetChanged()

    }


    /**
     * Only calls the superclass.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

    }


}
