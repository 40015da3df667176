/*
 * Lists a group's members, and for users who are admins or hold the remove permission it offers a
 * long-press dialog on other members' rows. The dialog either toggles a member's admin role or
 * removes the member. Each action first checks connectivity, then writes to Firebase through
 * FirebaseUpdaterHelper, mirrors the change in the local database through DatabaseInitializer, and
 * finishes the hosting activity. The current user is recognised by comparing each member's buddy
 * id with the FIREBASE_ID_TOKEN preference. The activity supplies the dialog inflater and is the
 * screen that gets closed, while con is used for assets, toasts and database lookups.
 */
package com.example.care24.bridge.Adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMembersTable;
import com.example.care24.bridge.Database.GroupMessages;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupParticipantAdapter extends RecyclerView.Adapter<GroupParticipantAdapter.MyViewHolder> {

    private List<GroupMembersTable> groupsListArrayList;
    private Context con;
    /**
     * Whether the current user administers this group; it decides whether the long-press menu is
     * offered and whether the user's own admin label stays visible.
     */
    boolean isAdmin;
    private Activity activity;
    /**
     * Supplies the group id used in Firebase paths and local lookups, and the name used in message
     * text.
     */
    private RecentGroups group;
    /**
     * Grants the same long-press menu as isAdmin, including the role toggle, to a user who is not
     * an admin.
     */
    boolean remove_members_permission;


    public GroupParticipantAdapter(Activity activity,Context con, List<GroupMembersTable> groupsListArrayList,final boolean isAdmin,RecentGroups group,boolean remove_members_permission) {
        this.con = con;
        this.groupsListArrayList = groupsListArrayList;
        this.isAdmin = isAdmin;
        this.activity = activity;
        this.group = group;
        this.remove_members_permission = remove_members_permission;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_participants_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final GroupMembersTable membersTable = groupsListArrayList.get(position);
        Typeface face_regular = Typeface.createFromAsset(con.getAssets(), "fonts/Roboto-Black.ttf");
        holder.group_participant_name.setTypeface(face_regular);

        Typeface face_regular_2 = Typeface.createFromAsset(con.getAssets(), "fonts/Roboto-Regular.ttf");
        holder.group_participant_status.setTypeface(face_regular_2);

        holder.group_participant_name.setText(membersTable.getName());
        holder.group_participant_status.setText(membersTable.getStatus());
        CommonUtils.glideImageUsingURL(con,membersTable.getDp(), holder.grp_person_pic,R.drawable.profile);
        // Role 31 marks a group admin, 3 a regular member
        if (membersTable.getRole() < 31) {


            holder.admin_txt.setVisibility(View.GONE);

        } else if (membersTable.getRole() == 31) {

            holder.admin_txt.setVisibility(View.VISIBLE);

        }

        // A non-admin viewing their own row never sees the admin label, whatever role is stored
        // for them.
        if (!isAdmin && membersTable.getBuddyId().equals(PreferenceProvider.get("FIREBASE_ID_TOKEN"))) {

            holder.admin_txt.setVisibility(View.GONE);
        }


        // The long-press menu is attached only to other members' rows. Any listener from a previous
        // binding of a recycled holder is cleared first.
        holder.participant_relative.setOnLongClickListener(null);
        if ((isAdmin || remove_members_permission) && !membersTable.getBuddyId().equals(PreferenceProvider.get("FIREBASE_ID_TOKEN"))) {

            holder.participant_relative.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    // Inflated fresh on every long press, so each dialog gets its own views, and
                    // its listeners capture this row's membersTable.
                    View promptsView = activity.getLayoutInflater().inflate(R.layout.alert_group_admin_control, null);

                    TextView removeGroup = (TextView) promptsView
                            .findViewById(R.id.removeGroup);

                    TextView makeAdminGroup = (TextView) promptsView
                            .findViewById(R.id.makeAdminGroup);


                    // The label otherwise keeps the layout's own text; only a current admin (role
                    // 31) gets the removal wording.
                    if (membersTable.getRole() == 31) {

                        makeAdminGroup.setText("Remove as Admin");

                    }


                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,R.style.CustomAlertDialog);


                    alertDialogBuilder.setView(promptsView);

                    alertDialogBuilder
                            .setCancelable(true);

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();

                    makeAdminGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (CommonUtils.isConnected()) {



                                // Toggles the role: a member at 31 is sent 3, and any other role
                                // is sent 31. So role 3 becomes 31, and 31 becomes 3. The same
                                // test picks the role argument and the wording of the personal
                                // message sent to that member.
                                FirebaseUpdaterHelper.updateGroupRolesonFirebase(group.getGroupId(),membersTable.getBuddyId(),membersTable.getRole() == 31 ? 3 : 31);

                                FirebaseUpdaterHelper.sendGroupControlPersonalMessage(group.getGroupId(),membersTable.getBuddyId(),true,(membersTable.getRole() == 31 ? 3 : 31), 18, membersTable.getRole() == 31 ?"removed as Admin '"+group.name +"'.":"assign as Admin for group '"+group.name +"'.");


                                // The local row is looked up through FirebaseUpdaterHelper.getDb()
                                // and updated only if found; a missing row leaves the local data
                                // as it is while the Firebase writes above still go out.
                                GroupMembersTable membersDetailsById = DatabaseInitializer.getMembersDetailsById(FirebaseUpdaterHelper.getDb(), membersTable.getBuddyId(), group.getGroupId());


                                if (membersDetailsById != null) {

                                    // Written with != but gives the same mapping as the Firebase
                                    // call: 3 becomes 31, and 31 becomes 3.
                                    membersDetailsById.setRole(membersTable.getRole() != 31 ? 31 : 3);

                                    DatabaseInitializer.updateMember(FirebaseUpdaterHelper.getDb(), membersDetailsById);
                                }

                                // Finishes straight after issuing the writes, without waiting for
                                // any Firebase confirmation.
                                activity.finish();



                            } else {

                                Toast.makeText(con, con.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                            }

                        }
                    });

                    removeGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (CommonUtils.isConnected()) {



                                // Captured before the asynchronous calls so the Firebase paths
                                // below use this member's id.
                                String mem_id = membersTable.getBuddyId();
                                String myId = PreferenceProvider.get("FIREBASE_ID_TOKEN");

                                // The local member row is deleted before the Firebase removal is
                                // requested, so the local delete happens whatever the Firebase
                                // callback later reports.
                                GroupMembersTable membersDetailsById = DatabaseInitializer.getMembersDetailsById(AppDatabase.getAppDatabase(con), membersTable.getBuddyId(), group.getGroupId());

                                if (membersDetailsById != null) {

                                    DatabaseInitializer.deleteGroupMemberDetails(AppDatabase.getAppDatabase(con),membersDetailsById);

                                }

                                // Removes the member from the group's node in Firebase. A failure
                                // here is only logged and shown as a toast; the message and
                                // group-list steps below run without waiting for this callback.
                                FirebaseUpdaterHelper.groupMemberstableRef.child(group.getGroupId()).child(mem_id).removeValue(new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                                        if (databaseError != null) {
                                            Logger.error("Group member removal failed: " + databaseError.getMessage());
                                            Toast.makeText(con, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                                // Send Notification to all the group members

                                JSONObject jsonObject;
                                try {

                                    jsonObject = new JSONObject();
                                    // One timestamp serves both as the message key prefix and as
                                    // the local sent time, so the Firebase message and the local
                                    // copy share the id built as mid-myId: mid 42 and myId u1 give
                                    // 42-u1.
                                    long mid = FirebaseUpdaterHelper.getCurrentTimestamp();
                                    // The group message carries the removed member's id as msg
                                    // with m_type 14; n_msg and the sender's stored NAME travel
                                    // alongside it.
                                    jsonObject.put("msg", membersTable.getBuddyId());
                                    jsonObject.put("m_type", 14);
                                    jsonObject.put("reply_to", "0");
                                    jsonObject.put("n_msg", "One Member removed from Group.");
                                    jsonObject.put("user_name", PreferenceProvider.get("NAME"));

                                    MessagePojo groupMsgReference = new MessagePojo(jsonObject.toString(), myId, group.getGroupId());

                                    FirebaseUpdaterHelper.sendGroupMessageToFirebase(mid + "-" + myId, groupMsgReference, myId, group.getGroupId());

                                    // Local record of the removal, saved with message_type 13 (not
                                    // the 14 sent to Firebase) and the text "You Removed "
                                    // followed by the member's name.
                                    GroupMessages firebaseMsgObject = new GroupMessages();
                                    firebaseMsgObject.setMessage("You Removed " + membersTable.getName());
                                    firebaseMsgObject.setSentTimestamp(mid);
                                    firebaseMsgObject.setRemoteMId(mid + "-" + myId);

                                    Logger.error("Local database remote id " + mid + "-" + myId);
                                    firebaseMsgObject.setFromId(myId);
                                    firebaseMsgObject.setMessage_type(13);
                                    firebaseMsgObject.setReply_to_id("0");
                                    firebaseMsgObject.setGroupID(group.getGroupId());

                                    DatabaseInitializer.addNewLocalGroupMessage(AppDatabase.getAppDatabase(activity), firebaseMsgObject);


                                } catch (JSONException e) {

                                }



                                // Removing the group from the member's own group list is the last
                                // step; the success toast and closing the screen wait for this
                                // callback, and a databaseError shows the error instead.
                                FirebaseUpdaterHelper.mygroupListtableRef.child(mem_id).child(group.getGroupId()).removeValue(new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                                        if (databaseError != null) {
                                            Logger.error("Group list removal failed: " + databaseError.getMessage());
                                            Toast.makeText(con, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                                            return;
                                        }

                                        Toast.makeText(con,membersTable.getName()+" removed from the group.",Toast.LENGTH_LONG).show();
                                        activity.finish();

                                    }
                                });

                            } else {

                                Toast.makeText(con, con.getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                            }

                        }
                    });

                    // Returning false reports the long press as not consumed to the view system.
                    return false;


                }
            });



        }





    }


    @Override
    public int getItemCount() {
        return groupsListArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView grp_person_pic;
        TextView group_participant_name;
        TextView group_participant_status;
        TextView admin_txt;
        RelativeLayout participant_relative;

        public MyViewHolder(View view) {
            super(view);
            grp_person_pic  = view.findViewById(R.id.grp_person_pic);
            group_participant_name = view.findViewById(R.id.group_participant_name);
            group_participant_status = view.findViewById(R.id.group_participant_status);
            participant_relative = view.findViewById(R.id.participant_relative);
            admin_txt  = view.findViewById(R.id.admin_txt);
        }

        @Override
        public void onClick(View view) {



        }



    }



}
