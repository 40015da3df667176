/*
 * Shows a list of contacts for one broadcast event and sends the selected ones to the server,
 * either as invitees or as speakers. The contacts arrive as a JSON intent extra, and the
 * "list_konti" extra picks the mode: "1" for invite, "2" for add speakers. populateList parses,
 * filters and sorts them into an InviteListAdpater, which holds the selection. The floating button
 * then calls invitation(), which posts the comma-joined ids to the endpoint for that mode. In
 * invite mode, a success response also sends a per-contact invitation message. The search box in
 * the toolbar filters the adapter as the user types.
 */
package com.example.care24.bridge.BroadcastModule;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.R;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.URLHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SearchView.OnQueryTextListener so that onCreateOptionsMenu can register the activity
 * itself as the search listener.
 */
public class InviteListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private FloatingActionButton send_invite;
    private LinearLayoutManager mLayoutManager;
    /**
     * Assigned in populateList. The send button and invitation() read the selected and newly added
     * user ids from it.
     */
    private InviteListAdpater inviteListAdpater;
    private ArrayList<InviatedContactPojo> contactPojoArrayList;
    private TextView title;
    private SearchView searchView;
    /**
     * These are filled from extras only when the "title" extra is present. invitation() uses them
     * to build the message texts and the request.
     */
    private String event_name, event_id, event_date, event_time, event_desc, event_host;
    /**
     * When present and non-empty, this is copied onto every contact in the list.
     */
    private String speakerCountIntent;
    /**
     * Integer.parseInt needs the extra to be a decimal integer string, so "250" becomes 250. The
     * price stays 0 when the extra is absent.
     */
    private int event_price = 0;
    /**
     * One dialog is reused as the loading indicator and dismissed in both network callbacks.
     */
    private Dialog mainDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialized before anything else because invitation() later reads the user's "NAME" from
        // the preferences.
        PreferenceProvider.initialize(this);
        setContentView(R.layout.activity_invite_list_broadcast);

        recyclerView = (RecyclerView) findViewById(R.id.contactRecyler);
        send_invite = (FloatingActionButton) findViewById(R.id.send_invite);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        title = findViewById(R.id.title);

        if (getIntent().hasExtra("title")) {
            title.setText(getIntent().getStringExtra("title"));
            event_id = getIntent().getStringExtra("event_id");
            event_name = getIntent().getStringExtra("event_name");
            event_date = getIntent().getStringExtra("event_date");
            event_time = getIntent().getStringExtra("event_time");
            event_desc = getIntent().getStringExtra("event_desc");
            event_host = getIntent().getStringExtra("event_host");
        }

        if (getIntent().hasExtra("speaker_intent_count")) {
            speakerCountIntent = getIntent().getStringExtra("speaker_intent_count");
        }
        if (getIntent().hasExtra("event_price")) {
            event_price = Integer.parseInt(getIntent().getStringExtra("event_price"));
        }
        // The list must exist before populateList, which appends to it rather than creating it.
        mainDialog = new Dialog(InviteListActivity.this);
        contactPojoArrayList = new ArrayList<>();
        populateList();


        send_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both lists must be non-empty. The selected ids become the request parameter, and
                // the newly added ids get the per-contact messages after a successful invite.
                if (inviteListAdpater.getSelectedUserIdsList() != null
                        && inviteListAdpater.getSelectedUserIdsList().size() > 0
                        && inviteListAdpater.getNewAddedUserIdList() != null && inviteListAdpater.getNewAddedUserIdList().size() > 0) {
                    invitation();
                } else {
                    CommonUtils.alert(InviteListActivity.this, "Please select contact.");
                }
            }
        });
    }

    /**
     * The extra is a JSON object whose values are contact objects. The keys themselves are only
     * used to reach each value.
     */
    private void populateList() {
        if (getIntent().hasExtra("my_register_list")) {

            JSONObject jsonResponse = null;
            try {
                jsonResponse = new JSONObject(getIntent().getStringExtra("my_register_list"));
                if (jsonResponse.length() > 0) {

                    // JSONObject key order is not a display order, so the final order comes from
                    // the sorts after the loop.
                    Iterator<String> keys = jsonResponse.keys();
                    while (keys.hasNext()) {

                        String key = keys.next();
                        // getJSONObject and getString throw JSONException when a field is missing.
                        // That ends the loop at that contact, but the contacts added so far are
                        // still sorted and shown.
                        JSONObject contactObj = jsonResponse.getJSONObject(key);

                        Logger.error("Conatct response " + contactObj.toString());
                        InviatedContactPojo contactPojo = new InviatedContactPojo();
                        contactPojo.setId(contactObj.getString("firebase_userid"));
                        contactPojo.setAvatar(contactObj.getString("dp"));
                        contactPojo.setCountryCode(contactObj.getString("c_code"));
                        contactPojo.setContactNumber(contactObj.getString("p_no"));
                        // A name saved for this Firebase user id in the local database takes
                        // precedence over the name sent in the JSON.
                        Buddy buddy = DatabaseInitializer.getBuddyDetailsFromID(FirebaseUpdaterHelper.getDb(),
                                contactObj.getString("firebase_userid"));
                        contactPojo.setName((buddy != null) ? buddy.getName() : contactObj.getString("name"));
                        // These flags are optional in the JSON and stay unset on the contact when
                        // missing. Note that the list filter below reads "is_speaker" with a
                        // default of "0" when it is missing.
                        if (contactObj.has("is_invited")) {
                            contactPojo.setIs_invited(contactObj.getString("is_invited"));
                        }
                        if (contactObj.has("is_paid")) {
                            contactPojo.setIsPaid(contactObj.getString("is_paid"));
                        }

                        if (contactObj.has("is_speaker")) {
                            contactPojo.setIs_speaker(contactObj.getString("is_speaker"));
                        }
                        if (contactObj.has("is_added")) {
                            contactPojo.setIs_added(contactObj.getString("is_added"));
                        }
                        if (speakerCountIntent != null && !TextUtils.isEmpty(speakerCountIntent)) {
                            contactPojo.setSpeakerCount(speakerCountIntent);
                        }
                        // list "1" (invite) shows only non-speakers, list "2" (add speakers) shows everyone
                        if (getIntent().getStringExtra("list_konti").equals("1") && contactObj.optString("is_speaker", "0").equals("0")) {
                            contactPojoArrayList.add(contactPojo);
                            continue;
                        }
                        if (getIntent().getStringExtra("list_konti").equals("2")) {
                            contactPojoArrayList.add(contactPojo);
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // This is a two-pass sort: first by name ignoring case, then by a mode flag.
            // Collections.sort is stable, so names stay alphabetical within each flag group. For
            // example, Ann(0), Bob(1), Cal(1) stays in that order after the name pass. The flag
            // pass then gives Bob, Cal, Ann.
            Collections.sort(contactPojoArrayList, new Comparator<InviatedContactPojo>() {
                @Override
                public int compare(InviatedContactPojo idwiseFilterPojo, InviatedContactPojo t1) {
                    return (idwiseFilterPojo.getName().compareToIgnoreCase(t1.getName()));
                }
            });
            if (getIntent().getStringExtra("list_konti").equals("1")) {
                Collections.sort(contactPojoArrayList, new Comparator<InviatedContactPojo>() {
                    @Override
                    public int compare(InviatedContactPojo idwiseFilterPojo, InviatedContactPojo t1) {
                        // The comparator compares t1 to the first argument, so the order is
                        // descending. Contacts with is_invited "1" come before those with "0".
                        return (t1.getIs_invited().compareToIgnoreCase(idwiseFilterPojo.getIs_invited()));
                    }
                });
            } else if (getIntent().getStringExtra("list_konti").equals("2")) {
                Collections.sort(contactPojoArrayList, new Comparator<InviatedContactPojo>() {
                    @Override
                    public int compare(InviatedContactPojo idwiseFilterPojo, InviatedContactPojo t1) {
                        // In speaker mode the same descending comparison uses is_added, so
                        // contacts already added come first.
                        return (t1.getIs_added().compareToIgnoreCase(idwiseFilterPojo.getIs_added()));
                    }
                });
            }


            mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);
            // The adapter gets the application context, the activity and the mode string. It shows
            // or selects contacts from the list built above.
            inviteListAdpater = new InviteListAdpater(getApplicationContext(), contactPojoArrayList, this, getIntent().getStringExtra("list_konti"));
            recyclerView.setAdapter(inviteListAdpater);
            inviteListAdpater.notifyDataSetChanged();
        }


    }


    /**
     * The button is disabled at once and the loading dialog is shown. The messages and id list are
     * built, and the endpoint is chosen by mode. The callbacks then dismiss the dialog and report
     * the server's message.
     */
    private void invitation() {
        send_invite.setEnabled(false);
        CommonUtils.loadingAlert("Sending Invitation/s...", mainDialog);
        String inviteMsg;

        // NO_WRAP keeps the Base64 form of the event id on one line. getBytes() uses the
        // platform's default charset.
        inviteMsg = "Click here to join!!" +
                "\nI have sent you an invitation for my Broadcast - '" + event_name + "', which is scheduled on " +
                event_date + " at " + event_time + ". \n" +
                "\nYou may please check the 'Invited Broadcast' section of the App and subscribe to it. Let's BRIDGE it!!" +
                "\n \n" +
                "Note: This invite cannot be forwarded as it is. You need to subscribe to the Broadcast and then you can send invite to your contacts." +
                "\nMeeting Id : " + Base64.encodeToString(event_id.getBytes(), Base64.NO_WRAP);
        // This text is sent to each newly added contact in the success callback. It is not
        // reassigned, so the anonymous callback can capture it.
        String inviteMsgID = "Click here to join!!\n" +
                "" + PreferenceProvider.get("NAME") + " is inviting you for a scheduled broadcast on Bridge Connect." +
                "\n\nTitle: " + event_name +
                "\n\nHost Name: " + event_host +
                "\n\nDescription: " + event_desc +
                "\n\nSchedule: " + event_date + " at " + event_time + " IST\n\nLet's BRIDGE it!!";

        // Each selected id is trimmed and joined with commas, then the trailing comma is removed.
        // For example, ["a ", "b"] gives "a,b," and then "a,b". An empty selection leaves "".
        String checkedId = "";
        for (int i = 0; inviteListAdpater.getSelectedUserIdsList().size() > i; i++) {
            checkedId += inviteListAdpater.getSelectedUserIdsList().get(i).trim() + ",";
        }
        Logger.error("before " + checkedId);
        if (checkedId.endsWith(",")) {
            checkedId = checkedId.substring(0, checkedId.length() - 1);
        }
        Logger.error("checkedId " + inviteListAdpater.getSelectedIds() + " \n after " + checkedId);
        // The add-speaker URL is the default. If "list_konti" is neither "1" nor "2", this URL is
        // kept but no action or list parameter is added below.
        String url = URLHelper.ADD_SPEAKER_TO_BROADCAST_API;
        if (getIntent().getStringExtra("list_konti").equals("1")) {
            url = URLHelper.INVITE_TO_BROADCAST_API;
        } else if (getIntent().getStringExtra("list_konti").equals("2")) {
            url = URLHelper.ADD_SPEAKER_TO_BROADCAST_API;
        }

        // The callbacks run after sendAjax() returns a response. Both of them dismiss the loading
        // dialog before doing anything else.
        RetroHelper retrofitHelper = new RetroHelper(getApplicationContext(), url, new RetroCallBacks() {
            @Override
            public void onSuccess(String response) {
                Logger.error("Invite contact response " + response);
                mainDialog.dismiss();
                JSONObject obj = null;
                try {
                    obj = new JSONObject(response);
                    // Only a "status" of exactly "1" counts as success. Any other value shows the
                    // message and re-enables the button.
                    if (obj.has("status") && obj.getString("status").equals("1")) {
                        if (getIntent().getStringExtra("list_konti").equals("1")) {
                            // Invitation messages go only in invite mode. One message is sent per
                            // id in the adapter's newly added list, with the event id attached.
                            for (int i = 0; inviteListAdpater.getNewAddedUserIdList().size() > i; i++) {

                                CommonUtils.sendBroadcastInvitation(inviteMsgID, "",
                                        "0", 41, inviteListAdpater.getNewAddedUserIdList().get(i), event_id);
                            }
                        }

                        // The success alert passes an extra "1" argument. The failure path below
                        // calls the two-argument form instead.
                        CommonUtils.alert(InviteListActivity.this, "" + obj.getString("message"), "1");
                    } else {

                        CommonUtils.alert(InviteListActivity.this, "" + obj.getString("message"));
                        // The button is re-enabled on any non-success status, a parse error or a
                        // failure. On success it stays disabled, so the same batch cannot be
                        // submitted twice.
                        send_invite.setEnabled(true);
                    }
                } catch (JSONException e) {
                    // Unparseable response text lands here. The user sees a generic error and can
                    // press send again.
                    e.printStackTrace();
                    CommonUtils.alert(InviteListActivity.this, "Something went wrong.");
                    send_invite.setEnabled(true);

                }
            }

            @Override
            public void onFailure(String error) {
                // On transport failure the dialog closes, the button is re-enabled, and the error
                // string is shown as given.
                mainDialog.dismiss();
                send_invite.setEnabled(true);

                CommonUtils.alert(InviteListActivity.this, error);
            }
        });

        // The mode decides both the action name and the parameter key: "invite_list" for invites,
        // "speaker_list" for speakers. In both cases it carries the same comma-joined ids.
        if (getIntent().getStringExtra("list_konti").equals("1")) {
            retrofitHelper.addParams("action", "invite_users");
            retrofitHelper.addParams("invite_list", checkedId);
        } else if (getIntent().getStringExtra("list_konti").equals("2")) {
            retrofitHelper.addParams("action", "add_speakers");
            retrofitHelper.addParams("speaker_list", checkedId);
        }

        // The event id goes with both actions.
        retrofitHelper.addParams("event_id", event_id);


        // All parameters are added before this call, because the request is sent from here.
        retrofitHelper.sendAjax();
    }

    private void confirmationAlert(String title1, String text1, String next_btn1, String message) {
        final Dialog confirmationDialog = new Dialog(InviteListActivity.this);
        confirmationDialog.setContentView(R.layout.alert_broadcast_action);
        confirmationDialog.setCancelable(false);
        confirmationDialog.setCanceledOnTouchOutside(true);
        confirmationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        confirmationDialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        TextView confirmationMessage = (TextView) confirmationDialog.findViewById(R.id.confiramtionMessage);
        Button proceedBtn = (Button) confirmationDialog.findViewById(R.id.proceedBtn);
        Button cancleBtn = (Button) confirmationDialog.findViewById(R.id.cancleBtn);

        confirmationMessage.setText(message);

    }

    /**
     * The search item's action view becomes the SearchView. While it is expanded the title is
     * hidden, so the two do not overlap.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_search_menu, menu);

        MenuItem searchItem = menu.findItem(R.id.custom_action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextListener(InviteListActivity.this);
        // Html.fromHtml renders the hint text in white.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>Search Users</font>"));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with an empty query collapses the search and shows the title again.
                // Gaining focus while already expanded hides the title.
                if (!hasFocus) {
                    if (TextUtils.isEmpty(searchView.getQuery())) {
                        searchView.setIconified(true);
                        title.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!searchView.isIconified()) {
                        searchView.setIconified(false);
                        title.setVisibility(View.GONE);
                    }
                }
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView. Filtering already happens on
        // each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Every change, including clearing the text, re-filters the adapter's list. Returning true
        // marks the change as handled.
        inviteListAdpater.getFilter().filter(s);
        return true;
    }
}
