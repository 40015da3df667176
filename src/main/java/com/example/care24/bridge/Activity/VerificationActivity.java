/*
 * Runs phone-number sign-in. On creation it asks Firebase phone auth to send an SMS code to the
 * number passed in the intent. It then collects the six digits through six one-character fields
 * that move focus forward as digits are typed and backward on delete. The verification ID from
 * onCodeSent is kept in a field and combined with the typed code when submit is pressed. A delayed
 * background timer then signs in with Firebase and fetches a fresh ID token, and after a second
 * delay posts that token to the registration endpoint. A successful response is stored in
 * preferences and opens the profile screen, while a 90-second countdown controls when the resend
 * link appears.
 */
package com.example.care24.bridge.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.R;
import com.example.care24.bridge.Retro.RetroCallBacks;
import com.example.care24.bridge.Retro.RetroHelper;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.CommonUtils;
import com.example.care24.bridge.utils.Logger;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.URLHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnKeyListener so that a single onKey method handles backspace for all six pin fields,
 * telling them apart by view ID.
 */
public class VerificationActivity extends AppCompatActivity implements View.OnKeyListener {

    private static final String TAG = "VerificationActivity";

    /**
     * Six pin fields, each meant to hold one digit; the code is built by joining them in order
     * from et1 to et6.
     */
    private android.widget.EditText et1, et2, et3, et4, et5, et6;

    /**
     * Enabled only by btnVerification once all six fields hold one character, and disabled again
     * whenever any field becomes empty.
     */
    private android.widget.Button submit;

    private android.widget.TextView resend_otp;

    /**
     * Kept as a field so onFinish and onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    private android.widget.TextView resend_otp_timer;

    /**
     * Zero-pads minutes and seconds to two digits each, so 1 minute and 5 seconds prints as
     * "01:05".
     */
    private static final String FORMAT = "%02d:%02d";

    private PhoneAuthProvider authProvider;

    /**
     * phoneNumber and countryCode come from the intent and are reused for resend and registration.
     * verficationCode is filled by onCodeSent and is needed to build the credential on submit. otp
     * holds the SMS code retrieved automatically, if any.
     */
    private String phoneNumber, verficationCode, otp, countryCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        getSupportActionBar().hide();

        authProvider = PhoneAuthProvider.getInstance();

        // An OTP is only requested when the intent carries PHONE_NUMBER; otherwise verficationCode
        // stays null.
        if (getIntent().hasExtra("PHONE_NUMBER")) {
            phoneNumber = getIntent().getStringExtra("PHONE_NUMBER");
            countryCode = getIntent().getStringExtra("COUNTRY_CODE");
            // Requested before the fields below are bound; the verification callbacks are
            // delivered later through this activity, after onCreate has returned.
            sendOtp(countryCode, phoneNumber);
        }

        resend_otp = (android.widget.TextView) findViewById(R.id.resend_otp);
        resend_otp_timer = (android.widget.TextView) findViewById(R.id.resend_otp_timer);
        submit = (android.widget.Button) findViewById(R.id.submit);

        // Hidden until the countdown finishes, so the user must wait before asking for a new code.
        resend_otp.setVisibility(View.GONE);

        // Counts down 90 seconds, ticking once per second.
        countDownTimer = new CountDownTimer(90 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes are taken modulo the hour and seconds modulo the minute. For 75,000 ms,
                // toMinutes gives 1 and toHours gives 0, so minutes are 1; toSeconds gives 75
                // minus 60, so seconds are 15, and the text is "Resend OTP (01:15)".
                String time = "Resend OTP (" + String.format(FORMAT, TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)), TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))) + ")";
                resend_otp_timer.setText(time);
                // OR-ing in the underline flag on each tick leaves the flags unchanged after the
                // first tick.
                resend_otp_timer.setPaintFlags(resend_otp_timer.getPaintFlags()
                        | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                resend_otp_timer.setText("");
                resend_otp.setVisibility(View.VISIBLE);
                // The click listener is installed only once the countdown has ended. A click hides
                // the link and sends a new OTP but does not start the countdown again, so the link
                // stays hidden after that resend.
                resend_otp.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        resend_otp.setVisibility(View.GONE);
                        sendOtp(countryCode, phoneNumber);
                    }
                });
            }
        };
        countDownTimer.start();

        et1 = (android.widget.EditText) findViewById(R.id.et1);
        et2 = (android.widget.EditText) findViewById(R.id.et2);
        et3 = (android.widget.EditText) findViewById(R.id.et3);
        et4 = (android.widget.EditText) findViewById(R.id.et4);
        et5 = (android.widget.EditText) findViewById(R.id.et5);
        et6 = (android.widget.EditText) findViewById(R.id.et6);

        // Every field starts with the default background, and only et1 is highlighted as the place
        // to type.
        setDefaultPinBackground(et1);
        setDefaultPinBackground(et2);
        setDefaultPinBackground(et3);
        setDefaultPinBackground(et4);
        setDefaultPinBackground(et5);
        setDefaultPinBackground(et6);
        setFocusedPinBackground(et1);

        // All six fields share this activity's onKey, which handles backspace navigation.
        et1.setOnKeyListener(this);
        et2.setOnKeyListener(this);
        et3.setOnKeyListener(this);
        et4.setOnKeyListener(this);
        et5.setOnKeyListener(this);
        et6.setOnKeyListener(this);

        // View.setForeground exists only from API 23, so the greyed overlay is drawn only there;
        // on older versions setEnabled(false) alone marks the button as unavailable.
        Drawable res = getDrawable(R.drawable.btn_disable);
        if (Build.VERSION.SDK_INT >= 23) {
            submit.setForeground(res);
        }
        submit.setEnabled(false);


        // Each field's watcher reacts only to lengths 0 and 1; longer text matches neither branch.
        // One character checks whether the code is complete, then moves focus and the highlight to
        // the next field. An empty field disables submit and highlights itself, while moving back
        // to the previous field is left to onKey.
        et1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    // Runs before focus moves, so the button is enabled as soon as the sixth field
                    // is also filled.
                    btnVerification();
                    setFocusedPinBackground(et2);
                    et2.requestFocus();
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et5);
                    setDefaultPinBackground(et6);
                } else if (s.length() == 0) {
                    // Any cleared field means the code is incomplete, so the button gets the
                    // disabled overlay and is turned off again.
                    Drawable res = getDrawable(R.drawable.btn_disable);
                    if (Build.VERSION.SDK_INT >= 23) {
                        submit.setForeground(res);
                    }
                    submit.setEnabled(false);
                    setFocusedPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et5);
                    setDefaultPinBackground(et6);
                }
            }
        });

        et2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    btnVerification();
                    setFocusedPinBackground(et3);
                    et3.requestFocus();
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et5);
                    setDefaultPinBackground(et6);
                } else if (s.length() == 0) {
                    Drawable res = getDrawable(R.drawable.btn_disable);
                    if (Build.VERSION.SDK_INT >= 23) {
                        submit.setForeground(res);
                    }
                    submit.setEnabled(false);
                    setFocusedPinBackground(et2);
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et5);
                    setDefaultPinBackground(et6);
                }
            }
        });

        et3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    btnVerification();
                    setFocusedPinBackground(et4);
                    et4.requestFocus();
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et5);
                    setDefaultPinBackground(et6);
                } else if (s.length() == 0) {
                    Drawable res = getDrawable(R.drawable.btn_disable);
                    if (Build.VERSION.SDK_INT >= 23) {
                        submit.setForeground(res);
                    }
                    submit.setEnabled(false);
                    setFocusedPinBackground(et3);
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et5);
                    setDefaultPinBackground(et6);
                }
            }
        });

        et4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    btnVerification();
                    setFocusedPinBackground(et5);
                    et5.requestFocus();
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et6);
                } else if (s.length() == 0) {
                    Drawable res = getDrawable(R.drawable.btn_disable);
                    if (Build.VERSION.SDK_INT >= 23) {
                        submit.setForeground(res);
                    }
                    submit.setEnabled(false);
                    setFocusedPinBackground(et4);
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et5);
                    setDefaultPinBackground(et6);
                }
            }
        });

        et5.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 1) {
                    btnVerification();
                    setFocusedPinBackground(et6);
                    et6.requestFocus();
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et5);
                } else if (s.length() == 0) {
                    Drawable res = getDrawable(R.drawable.btn_disable);
                    if (Build.VERSION.SDK_INT >= 23) {
                        submit.setForeground(res);
                    }
                    submit.setEnabled(false);
                    setFocusedPinBackground(et5);
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et6);
                }
            }
        });

        et6.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The last field has no next field to move to; btnVerification hides the keyboard
                // here once all six are filled.
                if (s.length() == 1) {
                    setFocusedPinBackground(et6);
                    btnVerification();
                } else if (s.length() == 0) {
                    // Clearing the last field disables submit and keeps the highlight on it, so
                    // the user can retype the final digit.
                    Drawable res = getDrawable(R.drawable.btn_disable);
                    if (Build.VERSION.SDK_INT >= 23) {
                        submit.setForeground(res);
                    }
                    submit.setEnabled(false);
                    setFocusedPinBackground(et6);
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et5);
                }
            }
        });

        // The focus listeners keep exactly one field highlighted when the user taps a field
        // directly instead of being moved there by the watchers.
        et1.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    setFocusedPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et5);
                    setDefaultPinBackground(et6);
                }
            }
        });

        et2.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {

                if (hasFocus) {
                    setFocusedPinBackground(et2);
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et5);
                    setDefaultPinBackground(et6);
                }
            }
        });

        et3.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    setFocusedPinBackground(et3);
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et5);
                    setDefaultPinBackground(et6);
                }
            }
        });

        et4.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    setFocusedPinBackground(et4);
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et5);
                    setDefaultPinBackground(et6);
                }
            }
        });

        et5.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    setFocusedPinBackground(et5);
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et6);
                }
            }
        });

        et6.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(android.view.View v, boolean hasFocus) {
                if (hasFocus) {
                    setFocusedPinBackground(et6);
                    setDefaultPinBackground(et1);
                    setDefaultPinBackground(et2);
                    setDefaultPinBackground(et3);
                    setDefaultPinBackground(et4);
                    setDefaultPinBackground(et5);
                }
            }
        });

        // Builds the credential from the stored verification ID and the typed code, then signs in
        // after a delay.
        submit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks all six fields again after trimming, so a field holding only whitespace
                // counts as empty.
                if (!TextUtils.isEmpty(et1.getText().toString().trim()) && !TextUtils.isEmpty(et2.getText().toString().trim()) && !TextUtils.isEmpty(et3.getText().toString().trim()) && !TextUtils.isEmpty(et4.getText().toString().trim()) && !TextUtils.isEmpty(et5.getText().toString().trim()) && !TextUtils.isEmpty(et6.getText().toString().trim())) {
                    CommonUtils.showLoadingGif(VerificationActivity.this, 1);
                    // Joins the six digits in order, so fields holding 1, 2, 3, 4, 5 and 6 give
                    // "123456".
                    final String code = et1.getText().toString().trim() + et2.getText().toString().trim() + et3.getText().toString().trim() + et4.getText().toString().trim() + et5.getText().toString().trim() + et6.getText().toString().trim();

                    try {
                        // Pairs the code with the verification ID saved by onCodeSent.
                        final PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verficationCode, code);
                        // The task first runs after 3000 ms on the Timer's own thread and cancels
                        // the timer during that run, so sign-in is attempted once.
                        final Timer timer = new Timer();
                        timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                signInWithPhoneAuthCredential(credential);
                                timer.cancel();//terminate the timer thread
                            }
                        }, 3000, 3000);
                    } catch (Exception e) {
                        // Any exception from building the credential or scheduling the timer hides
                        // the loading indicator and shows a generic message.
                        CommonUtils.showLoadingGif(VerificationActivity.this, 0);
                        Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    // Each setText("") fires that field's watcher with an empty text, which
                    // disables submit and highlights that field; since et6 is cleared last, et6
                    // ends up highlighted.
                    et1.setText("");
                    et2.setText("");
                    et3.setText("");
                    et4.setText("");
                    et5.setText("");
                    et6.setText("");
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onTick and onFinish no longer touch this activity's views after
        // it is destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Enables submit, hides the keyboard and removes the disabled overlay only when every trimmed
     * field holds exactly one character; it never disables the button, which the watchers do.
     */
    private void btnVerification() {
        if (et1.getText().toString().trim().length() == 1 && et2.getText().toString().trim().length() == 1 && et3.getText().toString().trim().length() == 1 && et4.getText().toString().trim().length() == 1 && et5.getText().toString().trim().length() == 1 && et6.getText().toString().trim().length() == 1) {
            submit.setEnabled(true);
            hideSoftKeyboard(et6);
            if (Build.VERSION.SDK_INT >= 23) {
                submit.setForeground(null);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handles only key presses (ACTION_DOWN), so each backspace is acted on once and not again
        // on release.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Perform action on key press
            switch (v.getId()) {
                case R.id.et1:
                    // Backspace on et1 is consumed: an empty et1 stays as it is, since there is no
                    // earlier field to move to.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (et1.getText().length() == 0) {

                        } else if (et1.getText().length() == 1) {
                            et1.setText("");
                        }
                        return true;
                    }
                    break;

                case R.id.et2:
                    // Backspace on an empty field moves focus to the previous field, and on a
                    // filled field clears it. The field's watcher then disables submit. Returning
                    // true consumes the key so the default deletion does not also run.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (et2.getText().length() == 0) {
                            et1.requestFocus();
                        } else if (et2.getText().length() == 1) {
                            et2.setText("");
                        }
                        return true;
                    }
                    break;

                case R.id.et3:
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (et3.getText().length() == 0) {
                            et2.requestFocus();
                        } else if (et3.getText().length() == 1) {
                            et3.setText("");
                        }
                        return true;
                    }
                    break;

                case R.id.et4:
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (et4.getText().length() == 0) {
                            et3.requestFocus();
                        } else if (et4.getText().length() == 1) {
                            et4.setText("");
                        }
                        return true;
                    }
                    break;

                case R.id.et5:
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (et5.getText().length() == 0) {
                            et4.requestFocus();
                        } else if (et5.getText().length() == 1) {
                            et5.setText("");
                        }
                        return true;
                    }
                    break;

                case R.id.et6:
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (et6.getText().length() == 0) {
                            et5.requestFocus();
                        } else if (et6.getText().length() == 1) {
                            et6.setText("");
                        }
                        return true;
                    }
                    break;
            }

        }

        // Keys other than backspace go unhandled, so digits still reach the field and fire its
        // watcher.
        return false;
    }

    /**
     * Ignores a null field; otherwise closes the keyboard using the window token of the given
     * field.
     */
    public void hideSoftKeyboard(EditText et) {
        if (et == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    /**
     * On success this fetches a fresh ID token, then registers with the backend after a delay; on
     * failure it hides the loading indicator. Callbacks are tied to this activity through
     * addOnCompleteListener(this, ...).
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            Logger.error(TAG, "signInWithCredential:success");
                            final FirebaseUser user = task.getResult().getUser();

                            // Passing true forces a token refresh instead of reusing a cached one.
                            task.getResult().getUser().getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                @Override
                                public void onSuccess(GetTokenResult result) {
                                    Logger.error("Check token received");
                                    // The user's UID is stored under the key FIREBASE_ID_TOKEN,
                                    // and the token string itself under FIREBASE_TOKEN.
                                    PreferenceProvider.save("FIREBASE_ID_TOKEN", user.getUid());
                                    final String token = result.getToken();
                                    PreferenceProvider.save("FIREBASE_TOKEN", result.getToken());
                                    Timer timer = new Timer();
                                    // Runs once after 2000 ms on the Timer's thread, then cancels
                                    // itself. The loading indicator is hidden whether or not a
                                    // registration request was sent.
                                    timer.scheduleAtFixedRate(new TimerTask() {
                                        @Override
                                        public void run() {
                                            if (CommonUtils.isConnected()) {
                                                // Variables in FirebaseUpdaterHelper are
                                                // reinitialized before registering, so later
                                                // Firebase updates follow the newly signed-in user.
                                                FirebaseUpdaterHelper.reinitializeVariable();
                                                registerUser(countryCode, phoneNumber, token);
                                            } else {
                                                CommonUtils.alert(VerificationActivity.this, getResources().getString(R.string.no_internet));
                                            }
                                            CommonUtils.showLoadingGif(VerificationActivity.this, 0);
                                            timer.cancel();//terminate the timer thread
                                        }
                                    }, 2000, 2000);

                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // A failed token fetch stops the flow before registration: the
                                    // loader is hidden and a generic toast is shown.
                                    Logger.error(TAG, "getIdToken:failure" + e);
                                    CommonUtils.showLoadingGif(VerificationActivity.this, 0);
                                    Toast.makeText(getApplicationContext(), "Something went wrong.", Toast.LENGTH_LONG).show();

                                }
                            });
                        } else {
                            // Sign in failed, show a message for a wrong code
                            Logger.error(TAG, "signInWithCredential:failure" + task.getException());
                            // The loader is hidden on every sign-in failure, but only an
                            // invalid-credential error (a wrong code) is shown to the user; other
                            // failures are only logged.
                            CommonUtils.showLoadingGif(VerificationActivity.this, 0);
                            if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                Toast.makeText(getApplicationContext(), "You have entered wrong OTP.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
    }

    /**
     * The countryCode and phoneNumber parameters shadow the fields of the same name, and the
     * callbacks use these parameters. On status "1" the response is saved into preferences and the
     * profile screen is opened. Any other status, or a JSON error, shows the generic error toast.
     */
    private void registerUser(String countryCode, final String phoneNumber, String token) {
        RetroHelper retroHelper = new RetroHelper(getApplicationContext(), URLHelper.getRegisterUser(), new RetroCallBacks() {
            @Override
            public void onSuccess(String response) {
                Logger.error("Register user response " + response);
                try {
                    // The loader is hidden first, so every later branch leaves it closed.
                    CommonUtils.showLoadingGif(VerificationActivity.this, 0);
                    JSONObject obj = new JSONObject(response);
                    // The status is compared as the string "1"; a missing status key takes the
                    // error branch.
                    if (obj.has("status") && obj.getString("status").equals("1")) {
                        // The stored number is country code and number joined by a space, so "+1"
                        // and "2345" give "+1 2345".
                        if (PreferenceProvider.contains("FULL_PHONE_NUMBER")) {
                            // Local tables are cleared only when a different number was stored
                            // before. A first sign-in just saves the number, and the same number
                            // keeps existing data.
                            if (!PreferenceProvider.get("FULL_PHONE_NUMBER").equals(countryCode + " " + phoneNumber)) {
                                PreferenceProvider.removeKey("FULL_PHONE_NUMBER");
                                PreferenceProvider.save("FULL_PHONE_NUMBER", countryCode + " " + phoneNumber);
                                DatabaseInitializer.truncateTables(AppDatabase.getAppDatabase(VerificationActivity.this));
                            }
                        } else {
                            PreferenceProvider.save("FULL_PHONE_NUMBER", countryCode + " " + phoneNumber);
                        }
                        Intent createProfile = new Intent(getApplicationContext(), CreateProfileActivity.class);
                        // getString throws JSONException when dp or name is missing, which is
                        // caught below and shown as the generic error.
                        createProfile.putExtra("AVATAR", obj.getString("dp"));
                        createProfile.putExtra("NAME", obj.getString("name"));
                        if (obj.has("s_msg") && !TextUtils.isEmpty(obj.getString("s_msg"))) {
                            PreferenceProvider.save("STATUS_MESSAGE", obj.getString("s_msg"));
                        } else {
                            // Falls back to a default status message when s_msg is missing or
                            // empty.
                            PreferenceProvider.save("STATUS_MESSAGE", "I am available");
                        }

                        // corporate_list is read only when corporate_id is present and below 2,
                        // and it is then both passed to the next screen and saved.
                        if (obj.has("corporate_id") && obj.getInt("corporate_id") < 2) {
                            createProfile.putExtra("corporate_list", obj.getString("corporate_list"));
                            PreferenceProvider.save("CORPORATE_LIST", obj.getString("corporate_list"));
                        }

                        if (obj.has("ref_code")) { // Saving the reference code inside preference
                            PreferenceProvider.save("REF_CODE", obj.getString("ref_code"));
                        }

                        if (obj.has("email_id")) {
                            PreferenceProvider.save("EMAIL_ID", obj.getString("email_id"));
                        }
                        startActivity(createProfile);
                        // Finishes this activity and those below it in the same task, so Back from
                        // the profile screen does not return to verification.
                        ActivityCompat.finishAffinity(VerificationActivity.this);
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed or incomplete response ends here and the user stays on this
                    // screen.
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_message), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(String error) {
                // Shows the error string from the request layer; the loader was already hidden by
                // the timer task that sent this request.
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
            }
        });
        // The Firebase ID token is the only parameter added; the request is sent to
        // URLHelper.getRegisterUser().
        retroHelper.addParams("token_id", token);
        retroHelper.sendAjax();
    }

    /**
     * Both helpers pass a drawable to setViewBackground; the focused drawable marks the field that
     * expects the next digit.
     */
    private void setDefaultPinBackground(EditText editText) {
        setViewBackground(editText, getResources().getDrawable(R.drawable.textfield_focused_holo_light));
    }

    private void setFocusedPinBackground(EditText editText) {
        setViewBackground(editText, getResources().getDrawable(R.drawable.holo_focus));
    }

    /**
     * Used to set background of a view
     */
    public void setViewBackground(View view, Drawable background) {
        // Ignores a null view or drawable. setBackground exists from API 16 (JELLY_BEAN); earlier
        // versions use setBackgroundDrawable.
        if (view == null || background == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    public void showSoftKeyboard(EditText editText) {
        // Ignores a null field; otherwise asks the input method to show the keyboard for it with
        // no flags.
        if (editText == null)
            return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private void sendOtp(String countryCode, String phoneNumber) {
        // The full number is plain concatenation, so "+1" and "2345" become "+12345"; the country
        // code must already carry its prefix. Firebase gets a 60-second timeout for automatic SMS
        // retrieval, and its callbacks are bound to this activity.
        authProvider.verifyPhoneNumber(countryCode + phoneNumber, 60, TimeUnit.SECONDS, this, new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Fill the pin fields with the retrieved code, or sign in directly when no code is available
                otp = credential.getSmsCode();
                Logger.error("onVerificationCompleted:" + credential);
                // A six-character code from automatic retrieval is spread across the fields, which
                // fires each watcher, enables submit and highlights the fields in turn; the user
                // still presses submit. An empty code, as with instant verification, signs in
                // directly. Codes of any other length are ignored.
                if (!TextUtils.isEmpty(otp) && otp.length() == 6) {
                    et1.setText(String.valueOf(otp.charAt(0)));
                    et2.setText(String.valueOf(otp.charAt(1)));
                    et3.setText(String.valueOf(otp.charAt(2)));
                    et4.setText(String.valueOf(otp.charAt(3)));
                    et5.setText(String.valueOf(otp.charAt(4)));
                    et6.setText(String.valueOf(otp.charAt(5)));
                    hideSoftKeyboard(et6);
                } else if (TextUtils.isEmpty(otp)) {
                    // The loader is shown here because this path skips the submit button, which
                    // normally shows it.
                    CommonUtils.showLoadingGif(VerificationActivity.this, 1);
                    signInWithPhoneAuthCredential(credential);
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Logger.error("onVerificationFailed" + e);
                // Only invalid-request and too-many-requests failures show a centered toast; other
                // verification failures are just logged.
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                    CommonUtils.showCenterToast(VerificationActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG);
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // Too many requests
                    CommonUtils.showCenterToast(VerificationActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                // Each resend replaces the stored verification ID, so a credential built on submit
                // uses the most recent one.
                Logger.error("onCodeSent:" + verificationId + " " + token);
                // Save verification ID so it can be combined with the entered code
                verficationCode = verificationId;
            }
        });
    }
}
