/*
 * Robolectric tests that drive the home screen's profile tab the way a user would, by tapping its
 * rows, filling in its dialogs and answering the screens it opens. Each test signs in with its own
 * uid through openProfileTab, which launches the app from the splash screen and stores the
 * resulting main screen in the home field. Each test then checks its result in up to three places:
 * the saved preferences, the back end's profile answer from backEndProfile, and the database read
 * through TestApp.read. setUp resets TestApp before every test, so no test depends on another's
 * state.
 */
package com.example.care24.bridge.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.example.care24.bridge.Activity.CorporateActivity;
import com.example.care24.bridge.Activity.LoginActivity;
import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.Activity.SplashScreenActivity;
import com.example.care24.bridge.Activity.WebLoginScannerActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.URLHelper;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.TestBackend;

/** The profile tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Set by openProfileTab and read by every test afterwards, so a test must call openProfileTab
     * before it touches home.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // Runs before each test. Together with the distinct uid each test signs in with, this
        // keeps one test's profile, preferences and back end records from showing up in another.
        TestApp.reset();
    }

    private void openProfileTab(String uid) throws Exception {
        // The phone number is derived from the uid. The remainder of hashCode by 1000 lies between
        // -999 and 999, so Math.abs cannot overflow; a remainder of -42, for example, gives
        // "900000042". The suffix is not zero-padded, so the number's length varies with the uid.
        TestApp.signIn(uid, "9000000" + Math.abs(uid.hashCode() % 1000), "Asha");
        home = TestApp.next(TestApp.launch(SplashScreenActivity.class, new Intent()));
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(4);
        TestApp.idle();
    }

    private static AlertDialog dialog() {
        // Casts the most recent dialog Robolectric has seen, so it must be called after the click
        // that opens the dialog and the idle that follows it. It fails with a ClassCastException
        // if that dialog is not an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** What the back end now holds for the signed-in user, asked as the app asks at login. */
    private static JSONObject backEndProfile() throws Exception {
        // The tests read the fields name, email_id, corporate_id and dp from this JSON answer.
        return TestApp.post(URLHelper.getRegisterUser());
    }

    @Test
    public void changedNameReachesBackEndAndDatabase() throws Exception {
        openProfileTab("uid-profile-name");
        home.findViewById(R.id.update_name_rel).performClick();
        TestApp.idle();
        ((EditText) dialog().findViewById(R.id.edt_description)).setText("Asha Rao");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The NAME preference is the signal that the update has gone through, and only then are
        // the back end and the database checked.
        TestApp.waitUntil(() -> PreferenceProvider.get("NAME").equals("Asha Rao"));

        assertEquals("Asha Rao", backEndProfile().getString("name"));
        // The database holds the name under user/<uid>/name, so it must match the back end's copy.
        assertEquals("Asha Rao", TestApp.read("user/uid-profile-name/name"));
    }

    @Test
    public void webLoginPostsTheScannedCodeAndLogoutOpensLogin() throws Exception {
        openProfileTab("uid-profile-web");
        home.findViewById(R.id.webLoginRelative).performClick();
        WebLoginScannerActivity scanner = TestApp.next(home);
        // The scanner asks for a camera picture for a result; taking that request here lets the
        // test answer it with its own pictures.
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera answers with a picture: first one with no code in it, then the web page's QR code
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", qrPicture(null)));
        // A blank picture from qrPicture(null) must produce this toast.
        assertEquals("No QR code found. Please scan again.", ShadowToast.getTextOfLatestToast());
        // After a failed scan the scanner stays open and nothing is stored under scanValue.
        assertTrue(!scanner.isFinishing() && !PreferenceProvider.contains("scanValue"));
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", qrPicture("node-42")));
        // A picture whose code decodes to node-42 closes the scanner.
        assertTrue(scanner.isFinishing());
        // back on the profile tab, which posts the code to the back end as web_node_id
        TestApp.comeBack(home);
        // The toast appears only after the back end has answered, so the test waits for it before
        // asserting.
        TestApp.waitUntil(() -> "You are logged in on the web.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("You are logged in on the web.", ShadowToast.getTextOfLatestToast());
        // The back end must record node-42 against this uid, the value the profile tab posted.
        assertEquals("node-42", TestBackend.webLogin("uid-profile-web"));

        home.findViewById(R.id.Logout_relative).performClick();
        // Logout must open LoginActivity with logged_out set to "1" and remove the stored
        // FIREBASE_ID_TOKEN.
        Activity login = TestApp.next(home);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("1", login.getIntent().getStringExtra("logged_out"));
        assertTrue(!PreferenceProvider.contains("FIREBASE_ID_TOKEN"));
    }

    @Test
    public void emailCorporateIdAndShare() throws Exception {
        openProfileTab("uid-profile-corp");
        home.findViewById(R.id.email_id_relative).performClick();
        TestApp.idle();
        ((EditText) dialog().findViewById(R.id.email_id_tv)).setText("asha@example.com");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView email = home.findViewById(R.id.email_id);
        // After saving an address, the email row shows "Verification pending." instead of the
        // address, while the back end already holds the address.
        TestApp.waitUntil(() -> email.getText().toString().equals("Verification pending."));
        assertEquals("Verification pending.", email.getText().toString());
        assertEquals("asha@example.com", backEndProfile().getString("email_id"));

        home.findViewById(R.id.company_relative).performClick();
        TestApp.waitUntil(() -> {
            Intent started = shadowOf(home).peekNextStartedActivity();
            // An intent without a component is the permission request. It is taken off the queue
            // so that the next peek can reach the CorporateActivity intent behind it.
            if (started != null && started.getComponent() == null) shadowOf(home).getNextStartedActivity(); // the permission request
            return started != null && started.getComponent() != null;
        });
        CorporateActivity corporate = TestApp.next(home);
        Spinner choice = corporate.findViewById(R.id.corporateIdSpinner);
        for (int i = 0; i < choice.getCount(); i++)
            if (choice.getItemAtPosition(i).equals("Acme Corporation")) choice.setSelection(i);
        corporate.findViewById(R.id.setBtn).performClick();
        // Choosing Acme Corporation must store corporate id "2" in the preferences and send it to
        // the back end, where it comes back as a number.
        TestApp.waitUntil(() -> PreferenceProvider.get("MY_CORPORATE_ID").equals("2"));
        assertEquals("2", PreferenceProvider.get("MY_CORPORATE_ID"));
        assertEquals(2, backEndProfile().getInt("corporate_id"));

        home.findViewById(R.id.share_relative).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the start of the text is checked, so the share text may carry more after the invite
        // message.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(home.getString(R.string.invite_msg)));
    }

    @Test
    public void newPhotoReachesBackEndAndDatabase() throws Exception {
        openProfileTab("uid-profile-photo");
        home.findViewById(R.id.update_profile_picture).performClick();
        // Tapping the picture row opens the image cropper.
        CropImageActivity cropper = TestApp.next(home);
        // the gallery hands the cropper a picture; the cropped one comes back to home
        TestApp.pickPicture(cropper, 40, 40);
        // Hands the cropper's result code and data back to home as the answer to the request that
        // started the cropper, the way the system would when the cropper closes.
        shadowOf(home).receiveResult(cropper.getIntent(), shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The DP preference appears once the upload has finished; its presence is the test's
        // signal to go on.
        TestApp.waitUntil(() -> PreferenceProvider.contains("DP"));

        JSONObject profile = backEndProfile();
        // The dp value itself is the failure message, so a failing run shows the URL. The URL must
        // contain /files/.
        assertTrue(profile.getString("dp"), profile.getString("dp").contains("/files/"));
        // The database copy under user/<uid>/dp must be the same URL the back end holds.
        assertEquals(profile.getString("dp"), TestApp.read("user/uid-profile-photo/dp"));
    }

    /** A camera picture of the QR code holding text (a blank page when null). */
    private static Bitmap qrPicture(String text) throws WriterException {
        // A 240 by 240 white bitmap stands for the camera picture. The 200 by 200 code is drawn 20
        // pixels in from each edge, so 20 + 200 + 20 = 240 leaves a white border all round.
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        // With null text the blank page is returned, which the scanner must reject.
        if (text == null) return picture;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                if (code.get(x, y)) picture.setPixel(x + 20, y + 20, Color.BLACK);
        return picture;
    }
}
