/*
 * Shows the broadcast screen: a paged strip of live events with tab indicators, a horizontal row
 * of upcoming events, and five tiles that open broadcast screens. onCreateView inflates the layout
 * and subscribes to two view models. Each LiveData emission builds new adapters and finds the
 * views through requireView() rather than the view returned here. onStart wires the tile click
 * handlers, which all require a stored positive MY_CORPORATE_ID. The create tile also checks
 * connectivity and fetches user data before starting CreateBroadcastActivity with values from the
 * response; onResume clears an UPDATE_LIST preference flag, and the other lifecycle overrides only
 * log.
 */
package com.example.care24.bridge.Fragments

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.example.care24.bridge.Activity.ShowEventListTempActivity
import com.example.care24.bridge.BroadcastModule.CreateBroadcastActivity
import com.example.care24.bridge.R
import com.example.care24.bridge.Retro.RetroCallBacks
import com.example.care24.bridge.Retro.RetroHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.PreferenceProvider
import com.example.care24.bridge.utils.URLHelper
import com.example.care24.bridge.viewmodel.LiveEventsViewModel
import com.example.care24.bridge.viewmodel.UpcomingEventsViewModel
import com.google.android.material.tabs.TabLayout

import java.util.ArrayList
import java.util.Timer

import lanroza.sanket.lanroza.adapter.LiveEventPagerAdapter
import lanroza.sanket.lanroza.adapter.UpcomingEventAdapter

import org.json.JSONException
import org.json.JSONObject

class BroadcastFragment : Fragment() {
    /**
     * Replaced with a new LiveEventPagerAdapter on every live-event emission, so it holds the
     * adapter for the latest list.
     */
    var pagerAdapter : PagerAdapter? = null
    var currentPage = 0
    var timer: Timer? = null
    var upcomingEventAdapter : UpcomingEventAdapter? = null
    val listLiveEvent = ArrayList<String>()
    val DELAY_MS: Long = 500
    val PERIOD_MS: Long = 3000
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_broadcast, container, false)
        // The stored DEVICE_WIDTH must be a decimal integer string, or parseInt throws before the
        // view is returned. Integer division runs before the multiply: a width of 1082 gives 1082
        // / 5 = 216, then 216 * 3 = 648.
        val imageHeight = PreferenceProvider.get("DEVICE_WIDTH");

        // Live event images are sized to three fifths of the device width
        val height = Integer.parseInt(imageHeight) / 5 * 3
        Logger.debug("BroadcastFragment onCreateView")
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives a
        // destroyed view, and a recreated view re-observes the same LiveData and receives its
        // latest value again.
        val liveViewModel = ViewModelProviders.of(this).get(LiveEventsViewModel::class.java)
        liveViewModel.getLiveEventList().observe(viewLifecycleOwner, object : Observer<ArrayList<LiveEventsViewModel>?>{
            override fun onChanged(liveList: ArrayList<LiveEventsViewModel>?) {
                // The more text is shown only for six or more live events; a list of exactly five
                // hides it. The emission must not be null, since the list is dereferenced with !!.
                if(liveList!!.size > 5){
                    // The observer follows the view's lifecycle, so requireView() finds the view
                    // alive when data arrives.
                    requireView().findViewById<TextView>(R.id.moreTxt)!!.visibility = View.VISIBLE
                }else{
                    requireView().findViewById<TextView>(R.id.moreTxt)!!.visibility = View.GONE
                }
                // A new adapter is built on each emission instead of updating the old one; height
                // is captured from onCreateView and passes the computed image size along.
                pagerAdapter = LiveEventPagerAdapter(activity,liveList,height)
                val pager = requireView().findViewById<ViewPager>(R.id.liveEventPager)
                pager!!.adapter = pagerAdapter
                // Passing true for autoRefresh keeps the tabs in step with the pager adapter, so
                // the tab row shows one indicator per live event page.
                requireView().findViewById<TabLayout>(R.id.tabLayout)!!.setupWithViewPager(requireView().findViewById<ViewPager>(R.id.liveEventPager), true)
                requireView().findViewById<TabLayout>(R.id.tabLayout)!!.setSelectedTabIndicatorColor(Color.parseColor("#D81B60"))
            }

        })

        val upcomingViewModel = ViewModelProviders.of(this).get(UpcomingEventsViewModel::class.java)
        upcomingViewModel.getUpcomingEventList().observe(viewLifecycleOwner, object : Observer<ArrayList<UpcomingEventsViewModel>?> {
            override fun onChanged(upcomingList: ArrayList<UpcomingEventsViewModel>?) {
                // The recycler is configured again on every emission, and the list is dereferenced
                // with !!, so the upcoming list is expected never to arrive as null.
                upcomingEventAdapter = UpcomingEventAdapter(upcomingList!!)
                // One span with horizontal orientation lays the upcoming events out as a single
                // scrolling row.
                val layoutManager = GridLayoutManager(activity,1,GridLayoutManager.HORIZONTAL,false)
                requireView().findViewById<RecyclerView>(R.id.upcomingEventRecyleView)!!.setHasFixedSize(true)
                requireView().findViewById<RecyclerView>(R.id.upcomingEventRecyleView)!!.setLayoutManager(layoutManager);
                requireView().findViewById<RecyclerView>(R.id.upcomingEventRecyleView)!!.setItemAnimator(DefaultItemAnimator())
                requireView().findViewById<RecyclerView>(R.id.upcomingEventRecyleView)!!.setAdapter(upcomingEventAdapter)
            }
        })



        return view
    }

    /**
     * Click handlers are set here rather than in onCreateView, so each onStart replaces the
     * listeners from the previous start. requireView() succeeds because the view exists between
     * onCreateView and onDestroyView.
     */
    override fun onStart() {
        super.onStart()
        Logger.error("BroadcastFragment onStart", PreferenceProvider.contains("MY_CORPORATE_ID").toString())
        requireView().findViewById<ConstraintLayout>(R.id.createConstraint).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The && short-circuits, so parseInt runs only when the key exists. A value of 0
                // or below takes the alert branch, while a stored value that is not an integer
                // makes parseInt throw; the same gate guards every tile.
                if(PreferenceProvider.contains("MY_CORPORATE_ID") && Integer.parseInt(PreferenceProvider.get("MY_CORPORATE_ID"))>0){
                    if(CommonUtils.isConnected()){
                        // Passing 1 shows the loading animation, and every outcome below passes 0
                        // to hide it again before any alert or navigation.
                        CommonUtils.showLoadingGif(activity, 1)
                        // The request is only built here; it is not sent until sendAjax() is
                        // called below.
                        val retroHelper = RetroHelper(activity, URLHelper.FETCH_USERDATA_API, object : RetroCallBacks{
                            override fun onSuccess(result: String?) {
                                try {
                                val obj = JSONObject(result)
                                // Only a status equal to the string "1" counts as success; a
                                // missing status or any other value falls to the generic alert.
                                if(obj.has("status") && obj.getString("status") == "1"){
                                    CommonUtils.showLoadingGif(activity, 0)
                                    // The loader is hidden first so it does not stay on screen.
                                    // The handler then stops if the fragment was detached while
                                    // the request ran, since startActivity needs an attached
                                    // fragment.
                                    if (!isAdded) return
                                    val intent = Intent(activity,CreateBroadcastActivity::class.java)
                                    intent.putExtra("title", "Create Broadcast")
                                    // getString throws JSONException when bridge_cost or
                                    // is_diamond is missing. Control then lands in the catch
                                    // below, which shows the generic alert instead of opening the
                                    // screen.
                                    intent.putExtra("price", obj.getString("bridge_cost"))
                                    intent.putExtra("isAllow", obj.getString("is_diamond"))
                                    // allow_public is true only when the key exists and its
                                    // integer value is exactly 1; a missing key or any other
                                    // number gives false.
                                    if(obj.has("allow_public_event") && obj.getInt("allow_public_event") == 1){
                                        intent.putExtra("allow_public", true)
                                    }else{
                                        intent.putExtra("allow_public", false)
                                    }

                                    startActivity(intent)
                                }else{
                                    CommonUtils.showLoadingGif(activity, 0)
                                    CommonUtils.alert(activity, "Something went wrong")
                                }
                                } catch (e: JSONException) {
                                    CommonUtils.showLoadingGif(activity, 0)
                                    CommonUtils.alert(activity, "Something went wrong")
                                }
                            }

                            // After the loader is hidden, the callback's error text is shown as it
                            // arrives.
                            override fun onFailure(error: String?) {
                                CommonUtils.showLoadingGif(activity, 0)
                                CommonUtils.alert(activity, error)
                            }

                        })
                        retroHelper.sendAjax()

                    }else{
                        // Without a connection no request is made and no loader is shown.
                        CommonUtils.alert(activity, getString(R.string.no_internet))
                    }
                }else{
                    CommonUtils.alert(activity, "Kindly set your Corporate Id to Use Broadcast features")
                }

            }
        })


        // This tile and the next three share the same corporate id gate and open
        // ShowEventListTempActivity; only the title extra differs between them.
        requireView().findViewById<ConstraintLayout>(R.id.myEventConstraint).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(PreferenceProvider.contains("MY_CORPORATE_ID") && Integer.parseInt(PreferenceProvider.get("MY_CORPORATE_ID"))>0){
                    val intent = Intent(activity,ShowEventListTempActivity::class.java)
                    intent.putExtra("title", getString(R.string.MY_BROADCAST))
                    startActivity(intent)
                }else{
                    CommonUtils.alert(activity, "Kindly set your Corporate Id to Use Broadcast features")
                }
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.bookedConstraint).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(PreferenceProvider.contains("MY_CORPORATE_ID") && Integer.parseInt(PreferenceProvider.get("MY_CORPORATE_ID"))>0){
                    val intent = Intent(activity,ShowEventListTempActivity::class.java)
                    intent.putExtra("title", getString(R.string.BOOKED_BROADCAST))
                    startActivity(intent)
                }else{
                    CommonUtils.alert(activity, "Kindly set your Corporate Id to Use Broadcast features")
                }
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.upcomingConstraint).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(PreferenceProvider.contains("MY_CORPORATE_ID") && Integer.parseInt(PreferenceProvider.get("MY_CORPORATE_ID"))>0){
                    val intent = Intent(activity,ShowEventListTempActivity::class.java)
                    intent.putExtra("title", getString(R.string.INVITED_BROADCAST))
                    startActivity(intent)
                }else{
                    CommonUtils.alert(activity, "Kindly set your Corporate Id to Use Broadcast features")
                }
            }
        })

        requireView().findViewById<ConstraintLayout>(R.id.publicConstraint).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(PreferenceProvider.contains("MY_CORPORATE_ID") && Integer.parseInt(PreferenceProvider.get("MY_CORPORATE_ID"))>0){
                    val intent = Intent(activity,ShowEventListTempActivity::class.java)
                    intent.putExtra("title", getString(R.string.PUBLIC_BROADCAST))
                    startActivity(intent)
                }else{
                    CommonUtils.alert(activity, "Kindly set your Corporate Id to Use Broadcast features")
                }
            }
        })

    }

    override fun onResume() {
        super.onResume()
        Logger.debug("BroadcastFragment onResume")
        // UPDATE_LIST acts as a one-time flag: the first resume that finds it removes it, and
        // nothing else in this method reacts to it.
        if(PreferenceProvider.contains("UPDATE_LIST")){
            PreferenceProvider.removeKey("UPDATE_LIST")

        }
    }

    /**
     * This and the remaining lifecycle overrides only call through to the superclass and log the
     * callback name.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Logger.debug("BroadcastFragment onActivityCreated")
    }

    override fun onPause() {
        super.onPause()
        Logger.debug("BroadcastFragment onPause")
    }


    override fun onStop() {
        super.onStop()
        Logger.debug("BroadcastFragment onStop")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Logger.debug("BroadcastFragment onDestroyView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.debug("BroadcastFragment onDestroy")
    }

    override fun onDetach() {
        super.onDetach()
        Logger.debug("BroadcastFragment onDetach")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Logger.debug("BroadcastFragment onAttach")
    }

}
