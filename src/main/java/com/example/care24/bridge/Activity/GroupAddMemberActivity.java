/*
 * Lets the user pick contacts from the locally stored buddy list to start a new group, add members
 * to an existing group, or forward a message, with the mode chosen from intent extras in onCreate.
 * Taps on the member list toggle buddies in multiselect_list, and each toggle rebuilds the
 * horizontal strip of chosen members and redraws the main list. The next button is visible only
 * while the selection is non-empty, and its action depends on the mode. The search view filters
 * the adapter and records searchText, which multi_select reads to decide whether a tapped position
 * points into the filtered list or the full list.
 */
package com.example.care24.bridge.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Adapter.AddMemberListAdapter;
import com.example.care24.bridge.Adapter.AddedMemberListAdapter;
import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMembersTable;
import com.example.care24.bridge.Database.GroupMessages;
import com.example.care24.bridge.Database.Singlemessage;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.RecyclerItemClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAddMemberActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    //widgets
    private RecyclerView members_list,added_memeberList;
    private LinearLayoutManager mLayoutManager;
    private TextView noBuddyTV;
    public FloatingActionButton fabNext;
    private RelativeLayout added_member_relative;

    private AddedMemberListAdapter addedMemberListAdapter;
    private SearchView searchView;

    //variables
    private List<Buddy> memmbersList;
    private List<Buddy> multiselect_list;
    private AddMemberListAdapter addMemberListAdapter;

    /**
     * Stays true in this class, so every row tap reaches multi_select.
     */
    boolean isMultiSelect = true;
    /**
     * The value "0" marks a brand-new group; fabNext then hands the selection to
     * GroupCreateActivity instead of writing members.
     */
    private String groupID="0";
    private String groupName="";
    private boolean forwardWindow=false;
    private Singlemessage singlemessage;
    /**
     * Points at the live instance so other code can reach it; set in onCreate and cleared in
     * onDestroy.
     */
    public static GroupAddMemberActivity groupAddMemberActivity;
    /**
     * The last query text; while it is empty, tapped positions index memmbersList directly.
     */
    private String searchText="";
    /**
     * Buddy ids already in the group; multi_select ignores taps on these. Starts empty and is
     * replaced by the intent list when GROUP_ID is present.
     */
    private ArrayList<String> alreadyAddedMemberList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_add_member);
        groupAddMemberActivity=this;

        getSupportActionBar().setTitle("New group");
        getSupportActionBar().setSubtitle("Add group members");
        alreadyAddedMemberList = new ArrayList<>();
        // A GROUP_ID extra switches from creating a group to adding members to that group, shown
        // under its name.
        if (getIntent().hasExtra("GROUP_ID")){
            groupID=getIntent().getStringExtra("GROUP_ID");
            getSupportActionBar().setTitle(getIntent().getStringExtra("GROUP_NAME"));
            groupName=getIntent().getStringExtra("GROUP_NAME");
            alreadyAddedMemberList = getIntent().getStringArrayListExtra("GROUP_ADDED_LIST");
            Logger.error("Group id "+groupID);
        }

        // Checked after the group extras, so the forwarding title and subtitle win if both sets of
        // extras are present.
        if(getIntent().hasExtra("forwardWindow"))
        {
            getSupportActionBar().setTitle("Forward Message");
            getSupportActionBar().setSubtitle("Forward To");
            forwardWindow=true;
            singlemessage=getIntent().getParcelableExtra("FORWARED_MESSAGE");
        }

        members_list = (RecyclerView) findViewById(com.bridge.viztarInfotech.R.id.members_list);
        noBuddyTV = (TextView) findViewById(com.bridge.viztarInfotech.R.id.noBuddyTV);
        added_member_relative=findViewById(com.bridge.viztarInfotech.R.id.added_member_relative);
        added_memeberList=findViewById(com.bridge.viztarInfotech.R.id.added_memeberList);
        fabNext=findViewById(com.bridge.viztarInfotech.R.id.fabNext);
        // Hidden at start; refreshSelectedListAdapter shows it once something is selected.
        fabNext.setVisibility(View.GONE);


        memmbersList = new ArrayList<>();
        multiselect_list = new ArrayList<>();

        // Must run after the views are found and multiselect_list exists, because it passes both
        // the views and the selection into the new adapter.
        updateChatList();

        members_list.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(),members_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (isMultiSelect) multi_select(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        fabNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected, a click does nothing.
                if (multiselect_list.size()>0){
                    if (!forwardWindow){

                        // New group: the selection goes as a parcelable list to
                        // GroupCreateActivity, and this screen stays open behind it.
                        if (groupID.equals("0")){
                            Intent intent = new Intent(GroupAddMemberActivity.this, GroupCreateActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("GROUP_ADDED_LIST", (ArrayList<Buddy>) multiselect_list);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }else {
                            // Adding needs a connection; without one, only a toast shows and the
                            // selection is kept for another try.
                            if (CommonUtils.isConnected()){
                                addGroupMember(multiselect_list);
                                CommonUtils.showCenterToast(getApplicationContext(),"Members Added successfully.",Toast.LENGTH_LONG);
                                finish();
                            }else {
                                CommonUtils.showCenterToast(getApplicationContext(),getString(R.string.no_internet),Toast.LENGTH_LONG);
                            }
                        }

                    }else if (forwardWindow){
                        // only message types 1 and 41 are forwarded
                        if (singlemessage.getMessage_type()==1||singlemessage.getMessage_type()==41){
                            // Each selected buddy gets its own single-chat copy of the message.
                            // For any other type the click does nothing and the screen stays open.
                            for (int i=0;multiselect_list.size()>i;i++){

                                CommonUtils.forwardSingleToSingelChat(singlemessage.getMessage(),"","0", singlemessage.getMessage_type(),multiselect_list.get(i).getBuddyId(), "","");
                            }
                            CommonUtils.showCenterToast(getApplicationContext(),"Forwarding message...",Toast.LENGTH_LONG);
                            finish();
                        }
                    }

                }

             }
        });

    }


    @Override
    protected void onDestroy() {
        // Cleared only if it still points at this instance, so destroying an older instance does
        // not wipe a newer one's reference.
        if (groupAddMemberActivity == this) {
            groupAddMemberActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.contact_search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.custom_action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(GroupAddMemberActivity.this);
        // The hint is wrapped in an HTML font tag so it renders white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + "Search Users" + "</font>"));
        MenuItem item = menu.findItem(R.id.refresh_contact);
        // The contact refresh action from the shared menu has no use here, so it is hidden.
        item.setVisible(false);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with an empty query collapses the search back to its icon.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(searchView.getQuery())) {
                        searchView.setIconified(true);
                    }
                } else {
                    if (!searchView.isIconified()) searchView.setIconified(false);
                }
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * For each buddy, records role 3 in both Firebase trees (group to member and member to group)
     * and stores a matching local GroupMembersTable row. It then posts a type-13 announcement to
     * the group, kept locally and sent to Firebase, and sends the added buddy a personal control
     * message.
     */
    private void addGroupMember(List<Buddy> membersList) {

        for (int i=0;membersList.size()>i;i++){
            FirebaseUpdaterHelper.groupMemberstableRef.child(groupID).child(membersList.get(i).getBuddyId()).setValue(3);
            FirebaseUpdaterHelper.mygroupListtableRef.child(membersList.get(i).getBuddyId()).child(groupID).setValue(3);


            GroupMembersTable groupMembersTable=new GroupMembersTable();
            groupMembersTable.setBuddyId(membersList.get(i).getBuddyId());
            groupMembersTable.setContactNumber(membersList.get(i).getContactNumber());
            groupMembersTable.setCountryCode(membersList.get(i).getCountryCode());
            groupMembersTable.setDp(membersList.get(i).getDp());
            groupMembersTable.setGroupID(groupID);
            groupMembersTable.setName(membersList.get(i).getName());
            groupMembersTable.setStatus(membersList.get(i).getStatusMessage());
            groupMembersTable.setRole(3);

            DatabaseInitializer.addGroupMember(AppDatabase.getAppDatabase(GroupAddMemberActivity.this), groupMembersTable);

            JSONObject jsonObject=new JSONObject();
            try {
                long sentTimestamp= FirebaseUpdaterHelper.getCurrentTimestamp();
                String localUserFbID=PreferenceProvider.get("FIREBASE_ID_TOKEN");
                // The remote payload carries the added buddy's id, while the local copy stores
                // readable text such as "You added Ana".
                jsonObject.put("msg",membersList.get(i).getBuddyId());
                jsonObject.put("m_type",13);
                jsonObject.put("reply_to","0");
                jsonObject.put("user_name", PreferenceProvider.get("NAME"));
                jsonObject.put("n_msg","New Member Added in Group.");

                GroupMessages singlemessage=new GroupMessages();
                singlemessage.setMessage("You added "+membersList.get(i).getName());
                singlemessage.setSentTimestamp(sentTimestamp);
                // The same key is built for the local row and the Firebase send so the two copies
                // share one id; a timestamp of 1700 and local id "abc" give "1700-abc".
                singlemessage.setRemoteMId(sentTimestamp+"-"+localUserFbID);
                Logger.error("Local database remote id "+sentTimestamp+"-"+localUserFbID);
                singlemessage.setFromId(localUserFbID);
                singlemessage.setMessage_type(13);
                singlemessage.setReply_to_id("0");
                singlemessage.setGroupID(groupID);

                MessagePojo messagePojo=new MessagePojo(jsonObject.toString(),localUserFbID,groupID);
                DatabaseInitializer.addNewLocalGroupMessage(AppDatabase.getAppDatabase(GroupAddMemberActivity.this), singlemessage);
                FirebaseUpdaterHelper.sendGroupMessageToFirebase(sentTimestamp+"-"+localUserFbID,messagePojo,localUserFbID,groupID);
                // groupName comes from the GROUP_NAME extra; it stays empty when that extra is
                // absent.
                FirebaseUpdaterHelper.sendGroupControlPersonalMessage(groupID,membersList.get(i).getBuddyId(),true,3,10,"added to the Group '"+groupName+"'.");
            } catch (JSONException e) {

            }

        }
    }


    /**
     * The position counts rows as the adapter shows them. With the search "an" filtering to [Ana,
     * Dan], position 1 is Dan, not memmbersList.get(1). Buddies already in the group are ignored.
     * Anyone else is toggled in or out using Buddy's equals, and then both lists are redrawn.
     */
    public void multi_select(int position) {

        List<Buddy> searchList;
        if (!TextUtils.isEmpty(searchText))
            searchList=addMemberListAdapter.getFilteredList();
        else
            searchList=memmbersList;
        if (!alreadyAddedMemberList.contains(searchList.get(position).getBuddyId())){
            if (multiselect_list.contains(searchList.get(position)))
                multiselect_list.remove(searchList.get(position));
            else
                multiselect_list.add(searchList.get(position));
            refreshSelectedListAdapter();
            refreshAdapter();
        }
    }

    /**
     * Hands the current selection and full list to the adapter before notifying it. Only reached
     * from a row tap or a removal, by which point updateChatList has set the adapter.
     */
    private void refreshAdapter()
    {
        addMemberListAdapter.selected_chatList=multiselect_list;
        addMemberListAdapter.memberArrayList=memmbersList;
        addMemberListAdapter.notifyDataSetChanged();
    }

    /**
     * Reloads every buddy from the local database, sorts by name ignoring case ("bob" before
     * "Carl"), and installs a new adapter that shares multiselect_list and alreadyAddedMemberList.
     * A null or empty result hides the list and shows noBuddyTV instead.
     */
    public void updateChatList() {
        memmbersList = DatabaseInitializer.getAllBuddies(AppDatabase.getAppDatabase(GroupAddMemberActivity.this));

        if (memmbersList != null && memmbersList.size() > 0) {

            Collections.sort(memmbersList, new Comparator<Buddy>() {
                @Override
                public int compare(Buddy lhs, Buddy rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });

            members_list.setVisibility(View.VISIBLE);
            noBuddyTV.setVisibility(View.GONE);
            mLayoutManager = new LinearLayoutManager(getApplicationContext());
            members_list.setLayoutManager(mLayoutManager);
            addMemberListAdapter = new AddMemberListAdapter(getApplicationContext(), memmbersList,multiselect_list,alreadyAddedMemberList,groupID);
            members_list.setAdapter(addMemberListAdapter);
            addMemberListAdapter.notifyDataSetChanged();
        } else {
            members_list.setVisibility(View.GONE);
            noBuddyTV.setVisibility(View.VISIBLE);
        }
    }


    /**
     * A new horizontal adapter is built on every change rather than updating the old one; an empty
     * selection hides the strip and the next button.
     */
    private void refreshSelectedListAdapter()
    {
        if (multiselect_list.size()>0){
            fabNext.setVisibility(View.VISIBLE);
            added_member_relative.setVisibility(View.VISIBLE);
            mLayoutManager = new LinearLayoutManager(GroupAddMemberActivity.this, LinearLayoutManager.HORIZONTAL, false);
            added_memeberList.setLayoutManager(mLayoutManager);
            addedMemberListAdapter=new AddedMemberListAdapter(GroupAddMemberActivity.this,getApplicationContext(),multiselect_list,1);
            added_memeberList.setAdapter(addedMemberListAdapter);
            addedMemberListAdapter.notifyDataSetChanged();

        }else {
            added_member_relative.setVisibility(View.GONE);
            fabNext.setVisibility(View.GONE);
        }

    }

    /**
     * Matches by buddy id rather than by object, then redraws the strip and the main list after
     * the removal.
     */
    public void remove_multiselect(String buddyID)
    {
        Logger.error("remove called ");
        for (int i=0;multiselect_list.size()>i;i++){
            if (multiselect_list.get(i).getBuddyId().equals(buddyID)){
                multiselect_list.remove(i);
                refreshSelectedListAdapter();
                refreshAdapter();
            }
        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView; filtering happens as the text
        // changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The filter runs whenever the adapter exists, so the shown list always matches the
        // search text.
        if (addMemberListAdapter != null){
            addMemberListAdapter.getFilter().filter(newText);
        }

        // Recorded even before an adapter exists, so multi_select picks the right list once one
        // does.
        searchText=newText;
        return false;
    }
}
