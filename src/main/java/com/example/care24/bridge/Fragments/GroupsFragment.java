/*
 * Lists the user's recent groups from the local database, or a "no groups" text, and reloads them
 * on every resume. A long press selects a single group into selected_group and opens a contextual
 * action mode. A tap while the mode is open closes it. Delete asks for confirmation. A group the
 * user has already left is only removed locally. Otherwise the user is removed from the group's
 * Firebase member list, unsubscribed from its push topic, the other members are sent a leave
 * message, and the group is removed locally and from the user's Firebase group list. Mute flips
 * the stored flag. Ending the mode clears the selection, and refreshAdapter passes it to the
 * adapter for highlighting.
 */
package com.example.care24.bridge.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Adapter.GroupsListAdapter;
import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.Firebase.PushManager;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.RecyclerItemClickListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupsFragment extends Fragment {

    RecyclerView groups_list_r_view;
    LinearLayoutManager mLayoutManager;
    List<RecentGroups> groupsListArrayList;
    GroupsListAdapter groupsListAdapter;
    private TextView noGroupsTv;
    public ActionMode mActionMode ;
    public MenuItem pinned_chat;
    /**
     * The one group acted on by the contextual menu; set by a long press and reset to null when
     * the mode ends.
     */
    private RecentGroups selected_group;
    boolean isMultiSelect = false;


    public static GroupsFragment newInstance(String param1, String param2) {
        GroupsFragment fragment = new GroupsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_groups, container, false);

        groups_list_r_view = view.findViewById(R.id.groups_list_r_view);
        noGroupsTv = view.findViewById(R.id.noGroupsTv);


        // Starts empty; onResume fills it through updateGroupList.
        groupsListArrayList = new ArrayList<>();

        groups_list_r_view.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), groups_list_r_view
                , new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // A tap during selection cancels it instead of choosing another group.
                if(isMultiSelect) {
                    mActionMode.finish();
                    refreshAdapter();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press while already selecting is ignored, so only one group is ever
                // selected.
                if (!isMultiSelect) {


                    isMultiSelect = true;

                    selected_group= groupsListArrayList.get(position);

                    if (mActionMode == null) {
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                        refreshAdapter();
                    }
                }

            }
        }));

        return view;

    }



    @Override
    public void onResume() {
        super.onResume();
        updateGroupList();
    }

    /**
     * Replaces groupsListArrayList with the database result and rebuilds the layout manager and
     * adapter; a null or empty result shows the placeholder and hides the list.
     */
    public void updateGroupList(){
        groupsListArrayList = DatabaseInitializer.getAllRecentGroups(AppDatabase.getAppDatabase(getActivity()));

        if(groupsListArrayList != null && groupsListArrayList.size() > 0){

            //If groups list is not null and not empty.
            if(noGroupsTv.getVisibility() == View.VISIBLE){
                noGroupsTv.setVisibility(View.GONE);
                groups_list_r_view.setVisibility(View.VISIBLE);
            }

            mLayoutManager = new LinearLayoutManager(getContext());
            groups_list_r_view.setLayoutManager(mLayoutManager);

            // The adapter is built without the selection; refreshAdapter supplies it.
            groupsListAdapter = new GroupsListAdapter(getActivity(), groupsListArrayList);
            groups_list_r_view.setAdapter(groupsListAdapter);
            groupsListAdapter.notifyDataSetChanged();
        }
        else{
            //Put text as no groups
            noGroupsTv.setVisibility(View.VISIBLE);

            groups_list_r_view.setVisibility(View.GONE);
        }

    }


    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.chat_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            pinned_chat = menu.findItem(R.id.pinned_chat);
            MenuItem delete_chat = menu.findItem(R.id.delete_op);
            MenuItem mute_chat = menu.findItem(R.id.mute_op);

            // With a selected group, the icons follow its flags: 0 gives the pin and mute icons,
            // any other value gives unpin and unmute.
            if (selected_group != null) {

                pinned_chat.setVisible(true);

                if(selected_group.getIs_pinned() == 0)
                    pinned_chat.setIcon(R.drawable.ic_pin);
                else
                    pinned_chat.setIcon(R.drawable.ic_unpin);


                //set mute/unmute icon
                if(selected_group.getIs_mute() == 0)
                    mute_chat.setIcon(R.drawable.ic_mute_white);
                else
                    mute_chat.setIcon(R.drawable.ic_unmute);
            }

            // Whatever the branch above set, the pin item ends up hidden, so the menu shows delete
            // and mute.
            pinned_chat.setVisible(false);

            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {

                case  R.id.delete_op:

                    String alert_msg;

                    // An is_left of 1 means the user has already left, so the prompt offers
                    // deletion only; any other value warns that the user will also leave.
                    if(selected_group.getIs_left() == 1)
                        alert_msg = "Are you sure you want to delete this Group?";
                    else
                        alert_msg = "Are you sure you want to leave and delete this Group?";


                    // A local copy is needed because mode.finish below runs as soon as the dialog
                    // is shown, and onDestroyActionMode sets selected_group to null before the
                    // user answers.
                    final RecentGroups tempSelected = selected_group;

                    new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog)
                            .setTitle(selected_group.getName())
                            .setMessage(alert_msg)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int whichButton) {

                                    //If user has already left the group, just delete it locally.
                                    if(tempSelected.getIs_left() == 1){

                                        CommonUtils.showCenterToast(getContext(), "Group Deleted",Toast.LENGTH_LONG);

                                        DatabaseInitializer.deleteGroup(AppDatabase.getAppDatabase(getActivity()), tempSelected);
                                        DatabaseInitializer.deleteAllGroupMessages(AppDatabase.getAppDatabase(getActivity()), tempSelected.getGroupId());

                                        updateGroupList();
                                    }

                                    //user choose to leave group and delete.
                                    else {

                                        // Leaving requires a connection; offline, the dialog
                                        // closes with a message and nothing is removed.
                                        if(CommonUtils.isConnected()){
                                            // Removes the current user's entry under this group's
                                            // members; the completion result is not checked.
                                            FirebaseUpdaterHelper.groupMemberstableRef.child(tempSelected.getGroupId()).child(PreferenceProvider.get("FIREBASE_ID_TOKEN")).removeValue(new DatabaseReference.CompletionListener() {
                                                                                                                                                       @Override
                                                                                                                                                       public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                                                                                                                                                       }});
                                            //sending msg to all other group members that i have left the group
                                            JSONObject msg_obj = new JSONObject();
                                            try {

                                                // Stops push delivery for this group's topic, named
                                                // by the group id plus "_a".
                                                PushManager.unSubscribe(tempSelected.getGroupId() + "_a");
                                                long timestamp = FirebaseUpdaterHelper.getCurrentTimestamp();
                                                String userid = PreferenceProvider.get("FIREBASE_ID_TOKEN");
                                                // The payload's msg field carries the leaving user's
                                                // id, and n_msg is the notification text the other
                                                // members see.
                                                msg_obj.put("msg", userid);
                                                msg_obj.put("m_type", 23);
                                                msg_obj.put("n_msg", "One Member left this Group.");
                                                msg_obj.put("reply_to", "0");
                                                msg_obj.put("user_name", PreferenceProvider.get("NAME"));
                                                MessagePojo messageToSend = new MessagePojo(msg_obj.toString(), userid, tempSelected.getGroupId());

                                                // The message key is the timestamp, a dash and the
                                                // user id, e.g. 1000 and "u1" give "1000-u1".
                                                FirebaseUpdaterHelper.sendGroupMessageToFirebase(timestamp + "-" + userid, messageToSend, userid, tempSelected.getGroupId());



                                                // Local deletion happens after the leave message has
                                                // been handed to Firebase.
                                                DatabaseInitializer.deleteGroup(AppDatabase.getAppDatabase(getActivity()), tempSelected);
                                                DatabaseInitializer.deleteAllGroupMessages(AppDatabase.getAppDatabase(getActivity()), tempSelected.getGroupId());

                                                updateGroupList();

                                            } catch (JSONException e) {

                                                // A JSON failure closes the dialog with a generic
                                                // error message.
                                                dialog.dismiss();
                                                CommonUtils.showCenterToast(getActivity(), getString(R.string.error_message), Toast.LENGTH_LONG);
                                            }

                                            // Also removes the group from the current user's own
                                            // group list in Firebase, again without checking the
                                            // result.
                                            FirebaseUpdaterHelper.mygroupListtableRef.child(PreferenceProvider.get("FIREBASE_ID_TOKEN")).child(tempSelected.getGroupId()).removeValue(new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {


                                                }
                                            });
                                            dialog.dismiss();
                                            CommonUtils.showCenterToast(getContext(), "Group Deleted",Toast.LENGTH_LONG);
                                        }
                                        else{
                                            dialog.dismiss();
                                            CommonUtils.showCenterToast(getActivity(), getString(R.string.no_internet), Toast.LENGTH_LONG);
                                        }

                                    }

                                }
                            })
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();

                    // The mode ends right away while the dialog stays open; the dialog works only
                    // on tempSelected.
                    mode.finish();
                    return true;



                case  R.id.mute_op:
                    //******MUTE LOGIC*******//
                    RecentGroups rcg = DatabaseInitializer.getGroupDetailsById(FirebaseUpdaterHelper.getDb(), selected_group.getGroupId());

                    //if group is unmuted.
                    if(rcg.getIs_mute() == 0){
                        rcg.setIs_mute(1);
                        CommonUtils.showCenterToast(getActivity(), "Muted successfully.",Toast.LENGTH_LONG);
                    }

                    //if group is muted
                    else if (rcg.getIs_mute() == 1){
                        rcg.setIs_mute(0);
                        CommonUtils.showCenterToast(getActivity(), "Unmuted successfully.",Toast.LENGTH_LONG);
                    }

                    DatabaseInitializer.updateGroupDetails(FirebaseUpdaterHelper.getDb(), rcg);

                    // Reloads so the list reflects the new mute state.
                    updateGroupList();
                    mode.finish();
                    return true;

                default:
                    mode.finish();
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, so the selection is always cleared before the next long
            // press.
            mActionMode = null;
            isMultiSelect = false;
            selected_group = null;
            refreshAdapter();
        }
    };

    /**
     * Passes the current selection and list into the adapter fields and redraws, so the selected
     * row is highlighted or cleared. It needs groupsListAdapter to have been created by
     * updateGroupList.
     */
    public void refreshAdapter() {
        groupsListAdapter.selected_group = selected_group;
        groupsListAdapter.groupsListArrayList = groupsListArrayList;
        groupsListAdapter.notifyDataSetChanged();
    }

    public ActionMode getmActionMode() {
        return mActionMode;
    }
}
