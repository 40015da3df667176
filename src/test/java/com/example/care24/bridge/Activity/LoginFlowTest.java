package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A new user logs in with country code, number and the SMS code; the back end registers them. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /** From the launcher of a fresh install to the code screen, with the number typed and sent. */
    private VerificationActivity codeScreen(String number) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + number);
        SplashScreenActivity splash = TestApp.launch(SplashScreenActivity.class, new Intent());
        LoginActivity login = TestApp.next(splash);
        ((EditText) login.findViewById(R.id.login_country_code)).setText("91");
        ((EditText) login.findViewById(R.id.login_phone_number)).setText(number);
        login.findViewById(R.id.login_next).performClick();
        return TestApp.next(login);
    }

    /** Types the code into the six fields and taps submit; sign-in and registration run on timers. */
    private void submit(VerificationActivity screen, String code) throws Exception {
        int[] fields = {R.id.et1, R.id.et2, R.id.et3, R.id.et4, R.id.et5, R.id.et6};
        for (int i = 0; i < 6; i++)
            ((EditText) screen.findViewById(fields[i])).setText(code.substring(i, i + 1));
        assertTrue(screen.findViewById(R.id.submit).isEnabled());
        screen.findViewById(R.id.submit).performClick();
    }

    @Test
    public void theSentCodeRegistersTheUserAndOpensProfileCreation() throws Exception {
        VerificationActivity screen = codeScreen("9876500001");
        submit(screen, PhoneAuthProvider.lastSentCode());
        for (int i = 0; i < 3 && shadowOf(screen).peekNextStartedActivity() == null; i++)
            TestApp.waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        Activity profile = TestApp.next(screen);
        assertEquals(CreateProfileActivity.class, profile.getClass());
        assertTrue(screen.isFinishing());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), PreferenceProvider.get("FIREBASE_ID_TOKEN"));
        assertEquals("+91", PreferenceProvider.get("COUNTRY_CODE"));
        assertEquals("9876500001", PreferenceProvider.get("PHONE_NUMBER"));
        assertEquals("+91 9876500001", PreferenceProvider.get("FULL_PHONE_NUMBER"));
        assertEquals("device-9876500001", PreferenceProvider.get("IMEI"));
        // what the back end returned for the new user: no name yet, its referral code, its corporate list
        assertEquals("", profile.getIntent().getStringExtra("NAME"));
        assertFalse(PreferenceProvider.get("REF_CODE").isEmpty());
        assertTrue(new JSONObject(PreferenceProvider.get("CORPORATE_LIST")).length() > 0);
        assertEquals(PreferenceProvider.get("CORPORATE_LIST"), profile.getIntent().getStringExtra("corporate_list"));
        assertEquals("I am available", PreferenceProvider.get("STATUS_MESSAGE"));
    }

    @Test
    public void aWrongCodeShowsTheMessageAndStays() throws Exception {
        VerificationActivity screen = codeScreen("9876500002");
        String sent = PhoneAuthProvider.lastSentCode();
        submit(screen, sent.equals("000000") ? "111111" : "000000");
        TestApp.waitUntil(() -> "You have entered wrong OTP.".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("You have entered wrong OTP.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertFalse(PreferenceProvider.contains("FIREBASE_ID_TOKEN"));
    }
}
