/*
 * Shows one buddy's profile, loaded from the local database by the BUDDY_ID intent extra: photo,
 * status message and phone number. It also offers add-to-contacts, block/unblock and star actions.
 * Tapping block flips the label, builds a JSON message of type 20 (block) or 21 (unblock), and
 * calls updateBlockedList. That method reads the buddy's blocked_by_other node from Firebase,
 * edits both block lists, writes them, and saves the local pref and the buddy's status only on
 * success. The block message itself goes to Firebase at once, without waiting for that write.
 * Starring only updates the buddy row locally. The buddy field and the label views are shared by
 * the click listeners and the Firebase callbacks.
 */
package com.example.care24.bridge.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Pojo.MessagePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDetailsActivity extends SuperActivity {
    private ImageView buddyDp;
    private TextView buddy_status_msg, mob_number, block_text, star_text;
    /**
     * Loaded once in onCreate. The listeners and the Firebase callbacks read it later, so they see
     * any changes made to it, such as setIs_starred.
     */
    private Buddy buddy;
    private LinearLayout block_linear,add_linear, match_linear, star_linear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        buddy_status_msg = findViewById(R.id.buddy_status_msg);
        mob_number = findViewById(R.id.mob_number);
        buddyDp = findViewById(R.id.buddyDp);
        block_linear = findViewById(R.id.block_linear);
        add_linear = findViewById(R.id.add_linear);
        star_linear = findViewById(R.id.star_linear);
        block_text = findViewById(R.id.block_text);
        star_text = findViewById(R.id.star_text);
        match_linear = findViewById(R.id.match_linear);
        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.app_bar);
        // The app bar height is set to the stored device width, which makes the header square. The
        // pref must hold a decimal integer string, or parseInt throws NumberFormatException.
        String height = PreferenceProvider.get("DEVICE_WIDTH");
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)appBarLayout.getLayoutParams();
        params.height = Integer.parseInt(height);

        if (getIntent().hasExtra("BUDDY_ID")) {
            buddy = DatabaseInitializer.getBuddyDetailsFromID(db, getIntent().getStringExtra("BUDDY_ID"));
            // An isRegister value of 0 reveals the add-to-contacts row. Any other value leaves
            // that row's visibility as the layout defines it.
            if(buddy.getIsRegister()==0) {
                add_linear.setVisibility(View.VISIBLE);
                add_linear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the system contact editor prefilled with the buddy's name and the
                        // country code plus number, separated by one space, for example "+91
                        // 9876543210".
                        Intent intent = new Intent(Intent.ACTION_INSERT);
                        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, buddy.getName());
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, buddy.getCountryCode()
                        +" "+buddy.getContactNumber());
                        startActivity(intent);
                    }
                });
            }
        }
        // Blocked status 0 or 2 shows "Block" and 1 or 3 shows "Unblock". Any other value keeps
        // the label text from the layout.
        if(buddy.getBlocked_status()==0 || buddy.getBlocked_status()==2){
            block_text.setText("Block");
        }
        else if(buddy.getBlocked_status()==1||buddy.getBlocked_status()==3){
            block_text.setText("Unblock");
        }
        toolbar.setTitle(buddy.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The same width is used for both sides of the photo, giving a square image as wide as the
        // screen.
        int width = Integer.parseInt(PreferenceProvider.get("DEVICE_WIDTH"));
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(width,width);
        buddyDp.setLayoutParams(linearParams);
        if (!TextUtils.isEmpty(buddy.getStatusMessage())) {
            buddy_status_msg.setText(buddy.getStatusMessage());
        } else {
            buddy_status_msg.setText("I am available");
        }
        mob_number.setText(buddy.getCountryCode()+" "+buddy.getContactNumber());
        String avatar = buddy.getDp();

        // Loads the avatar URL into the photo view, with R.drawable.profile as the placeholder
        // image.
        CommonUtils.glideImageUsingURL(getApplicationContext(), avatar, buddyDp, R.drawable.profile);
        match_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        block_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection nothing is changed or sent; only the no-internet toast
                // appears.
                if (CommonUtils.isConnected()) {
                    long timeStamp = FirebaseUpdaterHelper.getCurrentTimestamp();
                    JSONObject json = new JSONObject();
                    try {
                        json.put("reply_to", "0");
                        // The label and the success toast change here, before any server write.
                        // The buddy's own blocked status is not changed in this listener. It is
                        // saved later by updateBlockedStatusByMe on success, so a second tap
                        // before then still sees the old status.
                        if(buddy.getBlocked_status()==0||buddy.getBlocked_status()==2) {
                            block_text.setText("Unblock");
                            json.put("msg", "Blocked");
                            json.put("m_type", 20);
                            json.put("n_msg", "Blocked by this user.");
                            CommonUtils.showCenterToast(getApplicationContext(), "Blocked Successfully", Toast.LENGTH_LONG);
                        }
                        else if(buddy.getBlocked_status()==1||buddy.getBlocked_status()==3){
                            block_text.setText("Block");
                            json.put("msg", "Unblocked");
                            json.put("m_type", 21);
                            json.put("n_msg", "Unblocked by this user.");
                            CommonUtils.showCenterToast(getApplicationContext(), "Unblocked Successfully", Toast.LENGTH_LONG);
                        }
                        // Passes true only for message type 20. If the status is outside 0 to 3,
                        // m_type was never put, so getInt throws JSONException. The catch below
                        // then skips both the list update and the message.
                        updateBlockedList(json.getInt("m_type") == 20);
                        // The payload is the whole JSON text, for example
                        // {"reply_to":"0","msg":"Blocked","m_type":20,"n_msg":"Blocked by this
                        // user."}, sent from this user's id to the buddy's id.
                        MessagePojo messagePojo = new MessagePojo(json.toString(), PreferenceProvider.get("FIREBASE_ID_TOKEN"), buddy.getBuddyId());
                        // The message key joins the timestamp and the sender id with a dash; with
                        // a timestamp of 1000 and id "abc" the key is "1000-abc". The message is
                        // sent right away, in parallel with the asynchronous list update started
                        // above.
                        FirebaseUpdaterHelper.sendMessageToFirebase(timeStamp + "-" + PreferenceProvider.get("FIREBASE_ID_TOKEN"), messagePojo, PreferenceProvider.get("FIREBASE_ID_TOKEN"), buddy.getBuddyId());
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }else {
                    CommonUtils.showCenterToast(getApplicationContext(), getString(R.string.no_internet), Toast.LENGTH_LONG);
                }
            }
        });

        // Only 0 counts as not starred; any other value shows the remove label.
        if(buddy.getIs_starred()==0)
            star_text.setText("Add to Starred Contact");
        else
            star_text.setText("Remove from Starred Contact");
        star_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(buddy.getIs_starred()==0){
                    CommonUtils.showCenterToast(ChatDetailsActivity.this,"Added to Starred Contact list.",Toast.LENGTH_LONG);
                    star_text.setText("Remove from Starred Contact");
                    buddy.setIs_starred(1);
                    // Saves the changed buddy row through the database from FirebaseUpdaterHelper,
                    // not the db field used to load it in onCreate. Nothing is sent to the server
                    // for starring.
                    DatabaseInitializer.updateBudddy(FirebaseUpdaterHelper.getDb(), buddy);
                }
                else{
                    CommonUtils.showCenterToast(ChatDetailsActivity.this,"Removed from Starred Contact list.",Toast.LENGTH_LONG);
                    star_text.setText("Add to Starred Contact");
                    buddy.setIs_starred(0);
                    DatabaseInitializer.updateBudddy(FirebaseUpdaterHelper.getDb(), buddy);
                }
            }
        });
    }

    /**
     * Records the block in user/<me>/blocked_by_me and user/<buddy>/blocked_by_other, JSON objects
     * keyed by user id that the prefs BLOCKED_BY_ME and MY_BLOCKED_BY_OTHERS mirror; once written,
     * the buddy's blocked status is saved from them.
     */
    private void updateBlockedList(final boolean block) {
        // This user's id; it is the key under which the buddy's blocked_by_other list records this
        // user.
        final String myId = PreferenceProvider.get("FIREBASE_ID_TOKEN");
        // Reads the buddy's blocked_by_other node once, so the write below starts from its current
        // server value rather than a cached one.
        FirebaseUpdaterHelper.mFirebaseDatabaseReference.child(FirebaseUpdaterHelper.USER_TABLE).child(buddy.getBuddyId()).child("blocked_by_other").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                try {
                    // A missing node gives null, which becomes an empty string and then an empty
                    // JSON object below.
                    String other = snapshot.getValue() == null ? "" : String.valueOf(snapshot.getValue());
                    // The local BLOCKED_BY_ME pref stands in for this user's own list. An empty
                    // pref starts it as {}.
                    final JSONObject blockedByMe = new JSONObject(TextUtils.isEmpty(PreferenceProvider.get("BLOCKED_BY_ME")) ? "{}" : PreferenceProvider.get("BLOCKED_BY_ME"));
                    JSONObject blockedByOther = new JSONObject(TextUtils.isEmpty(other) ? "{}" : other);
                    // Example: blocking buddy "b1" as user "m1" turns {} into {"b1":1} and
                    // {"m1":1}. Putting a key that is already there just overwrites it with 1.
                    // Removing an absent key leaves the object unchanged, so repeated taps cannot
                    // duplicate entries.
                    if (block) {
                        blockedByMe.put(buddy.getBuddyId(), 1);
                        blockedByOther.put(myId, 1);
                    } else {
                        blockedByMe.remove(buddy.getBuddyId());
                        blockedByOther.remove(myId);
                    }
                    // Both lists are sent in a single call. The local pref and the buddy's status
                    // are updated only in onSuccess, so a failed write leaves local state as it
                    // was.
                    FirebaseUpdaterHelper.updateMyBlockedList(buddy.getBuddyId(), blockedByMe.toString(), blockedByOther.toString(), new RetroCallBacks() {
                        @Override
                        public void onSuccess(String response) {
                            PreferenceProvider.save("BLOCKED_BY_ME", blockedByMe.toString());
                            FirebaseUpdaterHelper.updateBlockedStatusByMe(buddy);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            // Restores the label shown before the tap: a failed block goes back to
                            // "Block", a failed unblock to "Unblock".
                            block_text.setText(block ? "Block" : "Unblock");
                            CommonUtils.showCenterToast(getApplicationContext(), "Could not update block status", Toast.LENGTH_LONG);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read, for example when access is denied, reverts the label the same
                // way as a failed write.
                block_text.setText(block ? "Block" : "Unblock");
                CommonUtils.showCenterToast(getApplicationContext(), "Could not update block status", Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
