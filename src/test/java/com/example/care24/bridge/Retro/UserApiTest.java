/*
 * Follows a user from registration to a stored profile through RetroHelper, as the login and
 * profile screens send it. The user registers, the profile is created with a multipart picture and
 * a chosen corporate id, and registration is then repeated to read the stored profile back. The
 * picture is fetched again from the returned URL to prove the bytes round-trip. A second test
 * writes a file through ImageUploadObserval into a buffer and records the order of its progress
 * and finish callbacks.
 */
package com.example.care24.bridge.Retro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.URLHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

/** Register, create the profile with a picture, then read the user back, as the login and profile screens do. */
@RunWith(RobolectricTestRunner.class)
public class UserApiTest {

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
    }

    @Test
    public void registeredProfileWithPictureKeepsItsCorporateId() throws Exception {
        BackendCalls.signIn("user-alice", "9000000001");
        JSONObject registered = TestApp.post(URLHelper.getRegisterUser(), "token_id", "token");
        assertEquals("1", registered.getString("status"));
        // A new user has corporate_id 0; corporate_list comes back as a JSON string that is parsed
        // again, and its first key is used as the corporate id.
        assertEquals(0, registered.getInt("corporate_id"));
        String corporateId = new JSONObject(registered.getString("corporate_list")).keys().next();

        // CreateProfileActivity with a picture: the corporate id goes through addParams
        byte[] picture = {1, 2, 3, 4};
        // Built like TestApp.post, but with the picture as a multipart part named image.
        AtomicReference<String> reply = new AtomicReference<>();
        RetroHelper helper = new RetroHelper(PreferenceProvider.getContext(), URLHelper.getCreateUserApi(),
                MultipartBody.Part.createFormData("image", "me.jpg", RequestBody.create(picture, MediaType.parse("image/jpeg"))),
                TestApp.callbacks(reply));
        helper.addParams("name", "Alice");
        helper.addParams("corporate_id", corporateId);
        helper.createProfilewithImage("Alice", "");
        // The reply arrives through TestApp.callbacks; a failure becomes a {"failure": ...}
        // object, which then fails the status check.
        JSONObject created = TestApp.await(reply);
        assertEquals("1", created.getString("status"));
        try (InputStream in = new URL(created.getString("dp")).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }

        // Registering again returns the stored profile, now with the chosen corporate id as a
        // number.
        JSONObject again = TestApp.post(URLHelper.getRegisterUser(), "token_id", "token");
        assertEquals("Alice", again.getString("name"));
        assertEquals(created.getString("dp"), again.getString("dp"));
        assertEquals(Integer.parseInt(corporateId), again.getInt("corporate_id"));

        // The corporate list request returns the id chosen above together with a non-empty label.
        JSONObject corporate = TestApp.post(URLHelper.getCorporateIDList());
        assertEquals(corporateId, corporate.getString("corporate_id"));
        assertTrue(corporate.getString("corporate_id_txt").length() > 0);

        JSONObject userData = TestApp.post(URLHelper.FETCH_USERDATA_API);
        assertEquals("1", userData.getString("status"));
        assertEquals(0, userData.getInt("credit"));
    }

    @Test
    public void anUploadedPictureReportsItsProgressThenItsEnd() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.jpg");
        // The file holds 5000 zero bytes in the app's cache directory.
        Files.write(picture.toPath(), new byte[5000]);
        List<String> seen = new ArrayList<>();
        Buffer sent = new Buffer();
        new ImageUploadObserval(picture, new ImageUploadObserval.UploadCallbacks() {
            public void onProgressUpdate(int percentage, String messageID) {
                seen.add(percentage + "%");
            }

            public void onError() {
                seen.add("error");
            }

            public void onFinish() {
                seen.add("finished");
            }
        }, "").writeTo(sent);
        // Runs anything queued on the main thread, so callbacks posted there are recorded before
        // the list is checked.
        TestApp.idle();
        assertEquals(5000, sent.size());
        // The expected list has two progress steps, then finished, and no error, while all 5000
        // bytes reach the buffer.
        assertEquals("[40%, 81%, finished]", seen.toString());
    }
}
