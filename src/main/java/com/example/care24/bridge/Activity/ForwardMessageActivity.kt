/*
 * Lets the user pick recipients for forwarding one message, which arrives through the intent as
 * either a Singlemessage or a GroupMessages. A background task merges recent chats, groups and the
 * remaining buddies into forwardList, and onPostExecute sorts that list by latest timestamp and
 * shows it. Each tap toggles an entry in multiselect_list. That list is shared by reference with
 * both adapters and drives the horizontal strip of chosen members as well as the fabNext button.
 * Search text goes to the adapter's filter. The companion keeps the current instance so
 * remove_multiselect can be reached from outside the activity.
 */
package com.example.care24.bridge.Activity

import android.app.Activity
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.example.care24.bridge.Adapter.AddedMemberListAdapter
import com.example.care24.bridge.Adapter.ForwardMemberListAdapter
import com.example.care24.bridge.Database.Buddy
import com.example.care24.bridge.Database.DatabaseInitializer
import com.example.care24.bridge.Database.GroupMessages
import com.example.care24.bridge.Database.RecentGroups
import com.example.care24.bridge.Database.Recentchat
import com.example.care24.bridge.Database.Singlemessage
import com.example.care24.bridge.Pojo.ForwardListPojo
import com.example.care24.bridge.R
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper
import com.example.care24.bridge.utils.CommonUtils
import com.example.care24.bridge.utils.Logger
import com.example.care24.bridge.utils.RecyclerItemClickListener
private val Activity.noBuddyTV get() = findViewById<android.widget.TextView>(R.id.noBuddyTV)
private val Activity.members_list get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.members_list)
private val Activity.added_memeberList get() = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.added_memeberList)
private val Activity.added_member_relative get() = findViewById<View>(R.id.added_member_relative)
private val Activity.fabNext get() = findViewById<View>(R.id.fabNext)

class ForwardMessageActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    // Every candidate row, filled in doInBackground and sorted in onPostExecute. The adapter
    // receives this same instance, and refreshAdapter reassigns it as filteredData.
    var forwardList: ArrayList<ForwardListPojo> = ArrayList()
    // Chosen recipients. The same list object is handed to ForwardMemberListAdapter and
    // AddedMemberListAdapter, so both see changes without copying.
    var multiselect_list: ArrayList<ForwardListPojo> = ArrayList()
    var addedMemberList: ArrayList<String> = ArrayList()
    // Buddy ids already added from recent chats, used to keep those buddies from being listed a
    // second time.
    var recentchatId: ArrayList<String> = ArrayList()

    lateinit var groupmessage: GroupMessages
    lateinit var forwardMemberListAdapter: ForwardMemberListAdapter
    lateinit var addedMemberListAdapter: AddedMemberListAdapter
    lateinit var searchView: SearchView
    lateinit var singlemessage: Singlemessage
    // A single message whose message_type is 41 clears this, so groups are not loaded as targets
    // for it.
    var allowGroups = true

    companion object {
        /**
         * Assigned in onCreate. Reading it before any instance has been created throws
         * UninitializedPropertyAccessException.
         */
        lateinit var forwardMessageActivity: ForwardMessageActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forward_message)

        title = "Forward Message"
        forwardMessageActivity = this
        singlemessage = Singlemessage()
        groupmessage = GroupMessages()
        supportActionBar!!.subtitle = ("Forward To")

        // The screen starts in a loading state with the list and fabNext hidden. onPostExecute
        // reveals them, or shows the empty message instead.
        noBuddyTV.setVisibility(View.VISIBLE)
        noBuddyTV.setText("Loading..")
        members_list.setVisibility(View.GONE)
        fabNext.setVisibility(View.GONE)
        CommonUtils.showLoadingGif(this as Activity, 1)

        // A forwardWindow of 1 means the extra holds a Singlemessage, and 2 means a GroupMessages.
        // Without the extra, both fields keep the blank instances created above.
        if (intent.hasExtra("forwardWindow") && intent.getIntExtra("forwardWindow", 1) == 1) {
            singlemessage = intent.getParcelableExtra("FORWARED_MESSAGE")
            if (singlemessage.message_type == 41)
                allowGroups = false
        } else if (intent.hasExtra("forwardWindow") && intent.getIntExtra("forwardWindow", 1) == 2) {
            groupmessage = intent.getParcelableExtra("FORWARED_MESSAGE")
        }

        // The position is an index into the adapter's filteredData, so it refers to the row as
        // currently displayed after any search filtering.
        members_list.addOnItemTouchListener(RecyclerItemClickListener(applicationContext, members_list, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                multi_select(position)
            }

            override fun onItemLongClick(view: View, position: Int) {
            }
        }))

        fabNext.setOnClickListener(FabNextClickListener(this))

        // Rows are added in a fixed order: recent chats first, then groups (only when allowed),
        // then buddies who have no recent chat. Buddies get timestamp 0, so after the descending
        // sort they fall below every row with a real timestamp.
        object : AsyncTask<Void, Void, String>() {
            override fun doInBackground(vararg params: Void?): String {
                val listRecentChats: List<Recentchat> = DatabaseInitializer.getForwardRecentChat(FirebaseUpdaterHelper.getDb())
                val buddyLists: List<Buddy> = DatabaseInitializer.getAllBuddies(FirebaseUpdaterHelper.getDb())

                if (listRecentChats.size > 0) {
                    for (i in listRecentChats!!.indices) {
                        val pojo = ForwardListPojo(listRecentChats[i].buddyId, listRecentChats[i].name,
                                listRecentChats[i].lastMsg, listRecentChats[i].dp, listRecentChats[i].lastmsg_timestamp, false)
                        forwardList.add(pojo)
                        recentchatId.add(listRecentChats[i].buddyId)
                    }
                }

                if (allowGroups) {
                    val groups: List<RecentGroups> = DatabaseInitializer.getForwardMessageGroups(FirebaseUpdaterHelper.getDb())
                    if (groups.size > 0) {
                        for (i in groups.indices) {
                            // Group rows use the literal "Group" as their subtitle and carry true
                            // as the last constructor argument, which sets them apart from the
                            // person rows built with false.
                            val pojo = ForwardListPojo(groups[i].groupId, groups[i].name, "Group", groups[i].dp, groups[i].lastmsg_timestamp, true)
                            forwardList.add(pojo)
                        }
                    }
                }


                if (buddyLists.size > 0) {
                    for (i in buddyLists!!.indices) {
                        // Example: if recentchatId is [a, b] and the buddies are [a, c], only c is
                        // added here. When there are no recent chats, the branch below adds every
                        // buddy.
                        if (recentchatId.size > 0 && !recentchatId.contains(buddyLists[i].buddyId)) {
                            val pojo = ForwardListPojo(buddyLists[i].buddyId, buddyLists[i].name,
                                    buddyLists[i].statusMessage, buddyLists[i].dp, 0, false)
                            forwardList.add(pojo)
                        } else if (recentchatId.size == 0) {
                            val pojo = ForwardListPojo(buddyLists[i].buddyId, buddyLists[i].name,
                                    buddyLists[i].statusMessage, buddyLists[i].dp, 0, false)
                            forwardList.add(pojo)
                        }
                    }
                }

                return ""
            }

            override fun onPostExecute(result: String?) {
                super.onPostExecute(result)
                CommonUtils.showLoadingGif(this@ForwardMessageActivity as Activity, 0)
                if (forwardList.size > 0) {
                    noBuddyTV.setVisibility(View.GONE)
                    members_list.setVisibility(View.VISIBLE)
                    fabNext.setVisibility(View.VISIBLE)
                    // Sorting happens on the main thread after loading, so rows with the most
                    // recent timestamp come first.
                    forwardList.sortWith(compareByDescending { it.timestamp })
                    val mLayoutManager = LinearLayoutManager(applicationContext)
                    members_list.layoutManager = mLayoutManager
                    forwardMemberListAdapter = ForwardMemberListAdapter(
                            applicationContext, forwardList,
                            multiselect_list,
                            addedMemberList)
                    members_list.adapter = forwardMemberListAdapter
                    forwardMemberListAdapter.notifyDataSetChanged()
                } else {
                    noBuddyTV.setVisibility(View.VISIBLE)
                    noBuddyTV.setText("No members found.")
                    members_list.setVisibility(View.GONE)
                    fabNext.setVisibility(View.GONE)
                }
            }

        }.execute()

    }

    // Tapping a row toggles its membership in multiselect_list. contains and remove depend on how
    // ForwardListPojo defines equality.
    private fun multi_select(position: Int) {
        if (multiselect_list.contains(
                        forwardMemberListAdapter.filteredData[position]))
            multiselect_list.remove(
                    forwardMemberListAdapter.filteredData[position])
        else
            multiselect_list.add(
                    forwardMemberListAdapter.filteredData[position])

        refreshSelectedListAdapter()
        refreshAdapter()
    }

    // Builds a new horizontal adapter over multiselect_list on every change. When the selection is
    // empty, the strip and fabNext are hidden.
    private fun refreshSelectedListAdapter() {
        if (multiselect_list.size > 0) {
            fabNext.setVisibility(View.VISIBLE)
            added_member_relative.setVisibility(View.VISIBLE)
            val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            added_memeberList.setLayoutManager(mLayoutManager)
            addedMemberListAdapter = AddedMemberListAdapter(this as Activity
                    , applicationContext, multiselect_list)
            added_memeberList.setAdapter(addedMemberListAdapter)
            addedMemberListAdapter.notifyDataSetChanged()
        } else {
            added_member_relative.setVisibility(View.GONE)
            fabNext.setVisibility(View.GONE)
        }
    }

    // Resets filteredData to the full forwardList, so after a selection change the list shows all
    // rows again, whatever search text is entered.
    private fun refreshAdapter() {
        forwardMemberListAdapter.selected_chatList = multiselect_list
        forwardMemberListAdapter.filteredData = forwardList
        forwardMemberListAdapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.contact_search_menu, menu)

        searchView = (MenuItemCompat.getActionView(menu.findItem(R.id.custom_action_search))
                as (SearchView))
        searchView.setOnQueryTextListener(this)
        // The hint is built from HTML so that it renders in white text.
        searchView.queryHint = Html.fromHtml("<font color = #ffffff>Search User/Group</font>")
        // This menu is shared with the contact search screen, so its refresh item is hidden here.
        val refresh = menu.findItem(R.id.refresh_contact)
        refresh.isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    // Returning false leaves the submit action to the default handling. Filtering already happens
    // as the user types.
    override fun onQueryTextSubmit(query: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Each keystroke hands the text to the adapter's Filter. Returning true marks the change
        // as handled.
        if (this::forwardMemberListAdapter.isInitialized)
            forwardMemberListAdapter.filter.filter(newText)
        return true
    }

    // Removes the entries whose id equals buddyId, and rebuilds both lists after each removal so
    // the strip and the check marks stay in step.
    fun remove_multiselect(buddyId: String) {
        Logger.error("remove called ")
        // The size is checked on every pass because entries are removed inside the loop
        var i = 0
        while (multiselect_list.size > i) {
            if (multiselect_list.get(i).id == buddyId) {
                multiselect_list.removeAt(i)
                refreshSelectedListAdapter()
                refreshAdapter()
            }
            i++
        }
    }

}
