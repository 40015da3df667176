/*
 * Runs the app's home screen: five tabs in a ViewPager, plus the startup and shutdown work around
 * them. onCreate seeds default preferences and starts Firebase work, taking a one-time path when
 * the installation flag reads "1". It then routes notification intents and dynamic-link
 * invitations, and builds a broadcast receiver that refreshes the chat and group lists and their
 * unread badges. onResume registers that receiver and onPause unregisters it. A static instance
 * and a lazily created location client and request let callers start and stop location updates
 * through one broadcast PendingIntent. Crop results (profile picture upload), Google sign-in
 * results (email linking) and logout are handled here too.
 */
package com.example.care24.bridge.Activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.care24.bridge.AudioVideoChat.VideoChatActivity;
import com.example.care24.bridge.Custom.ViewPagerAdapter;
import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.Database.GroupMessages;
import com.example.care24.bridge.Database.RecentGroups;
import com.example.care24.bridge.Database.Singlemessage;
import com.example.care24.bridge.Firebase.PushManager;
import com.example.care24.bridge.Pojo.UserTablePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.Receivers.ContactChangeReceiver;
import com.example.care24.bridge.Retro.FireCallBacks;
import com.example.care24.bridge.Retro.ImageUploadObserval;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.services.MyLocationBroadcastService;
import com.example.care24.bridge.services.MyPhoneStateListener;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.RoundedImageView;
import com.example.care24.bridge.utils.SessionData;
import com.example.care24.bridge.utils.URLHelper;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The three upload callbacks implemented for ImageUploadObserval are empty, so upload progress,
 * errors and completion are not shown; the outcome is reported only through the RetroHelper
 * callbacks in UpdateProfileImage.
 */
public class MainActivity extends SuperActivity implements ImageUploadObserval.UploadCallbacks {
    public Toolbar toolbar;
    /**
     * The count views come from the custom tab views inflated in onCreate. The badge methods use
     * them, and onGoingCallTv is the banner that returns the user to a running call.
     */
    private TextView title, broadcast_txt_count, calllog_txt_count, settings_txt_count, chat_txt_count, group_txt_count, onGoingCallTv;
    private RoundedImageView toolbar_dp;
    private View tabitem_chats, tabitem_group, tabitem_broadcast, tabitem_calllogs, tabitem_settings;
    TabLayout tabs;
    ViewPager viewPager;
    private ViewPagerAdapter adapter;
    /**
     * Written with the index of the selected tab each time the tab listener fires.
     */
    private int previousPos;
    FloatingActionButton fab;
    private String contactList, AVATAR_STATUS;
    private BroadcastReceiver customReceiver;
    private ContactChangeReceiver contactChangeReceiver;
    private String name;
    private Bitmap profileBitmap;

    /**
     * Filled by a successful crop in onActivityResult and read by UpdateProfileImage: the file is
     * uploaded and the bitmap is shown at once through the adapter.
     */
    private File image;
    private TelephonyManager telephonyManager;
    private MyPhoneStateListener phoneStateListener;
    /**
     * Requested with request code 1 at startup and again whenever the FAB is tapped without all of
     * them granted.
     */
    private String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] CONTACT_PERMISSION = {Manifest.permission.READ_CONTACTS};
    /**
     * Separates the FirebaseUI sign-in result from the crop result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 111;
    private GoogleApiClient mGoogleApiClient;
    GoogleSignInClient mGoogleSignInClient;
    /**
     * Both are static so that the client and request used by updateLocation are the same objects
     * that stopSharingLocation later removes updates from.
     */
    public static FusedLocationProviderClient fusedLocationProviderClient;
    public static LocationRequest locationRequest;

    /**
     * Set to the most recently created instance in onCreate, so it stays null until the first
     * onCreate runs.
     */
    public static MainActivity mainActivity;

    /**
     * Creates the request on first call and returns that same object afterwards.
     * buildLocationRequest then configures it in place.
     */
    public static LocationRequest getLocationRequest() {
        if (locationRequest == null)
            locationRequest = new LocationRequest();
        return locationRequest;
    }

    /**
     * Returns null before any onCreate has run.
     */
    public static MainActivity getInstance() {
        return mainActivity;
    }

    /**
     * Lazily creates the client using the static instance as its context, so the first call needs
     * onCreate to have run already.
     */
    public static FusedLocationProviderClient getFusedLocationProviderClient() {
        if (fusedLocationProviderClient != null) {
            return fusedLocationProviderClient;
        } else {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getInstance());
            return fusedLocationProviderClient;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before the contains/save calls below, which all go through PreferenceProvider.
        PreferenceProvider.initialize(MainActivity.this);

        mainActivity = this;
        // Written only when absent, so a value saved on an earlier launch is never overwritten.
        if (!PreferenceProvider.contains("DEVICE_WIDTH"))
            PreferenceProvider.save("DEVICE_WIDTH", CommonUtils.getDeviceWidth());
        if (!PreferenceProvider.contains("READ_RECEIPT_SETTING"))
            PreferenceProvider.save("READ_RECEIPT_SETTING", "1");

        // Called again on every resume, so this runs both at creation and each time the screen
        // returns.
        FirebaseUpdaterHelper.getServertimeDiff();

        // The audio mode is read only so it can be logged.
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        int mode = am.getMode();
        Logger.error("Audio manager " + mode);

        // Checks for a required app update; on success a non-cancelable dialog is shown from
        // checkVesion.
        checkVesion();

        // Runs the location end-time check off the main thread; nothing is returned or posted
        // back.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                CommonUtils.checkLocationEndingTiming();
                return null;
            }
        }.execute();

        // Fetched only while no corporate id is stored. The passed callbacks are empty, so the
        // only effect is the preferences saved inside getCorporateIdList.
        if (!PreferenceProvider.contains("MY_CORPORATE_ID")) {
            getCorporateIdList(new RetroCallBacks() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onFailure(String errorMessage) {

                }
            });
        }

        // Created before registration further down. onDestroy stops listening with this same
        // instance.
        phoneStateListener = new MyPhoneStateListener(getApplicationContext());

        // When the installation flag reads "1" it is removed first, so this one-time setup runs
        // only once. Setup starts the Firebase listeners, subscribes push for the stored Firebase
        // id, and records the installation time. Every later launch takes the else path.
        if (PreferenceProvider.contains("IS_INSTALLATION") && PreferenceProvider.get("IS_INSTALLATION").equals("1")) {
            PreferenceProvider.removeKey("IS_INSTALLATION");
            FirebaseUpdaterHelper.serverMessageReceiveTimestamp();
            FirebaseUpdaterHelper.subscribeFlagsTable(System.currentTimeMillis());
            FirebaseUpdaterHelper.newlyAddedGroupListener();
            PushManager.subscribe(PreferenceProvider.get("FIREBASE_ID_TOKEN"));
            PreferenceProvider.save("INSTALLATION_TIMESTAMP", System.currentTimeMillis());
        } else
            CommonUtils.initateFirebaseSubscription();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        toolbar = findViewById(R.id.toolbar);
        title = (TextView) toolbar.findViewById(R.id.title);
        toolbar_dp = (RoundedImageView) toolbar.findViewById(R.id.toolbar_dp);
        // Gives the toolbar avatar a white border 3 wide.
        toolbar_dp.setBorderWidth(3);
        toolbar_dp.setBorderColor(Color.parseColor("#FFFFFF"));
        onGoingCallTv = findViewById(R.id.onGoingCall);


        title.setText("Chats");
        setSupportActionBar(toolbar);

        // Clearing the translucent flag and adding the bar-backgrounds flag is what lets
        // setStatusBarColor take effect. That call exists only from API 21, hence the version
        // check.
        Window w = getWindow();
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            w.setStatusBarColor(getResources().getColor(R.color.gradient_top));
        }

        // With no live video chat activity, a leftover call flag is cleared so the ongoing-call
        // banner cannot appear for a call that no longer exists.
        if (VideoChatActivity.videoChatActivity == null)
            PreferenceProvider.removeKey("IS_ON_ANOTHER_CALL");


        // Launches from a push notification carry FIREBASE_INTENT. Shown notifications are
        // cleared, then the intent is routed to the matching chat or call.
        if (getIntent().hasExtra("FIREBASE_INTENT")) {
            PushManager.clearAllNotifications();
            handleIntent(getApplicationContext(), getIntent());
        }

        onGoingCallTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner reopens the call only if the video chat activity still exists and the
                // flag reads "1". REORDER_TO_FRONT brings that existing instance forward rather
                // than starting a new one. Otherwise the call is reported ended and the banner
                // hides.
                if (VideoChatActivity.videoChatActivity != null && PreferenceProvider.contains("IS_ON_ANOTHER_CALL")
                        && PreferenceProvider.get("IS_ON_ANOTHER_CALL").equals("1")) {
                    Intent intent = new Intent(getApplicationContext(), VideoChatActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Call has been ended", Toast.LENGTH_LONG).show();
                    onGoingCallTv.setVisibility(View.GONE);
                }
            }
        });


        fab = (FloatingActionButton) findViewById(R.id.fab);
        tabs = (TabLayout) findViewById(R.id.tabs);
        // Asks at startup with request code 1. onRequestPermissionsResult acts only on code 1.
        ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, 1);
        CommonUtils.checkForContactPermission(MainActivity.this);

        // Reads a pending dynamic link from the launch intent. A link is acted on only if a
        // positive corporate id is stored, its path contains "broadcast" and it has a non-empty
        // "fid" query value; the event id is the last path segment.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(MainActivity.this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();
                            Logger.error("deepLink ", deepLink.getPath() + " " + deepLink.getLastPathSegment() + " " + deepLink.getQueryParameter("fid"));
                            String fid = deepLink.getQueryParameter("fid");
                            // A missing or non-positive corporate id stops here with an alert,
                            // before any network call.
                            if (!PreferenceProvider.contains("MY_CORPORATE_ID")
                                    || Integer.parseInt(PreferenceProvider.get("MY_CORPORATE_ID")) <= 0) {
                                CommonUtils.alert(MainActivity.this, "Kindly set your Corporate Id to Use Broadcast features");
                                return;
                            }
                            // Example: a link path /broadcast/42 with fid=abc passes this check
                            // and asks the server for event 42 with fid "abc". A path without
                            // "broadcast", or an empty fid, only shows the invalid-invitation
                            // toast.
                            if (deepLink.getPath().contains("broadcast") && !TextUtils.isEmpty(fid)) {
                                if (CommonUtils.isConnected()) {
                                    // Argument 1 shows the loading animation and 0 hides it. Both
                                    // callbacks hide it before doing anything else.
                                    CommonUtils.showLoadingGif(MainActivity.this, 1);
                                    String url = URLHelper.getEventDetails();
                                    RetroCallBacks eventCallBacks = new RetroCallBacks() {
                                        @Override
                                        public void onSuccess(String response) {
                                            Logger.error("event details log ", response);
                                            CommonUtils.showLoadingGif(MainActivity.this, 0);
                                            try {
                                                JSONObject jsonObject = new JSONObject(response);
                                                // If "status" is missing, the loader is already
                                                // hidden and nothing else happens; any other status
                                                // shows the server's message.
                                                if (jsonObject.has("status"))
                                                    if (jsonObject.getInt("status") == 1) {

                                                        // Event type: 1 for the user's own event, 4 when
                                                        // is_invited is 0, 2 only when is_invited and
                                                        // is_subscribed are both 1, and 3 for every other
                                                        // mix. For example, invited 1 with subscribed 0
                                                        // gives 3, and invited 2 also gives 3.
                                                        int eventType;
                                                        if (jsonObject.getInt("is_my_event") == 1)
                                                            eventType = 1;
                                                        else {

                                                            if (jsonObject.getInt("is_invited") == 0)
                                                                eventType = 4;
                                                            else if (jsonObject.getInt("is_invited") == 1 && jsonObject.getInt("is_subscribed") == 0 || jsonObject.getInt("is_invited") != 1 || jsonObject.getInt("is_subscribed") != 1) {
                                                                eventType = 3;
                                                            } else {
                                                                eventType = 2; // invited and subscribed
                                                            }

                                                        }
                                                        // The event details object, the derived type and the
                                                        // link's fid are handed on together.
                                                        CommonUtils.processResponse(MainActivity.this, jsonObject.getJSONObject("event_details"), eventType, fid);


                                                    } else
                                                        CommonUtils.showCenterToast(MainActivity.this, jsonObject.getString("message"), Toast.LENGTH_LONG);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // A malformed body, or a missing field read by
                                                // getInt/getJSONObject, ends up here as an
                                                // invalid-invitation toast.
                                                CommonUtils.showCenterToast(MainActivity.this, "Invalid invitation", Toast.LENGTH_LONG);
                                            }
                                        }

                                        @Override
                                        public void onFailure(String errorMessage) {
                                            CommonUtils.showLoadingGif(MainActivity.this, 0);
                                            CommonUtils.showCenterToast(MainActivity.this, errorMessage, Toast.LENGTH_LONG);
                                        }
                                    };
                                    RetroHelper eventsDetailsObserval = new RetroHelper(MainActivity.this, url, eventCallBacks);
                                    // The event id sent to the server is the link's last path
                                    // segment, not the fid.
                                    eventsDetailsObserval.addParams("event_id", deepLink.getLastPathSegment());
                                    eventsDetailsObserval.sendAjax();
                                } else
                                    CommonUtils.alert(MainActivity.this, getString(R.string.no_internet));
                            } else
                                CommonUtils.showCenterToast(MainActivity.this, "Invalid Event Invitation.", Toast.LENGTH_LONG);

                        } else
                            Logger.error("deepLink ", "is null");


                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed link lookup is only logged; startup carries on.
                        Log.w("", "getDynamicLink:onFailure", e);
                    }
                });
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With all permissions granted, the contact list opens when online, or offline
                // when a cached CONTACT_LIST exists. Offline with no cache shows a toast. Missing
                // permissions trigger the request again.
                if (checkPermission(PERMISSIONS)) {
                    if (CommonUtils.isConnected()) {
                        Intent myIntent = new Intent(getApplicationContext(), ContactListActivity.class);
                        startActivity(myIntent);
                        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                    } else if (PreferenceProvider.contains("CONTACT_LIST")) {
                        {
                            Intent myIntent = new Intent(getApplicationContext(), ContactListActivity.class);
                            startActivity(myIntent);
                            overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                } else
                    ActivityCompat.requestPermissions(MainActivity.this, PERMISSIONS, 1);
            }


        });


        // The page count is taken from the TabLayout. The custom views below use indices 0 to 4,
        // so the layout must have at least five tabs, as getTabAt returns null for a missing
        // index.
        adapter = new ViewPagerAdapter(this, getSupportFragmentManager(), tabs.getTabCount());

        // Swiping the pager selects the matching tab, and the tab listener below sets the pager
        // item, so the two stay in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));

        viewPager.setAdapter(adapter);
        telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        // Call-state changes go to phoneStateListener until onDestroy unregisters it with
        // LISTEN_NONE.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);


        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabitem_chats = LayoutInflater.from(this).inflate(R.layout.tabitem_chats, null);
        chat_txt_count = (TextView) tabitem_chats.findViewById(R.id.chat_txt_count);
        tabs.getTabAt(0).setCustomView(tabitem_chats);

        tabitem_group = LayoutInflater.from(this).inflate(R.layout.tabitem_groups, null);
        group_txt_count = (TextView) tabitem_group.findViewById(R.id.group_txt_count);
        tabs.getTabAt(1).setCustomView(tabitem_group);

        tabitem_broadcast = LayoutInflater.from(this).inflate(R.layout.tabitem_broadcast, null);
        broadcast_txt_count = (TextView) tabitem_broadcast.findViewById(R.id.broadcast_txt_count);
        broadcast_txt_count.setVisibility(View.GONE);
        tabs.getTabAt(2).setCustomView(tabitem_broadcast);

        tabitem_calllogs = LayoutInflater.from(this).inflate(R.layout.tabitem_calllogs, null);
        calllog_txt_count = (TextView) tabitem_calllogs.findViewById(R.id.calllogs_txt_count);
        calllog_txt_count.setVisibility(View.GONE);
        tabs.getTabAt(3).setCustomView(tabitem_calllogs);

        tabitem_settings = LayoutInflater.from(this).inflate(R.layout.tabitem_settings, null);
        settings_txt_count = (TextView) tabitem_settings.findViewById(R.id.settings_txt_count);
        // The settings badge gets text but stays hidden.
        settings_txt_count.setText("4");
        settings_txt_count.setVisibility(View.GONE);
        tabs.getTabAt(4).setCustomView(tabitem_settings);

        // Each branch sets the title, moves the pager and reapplies the tab's custom view. The FAB
        // shows only on the chats and groups tabs, and the toolbar hides only on the profile tab.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    previousPos = 0;
                    toolbar.setVisibility(View.VISIBLE);
                    title.setText("Chats");
                    viewPager.setCurrentItem(0);
                    tabs.getTabAt(0).setCustomView(tabitem_chats);
                    fab.setVisibility(View.VISIBLE);
                } else if (tab.getPosition() == 1) {
                    previousPos = 1;
                    toolbar.setVisibility(View.VISIBLE);
                    title.setText("Groups");
                    viewPager.setCurrentItem(1);
                    tabs.getTabAt(1).setCustomView(tabitem_group);
                    fab.setVisibility(View.VISIBLE);
                } else if (tab.getPosition() == 2) {
                    previousPos = 2;
                    toolbar.setVisibility(View.VISIBLE);
                    title.setText("Broadcast");
                    viewPager.setCurrentItem(2);
                    tabs.getTabAt(2).setCustomView(tabitem_broadcast);
                    fab.setVisibility(View.GONE);
                } else if (tab.getPosition() == 3) {
                    previousPos = 3;
                    toolbar.setVisibility(View.VISIBLE);
                    title.setText("Bridge Meetings");
                    viewPager.setCurrentItem(3);
                    tabs.getTabAt(3).setCustomView(tabitem_calllogs);
                    fab.setVisibility(View.GONE);
                } else if (tab.getPosition() == 4) {
                    previousPos = 4;
                    toolbar.setVisibility(View.GONE);
                    title.setText("Profile");
                    viewPager.setCurrentItem(4);
                    tabs.getTabAt(4).setCustomView(tabitem_settings);
                    fab.setVisibility(View.GONE);
                }


            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Logger.error("onTabUnselected");
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Logger.error("onTabReselected");
            }
        });
        // The receiver is only created here. It is registered in onResume and unregistered in
        // onPause.
        customReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The first matching extra wins: a recent-chat extra refreshes the chat list and
                // badge, a group extra refreshes the group list and badge, and END_ONGOING_CALL
                // hides the call banner.
                if (intent.hasExtra("RECENT_CHAT_RECEIVED")) {

                    Logger.error("chat fragment broadcast bhetla");
                    adapter.updateChatList();
                    updateChatBadgeCount();
                } else if (intent.hasExtra("GROUP_CHAT_RECEIVED")) {

                    Logger.error("chat fragment broadcast bhetla");
                    adapter.updateGroupList();
                    updateGroupChatBadgeCount();
                } else if (intent.hasExtra("END_ONGOING_CALL")) {
                    // Posts the visibility change to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (onGoingCallTv.getVisibility() == View.VISIBLE)
                                onGoingCallTv.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };

    }

    /**
     * The server response must contain "corporate_list", otherwise neither callback runs. The id
     * and its text are saved before any check. An id of 2 or more without allow_change equal to 1
     * is reported as a failure carrying corporate_id_txt. Example: id 3 with no allow_change
     * fails; id 1 succeeds with the list string.
     */
    public void getCorporateIdList(RetroCallBacks retroCallBacks) {
        String corporateList = URLHelper.getCorporateIDList();
        new RetroHelper(MainActivity.this, corporateList, new RetroCallBacks() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("corporate_list")) {
                        // Stored as a string; the dynamic-link handler later parses it with
                        // Integer.parseInt.
                        if (jsonObject.has("corporate_id"))
                            PreferenceProvider.save("MY_CORPORATE_ID", jsonObject.getString("corporate_id"));
                        if (jsonObject.has("corporate_id_txt"))
                            PreferenceProvider.save("CORPORATE_TEXT", jsonObject.getString("corporate_id_txt"));
                        else
                            PreferenceProvider.save("CORPORATE_TEXT", "");
                        // A missing or non-numeric corporate_id throws JSONException here, which
                        // turns into onFailure with the generic error text.
                        if (jsonObject.getInt("corporate_id") >= 2)
                            if (!jsonObject.has("allow_change") || jsonObject.getInt("allow_change") != 1) {
                                retroCallBacks.onFailure(jsonObject.getString("corporate_id_txt"));
                                return;
                            }
                        retroCallBacks.onSuccess(jsonObject.getString("corporate_list"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    retroCallBacks.onFailure(getString(R.string.error_message));
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                retroCallBacks.onFailure(errorMessage);
            }
        }).sendAjax();
    }

    /**
     * Acts only when both IS_GROUP and NOTIFICATION_WINDOW_ID are present; otherwise it just
     * clears notifications. Group notifications open that group's chat. Otherwise MESSAGE_TYPE
     * chooses: 10 does nothing, 17 and 16 hand call data on with false and true, and any other
     * value opens the one-to-one chat.
     */
    private void handleIntent(Context context, Intent intent) {
        PreferenceProvider.initialize(MainActivity.this);
        Logger.error("In handle intent ");


        if (intent.hasExtra("IS_GROUP") && intent.hasExtra("NOTIFICATION_WINDOW_ID"))
            if (intent.getBooleanExtra("IS_GROUP", false)) {

                // The group is looked up by the notification's window id, and its name, id and
                // picture are passed on to the group chat screen.
                RecentGroups recentGroups = DatabaseInitializer.getGroupDetailsById(db, intent.getStringExtra("NOTIFICATION_WINDOW_ID"));
                Intent grpIntent = new Intent(MainActivity.this, GroupChatActivity.class);
                // NEW_TASK is added only when no video chat activity exists.
                if (VideoChatActivity.videoChatActivity == null)
                    grpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                grpIntent.putExtra("GROUP_NAME", recentGroups.getName());
                grpIntent.putExtra("GROUP_ID", recentGroups.getGroupId());
                grpIntent.putExtra("GROUP_DP", recentGroups.getDp());
                startActivity(grpIntent);
            } else {
                // An absent MESSAGE_TYPE reads as 0 and falls through to opening the single chat.
                if (intent.getIntExtra("MESSAGE_TYPE", 0) == 10) {

                } else if (intent.getIntExtra("MESSAGE_TYPE", 0) == 10) {

                } else if (intent.getIntExtra("MESSAGE_TYPE", 0) == 17) {
                    try {
                        // MESSAGING_DATA must be JSON with fid, s_time and msgid. A missing key
                        // throws JSONException, which is printed, and nothing further happens.
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("MESSAGING_DATA"));

                        FirebaseUpdaterHelper.handleAudioVideoCallMessage(jsonObject.getString("fid"), jsonObject.getLong("s_time"), jsonObject.getString("msgid"), jsonObject, false);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (intent.getIntExtra("MESSAGE_TYPE", 0) == 16) {
                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("MESSAGING_DATA"));

                        FirebaseUpdaterHelper.handleAudioVideoCallMessage(jsonObject.getString("fid"), jsonObject.getLong("s_time"), jsonObject.getString("msgid"), jsonObject, true);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Intent mainIntent = new Intent(MainActivity.this, SingleChatActivity.class);
                    if (VideoChatActivity.videoChatActivity == null)
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The title is read from the extra key spelled "TITTLE" and passed on under
                    // "title".
                    mainIntent.putExtra("title", intent.getStringExtra("TITTLE"));
                    mainIntent.putExtra("TO_BUDDY_ID", intent.getStringExtra("NOTIFICATION_WINDOW_ID"));
                    // Called before the chat opens; its return value is not used here.
                    DatabaseInitializer.getBuddyUnreadMessages(AppDatabase.getAppDatabase(this), intent.getStringExtra("NOTIFICATION_WINDOW_ID"));


                    startActivity(mainIntent);
                }
            }
        else
            PushManager.clearAllNotifications();
    }

    /**
     * onError, onProgressUpdate and onFinish below are the upload callbacks and do nothing.
     */
    @Override
    public void onError() {

    }

    @Override
    public void onProgressUpdate(int percentage, String message) {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Shows an update dialog only when the version check succeeds, using the response text as its
     * message. A failed check is ignored.
     */
    private void checkVesion() {
        FirebaseUpdaterHelper.checkVersion(new FireCallBacks() {
            @Override
            public void onSuccess(String response) {
                final Dialog dialog = new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.custom_alert_new);
                // Neither back nor an outside tap closes the dialog, so "Update Now" is the only
                // way out.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                TextView headTextt = (TextView) dialog.findViewById(R.id.headingAlert);
                TextView message = (TextView) dialog.findViewById(R.id.alertMessage);
                Button proceedBtn = (Button) dialog.findViewById(R.id.proceedBtn);
                headTextt.setText("Update");
                proceedBtn.setText("Update Now");
                message.setText(response);
                proceedBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        final String appPackageName = "com.example.chatapp";
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The market: URI opens the store listing for the fixed package string
                        // above. NEW_TASK starts it in its own task.
                        intent.setData(Uri.parse("market://details?id=" + appPackageName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // After the store opens, this screen is closed.
                        finish();
                    }
                });
                dialog.show();

            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * Reads the unread count on the calling thread, then posts the change to the UI thread. 0
     * hides the badge, more than 9 shows "9+", and 1 to 9 shows the number. Example: 12 becomes
     * "9+" and 3 becomes "3"; a negative count leaves the badge unchanged.
     */
    public void updateChatBadgeCount() {
        final int unreadChats = DatabaseInitializer.getUnreadChatsCount(db);
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (unreadChats == 0)
                    chat_txt_count.setVisibility(View.GONE);
                else if (unreadChats > 9) {
                    chat_txt_count.setVisibility(View.VISIBLE);
                    chat_txt_count.setText("9+");
                } else if (unreadChats > 0) {
                    chat_txt_count.setVisibility(View.VISIBLE);
                    chat_txt_count.setText("" + unreadChats);
                }
            }
        });
    }

    /**
     * Same rule for the groups badge: 0 hides it, above 9 shows "9+", and 1 to 9 shows the count.
     */
    public void updateGroupChatBadgeCount() {
        final int unreadChats = DatabaseInitializer.getUnreadGroupChatsCount(db);
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (unreadChats == 0)
                    group_txt_count.setVisibility(View.GONE);
                else if (unreadChats > 9) {
                    group_txt_count.setVisibility(View.VISIBLE);
                    group_txt_count.setText("9+");
                } else if (unreadChats > 0) {
                    group_txt_count.setVisibility(View.VISIBLE);
                    group_txt_count.setText("" + unreadChats);
                }


            }
        });
    }

    /**
     * Back from any tab other than chats scrolls to the chats tab; only back on the chats tab
     * leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0, true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();



        // The banner shows only if the video chat activity exists and IS_ON_ANOTHER_CALL reads
        // "1"; every other case hides it.
        if (VideoChatActivity.videoChatActivity != null) {
            if (PreferenceProvider.contains("IS_ON_ANOTHER_CALL"))
                if (PreferenceProvider.get("IS_ON_ANOTHER_CALL").equals("1"))
                    onGoingCallTv.setVisibility(View.VISIBLE);
                else onGoingCallTv.setVisibility(View.GONE);
            else onGoingCallTv.setVisibility(View.GONE);
        } else
            onGoingCallTv.setVisibility(View.GONE);
        updateChatBadgeCount();
        FirebaseUpdaterHelper.getServertimeDiff();
        FirebaseUpdaterHelper.addOwnUserTableListner();
        // The auth check runs only when the installation key is absent. A failed check logs the
        // user out.
        if (!PreferenceProvider.contains("IS_INSTALLATION"))
            FirebaseUpdaterHelper.checkAuthLogin(new FireCallBacks() {
                @Override
                public void onSuccess(String response) {

                }

                @Override
                public void onFailure(String errorMessage) {
                    logout();
                }
            });
        // Loads the stored picture URL into the toolbar avatar, with the default profile drawable
        // as fallback.
        CommonUtils.glideImageUsingURL(this, PreferenceProvider.get("DP"), toolbar_dp, R.drawable.profile);
        // Each resume resets the current-window marker in both preferences and SessionData.
        PreferenceProvider.removeKey("CURRENT_WINDOW");
        SessionData.getInstance().setCurrentWindow("");
        updateGroupChatBadgeCount();
        // The receiver is registered for both chat actions on every resume, and it is unregistered
        // on every pause.
        if (customReceiver != null) {
            registerReceiver(customReceiver, new IntentFilter("NEW_RECENT_CHAT"));
            registerReceiver(customReceiver, new IntentFilter("NEW_GROUP_CHAT"));
        }

    }

    /**
     * Pairs with the registration in onResume, so the receiver is active only while this screen is
     * in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (customReceiver != null)
            unregisterReceiver(customReceiver);
    }

    /**
     * Log out: a failed auth check or the profile's Logout row. The push topic is unsubscribed
     * before its key is removed, then the stored identity is cleared and login opens in a fresh task.
     */
    public void logout() {
        PushManager.unSubscribe(PreferenceProvider.get("FIREBASE_ID_TOKEN"));
        PreferenceProvider.removeKey("NAME");
        PreferenceProvider.removeKey("FIREBASE_ID_TOKEN");
        PreferenceProvider.removeKey("FIREBASE_TOKEN");
        PreferenceProvider.removeKey("PHONE_NUMBER");
        PreferenceProvider.removeKey("DP");
        PreferenceProvider.removeKey("COUNTRY_CODE");
        PreferenceProvider.removeKey("IS_INSTALLATION");
        PreferenceProvider.removeKey("IS_REGISTERED_SUCESSFULLY");
        PushManager.clearAllNotifications();
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK. The two together drop this activity
        // from the back stack, so back from login cannot return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tells the login screen it was reached by logging out.
        intent.putExtra("logged_out", "1");
        startActivity(intent);
        Toast.makeText(PreferenceProvider.getContext(), "Log out scenario", Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears call flags, ends the shared timer, records last seen as offline with the current
     * time, and removes Firebase listeners. The manager is fetched again if it is null, so the
     * listen(LISTEN_NONE) call always has a target.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyPreferences();
        Logger.error("MainActivity onDestroy");
        CommonUtils.endTimer();
        FirebaseUpdaterHelper.updateLastSeen(false, System.currentTimeMillis());
        FirebaseUpdaterHelper.destroyListeners();
        if (telephonyManager == null) {
            Logger.error("manager null");
            telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        }
        // LISTEN_NONE with the same listener instance stops the call-state callbacks started in
        // onCreate.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * IS_ON_ANOTHER_CALL is removed unconditionally; IS_ON_PHONE_CALL is removed only when
     * present.
     */
    private void destroyPreferences() {
        PreferenceProvider.removeKey("IS_ON_ANOTHER_CALL");
        if (PreferenceProvider.contains("IS_ON_PHONE_CALL"))
            PreferenceProvider.removeKey("IS_ON_PHONE_CALL");

    }

    /**
     * True only when CommonUtils reports every listed permission as granted.
     */
    private boolean checkPermission(String[] permissions) {
        if (CommonUtils.hasPermissions(this, permissions))
            return true;
        else {
            return false;
        }
    }

    /**
     * Position 0 hides the toolbar and any other value shows it.
     */
    public void toogelToolbar(int position) {
       if (position==0)
           toolbar.setVisibility(View.GONE);
       else
           toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The new intent is not passed to setIntent, so later getIntent calls still return the launch
     * intent. Its extras are not routed through handleIntent; only the notifications are cleared.
     */
    @Override
    public void onNewIntent(Intent intent) {
        Logger.error("new Intent fire");
        if (intent.getExtras() != null) {
            PreferenceProvider.initialize(getApplicationContext());
        }

       PushManager.clearAllNotifications();


    }

    /**
     * Everything runs inside a catch-all, so a null result, an unreadable file or a failed bitmap
     * decode is only printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Logger.error("main activity resultCode " + resultCode + " " + requestCode);
            // Successful results and crop errors are handled; other results are ignored.
            if (resultCode == RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
                if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    // Both the success and the crop-error case read the crop result from the
                    // returned data.
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {

                        Log.e("check uri", " " + result.getUri());
                        // The file path feeds the multipart upload and the decoded bitmap updates
                        // the profile page at once. Both must be set before UpdateProfileImage
                        // runs.
                        image = new File(result.getUri().getPath());

                        image.getName();

                        profileBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), result.getUri());

                        adapter.updateProfilePic(profileBitmap);
                        UpdateProfileImage();
                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                    }
                } else if (requestCode == RC_SIGN_IN) {
                    // Read up front so the failure branch can log its error code.
                    IdpResponse response = IdpResponse.fromResultIntent(data);

                    if (resultCode == RESULT_OK) {
                        // Successfully signed in
                        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        Logger.error("email " + user.getEmail());
                        // The confirm dialog appears only when the signed-in account has a
                        // non-empty email.
                        if (user != null && !TextUtils.isEmpty(user.getEmail())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCancelable(false);
                            builder.setMessage("Are you sure you want '" + user.getEmail() + "' this email id to link with your bridge account?");
                            // Either button signs out of AuthUI, so the Google session serves only
                            // to read the address. Only OK saves EMAIL_ID and shows it on the
                            // profile page.
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    PreferenceProvider.save("EMAIL_ID", user.getEmail());
                                    adapter.updateEmailId(user.getEmail());
                                    AuthUI.getInstance().signOut(MainActivity.this)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    Logger.error("Logged out successful ");
                                                }
                                            });
                                }
                            });

                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    AuthUI.getInstance().signOut(MainActivity.this)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    Logger.error("Logged out successful ");
                                                }
                                            });
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    } else {
                        // Sign in failed
                        Logger.error("error " + response.getError().getErrorCode());
                    }


                }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches FirebaseUI sign-in with Google as its only provider. The result comes back to
     * onActivityResult under RC_SIGN_IN.
     */
    public void fetchGoogleDetails() {
        List<AuthUI.IdpConfig> providers = Arrays.asList(
                new AuthUI.IdpConfig.GoogleBuilder().build());

// Create and launch sign-in intent
        startActivityForResult(
                AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .build(),
                RC_SIGN_IN);


    }


    /**
     * Shows the loader, then uploads only when a cropped bitmap exists. The file goes as the
     * multipart part "image", wrapped by ImageUploadObserval, which reports back to this
     * activity's upload callbacks.
     */
    private void UpdateProfileImage() {
        CommonUtils.showLoadingGif(MainActivity.this, 1);
        if (profileBitmap != null) {
             // The observer object is itself the body of the multipart part built on the next
             // line.
             ImageUploadObserval imageUploadObserval = new ImageUploadObserval(image, MainActivity.this, "");
            MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", image.getName(), imageUploadObserval);

            RetroHelper retroHelper = new RetroHelper(getApplicationContext(), URLHelper.getCreateUserApi(), imagePart, new RetroCallBacks() {
                @Override
                public void onSuccess(String response) {
                    Logger.error("Avatar upload " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // org.json getString returns "1" for both a string "1" and a numeric 1, so
                        // either form counts as success. A returned "dp" is saved and then pushed
                        // to Firebase.
                        if (jsonObject.has("status") && jsonObject.getString("status").equals("1")) {
                            CommonUtils.showLoadingGif(MainActivity.this, 0);
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            if (jsonObject.has("dp")) {
                                PreferenceProvider.save("DP", jsonObject.getString("dp"));
                                FirebaseUpdaterHelper.updateOwnDp();
                            }
                        } else if (jsonObject.has("status")) {
                            CommonUtils.showLoadingGif(MainActivity.this, 0);
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        CommonUtils.showLoadingGif(MainActivity.this, 0);
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(String errorMessage) {
                    CommonUtils.showLoadingGif(MainActivity.this, 0);
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();

                }
            });
            // The "name" field and the sendImage call go with the image part built above.
            retroHelper.addParams("name", name);
            retroHelper.sendImage(name, "");
        }
    }

    /**
     * setValue replaces the whole node under USER_TABLE at the stored Firebase id with the given
     * object.
     */
    public void updateUserInfo(UserTablePojo data) {
        FirebaseDatabase.getInstance()

                .getReference()
                .child(USER_TABLE)
                .child(PreferenceProvider.get("FIREBASE_ID_TOKEN"))
                .setValue(data);
    }

    /**
     * Configures the shared request first. On API 23 and above it returns silently if fine
     * location is not granted. Updates are delivered as broadcasts through getPendingIntent.
     */
    public void updateLocation() {
        buildLocationRequest();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        getFusedLocationProviderClient().requestLocationUpdates(locationRequest, getPendingIntent());
    }

    /**
     * Request code 0, the same target class and the same action make every call return an equal
     * PendingIntent. That is what lets removeLocationUpdates match the one registered earlier.
     * FLAG_UPDATE_CURRENT keeps a single instance and refreshes its extras.
     */
    public PendingIntent getPendingIntent() {
        Intent intent = new Intent(this, MyLocationBroadcastService.class);
        intent.setAction("com.example.googlelocationbackground");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public void buildLocationRequest() {
        // Changes the shared static request in place: high accuracy, 5000 ms interval, 3000 ms
        // fastest, and at least 10 m of movement between updates.
        getLocationRequest().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        getLocationRequest().setInterval(5000);
        getLocationRequest().setFastestInterval(3000);
        getLocationRequest().setSmallestDisplacement(10f);
    }

    /**
     * Updates stop only when neither the single-chat nor the group table holds a live-map message;
     * one sharing in either table keeps them running.
     */
    public void stopSharingLocation() {
        List<Singlemessage> singleMessages = DatabaseInitializer.getLiveMapMessages(FirebaseUpdaterHelper.getDb());
        List<GroupMessages> groupMessages = DatabaseInitializer.getLiveMapMessagesGroup(FirebaseUpdaterHelper.getDb());
        if (singleMessages.size() == 0 && groupMessages.size() == 0) // Means all requested live locations sharings has ended
            getFusedLocationProviderClient().removeLocationUpdates(getPendingIntent());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // All three menu items are hidden, so the toolbar shows none of them here.
        getMenuInflater().inflate(R.menu.contact_search_menu, menu);
        menu.findItem(R.id.custom_action_search).setVisible(false);
        menu.findItem(R.id.refresh_contact).setVisible(false);
        menu.findItem(R.id.view_contact).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Handles only request code 1. Permissions are matched by name, since grantResults is ordered
     * like the requested array. A granted READ_CONTACTS with an empty buddy table starts
     * background work in mode 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1)
            for (int i = 0; i < permissions.length; i++) {

                if (permissions[i].equals(Manifest.permission.READ_CONTACTS))
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

                        if (DatabaseInitializer.getAllBuddies(FirebaseUpdaterHelper.getDb()).size() == 0)
                            CommonUtils.backgroundWork(this, MainActivity.this, 1);
                    }
            }
    }




}
