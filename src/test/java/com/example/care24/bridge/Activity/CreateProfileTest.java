/*
 * Covers the profile screen that opens after phone verification, reached by relaunching the app
 * with the preferences that step leaves. The main test fills in a name, a referral code, a
 * corporate id from the preloaded list and a picture. It then checks that home opens, that the
 * back end and the Firebase user node hold the same profile, and that the registered flag is set.
 * The second test submits an empty name and checks for a field error, no navigation and no writes.
 */
package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.helpers.FirebaseUpdaterHelper;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** After verification the user names themself (referral code, corporate id, picture) and home opens. */
@RunWith(RobolectricTestRunner.class)
public class CreateProfileTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    /** Reopens the app after the code was verified (the preferences VerificationActivity leaves). */
    private CreateProfileActivity profileScreen(String uid, String phone) throws Exception {
        // The uid is saved as FIREBASE_ID_TOKEN; together with the country code, number and
        // installation flag, these keys are what the splash reads to go to the profile screen.
        PreferenceProvider.save("FIREBASE_ID_TOKEN", uid);
        PreferenceProvider.save("COUNTRY_CODE", "+91");
        PreferenceProvider.save("PHONE_NUMBER", phone);
        PreferenceProvider.save("IS_INSTALLATION", "1");
        // There are only two corporate entries, yet Acme Corporation appears at spinner position
        // 2, so the spinner holds at least one item ahead of the listed ones.
        PreferenceProvider.save("CORPORATE_LIST", "{\"1\":{\"id\":\"1\",\"short_name\":\"Individual\"},"
                + "\"2\":{\"id\":\"2\",\"short_name\":\"Acme Corporation\"}}");
        // Called after the saves so the helper's variables pick up the new uid and number rather
        // than earlier values.
        FirebaseUpdaterHelper.reinitializeVariable();
        return TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));
    }

    /** What the back end returns for this user now. */
    private JSONObject backEndUser() throws Exception {
        // Posts to the register endpoint and returns its JSON, which is the back end's current
        // record for the signed-in user.
        return TestApp.post("api/native/crud/register_user.php");
    }

    @Test
    public void nameCodeCorporateIdAndPictureCreateTheProfileAndOpenHome() throws Exception {
        CreateProfileActivity profile = profileScreen("uid-profile-1", "9000010001");
        ((EditText) profile.findViewById(R.id.enter_name)).setText("Meera");
        ((EditText) profile.findViewById(R.id.enter_refralCode)).setText("1000001");
        Spinner corporate = profile.findViewById(R.id.corporateIdSpinner);
        assertEquals("Acme Corporation", corporate.getItemAtPosition(2));
        // Selecting position 2 must result in corporate_id 2 being stored.
        corporate.setSelection(2);

        // a picture: the cropper asks the gallery, which hands back an image file
        profile.findViewById(R.id.add_profile_pic).performClick();
        CropImageActivity cropper = TestApp.next(profile);
        TestApp.pickPicture(cropper, 40, 30);
        // The cropper is taken as the next started activity, so its own intent serves as the
        // request whose result is fed back to the profile screen.
        shadowOf(profile).receiveResult(cropper.getIntent(), shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        profile.findViewById(R.id.create_profile).performClick();
        // Profile creation finishes asynchronously; the test waits until the screen has started
        // another activity, which must be MainActivity.
        TestApp.waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class, TestApp.next(profile).getClass());

        JSONObject stored = backEndUser();
        assertEquals("Meera", stored.getString("name"));
        assertEquals(2, stored.getInt("corporate_id"));
        // The back end's picture path must contain "/files/", and the Firebase user node must
        // carry exactly that string.
        assertTrue(stored.getString("dp").contains("/files/"));
        Map<?, ?> user = (Map<?, ?>) TestApp.read("user/uid-profile-1");
        assertEquals("Meera", user.get("name"));
        assertEquals(stored.getString("dp"), user.get("dp"));
        assertEquals("+91", user.get("c_code"));
        assertEquals("9000010001", user.get("p_no"));
        // The flag is stored as the string "1", not as a boolean.
        assertEquals("1", PreferenceProvider.get("IS_REGISTERED_SUCESSFULLY"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        CreateProfileActivity profile = profileScreen("uid-profile-2", "9000010002");
        profile.findViewById(R.id.create_profile).performClick();
        // Idles so that any work the refused click might have queued has run before the checks for
        // its absence.
        TestApp.idle();

        assertEquals("Enter name", ((EditText) profile.findViewById(R.id.enter_name)).getError().toString());
        assertNull(shadowOf(profile).peekNextStartedActivity());
        assertNull(TestApp.read("user/uid-profile-2"));
        // The registered flag must not merely be empty: the key must be absent altogether.
        assertFalse(PreferenceProvider.contains("IS_REGISTERED_SUCESSFULLY"));
    }
}
