/*
 * Shows the user's buddies from the local database in a searchable list and keeps the server copy
 * of the phone's contacts in step. onCreate wires the new-group, new-contact and invite rows,
 * shows the stored list when a CONTACT_LIST preference exists, and then starts backgroundWork.
 * backgroundWork reads the device contacts on a worker thread into the shared contactList field
 * and, once back on the UI thread, decides whether to upload them. The refresh menu item forces
 * that upload. Search text flows through onQueryTextChange into the adapter's filter. A
 * hidden-contact mode swaps in the hidden buddies and hides the three action rows.
 */
package com.example.care24.bridge.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Adapter.ContactsListAdapter;
import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.PreferenceProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContactListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener {

    RecyclerView contacts_list_r_view;
    private SearchView searchView;
    LinearLayoutManager mLayoutManager;

    /**
     * Holds the raw contact string from the last device read. It is written on the worker thread
     * in doInBackground and read in onPostExecute. It stays empty until the first read finishes.
     */
    private String contactList = "";
    private RelativeLayout newgroup_relative;
    private RelativeLayout newcontact_relative;
    private RelativeLayout invite_relative;

    ContactsListAdapter contactsListAdapter;

    List<Buddy> contactsListArrayList;

    /**
     * Set from the mere presence of the isHiddenContact extra, not its value, so an extra carrying
     * false still turns hidden mode on.
     */
    private boolean isHiddenContact = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        PreferenceProvider.initialize(this);

        contacts_list_r_view = findViewById(R.id.contacts_list_r_view);
        newgroup_relative = findViewById(R.id.newgroup_relative);
        newcontact_relative = findViewById(R.id.newcontact_relative);
        invite_relative = findViewById(R.id.invite_relative);
        contactsListArrayList = new ArrayList<>();

        // hasExtra only checks that the key exists, so the extra's value is never read here.
        if (getIntent().hasExtra("isHiddenContact")){
            isHiddenContact = true;
        }



        newgroup_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ContactListActivity.this, GroupAddMemberActivity.class);
                // The group screen starts with NEW_TASK and this activity then finishes, so going
                // back from the group screen does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        newcontact_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands contact creation to the system contacts app. Nothing here reloads the list
                // when that app returns.
                Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                startActivity(intent);
            }
        });


        invite_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the invite message, a space, the stored REF_CODE, a newline,
                // then the download link.
                sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.invite_msg) + " " + PreferenceProvider.get("REF_CODE") +"\n"+getString(R.string.download_link));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });

        // In hidden mode all three action rows are removed from the layout. Their click listeners
        // stay attached but cannot be reached.
        if (isHiddenContact){
            newgroup_relative.setVisibility(View.GONE);
            newcontact_relative.setVisibility(View.GONE);
            invite_relative.setVisibility(View.GONE);
        }

        // Choosing between the three branches is driven only by whether a CONTACT_LIST preference
        // exists and whether there is a connection. The stored list is shown even when offline.
        if (!PreferenceProvider.contains("CONTACT_LIST") && CommonUtils.isConnected()) {
            backgroundWork(0);
        }
        else if (PreferenceProvider.contains("CONTACT_LIST")) {
            updateContactList();
        }
        else if (!CommonUtils.isConnected() && !PreferenceProvider.contains("CONTACT_LIST")){
            CommonUtils.showCenterToast(this, "Unable to update Contact. Please check internet connection.", Toast.LENGTH_LONG);
        }


        /*
        * update contact list if any new contact is added or not
        * */
        backgroundWork(0);

    }


    /**
     * forceUpdate is 1 only for the refresh menu item and 0 for the calls from onCreate. Any other
     * value follows the hash-checking path.
     */
    private void backgroundWork(final int forceUpdate) {
        String[] requiredContactPermission = {Manifest.permission.READ_CONTACTS};
        // The device read happens only with READ_CONTACTS granted. Without it, no read or upload
        // takes place.
        if (CommonUtils.hasPermissions(this, requiredContactPermission)) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    contactList = CommonUtils.getAllContactList(ContactListActivity.this);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);

                    // onPostExecute already runs on the main thread, so this Runnable runs on that
                    // same thread.
                    ContactListActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The connection is checked again after the read, since it may have
                            // dropped while the contacts were being read.
                            if (CommonUtils.isConnected()) {
                                // A forceUpdate of 1 comes only from the refresh menu item. It
                                // uploads whatever was read, whatever CONTACT_LIST_HASH holds.
                                if (forceUpdate == 1) {
                                    CommonUtils.uploadContact(ContactListActivity.this.getApplicationContext(), contactList, ContactListActivity.this);
                                } else {
                                    if (PreferenceProvider.contains("CONTACT_LIST_HASH")) {
                                        // Upload only when the MD5 of the freshly read contact
                                        // string differs from the stored hash. uploadContact saves
                                        // the new hash once the upload succeeds, so a failed one is
                                        // tried again on a later launch.
                                        if (!PreferenceProvider.get("CONTACT_LIST_HASH").equals(CommonUtils.md5(contactList))) {
                                            CommonUtils.uploadContact(ContactListActivity.this.getApplicationContext(), contactList, ContactListActivity.this);
                                        }
                                    } else {
                                        // With no stored hash, the first read always uploads; its
                                        // hash becomes the baseline once the upload succeeds.
                                        CommonUtils.uploadContact(ContactListActivity.this.getApplicationContext(), contactList, ContactListActivity.this);
                                    }
                                }
                            } else if (!CommonUtils.isConnected()) {
                                CommonUtils.showCenterToast(ContactListActivity.this, "Unable to update Contact. Please check internet connection.", Toast.LENGTH_LONG);
                            }
                        }
                    });
                }
            }.execute();
        } else {
            // The permission path calls showLoadingGif with 0, while the refresh item calls it
            // with 1 before starting work.
            CommonUtils.showLoadingGif(this,0);
            if (Build.VERSION.SDK_INT >= 23) {
                // On API 23 and above, when the system says a rationale should be shown, the
                // permission is requested again. Otherwise the user is sent to settings by the
                // alert text, for example after the request was denied with "don't ask again".
                if (shouldShowRequestPermissionRationale(requiredContactPermission[0])) {
                    CommonUtils.checkForContactPermission(ContactListActivity.this);
                } else {
                    CommonUtils.alert(this, "You need to grant Contact Access for this App. You need to go settings and provide Contact permission");
                }
            } else {
                CommonUtils.alert(this, "You need to grant Contact Access for this App.");
            }
        }
    }

    /**
     * Builds a new layout manager and adapter on each call instead of updating the existing
     * adapter. Any filter currently typed in the search box is therefore not reapplied.
     */
    public void updateContactList() {

        contactsListArrayList =  DatabaseInitializer.getAllBuddies(AppDatabase.getAppDatabase(this));
        // In hidden mode the full list loaded just above is discarded and replaced by the hidden
        // buddies only.
        if (isHiddenContact){
            contactsListArrayList = DatabaseInitializer.getHiddenBuddies(AppDatabase.getAppDatabase(this));
        }
        // Sorts by name with case ignored. For example, "bob", "Alice" and "carl" become "Alice",
        // "bob", "carl". A buddy whose name is null would make compareToIgnoreCase throw.
        Collections.sort(contactsListArrayList, new Comparator<Buddy>() {
            @Override
            public int compare(Buddy lhs, Buddy rhs) {
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        contacts_list_r_view.setLayoutManager(mLayoutManager);
        contactsListAdapter = new ContactsListAdapter(this,getApplicationContext(), contactsListArrayList);
        contacts_list_r_view.setAdapter(contactsListAdapter);
        contactsListAdapter.notifyDataSetChanged();


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-down animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);

    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.contact_search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.custom_action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        // The hint is wrapped in a font tag so it renders white through Html.fromHtml.
        searchView.setQueryHint(Html.fromHtml("<font color = #ffffff>" + "Search Users" + "</font>"));

        MenuItem refreshContactList = menu.findItem(R.id.refresh_contact);
        MenuItem viewContact = menu.findItem(R.id.view_contact);


        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("NewApi")
            @Override
            public void onFocusChange(View view, boolean queryTextFocused) {
                // When focus leaves an empty search box it collapses back to its icon. A box that
                // still holds text stays open so the filter remains visible.
                if (!queryTextFocused) {
                    if (TextUtils.isEmpty(searchView.getQuery())) {
                        searchView.setIconified(true);
                    }
                } else {
                    if (!searchView.isIconified()) {
                        searchView.setIconified(false);
                    }
                }
            }
        });

        refreshContactList.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The refresh item only shows the loading indicator and forces an upload when
                // there is a connection. Otherwise it shows the no-internet toast.
                if (CommonUtils.isConnected()) {
                    CommonUtils.showLoadingGif(ContactListActivity.this,1);
                    backgroundWork(1);
                }
                else if (!CommonUtils.isConnected()){
                    Toast.makeText(getApplicationContext(),getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();
                }
                // Returning false leaves the click unconsumed, so the activity's normal menu item
                // handling still receives it.
                return false;
            }
        });

        viewContact.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Opens the system contacts app's list. This screen's data is not changed by that
                // action.
                Intent intent = new Intent(Intent.ACTION_VIEW,ContactsContract.Contacts.CONTENT_URI);
                startActivity(intent);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to SearchView's default handling. Filtering already
        // happens as each character is typed.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the adapter built by updateContactList on each keystroke; before the list has
        // loaded there is nothing to filter. Returning true marks the change as handled.
        if (contactsListAdapter != null)
            contactsListAdapter.getFilter().filter(newText);
        return true;
    }
}
