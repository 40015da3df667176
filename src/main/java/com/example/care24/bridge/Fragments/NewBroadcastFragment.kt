/*
 * Shows a fixed menu of five broadcast options in a scrolling list. onCreateView refills the
 * shared menu list and inflates the layout. onStart runs after the view exists, so it can attach a
 * LinearLayoutManager and a new adapter over that same list to the menu_list RecyclerView.
 * onResume removes the "UPDATE_LIST" preference key whenever it is present.
 */
package com.example.care24.bridge.Fragments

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
import com.example.care24.bridge.utils.PreferenceProvider

class NewBroadcastFragment : Fragment() {
    /**
     * Filled in onCreateView and passed to the adapter in onStart, so both steps work on this one
     * list object.
     */
    var broadcastMenuList: ArrayList<BroadcastMenuPojo> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Each pass adds exactly one entry, so the list order follows the ids.
        broadcastMenuList.clear()
        // The list was cleared just above so that a recreated view, for example after returning
        // from the back stack, still gives five entries rather than ten.
        for (i in 1..5) {
            when (i) {
                1 -> {
                    val broadcastMenu = BroadcastMenuPojo(
                            1,
                            "Create Broadcast",
                            "Customize your broadcast with 'Create Broadcast' option",
                            R.drawable.create_broadcast
                    )
                    broadcastMenuList.add(broadcastMenu)
                }

                2 -> {
                    val broadcastMenu = BroadcastMenuPojo(
                            2,
                            "My Broadcast",
                            "Watch your created broadcast in 'My Broadcast' option",
                            R.drawable.my_broadcast
                    )
                    broadcastMenuList.add(broadcastMenu)
                }

                3 -> {
                    val broadcastMenu = BroadcastMenuPojo(
                            3,
                            "Booked Broadcast",
                            "Now view your booked broadcast in 'Booked Broadcast' option",
                            R.drawable.subscribed_img
                    )
                    broadcastMenuList.add(broadcastMenu)
                }

                4 -> {
                    val broadcastMenu = BroadcastMenuPojo(
                            4,
                            "Invited Broadcast",
                            "Enjoy your invited talk shows in 'Invited Broadcast' option",
                            R.drawable.invited_img
                    )
                    broadcastMenuList.add(broadcastMenu)
                }
                5 -> {
                    val broadcastMenu = BroadcastMenuPojo(
                            5,
                            "Public Broadcast",
                            "Explore and get insights by watching public events in 'Public Broadcast' option",
                            R.drawable.publicbroadcast
                    )
                    broadcastMenuList.add(broadcastMenu)
                }
            }
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_new_broadcast, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Given only a context, LinearLayoutManager lays items out vertically.
        val horizontalLayoutManager = LinearLayoutManager(
                activity
        )
        // requireView succeeds here because onStart runs after onCreateView has returned a
        // non-null view.
        requireView().findViewById<RecyclerView>(R.id.menu_list).layoutManager =
                horizontalLayoutManager
        // A new adapter is built on every start, so it always reflects the list rebuilt in
        // onCreateView.
        var adapter = BroadcastMenuListAdapter(broadcastMenuList, activity)
        requireView().findViewById<RecyclerView>(R.id.menu_list).adapter = adapter
        adapter.notifyDataSetChanged()

    }

    override fun onResume() {
        super.onResume()

        // Checking first means the removal only runs when the flag was set; this fragment does
        // nothing else with the flag.
        if (PreferenceProvider.contains("UPDATE_LIST")) {
            PreferenceProvider.removeKey("UPDATE_LIST")
        }
    }

}
