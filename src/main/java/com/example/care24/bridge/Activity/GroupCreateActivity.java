/*
 * Lets the user name a new group, optionally crop and upload a square picture for it, and then
 * create the group with members picked on an earlier screen, which arrive as a parcelable list in
 * the launching intent and are shown in a four-column grid. Pressing the button pushes a new key
 * under the inherited group table reference and writes the name and picture URL there. Only when
 * that write succeeds are the group and its members stored locally and added to the remote member
 * and per-user group lists, after which the group chat opens. The picture URL is shared between
 * the upload callback and creation, so a picture is used only if its upload finished before the
 * button was pressed.
 */
package com.example.care24.bridge.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Adapter.AddedMemberListAdapter;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMembersTable;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.Pojo.CreateGroupPojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.Retro.ImageUploadObserval;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.RoundedImageView;
import com.example.care24.bridge.utils.URLHelper;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

/*
    Create Group
 */

public class GroupCreateActivity extends SuperActivity implements ImageUploadObserval.UploadCallbacks {

    private AddedMemberListAdapter addedMemberListAdapter;
    private RecyclerView addedMemberListview;
    private TextView participant_count;
    private FloatingActionButton fabCreateGroup;
    private ArrayList<Buddy> added_members_list;
    private TextInputEditText groupName;
    private RoundedImageView groupDp;
    private Bitmap groupBitmap;
    private ProgressDialog mDialog;
    /**
     * Cropped picture file, set in onActivityResult and read by uploadGroupDpAjax for the upload's
     * file name and body.
     */
    private File image;
    /**
     * Stays empty until an upload answers with status "1"; creation uses whatever value it holds
     * at click time.
     */
    private String  groupDpUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_create);
        getSupportActionBar().setTitle("New group");
        getSupportActionBar().setSubtitle("Create group");

        added_members_list = new ArrayList<>();
        addedMemberListview = findViewById(R.id.addedMemberListview);
        participant_count = findViewById(R.id.participant_count);
        fabCreateGroup = findViewById(R.id.fabCreateGroup);
        groupName = findViewById(R.id.groupName);
        groupDp = findViewById(R.id.groupDp);

        // Without this extra the list stays empty, so the count reads 0/256 and the group is
        // created with only the creator as member.
        if (getIntent().hasExtra("GROUP_ADDED_LIST"))
            added_members_list = getIntent().getExtras().
                    getParcelableArrayList("GROUP_ADDED_LIST");

        // The 256 limit is only displayed; nothing in this class enforces it.
        participant_count.setText("Participant : " + added_members_list.size() + "/256");

        addedMemberListview.setLayoutManager(new GridLayoutManager(this, 4));
        addedMemberListAdapter = new AddedMemberListAdapter(this, getApplicationContext(),
                added_members_list, 2);
        addedMemberListview.setAdapter(addedMemberListAdapter);
        addedMemberListAdapter.notifyDataSetChanged();

        fabCreateGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked before the name; the name is trimmed first, so a name
                // made only of spaces is rejected as blank.
                if (CommonUtils.isConnected()) {
                    if (!TextUtils.isEmpty(groupName.getText().toString().trim())) {
                        String  group_name = groupName.getText().toString().trim();
                        createGroupOnFirebase(group_name);
                    } else {
                        CommonUtils.showCenterToast(getApplicationContext(), "Group name can not be blank", Toast.LENGTH_LONG);
                    }
                } else {
                    CommonUtils.showCenterToast(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG);
                }
            }
        });

        groupDp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the cropper with a fixed 1:1 ratio; its result comes back through
                // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(null)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(GroupCreateActivity.this);


            }
        });
    }

    /**
     * Nothing local happens until the remote write of the group record succeeds; on failure only a
     * toast is shown and no database row, member entry or chat screen is produced. Both listeners
     * are scoped to this activity, so they are dropped if the activity stops first.
     */
    public void createGroupOnFirebase(final String groupName) {
        CreateGroupPojo cModel = new CreateGroupPojo(groupName, groupDpUrl);
        // push() makes a new unique child key on the client, used as the group ID everywhere
        // below.
        final  String groupID = grouptableRef.push().getKey();
        Logger.error("Group id " + groupID);
        grouptableRef.child(groupID).setValue(cModel)
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        CommonUtils.showLoadingGif(GroupCreateActivity.this, 1);
                        RecentGroups group = new RecentGroups();
                        group.setGroupId(groupID);
                        group.setDp(groupDpUrl);
                        group.setName(groupName);
                        group.setIs_pinned(0);
                        group.setLastMsg("You have created group");
                        // The creator's role value is 31 and every added member gets 3; the same
                        // values are written to the remote lists in updateMemberLists.
                        group.setCurrent_role(31);
                        group.setIs_self(0);
                        group.setLastmsg_timestamp(0L);
                        group.setM_type(0);
                        // Replaces the 0 set two lines above, so the stored timestamp is the
                        // creation time.
                        group.setLastmsg_timestamp(System.currentTimeMillis());
                        group.setIs_left(0);
                        // The local group row is written before the member lists, so it exists
                        // when the chat screen opens.
                        DatabaseInitializer.addNewGroup(db, group);
                        updateMemberLists(groupID, groupName);
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        CommonUtils.showCenterToast(getApplicationContext(), "Failed to create group", Toast.LENGTH_LONG);
                    }

                });
    }

    /**
     * Registers the message listener, records the creator, then each member, writes the full
     * member map, and finally opens the chat and closes both creation screens.
     */
    private void updateMemberLists(String groupID, String groupName) {
        //Set Recent Group Listner
        groupMessagesListener(groupID, System.currentTimeMillis());

        // Creator's own entry in the per-user group list, keyed by the stored token.
        mygroupListtableRef.child(PreferenceProvider.get("FIREBASE_ID_TOKEN")).child(groupID).setValue(31);
        FirebaseUpdaterHelper.addOwnInGroupMember(groupID, 31);

        // Holds the creator plus every added member; duplicate buddy IDs collapse into a single
        // key here.
        Map<String, Object> memberListItems = new HashMap<>();
        memberListItems.put(PreferenceProvider.get("FIREBASE_ID_TOKEN"), 31);
        // For each member: a per-user group list entry, a personal notice about being added, and a
        // local member row.
        for (int i = 0; added_members_list.size() > i; i++) {
            memberListItems.put(added_members_list.get(i).getBuddyId(), 3);
            mygroupListtableRef.child(added_members_list.get(i).getBuddyId()).child(groupID).setValue(3);
            // this function is to send a intimation personal message to the newly added GroupMembers
            FirebaseUpdaterHelper.sendGroupControlPersonalMessage(groupID, added_members_list.get(i).getBuddyId(), true, 3, 10,
                    "Added to the Group '" + groupName + "'");

            GroupMembersTable gm = new GroupMembersTable();
            gm.setBuddyId(added_members_list.get(i).getBuddyId());
            gm.setContactNumber(added_members_list.get(i).getContactNumber());
            gm.setCountryCode(added_members_list.get(i).getCountryCode());
            gm.setDp(added_members_list.get(i).getDp());
            gm.setGroupID(groupID);
            gm.setName(added_members_list.get(i).getName());
            gm.setStatus(added_members_list.get(i).getStatusMessage());
            gm.setRole(3);
            //Storing in database for group members
            DatabaseInitializer.addGroupMember(db, gm);
        }
        // One write of the whole map; setValue replaces anything already under this group's node.
        groupMemberstableRef.child(groupID).setValue(memberListItems);

        Intent intent = new Intent(GroupCreateActivity.this, GroupChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The name is read again from the field and trimmed, matching the value passed to
        // createGroupOnFirebase.
        intent.putExtra("GROUP_NAME", this.groupName.getText().toString().trim());
        intent.putExtra("GROUP_ID", groupID);
        intent.putExtra("GROUP_DP", groupDpUrl);
        startActivity(intent);

        // Closes the member-picking screen through its static reference if it is still alive, then
        // this one, so back does not return to either.
        if (GroupAddMemberActivity.groupAddMemberActivity != null   )
            GroupAddMemberActivity.groupAddMemberActivity.finish();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Successful crops are uploaded and crop errors are reported to the user.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)  {
                // Read for both outcomes, since the error branch also needs result.getError().
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Log.e("check uri"," "+result.getUri());
                    // The URI path is turned into a File because the upload body is built from a
                    // File, not a URI.
                    image = new File(result.getUri().getPath());
                    image.getName();
                    // The bitmap is only kept for the preview, which is shown after the server
                    // accepts the upload.
                    groupBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());
                    if (groupBitmap != null) {
                        uploadGroupDpAjax(groupBitmap);
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                }

            }
        } catch (Exception e) {
            // Any failure, such as decoding the bitmap, is only printed; no message reaches the
            // user and the previous picture stays.
            e.printStackTrace();
        }
    }

    /**
     * showLoader runs first so mDialog exists before progress callbacks arrive.
     * ImageUploadObserval wraps the file as the request body and reports progress, errors and
     * completion back through this activity's UploadCallbacks methods.
     */
    private void uploadGroupDpAjax(final Bitmap bitmap) {
        showLoader();
        ImageUploadObserval param = new ImageUploadObserval(image, GroupCreateActivity.this, "");
        // This local name shadows the field, so this.image is the cropped File and image is the
        // multipart part sent under the form field "image".
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", this.image.getName(), param);
        RetroHelper retroHelper = new RetroHelper(getApplicationContext(), URLHelper.getUploadGroupDpUrl(), image, new RetroCallBacks() {
            @Override
            public void onSuccess(String resp) {
                Logger.error("upload group dp resp " + resp);
                try {
                    if (mDialog != null) mDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(resp);
                    // Only a status of the string "1" updates the preview and URL; any other
                    // response just closes the dialog and leaves both as they were.
                    if (jsonObject.has("status") && jsonObject.getString("status").equals("1")) {
                        groupDp.setImageBitmap(bitmap);
                        groupDpUrl = jsonObject.getString("dp");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                if (mDialog != null) mDialog.dismiss();
            }
        });
        retroHelper.sendImage("", "");
    }

    private void showLoader() {
        // A fresh dialog on every upload, with a 0–100 range matching the percentages passed to
        // onProgressUpdate.
        mDialog = new ProgressDialog(this);
        mDialog.setMax(100);
        mDialog.setMessage("Uploading Group picture");
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setProgress(0);
        mDialog.show();
    }

    @Override
    public void onProgressUpdate(final int progressPer, String message) {
        // Progress can be reported off the main thread, so the dialog update is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.error("check percentages " + progressPer);
                mDialog.setProgress(progressPer);
            }
        });
    }

    @Override
    public void onError() {
        // Both the upload callbacks and the request callbacks dismiss the dialog, so these guards
        // make a repeated dismiss harmless.
        if (mDialog != null)
            mDialog.dismiss();
    }

    @Override
    public void onFinish() {
        if (mDialog != null)
            mDialog.dismiss();
    }
}
