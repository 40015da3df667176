/*
 * Builds the profile and settings screen: it fills the header and rows from values stored in
 * PreferenceProvider, then wires each row to a settings screen, a dialog or a server request. Name
 * and status edits share one flow. A row click sets str_status, AlertBoxLayout validates the text
 * into str_description, and update_details posts it and, on success, writes the preference and
 * refreshes the header. The privacy row is gated by a 6-digit password kept under
 * MY_PRIVACY_PASSWORD, which passwordAlert either creates or checks. On resume, a pending
 * "scanValue" preference is consumed once and sent through webLoginAjax.
 */
package com.example.care24.bridge.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.example.care24.bridge.Activity.CorporateActivity;
import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.Activity.PrivacyActivity;
import com.example.care24.bridge.Activity.ProfileMenuActivity;
import com.example.care24.bridge.Activity.WebLoginScannerActivity;
import com.example.care24.bridge.BroadcastModule.WebViewActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.RoundedImageView;
import com.example.care24.bridge.utils.URLHelper;
import com.google.android.material.textfield.TextInputEditText;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {

    private String auto_dwnld_op;
    private TextView user_name,user_status;
    private TextView name_txt,mobile_number_txt,status_txt,notification_txt,settings_txt;
    private TextView email_id,mobile_number,chats_settings_txt;
    private EditText edt_description;
    private TextView email_id_txt,logout_txt;
    private TextView gethelp_txt;
    private TextView version_txt;
    private RoundedImageView profile_picture;
    private RelativeLayout email_id_relative,notification_relative,wallet_relative;
    private RelativeLayout privacy_relative, help_relative, data_usage_relative, company_relative;
    private RelativeLayout update_status_rel,update_name_rel,Logout_relative;
    private ImageView email_arrow,update_profile_picture;
    private Switch notification_switch;
    private RelativeLayout assesment_relative,share_relative,account_relative,webLoginRelative;
    /**
     * Holds the stored "DP" value; an image is loaded from it only when it is non-empty, otherwise
     * the layout's own picture stays.
     */
    private String avatar = "";
    // "1" while editing the profile name, "2" while editing the status message
    private String str_description,str_status="0";
    /**
     * Last name known to be saved; the Set handler compares against it to skip a request for
     * unchanged text, and update_details refreshes it after a successful save.
     */
    private String previous_name;
    /**
     * Last saved status message, used like previous_name, but the comparison is only made when it
     * is non-empty.
     */
    private String previous_status;
    /**
     * Reassigned every time autoDownloadAlertBox inflates its layout, so the OK handler always
     * reads the boxes of the dialog currently shown.
     */
    private CheckBox photo_chk_box,audio_chk_box,video_chk_box;


    /**
     * Returns a fresh fragment carrying an empty arguments Bundle.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        ProfileFragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, for
     * example after a configuration change.
     */
    public ProfileFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated, every view is bound, stored preferences are copied into the views,
        // and then listeners are attached; the listeners rely on the fields bound here.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        user_name = view.findViewById(R.id.user_name);
        user_status = view.findViewById(R.id.user_status);
        webLoginRelative = view.findViewById(R.id.webLoginRelative);
        wallet_relative = view.findViewById(R.id.wallet_relative);
        notification_relative = view.findViewById(R.id.notification_relative);
        email_id_relative = view.findViewById(R.id.email_id_relative);
        privacy_relative = view.findViewById(R.id.privacy_relative);
        profile_picture = view.findViewById(R.id.profile_picture);
        chats_settings_txt = view.findViewById(R.id.chats_settings_txt);
        version_txt = view.findViewById(R.id.version_txt);
        company_relative = view.findViewById(R.id.company_relative);
        account_relative = view.findViewById(R.id.account_relative);
        data_usage_relative = view.findViewById(R.id.data_usage_relative);
        share_relative = view.findViewById(R.id.share_relative);
        help_relative = view.findViewById(R.id.help_relative);
        assesment_relative = view.findViewById(R.id.assesment_relative);
        // The assessment row is hidden, so its listener further down cannot be reached through the
        // UI while it stays GONE.
        assesment_relative.setVisibility(View.GONE);
        // Fonts are loaded from assets each time the view is created; getContext() is non-null
        // while the fragment is attached, which holds during onCreateView.
        Typeface boldTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Black.ttf");
        user_name.setTypeface(boldTypeFace);
        Typeface regularTypeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        user_status.setTypeface(regularTypeFace);
        String copyright = "Copyright © 2017-2020 "+getString(R.string.app_name)+" v1.3.0";
        version_txt.setText(copyright);
        mobile_number_txt = view.findViewById(R.id.mobile_number_txt);
        mobile_number_txt.setTypeface(boldTypeFace);
        update_name_rel = view.findViewById(R.id.update_name_rel);
        update_status_rel = view.findViewById(R.id.update_status_rel);
        name_txt = view.findViewById(R.id.name_txt);
        status_txt = view.findViewById(R.id.status_txt);
        notification_switch = view.findViewById(R.id.notification_switch);
        Logout_relative = view.findViewById(R.id.Logout_relative);
        update_profile_picture = view.findViewById(R.id.update_profile_picture);
        user_status.setText(PreferenceProvider.get("STATUS_MESSAGE"));
        email_id_txt = view.findViewById(R.id.email_id_txt);
        notification_txt = view.findViewById(R.id.notification_txt);
        settings_txt = view.findViewById(R.id.settings_txt);
        gethelp_txt = view.findViewById(R.id.gethelp_txt);
        logout_txt = view.findViewById(R.id.logout_txt);
        email_arrow = view.findViewById(R.id.email_arrow);
        email_id_txt.setTypeface(boldTypeFace);
        name_txt.setTypeface(boldTypeFace);
        status_txt.setTypeface(boldTypeFace);
        notification_txt.setTypeface(boldTypeFace);
        settings_txt.setTypeface(boldTypeFace);
        gethelp_txt.setTypeface(boldTypeFace);
        chats_settings_txt.setTypeface(boldTypeFace);
        email_id = view.findViewById(R.id.email_id);
        mobile_number = view.findViewById(R.id.mobile_number);
        email_id.setTypeface(regularTypeFace);
        mobile_number.setTypeface(regularTypeFace);
        logout_txt.setTypeface(boldTypeFace);

        user_name.setText(PreferenceProvider.get("NAME"));
        // With an email already stored, the row shows it and is disabled, with its arrow hidden,
        // so the email dialog cannot be opened again. Without one, the row stays clickable and
        // opens emailAlertbox.
        if (PreferenceProvider.contains("EMAIL_ID")) {
            email_id.setText(PreferenceProvider.get("EMAIL_ID"));
            email_arrow.setVisibility(View.GONE);
            email_id_relative.setClickable(false);
            email_id_relative.setEnabled(false);
        }
        // The starting snapshots come from the same keys that fill the header, so the first edit
        // is compared against what the user sees.
        previous_name = PreferenceProvider.get("NAME");
        mobile_number.setText(PreferenceProvider.get("FULL_PHONE_NUMBER"));
        previous_status = PreferenceProvider.get("STATUS_MESSAGE");
        avatar = PreferenceProvider.get("DP");
        if (!TextUtils.isEmpty(avatar)) {
            CommonUtils.glideImageUsingURL(getContext(), avatar, profile_picture, R.drawable.profile);
        }


        privacy_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing password opens the enter-password dialog (mode 1); with none stored,
                // the create-password dialog (mode 0) opens instead.
                if (PreferenceProvider.contains("MY_PRIVACY_PASSWORD")) {
                    passwordAlert(1);
                } else {
                    passwordAlert(0);
                }
            }
        });

        notification_relative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                // The intent depends on the API level. From 26 the documented EXTRA_APP_PACKAGE
                // extra is used. From 21 to 25 the same action is sent with "app_package" and
                // "app_uid" extras. Below 21 the app details screen is opened with a URI such as
                // "package:" followed by the package name.
                if (Build.VERSION.SDK_INT >= 26) {
                    i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    i.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
                } else if (Build.VERSION.SDK_INT >= 21) {
                    i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    i.putExtra("app_package", getActivity().getPackageName());
                    i.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                } else {
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.setData(Uri.parse("package:" + getActivity().getPackageName()));
                }
                getActivity().startActivity(i);

            }
        });
        email_id_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailAlertbox();
            }
        });
        update_profile_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cropper shows guidelines and locks a 1:1 aspect ratio. It is started against
                // the host activity, so the crop result is delivered to that activity rather than
                // to this fragment.
                CropImage.activity(null)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(getActivity());
            }
        });



        Logout_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout goes through the static MainActivity.mainActivity reference, so it
                // depends on that reference being set when the row is tapped.
                MainActivity.mainActivity.logout();
            }
        });

        wallet_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The wallet page opens in WebViewActivity, which receives the page URL, the title
                // and a "viewStatus" of "1" as string extras.
                intent.putExtra("url", URLHelper.WALLETE_URL);
                intent.putExtra("title", "My Wallet");
                intent.putExtra("viewStatus", "1");
                startActivity(intent);
            }
        });
        assesment_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One ProfileMenuActivity serves several rows and picks its content from the
                // "pageType" string: Assessment, Account, Data Usage or Help.
                Intent intent = new Intent(getActivity(), ProfileMenuActivity.class);
                intent.putExtra("pageType", "Assessment");
                startActivity(intent);
            }
        });
        update_name_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // str_status must be set before AlertBoxLayout runs, because the dialog's layout,
                // title and length limit depend on it, and so does the field update_details later
                // sends.
                str_status = "1";
                AlertBoxLayout();
            }
        });
        update_status_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode "2" means the same dialog edits the status message, with a longer limit and
                // multiple lines.
                str_status = "2";
                AlertBoxLayout();
            }
        });
        account_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProfileMenuActivity.class);
                intent.putExtra("pageType", "Account");
                startActivity(intent);
            }
        });
        data_usage_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProfileMenuActivity.class);
                intent.putExtra("pageType", "Data Usage");
                startActivity(intent);
            }
        });
        help_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProfileMenuActivity.class);
                intent.putExtra("pageType", "Help");
                startActivity(intent);
            }
        });
        share_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String invite_msg = getResources().getString(R.string.invite_msg);
                // The shared text is the invite_msg string, a space, the stored referral code, a
                // newline and then the download_link string.
                sendIntent.putExtra(Intent.EXTRA_TEXT, invite_msg + " " + PreferenceProvider.get("REF_CODE") + "\n" + getString(R.string.download_link));
                sendIntent.setType("text/plain");
                startActivity(sendIntent);
            }
        });
        account_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ProfileMenuActivity.class);
                intent.putExtra("pageType", "Account");
                startActivity(intent);
            }
        });

        company_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loading indicator is turned on with 1 before the request and off with 0 in
                // both callbacks. On success the raw response string is passed unparsed to
                // CorporateActivity as "corporate_list".
                CommonUtils.showLoadingGif(getActivity(), 1);
                MainActivity.mainActivity.getCorporateIdList(new RetroCallBacks() {
                    @Override
                    public void onSuccess(String string) {
                        CommonUtils.showLoadingGif(getActivity(), 0);
                        Intent intent = new Intent(getActivity(), CorporateActivity.class);
                        intent.putExtra("corporate_list", string);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String error) {
                        CommonUtils.showLoadingGif(getActivity(), 0);
                        CommonUtils.alert(getActivity(), error);
                    }
                });
            }
        });

        webLoginRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scanner opens only when CommonUtils reports a connection; otherwise a
                // centered toast explains why nothing happens.
                if (CommonUtils.isConnected()) {
                    Intent intent = new Intent(getActivity(), WebLoginScannerActivity.class);
                    startActivity(intent);
                } else {
                    CommonUtils.showCenterToast(getContext(), "Please stay connected to internet to use this feature", Toast.LENGTH_LONG);
                }
            }
        });


        return view;
    }

    /**
     * setPassword 1 checks an existing password and setPassword 0 creates one. Each mode inflates
     * its own layout, and the code reads main_password and reenterPassword only in mode 0, and
     * enterPassword only in mode 1.
     */
    private void passwordAlert(final int setPassword) {
        final TextInputEditText enterPassword, reenterPassword, main_password;


        LayoutInflater inflater = getLayoutInflater();
        View alertLayout;
        if (setPassword == 1) {
            alertLayout =
                    inflater.inflate(R.layout.alert_box_enter_password, null);
        } else {
            alertLayout =
                    inflater.inflate(R.layout.alert_box_create_password, null);
        }
        main_password = alertLayout.findViewById(R.id.main_password);
        reenterPassword = alertLayout.findViewById(R.id.reenterPassword);
        enterPassword = alertLayout.findViewById(R.id.enterPassword);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(alertLayout);

        alert.setTitle(setPassword == 1 ? "Security Password" : "Set Password");
        // The dialog is not cancelable, so it closes only through its buttons. Buttons added
        // through AlertDialog.Builder also close the dialog after their handler runs, so a
        // validation toast appears after the dialog is already gone.
        alert.setCancelable(false);
        alert.setPositiveButton(setPassword == 1 ? "Ok" : "Set Password", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Creating a password needs both fields non-empty, exactly 6 characters after
                // trimming, and equal. For example "123456" twice is saved, "12345" twice gives
                // the 6-digit message, and "123456" with "654321" gives the mismatch message.
                if (setPassword == 0) {
                    String passwrd = main_password.getText().toString().trim();
                    String conf_passwrd = reenterPassword.getText().toString().trim();
                    if (!TextUtils.isEmpty(passwrd) && !TextUtils.isEmpty(conf_passwrd)) {
                        if (passwrd.length() == 6 && conf_passwrd.length() == 6) {
                            if (!passwrd.equals(conf_passwrd)) {
                                CommonUtils.showCenterToast(getContext(), "Password not matching.", Toast.LENGTH_LONG);
                            } else {
                                CommonUtils.showCenterToast(getContext(), "Your password set successfully.", Toast.LENGTH_LONG);
                                PreferenceProvider.save("MY_PRIVACY_PASSWORD", passwrd);
                                dialog.dismiss();
                            }
                        } else {
                            CommonUtils.showCenterToast(getContext(), "Password should be 6 digits.", Toast.LENGTH_LONG);
                        }
                    } else {
                        CommonUtils.showCenterToast(getContext(), "You have not entered password.", Toast.LENGTH_LONG);
                    }
                } else {
                    // Checking a password compares the trimmed input with the stored value; a
                    // match opens PrivacyActivity and anything else gives a toast.
                    String password = enterPassword.getText().toString().trim();
                    if (!TextUtils.isEmpty(password)) {
                        // Mode 1 is chosen only when MY_PRIVACY_PASSWORD exists, so this lookup
                        // reads a stored value.
                        if (PreferenceProvider.get("MY_PRIVACY_PASSWORD").equals(password)) {
                            Intent intent = new Intent(getActivity(), PrivacyActivity.class);
                            startActivity(intent);
                        } else {
                            CommonUtils.showCenterToast(getContext(), "You have entered wrong password.", Toast.LENGTH_LONG);
                        }
                    } else {
                        CommonUtils.showCenterToast(getContext(), "You have not entered password.", Toast.LENGTH_LONG);
                    }
                }
            }
        });
        // Forgot Password is offered only in enter mode. When the response has both "status" and
        // "newPass", newPass replaces the stored password. "msg" is shown in every case, and if it
        // is missing the JSONException path shows the generic alert.
        if (setPassword == 1) {
            alert.setNeutralButton("Forgot Password", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // No parameters are added to this request before it is sent.
                    RetroHelper retroHelper = new RetroHelper(getActivity(), "api/native/crud/forgot_password.php", new RetroCallBacks() {
                        @Override
                        public void onSuccess(String string) {
                            try {
                                JSONObject object = new JSONObject(string);
                                if (object.has("status") && object.has("newPass")) {
                                    PreferenceProvider.save("MY_PRIVACY_PASSWORD", object.getString("newPass"));
                                }
                                CommonUtils.alert(getActivity(), object.getString("msg"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                CommonUtils.alert(getActivity(), "Something went wrong. Please try after sometime.");
                            }

                        }

                        @Override
                        public void onFailure(String error) {
                            CommonUtils.alert(getActivity(), error);
                        }
                    });
                    retroHelper.sendAjax();
                    // The dialog is dismissed as soon as the request is sent; the outcome is
                    // reported later through alerts from the callbacks.
                    dialog.dismiss();
                }
            });
        }

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * The trimmed input is validated with the platform's Patterns.EMAIL_ADDRESS. A match goes to
     * setEmailId and anything else gives a short toast. The Builder button closes the dialog in
     * both cases.
     */
    private void emailAlertbox() {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout =
                inflater.inflate(R.layout.alert_box_email, null);
        final TextInputEditText email_id_tv = alertLayout.
                findViewById(R.id.email_id_tv);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(alertLayout);
        alert.setTitle("Enter Email");
        alert.setCancelable(false);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (email_id_tv.getText().toString() != null && Patterns.EMAIL_ADDRESS.matcher(email_id_tv.getText().toString().trim()).matches()) {
                    setEmailId(email_id_tv.getText().toString().trim());
                } else {
                    Toast.makeText(getContext(), "Enter valid email id", Toast.LENGTH_SHORT).show();
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }


    /**
     * dataType 0 reads and writes the mobile-data key and dataType 1 the Wi-Fi key. The checkboxes
     * are pre-ticked by a substring check on the stored list string, so "[2, 4]" ticks photo and
     * audio and leaves video clear.
     */
    private void autoDownloadAlertBox(final int dataType) {
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout =
                inflater.inflate(R.layout.autodownload_options_layout, null);
        photo_chk_box = alertLayout.findViewById(R.id.photo_chk_box);
        audio_chk_box = alertLayout.findViewById(R.id.audio_chk_box);
        video_chk_box = alertLayout.findViewById(R.id.video_chk_box);
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setView(alertLayout);
        // The dialog title comes from auto_dwnld_op.
        alert.setTitle(auto_dwnld_op);
        alert.setCancelable(false);
        // When the matching key is absent, every box starts unticked.
        if (dataType == 0 && PreferenceProvider.contains("AUTO_DOWNLOAD_SETTING_OVER_MOBILE_DATA")) {
            String news = PreferenceProvider.get("AUTO_DOWNLOAD_SETTING_OVER_MOBILE_DATA");
            if (news.contains(String.valueOf(2))) {
                photo_chk_box.setChecked(true);
            }
            if (news.contains(String.valueOf(4))) {
                audio_chk_box.setChecked(true);
            }
            if (news.contains(String.valueOf(3))) {
                video_chk_box.setChecked(true);
            }
        } else if (dataType == 1 && PreferenceProvider.contains("AUTO_DOWNLOAD_SETTING_OVER_WIFI")) {
            String news = PreferenceProvider.get("AUTO_DOWNLOAD_SETTING_OVER_WIFI");
            if (news.contains(String.valueOf(2))) {
                photo_chk_box.setChecked(true);

            }
            if (news.contains(String.valueOf(4))) {
                audio_chk_box.setChecked(true);
            }
            if (news.contains(String.valueOf(3))) {
                video_chk_box.setChecked(true);
            }
        }

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // store the selected media types (2 photo, 4 audio, 3 video) as a list string
                ArrayList<Integer> data = new ArrayList<>();

                // Codes are added in the order photo, audio, video, so ArrayList.toString gives
                // "[2, 4, 3]" when all are ticked. With none ticked it gives "[]", which pre-ticks
                // nothing when the dialog reopens.
                if (photo_chk_box.isChecked()) {
                    data.add(2);
                }
                if (audio_chk_box.isChecked()) {
                    data.add(4);
                }
                if (video_chk_box.isChecked()) {
                    data.add(3);
                }
                // Only dataType 0 or 1 writes a key; any other value closes the dialog without
                // saving.
                if (dataType == 0) {
                    PreferenceProvider.save("AUTO_DOWNLOAD_SETTING_OVER_MOBILE_DATA", data.toString());
                } else if (dataType == 1) {
                    PreferenceProvider.save("AUTO_DOWNLOAD_SETTING_OVER_WIFI", data.toString());
                }

                dialog.cancel();
            }
        })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alertBox = alert.create();
        alertBox.show();
    }

    /**
     * The "scanValue" key is removed before the request is sent, so a later resume does not post
     * the same web node id again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PreferenceProvider.contains("scanValue")) {
            String webNodeId = PreferenceProvider.get("scanValue");
            PreferenceProvider.removeKey("scanValue");
            webLoginAjax(webNodeId);
        }
    }

    /**
     * Posts the scanned id as "web_node_id" to the web-login URL. When the response has "status",
     * its "message" is shown. A "status" without a "message" throws JSONException and falls to the
     * generic toast.
     */
    public void webLoginAjax(String webNodeId) {
        CommonUtils.showLoadingGif(getActivity(), 1);
        RetroHelper retroHelper = new RetroHelper(getContext(), URLHelper.getWebLoginUrl(), new RetroCallBacks() {
            @Override
            public void onSuccess(String string) {
                try {
                    // The loading indicator is hidden before parsing, and again in the catch
                    // block, so it is off on every path out of the callback.
                    CommonUtils.showLoadingGif(getActivity(), 0);
                    JSONObject obj = new JSONObject(string);
                    if (obj.has("status")) {
                        String message = obj.getString("message");
                        CommonUtils.showCenterToast(getActivity(), message, Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    CommonUtils.showLoadingGif(getActivity(), 0);
                    e.printStackTrace();
                    CommonUtils.showCenterToast(getContext(), "Something went wrong. Please try after sometime.", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(String error) {
                CommonUtils.showLoadingGif(getActivity(), 0);
                CommonUtils.showCenterToast(getContext(), error, Toast.LENGTH_LONG);
            }
        });
        retroHelper.addParams("web_node_id", webNodeId);
        retroHelper.sendAjax();
    }


    /**
     * Swaps the shown picture directly; profile_picture is bound in onCreateView, so this works
     * only after the view exists.
     */
    public void setProfilePic(Bitmap bitmap) {
        profile_picture.setImageBitmap(bitmap);
    }

    /**
     * Mode "1" uses the group-name layout as a single line capped at 25 characters, prefilled from
     * NAME. Mode "2" uses the default layout, capped at 150 characters and up to 5 lines,
     * prefilled from STATUS_MESSAGE. The cursor is placed after the prefilled text.
     */
    private void AlertBoxLayout() {

        LayoutInflater inflater = getLayoutInflater();
        // The default layout is always inflated first and then replaced for mode "1", so
        // edt_description is bound from whichever layout is finally kept.
        View alertLayout =
                inflater.inflate(R.layout.alert_box_layout, null);
        if (str_status.equals("1")) {
            alertLayout = inflater.inflate(R.layout.alert_box_group_name_layout, null);
        }
        edt_description = alertLayout.findViewById(R.id.edt_description);
        edt_description.setBackground(null);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        alert.setView(alertLayout);
        // The buttons are given null listeners here so that the real handlers can be installed in
        // onShow, where the dialog stays open unless they dismiss it.
        alert.setPositiveButton("Set", null);
        alert.setNegativeButton("Cancel", null);
        if (str_status.equals("1")) {
            edt_description.setHint("Change Name");
            alert.setTitle("Profile Name");
            edt_description.setMaxLines(1);
            edt_description.setLines(1);
            edt_description.setSingleLine(true);
            // setEditTextMaxLength filters edt_description, so it must run after the field has
            // been bound just above.
            setEditTextMaxLength(25);
            edt_description.setText(PreferenceProvider.get("NAME"));
            edt_description.setSelection(edt_description.getText().length());
        } else if (str_status.equals("2")) {
            alert.setTitle("Update Status");
            setEditTextMaxLength(150);
            edt_description.setMaxLines(5);
            edt_description.setText(PreferenceProvider.get("STATUS_MESSAGE"));
            edt_description.setSelection(edt_description.getText().length());
        }

        alert.setCancelable(false);
        final AlertDialog alert_dialog = alert.create();
        // buttons are wired after showing so that "Set" can keep the dialog open on invalid input
        alert_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alert_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button n = alert_dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                n.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert_dialog.dismiss();
                    }
                });
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty text gives a toast and keeps the dialog open. A name equal to
                        // previous_name gives a toast and closes without a request. Any other name
                        // has its newlines removed, for example "Ann\nLee" becomes "AnnLee",
                        // before update_details is called.
                        str_description = edt_description.getText().toString().trim();
                        if (TextUtils.isEmpty(str_description)) {
                            Toast.makeText(getActivity(), "Please enter proper detail", Toast.LENGTH_SHORT).show();
                        } else if (str_status.equals("1")) {
                            if (previous_name.equals(str_description)) {
                                Toast.makeText(getActivity(), "Same User name entered.", Toast.LENGTH_SHORT).show();
                                alert_dialog.dismiss();
                            } else {
                                if (str_description.contains("\n")) {
                                    str_description = str_description.replaceAll("\n", "");
                                }
                                update_details();
                                alert_dialog.dismiss();
                            }

                        } else if (str_status.equals("2")) {
                            // A status is treated as unchanged only when a non-empty previous
                            // status equals the new text; otherwise update_details is called with
                            // the trimmed text as typed.
                            if (!TextUtils.isEmpty(previous_status) && previous_status.equals(str_description)) {
                                Toast.makeText(getActivity(), "Same Status entered.", Toast.LENGTH_SHORT).show();
                                alert_dialog.dismiss();

                            } else {
                                update_details();
                                alert_dialog.dismiss();
                            }
                        }
                    }
                });
            }
        });
        alert_dialog.show();
    }

    /**
     * Replaces all input filters on edt_description with a single LengthFilter. With 25, typed or
     * pasted text is cut at the 25th character.
     */
    public void setEditTextMaxLength(int length) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        edt_description.setFilters(FilterArray);
    }

    /**
     * Posts an empty "avatar_status", plus "name" for mode "1" or "s_msg" for mode "2". The
     * callback reads str_status and str_description when the response arrives, so they must not
     * change while the request is pending.
     */
    private void update_details() {
        CommonUtils.showLoadingGif(getActivity(), 1);
        RetroHelper retroHelper = new RetroHelper(getActivity(), URLHelper.getCreateUserApi(), new RetroCallBacks() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject obj = new JSONObject(string);
                    CommonUtils.showLoadingGif(getActivity(), 0);
                    // Only a "status" of "1" counts as success. The new value is then saved, shown
                    // in the header and copied into the previous_* snapshot, and
                    // FirebaseUpdaterHelper.updateOwnDp() is called for both name and status.
                    if (obj.has("status") && obj.getString("status").equals("1")) {
                        if (str_status.equals("1")) {
                            PreferenceProvider.save("NAME", str_description);
                            user_name.setText(PreferenceProvider.get("NAME"));
                            previous_name = PreferenceProvider.get("NAME");
                            FirebaseUpdaterHelper.updateOwnDp();
                        } else if (str_status.equals("2")) {
                            PreferenceProvider.save("STATUS_MESSAGE", str_description);
                            user_status.setText(PreferenceProvider.get("STATUS_MESSAGE"));
                            previous_status = PreferenceProvider.get("STATUS_MESSAGE");
                            FirebaseUpdaterHelper.updateOwnDp();
                        }
                    } else if (obj.has("status")) {
                        CommonUtils.showLoadingGif(getActivity(), 0);
                        String message = obj.getString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    CommonUtils.showLoadingGif(getActivity(), 0);
                    e.printStackTrace();
                    CommonUtils.showCenterToast(getActivity(), "Something went wrong. Please try after sometime.", Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(String error) {
                CommonUtils.showLoadingGif(getActivity(), 0);
                CommonUtils.showCenterToast(getActivity(), error, Toast.LENGTH_LONG);
            }
        });
        retroHelper.addParams("avatar_status", "");
        if (str_status.equals("1")) {
            retroHelper.addParams("name", str_description);
        }
        if (str_status.equals("2")) {
            retroHelper.addParams("s_msg", str_description);
        }
        retroHelper.sendAjax();
    }

    /**
     * The arrow is hidden before any response arrives, and the email is posted as "email". A
     * "status" of "1" replaces the displayed email with "Verification pending.". "msg" is alerted
     * in every case, and any exception, including a missing "msg", gives the generic alert.
     */
    public void setEmailId(String email) {
        email_arrow.setVisibility(View.GONE);
        RetroHelper retroHelper = new RetroHelper(getActivity(), "api/native/crud/set_email.php", new RetroCallBacks() {
            @Override
            public void onSuccess(String string) {
                try {
                    JSONObject object = new JSONObject(string);
                    if (object.has("status") && object.getString("status").equals("1")) {
                        email_id.setText("Verification pending.");
                    }

                    CommonUtils.alert(getActivity(), object.getString("msg"));
                    // The raw response is written through Logger.error after the alert is shown.
                    Logger.error("update email " + string);
                } catch (Exception e) {
                    CommonUtils.alert(getActivity(), "Something went wrong. Please try after sometime.");
                }
            }

            @Override
            public void onFailure(String error) {
                CommonUtils.alert(getActivity(), error);
                Logger.error("update fail email " + error);
            }
        });
        retroHelper.addParams("email", email);
        retroHelper.sendAjax();

    }
}
