/*
 * Collects a display name, an optional cropped profile photo, an optional referral code and, when
 * the launching intent carries a corporate list, a corporate id, then registers the user. A
 * prefilled avatar and name come from intent extras or, failing those, from values saved in
 * PreferenceProvider on an earlier launch. Pressing create picks one of three paths: a multipart
 * upload when a new crop exists, a direct jump to the Firebase step when the prefilled avatar is
 * reused with an unchanged name, or a plain form request through updateUserDetails. Each
 * successful path saves NAME and DP to preferences and then calls updateUserTable, which reads and
 * writes the user's node in the Firebase user table and opens MainActivity. The fields name,
 * ref_code, image and profileBitmap are shared between the click handler, the crop result and
 * these callbacks.
 */
package com.example.care24.bridge.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.example.care24.bridge.Pojo.UserTablePojo;
import com.example.care24.bridge.R;
import com.example.care24.bridge.Retro.APIInterface;
import com.example.care24.bridge.Retro.ImageUploadObserval;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.RoundedImageView;
import com.example.care24.bridge.utils.URLHelper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.MultipartBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ImageUploadObserval.UploadCallbacks because the upload path passes this activity to
 * the ImageUploadObserval that wraps the picture file.
 */
public class CreateProfileActivity extends AppCompatActivity implements ImageUploadObserval.UploadCallbacks {

    private Button create_profile;
    private EditText enter_name,enter_refralCode;
    private Spinner corporateIdSpinner;
    /**
     * Root child in the Firebase Realtime Database; each user's record sits beneath it, keyed by
     * the FIREBASE_ID_TOKEN preference.
     */
    private static final  String USER_TABLE = "user";
    private RoundedImageView profile_pic = null;
    private ImageView add_profile_pic;
    /**
     * Non-null only after a successful crop in onActivityResult, and its presence is what sends
     * the click handler down the upload path.
     */
    private Bitmap profileBitmap;
    /**
     * The cropped file that is actually uploaded; it is set together with profileBitmap, so it is
     * present whenever that bitmap is.
     */
    private File image;

    public APIInterface apiInterface;

    /**
     * True for two seconds after the first back press, during which a second press really leaves
     * the screen.
     */
    boolean doubleBackToExitPressedOnce = false;


    private String isNewUser="false";
    private String avatar = "";
    /**
     * Only ever set to "NO_AVATAR", and only when no avatar URL is known, so the server can tell a
     * missing picture from a URL.
     */
    private String AVATAR_STATUS;
    private String name="";
    private String previousName="";
    private String ref_code;
    /**
     * Copied from the lr_mts child of the user's Firebase record, or 0 for a new user or a record
     * without it, and passed to MainActivity as an extra.
     */
    private long lr_messageTS=0L;
    private long serverMessageTimestamp=0L;

    /**
     * Parallel to idArryList: spinner position i shows nameArryList.get(i) and submits
     * idArryList.get(i). Index 0 holds a placeholder paired with "-1". Both stay null when no
     * corporate list is given, which is how later code skips every corporate check.
     */
    ArrayList<String> nameArryList;
    ArrayList<String> idArryList;

    public LinearLayout referal_linear;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any save, get or contains call below.
        PreferenceProvider.initialize(this);
        setContentView(R.layout.activity_create_profile);
        getSupportActionBar().hide();

        PreferenceProvider.save("IS_INSTALLATION", "1");
        enter_name = (EditText) findViewById(R.id.enter_name);
        enter_refralCode = (EditText) findViewById(R.id.enter_refralCode);
        corporateIdSpinner = findViewById(com.bridge.viztarInfotech.R.id.corporateIdSpinner);
        enter_name.setBackground(null);
        enter_refralCode.setBackground(null);
        create_profile = (Button) findViewById(R.id.create_profile);
        profile_pic = (RoundedImageView) findViewById(R.id.profile_pic);
        profile_pic.setBorderWidth(2);
        add_profile_pic = (ImageView) findViewById(R.id.add_profile_pic);
        referal_linear = (LinearLayout) findViewById(R.id.referal_linear);
        // Intent extras win over stored values; saving them lets a later launch without extras
        // restore the same prefill until a successful upload clears it.
        if(getIntent().hasExtra("AVATAR")){
            avatar = getIntent().getStringExtra("AVATAR");
            previousName = getIntent().getStringExtra("NAME");

            PreferenceProvider.save("AVATAR", avatar);
            PreferenceProvider.save("PREVIOUSNAME", previousName);
        }else if (PreferenceProvider.contains("AVATAR")){
            avatar = PreferenceProvider.get("AVATAR");
            previousName=PreferenceProvider.get("PREVIOUSNAME");
        }

        // The spinner is shown only for a non-empty corporate_list extra; otherwise it is hidden
        // and nameArryList stays null.
        if(getIntent().hasExtra("corporate_list") &&
        !TextUtils.isEmpty(getIntent().getStringExtra("corporate_list"))){
            String corporate_list = getIntent().getStringExtra("corporate_list");

            nameArryList =new ArrayList<>();
            idArryList =new ArrayList<>();
            // Clearing previousName here keeps the name field empty and the referral row visible
            // for corporate sign-ups, since the check further down reads this field.
            previousName = "";
            nameArryList.add("---Select your Corporate Id---");
            idArryList.add("-1");

            try {
                // Expects an object whose values are objects with short_name and id; the outer
                // keys are ignored. For example {"k":{"short_name":"Acme","id":"7"}} yields names
                // [placeholder, Acme] and ids ["-1", "7"].
                JSONObject jsonObject = new JSONObject(corporate_list);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()){
                    JSONObject argObj=jsonObject.getJSONObject(keys.next());

                    nameArryList.add(argObj.getString("short_name"));
                    idArryList.add(argObj.getString("id"));
                }

                ArrayAdapter<String> adapter=new ArrayAdapter<>(CreateProfileActivity.this,android.R.layout.simple_spinner_item,nameArryList);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                corporateIdSpinner.setAdapter(adapter);

            } catch (JSONException e) {
            }
        }else {
            corporateIdSpinner.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(avatar)){
            // Shows the known avatar URL through Glide, with R.drawable.profile as the fallback
            // image.
            CommonUtils.glideImageUsingURL(getApplicationContext(), avatar,profile_pic,R.drawable.profile);
        }

        // A known previous name marks a returning user, so the field is prefilled and the referral
        // code row is hidden.
        if(!TextUtils.isEmpty(previousName)) {
            enter_name.setText(previousName);
            referal_linear.setVisibility(View.GONE);
        }else{
            referal_linear.setVisibility(View.VISIBLE);
        }


        create_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs in order: a blank trimmed name is rejected first, then, only
                // when a corporate list exists, the placeholder selection.
                if (TextUtils.isEmpty(enter_name.getText().toString().trim())) {
                    enter_name.setError("Enter name");
                } else {
                // Position 0 is the "---Select your Corporate Id---" placeholder, so it counts as
                // no choice.
                if(nameArryList!=null && corporateIdSpinner.getSelectedItemPosition()==0){
                    CommonUtils.alert(CreateProfileActivity.this,"Please set proper Corporate Id");
                }
                else{
                ref_code = enter_refralCode.getText().toString().trim();
                if(TextUtils.isEmpty(ref_code)){
                    ref_code="";
                }
                // Passing 1 shows the loading indicator; each failure branch and the Firebase read
                // later pass 0 to hide it.
                CommonUtils.showLoadingGif(CreateProfileActivity.this, 1);
                name=enter_name.getText().toString().trim();
                // A freshly cropped picture takes priority over any prefilled avatar.
                if (profileBitmap != null) {
                    // Wraps the cropped file as the request body of the "image" form part and
                    // reports upload events back to this activity.
                    ImageUploadObserval fileObserval = new ImageUploadObserval(image, CreateProfileActivity.this, "");
                    MultipartBody.Part multipartImage = MultipartBody.Part.createFormData("image", image.getName(), fileObserval);

                    RetroHelper retroHelper = new RetroHelper(getApplicationContext(), URLHelper.getCreateUserApi(), multipartImage, new RetroCallBacks() {
                        @Override
                        public void onSuccess(String response) {
                            Logger.error("Avatar upload " + response);
                            try {
                                JSONObject object=new JSONObject(response);

                                // Status "1" means success; any other status value hides the
                                // loader and shows the server's message text.
                                if (object.has("status") && object.getString("status").equals("1")) {
                                    //success
                                    PreferenceProvider.save("NAME", name);
                                    // Prefers the picture URL the server returns as dp and
                                    // otherwise keeps the prefilled avatar.
                                    if (object.has("dp"))
                                        PreferenceProvider.save("DP", object.getString("dp"));
                                    else
                                        PreferenceProvider.save("DP",avatar);

                                    // Cleared only after success, so a failed attempt still
                                    // restores the same prefill on the next launch.
                                    PreferenceProvider.removeKey("AVATAR");
                                    PreferenceProvider.removeKey("PREVIOUSNAME");
                                    updateUserTable();
                                }else if(object.has("status")){
                                    CommonUtils.showLoadingGif(CreateProfileActivity.this, 0);
                                    Toast.makeText(getApplicationContext(),object.getString("message"),Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                CommonUtils.showLoadingGif(CreateProfileActivity.this, 0);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            CommonUtils.showLoadingGif(CreateProfileActivity.this, 0);
                            Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG).show();
                        }
                    });

                    retroHelper.addParams("name", name);
                    // The spinner position indexes idArryList directly; position 0 is skipped, so
                    // "-1" is never sent.
                    if(nameArryList!=null && corporateIdSpinner.getSelectedItemPosition()>0)
                        retroHelper.addParams("corporate_id",idArryList.get(corporateIdSpinner.getSelectedItemPosition()));
                    retroHelper.createProfilewithImage(name, ref_code);
                }else if (avatar!=null && !TextUtils.isEmpty(avatar) && (name.equals(previousName))){
                    PreferenceProvider.save("NAME", name);
                    PreferenceProvider.save("DP",avatar);
                    updateUserTable();
                } else {
                    // The avatar URL itself travels as avatar_status when one is known; otherwise
                    // the literal "NO_AVATAR" is sent.
                    if(avatar!=null && !TextUtils.isEmpty(avatar)){
                        updateUserDetails(avatar);
                    }else {
                        AVATAR_STATUS = "NO_AVATAR";
                        updateUserDetails(AVATAR_STATUS);
                    }
                }
            }
          }
            }
        });



        add_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CropImage.activity(null)
                        .setGuidelines(CropImageView.Guidelines.ON)
                        .setAspectRatio(1, 1)
                        .start(CreateProfileActivity.this);
            }
        });

    }


    /**
     * Sends name, referral code, avatar status and the optional corporate id as plain parameters.
     * On status "1" it requires a dp field in the reply; if dp is absent, getString throws, the
     * loader is hidden and the generic error message is shown instead of continuing.
     */
    private void updateUserDetails(String Avatar_Status) {
        RetroHelper retroHelper = new RetroHelper(getApplicationContext(), URLHelper.getCreateUserApi(), new RetroCallBacks() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object=new JSONObject(response);

                    if (object.has("status") && object.getString("status").equals("1")) {
                        //success
                        PreferenceProvider.save("NAME", name);
                        PreferenceProvider.save("DP", object.getString("dp"));
                        updateUserTable();
                    }else if(object.has("status")){
                        CommonUtils.showLoadingGif(CreateProfileActivity.this, 0);
                        Toast.makeText(getApplicationContext(),object.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    CommonUtils.showLoadingGif(CreateProfileActivity.this, 0);
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),getString(R.string.error_message),Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(String error) {
                CommonUtils.showLoadingGif(CreateProfileActivity.this, 0);
                Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG).show();
            }
        });

        retroHelper.addParams("avatar_status", Avatar_Status);
        retroHelper.addParams("name", name);
        retroHelper.addParams("ref_code", ref_code);
        if(nameArryList!=null && corporateIdSpinner.getSelectedItemPosition()>0)
            retroHelper.addParams("corporate_id",idArryList.get(corporateIdSpinner.getSelectedItemPosition()));
        retroHelper.sendAjax();
    }

    /**
     * Reads the user's node once, builds a UserTablePojo from it and the saved preferences, writes
     * it back, and always ends by opening MainActivity when the read returns data or an empty
     * snapshot.
     */
    public void updateUserTable() {
        // The node key is the FIREBASE_ID_TOKEN preference, which must already be saved before
        // this screen finishes.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child(USER_TABLE).child(PreferenceProvider.get("FIREBASE_ID_TOKEN"));
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Hidden as soon as any snapshot arrives, before the branches run, so both new and
                // existing users clear the loader.
                CommonUtils.showLoadingGif(CreateProfileActivity.this, 0);
                Logger.error("LoginActivity data "+dataSnapshot);
                // A null value means no record exists yet, which selects the new-user branch.
                if (dataSnapshot.getValue() != null) {
                    isNewUser = "false";
                    // An exception here is only printed; navigation below still runs, with
                    // whatever lr_messageTS held before.
                    try {
                        Logger.error("Login data "+dataSnapshot.getValue().toString());
                        HashMap<String, Object> map = (HashMap<String, Object>) dataSnapshot.getValue();
                        if (map.containsKey("lr_mts")) {
                            String lasttimestamp = String.valueOf(map.get("lr_mts"));
                            Logger.error("lasttimestamp  json " + lasttimestamp);
                            // The stored value is turned into a string and then parsed, so both a
                            // numeric 1234 and a string "1234" give 1234L.
                            lr_messageTS = Long.parseLong(String.valueOf((Object) map.get("lr_mts")));
                        } else {
                            Logger.error("lasttimestamp  no json ");
                            lr_messageTS = 0L;
                        }
                        String blocked_by_me="";
                        String blocked_by_other="";
                        // Missing block lists default to empty strings, and both are saved to
                        // preferences in every existing-user case, replacing older values.
                        if (map.containsKey("blocked_by_me")) {
                            blocked_by_me = String.valueOf( map.get("blocked_by_me"));
                        }
                        if (map.containsKey("blocked_by_other")) {
                            blocked_by_other = String.valueOf (map.get("blocked_by_other"));
                        }
                        PreferenceProvider.save("BLOCKED_BY_ME",blocked_by_me);
                        PreferenceProvider.save("MY_BLOCKED_BY_OTHERS",blocked_by_other);
                        // Keeps the user's existing status message and falls back to "Available"
                        // when none is stored.
                        String s_msg="Available";
                        if (map.containsKey("s_msg")) {
                            s_msg = String.valueOf( map.get("s_msg"));
                        }
                        // ServerValue.TIMESTAMP is a placeholder that the Firebase server replaces
                        // with its own time on write, so the device clock is not used.
                        UserTablePojo userTablePojo = new UserTablePojo(name, PreferenceProvider.get("COUNTRY_CODE"),
                                PreferenceProvider.get("PHONE_NUMBER"), PreferenceProvider.get("DP"), ServerValue.TIMESTAMP, 1, 1, true,s_msg,blocked_by_me,blocked_by_other);
                        updateUserInfo(userTablePojo);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A new record starts with the default status message and empty block lists.
                    UserTablePojo userTablePojo = new UserTablePojo(name, PreferenceProvider.get("COUNTRY_CODE"),
                            PreferenceProvider.get("PHONE_NUMBER"), PreferenceProvider.get("DP"), ServerValue.TIMESTAMP, 1, 1, true,"Available","","");
                    createUserInfo(userTablePojo);
                    isNewUser = "true";
                    Logger.error("lasttimestamp  new user ");
                    lr_messageTS = 0L;
                }
                // Set after both branches, so the flag is saved whenever a snapshot arrives,
                // including after a caught exception.
                PreferenceProvider.save("IS_REGISTERED_SUCESSFULLY", "1");

                // Runs only after the user node write has been issued and before moving on to
                // MainActivity.
                FirebaseUpdaterHelper.createUserPersonalTable();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("lr_messageTS", lr_messageTS);
                // NEW_TASK together with CLEAR_TASK drops this screen from the back stack, so Back
                // in MainActivity cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Logger.error("LoginActivity error "+error);
                CommonUtils.showLoadingGif(CreateProfileActivity.this, 0);
            }
        });
    }

    public void updateUserInfo(UserTablePojo userTablePojo) {
        // setValue replaces the whole node at this path with the fields of the POJO.
        FirebaseDatabase.getInstance().getReference().child(USER_TABLE).child(PreferenceProvider.get("FIREBASE_ID_TOKEN")).setValue(userTablePojo);
    }

    private void createUserInfo(UserTablePojo userTablePojo) {
        // Writes to the same path in the same way as updateUserInfo; it is called only for the
        // new-user branch.
        FirebaseDatabase.getInstance().getReference().child(USER_TABLE).child(PreferenceProvider.get("FIREBASE_ID_TOKEN")).setValue(userTablePojo);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Allows only success or the cropper's error code through, so a cancelled crop leaves the
        // previous picture and file untouched.
        if (resultCode == RESULT_OK || resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                try {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    if (resultCode == RESULT_OK) {
                        Log.e("check uri", " " + result.getUri());
                        // Builds the upload file from the crop result's URI path, while the bitmap
                        // below is decoded through the content resolver for the preview.
                        image = new File(result.getUri().getPath());
                        image.getName();
                        // If decoding throws, image is already replaced but profileBitmap keeps
                        // its earlier value, since the catch only prints the error.
                        profileBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), result.getUri());
                        profile_pic.setImageBitmap(profileBitmap);

                    } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                        Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A second press within the window performs the normal back action and leaves the screen.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Resets the flag after 2000 ms, so two presses more than two seconds apart each show the
        // toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    public void onProgressUpdate(int percentage, String fileName) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onFinish() {

    }
}
