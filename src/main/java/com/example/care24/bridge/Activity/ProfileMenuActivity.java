/*
 * Builds one of four profile settings screens chosen by the "pageType" intent extra, which also
 * becomes the action bar title. Each branch inflates its own layout, looks up only the rows that
 * layout holds and attaches handlers, so the fields for the other pages stay null. The Account
 * page mirrors a read-receipt switch into a stored preference, and Data Usage opens a dialog that
 * reads and rewrites a per-network list of auto-download media codes. The Help and Assessment rows
 * launch an email chooser, an external viewer or the in-app web view. Stored settings go through
 * PreferenceProvider, which is read when a screen or dialog opens and written on each change or OK
 * press.
 */
package com.example.care24.bridge.Activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.example.care24.bridge.BroadcastModule.WebViewActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.utils.PreferenceProvider;

import java.util.ArrayList;
import java.util.List;

public class ProfileMenuActivity extends AppCompatActivity {

    private RelativeLayout wifi_auto_dwnld_relative;
    private RelativeLayout mobile_auto_dwnld_relative;

    private RelativeLayout faqRelative;
    private RelativeLayout contactUs_relative;
    private RelativeLayout policy_relative;
    private RelativeLayout terms_relative;

    private RelativeLayout personal_relative;
    private RelativeLayout temperament_relative;

    /**
     * Looked up only on the Account page; its checked state mirrors the READ_RECEIPT_SETTING
     * preference.
     */
    private Switch read_receipt_switch ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String pageType = intent.getStringExtra("pageType");

        getSupportActionBar().setTitle(pageType);
        // Each branch calls setContentView before findViewById, since the row ids exist only in
        // that page's layout; a pageType matching none of the four strings sets no layout and
        // wires no handlers.
        if(pageType.equals("Assessment")) {
            setContentView(R.layout.activity_profile_assesment);
            personal_relative = findViewById(R.id.personal_relative);
            temperament_relative = findViewById(R.id.temperament_relative);
            personal_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the assessment page inside WebViewActivity, passing the address, the
                    // screen title and a view mode string as extras.
                    Intent intent1 = new Intent(ProfileMenuActivity.this, WebViewActivity.class);
                    intent1.putExtra("url", "https://sample-host.example/app/assesment_k");
                    intent1.putExtra("title", "Assessment");
                    intent1.putExtra("viewStatus", "kys");
                    startActivity(intent1);
                }
            });
        }else if(pageType.equals("Account")){
           setContentView(R.layout.activity_profile_account);

            read_receipt_switch = findViewById(R.id.read_receipt_switch);
            // The stored value is compared as text, so the switch starts on only when it equals
            // "1"; any other stored value leaves it off.
            if(PreferenceProvider.get("READ_RECEIPT_SETTING").equals("1")){
                read_receipt_switch.setChecked(true);
            }else{
                read_receipt_switch.setChecked(false);
            }
            // Registered after the initial setChecked calls, so restoring the saved state does not
            // fire the listener and write the preference back.
            read_receipt_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked){
                        // Each toggle writes at once; there is no separate save step.
                        PreferenceProvider.save("READ_RECEIPT_SETTING" , 1);
                    }else{
                        PreferenceProvider.save("READ_RECEIPT_SETTING" , 0);
                    }
                }
            });

        }else if(pageType.equals("Data Usage")){
            setContentView(R.layout.activity_profile_data_usage);
            mobile_auto_dwnld_relative = findViewById(R.id.mobile_auto_dwnld_relative);
            wifi_auto_dwnld_relative = findViewById(R.id.wifi_auto_dwnld_relative);
            data_usage();
        }else if(pageType.equals("Help")){
            setContentView(R.layout.activity_profile_help);
            terms_relative = findViewById(R.id.terms_relative);
            policy_relative = findViewById(R.id.policy_relative);
            faqRelative = findViewById(R.id.faqRelative);
            contactUs_relative = findViewById(R.id.contactUs_relative);
            helpMenu();
        }
    }

    /**
     * The first argument of autoDownloadAlertBox picks the preference key: 1 for Wi-Fi, 0 for
     * mobile data.
     */
    private void data_usage(){

        wifi_auto_dwnld_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               autoDownloadAlertBox(1 ,"Over WiFi");
            }
        });

        mobile_auto_dwnld_relative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoDownloadAlertBox(0 ,"Using Mobile Data");
            }
        });
    }


    // Media type codes: 2 = photo, 4 = audio, 3 = video
    private void autoDownloadAlertBox(final int data_type , String title) {
        // Builds a dialog of three media checkboxes for the network chosen by data_type, pre-ticks
        // them from that network's saved list, and on OK overwrites the list.
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.autodownload_options_layout, null);
        final CheckBox photo_chk_box = dialogLayout.findViewById(R.id.photo_chk_box);
        final CheckBox audio_chk_box = dialogLayout.findViewById(R.id.audio_chk_box);
        final CheckBox video_chk_box = dialogLayout.findViewById(R.id.video_chk_box);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogLayout);
        builder.setTitle(title);
        // Not cancelable, so the back key or a tap outside cannot dismiss it; only OK or CANCEL
        // closes the dialog.
        builder.setCancelable(false);

        // Pre-ticking happens only when this network's key already exists. The saved value is a
        // list's text form and each code is found by substring search, e.g. "[2, 3]" ticks photo
        // and video but leaves audio alone.
        if(data_type == 0 && PreferenceProvider.contains("AUTO_DOWNLOAD_SETTING_OVER_MOBILE_DATA")){
            String auto_download_setting  = PreferenceProvider.get("AUTO_DOWNLOAD_SETTING_OVER_MOBILE_DATA");
                if ((auto_download_setting.contains(String.valueOf(2)))) {
                   photo_chk_box.setChecked(true);
                }
                if((auto_download_setting.contains(String.valueOf(4)))) {
                    audio_chk_box.setChecked(true);
                }
                if((auto_download_setting.contains(String.valueOf(3)))) {
                    video_chk_box.setChecked(true);
                }
        }else if(data_type == 1 && PreferenceProvider.contains("AUTO_DOWNLOAD_SETTING_OVER_WIFI")) {
            String auto_download_setting  = PreferenceProvider.get("AUTO_DOWNLOAD_SETTING_OVER_WIFI");
            if ((auto_download_setting.contains(String.valueOf(2)))) {
                photo_chk_box.setChecked(true);
            }
            if((auto_download_setting.contains(String.valueOf(4)))) {
                audio_chk_box.setChecked(true);
            }
            if((auto_download_setting.contains(String.valueOf(3)))) {
                video_chk_box.setChecked(true);
            }
        }
        // Collects codes in the fixed order photo, audio, video and saves List.toString(), so
        // ticking audio and video gives "[4, 3]". With nothing ticked it saves "[]", which still
        // counts as an existing key, and on reopen no box is set.
        builder.setPositiveButton("OK",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        List<Integer> auto_download_settings = new ArrayList();
                        if (photo_chk_box.isChecked()) {
                            auto_download_settings.add(2);
                        }
                        if (audio_chk_box.isChecked()) {
                            auto_download_settings.add(4);
                        }
                        if (video_chk_box.isChecked()) {
                            auto_download_settings.add(3);
                        }
                        if(data_type == 0) {
                            PreferenceProvider.save("AUTO_DOWNLOAD_SETTING_OVER_MOBILE_DATA",auto_download_settings.toString());
                        }else if(data_type == 1){
                            PreferenceProvider.save("AUTO_DOWNLOAD_SETTING_OVER_WIFI",auto_download_settings.toString());
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton("CANCEL",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // CANCEL drops any checkbox changes; nothing is written.
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Dereferences the four Help row fields, so it must run only after the Help layout is set and
     * those rows are looked up.
     */
    private void helpMenu() {
            contactUs_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the
                    // recipient goes in EXTRA_EMAIL as an array, with an empty subject and body.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    String[] emails = {"support@sample-host.example"};
                    intent.putExtra(Intent.EXTRA_EMAIL, emails);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "");
                    intent.putExtra(Intent.EXTRA_TEXT, "");

                    // When no app can handle the intent, a toast is shown instead of letting the
                    // exception end the activity.
                    try {
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ProfileMenuActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            policy_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The policy, FAQ and terms rows each open a fixed page with ACTION_VIEW,
                    // letting the system pick the app that shows it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sample-host.example/privacy-policy.php"));
                    startActivity(intent);
                }
            });


            faqRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sample-host.example/faq.php"));
                    startActivity(intent);
                }
            });


            terms_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://sample-host.example/terms_condition.php"));
                    startActivity(intent);
                }
            });
        }


}
