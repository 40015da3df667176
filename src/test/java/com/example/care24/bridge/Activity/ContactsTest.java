/*
 * Tests the contacts screen against a phone book served by PhoneBook and users registered with the
 * back end over HTTP; the main screen's button opens the list. The list keeps only phone book
 * entries whose numbers match registered users, whatever format the phone stores them in. The test
 * searches it, shares an invite with the referral code, opens a chat, and from the privacy screen
 * shows only starred contacts. A second test holds the list's loading back so a search can be
 * typed first.
 */
package com.example.care24.bridge.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.PreferenceProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** The phone book is uploaded, the registered contacts list, search, invite, chat, hidden list. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /** The device's contacts provider: phone rows as the phone book holds them. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the test's helpers share
         * it; setUp clears it because statics outlive a test.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets every row with just the name and number columns, whatever
            // projection, selection or order was asked for.
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // phoneBook adds its rows through this insert, via the content resolver.
            rows.add(new Object[]{values.getAsString(Phone.DISPLAY_NAME), values.getAsString(Phone.NUMBER)});
            return uri;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        PhoneBook.rows.clear();
        // Registering under the contacts authority makes the app's phone book queries reach this
        // provider.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // Granting these up front keeps the screens from stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    static void phoneBook(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, values);
    }

    /** Another user's app registering with the back end. */
    static void registered(String fid, String phone, String name) throws Exception {
        // Only the name is URL-encoded, so "Ravi Kumar" becomes "Ravi+Kumar". c_code is written
        // already encoded, %2B91 being +91, and the ids and digits need no encoding.
        String body = "firebase_userid=" + fid + "&p_no=" + phone + "&c_code=%2B91&name=" + URLEncoder.encode(name, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication().getString(R.string.base_url)
                + "api/native/crud/create_user.php").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Reading the response code sends the request, and 200 confirms the back end accepted the
        // registration.
        assertEquals(200, c.getResponseCode());
    }

    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text of the options menu's search field without submitting, so only the text-change
     * path filters the list.
     */
    private static void type(Activity screen, String text) {
        ((SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.custom_action_search).getActionView()).setQuery(text, false);
    }

    @Test
    public void phoneBookIsUploadedAndRegisteredContactsListSearchInviteChatAndHide() throws Exception {
        registered("contacts-ravi", "9000000062", "Ravi Kumar");
        registered("contacts-sita", "9000000063", "Sita");
        // The phone book writes the registered numbers with spaces, a +91 prefix, brackets and
        // dashes, and Plumber's number is not registered, so two rows are expected.
        phoneBook("Sita", "90000 00063");
        phoneBook("Ravi", "+91 (900) 000-0062");
        phoneBook("Plumber", "9876500000");
        MainActivity main = ChatsListTest.home("contacts-me");
        // Saved after sign-in; the invite text below must contain it.
        PreferenceProvider.save("REF_CODE", "1000042");

        main.findViewById(R.id.fab).performClick();
        ContactListActivity contacts = TestApp.next(main);
        RecyclerView list = contacts.findViewById(R.id.contacts_list_r_view);
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        TestApp.idle();
        // Rows use the phone book name, Ravi rather than the registered Ravi Kumar, sorted by
        // name, with the number shown as +91 and ten digits.
        assertEquals("Ravi", rowText(list, 0, R.id.contact_list_name));
        assertEquals("+91 9000000062", rowText(list, 0, R.id.contact_list_number));
        assertEquals("Sita", rowText(list, 1, R.id.contact_list_name));

        // Upper-case SI still finds Sita, so the search ignores case.
        type(contacts, "SI");
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        TestApp.idle();
        assertEquals("Sita", rowText(list, 0, R.id.contact_list_name));
        type(contacts, "");
        TestApp.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        TestApp.idle();

        contacts.findViewById(R.id.invite_relative).performClick();
        Intent invite = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).contains(" 1000042\n"));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contacts_relative).performClick();
        // Choosing a contact closes the list and opens the chat, titled with the phone book name.
        assertTrue(contacts.isFinishing());
        SingleChatActivity chat = TestApp.next(contacts);
        assertEquals("Ravi", chat.getSupportActionBar().getTitle());

        AppDatabase db = AppDatabase.getAppDatabase(RuntimeEnvironment.getApplication());
        Buddy sita = DatabaseInitializer.getBuddyDetailsFromID(db, "contacts-sita");
        // Starring Sita directly in the database puts her on the starred list that the privacy
        // screen opens.
        sita.setIs_starred(1);
        DatabaseInitializer.updateBudddy(db, sita);
        PrivacyActivity privacy = TestApp.launch(PrivacyActivity.class, new Intent());
        privacy.findViewById(R.id.starred_relative).performClick();
        ContactListActivity hidden = TestApp.next(privacy);
        RecyclerView hiddenList = hidden.findViewById(R.id.contacts_list_r_view);
        TestApp.idle();
        assertEquals(1, hiddenList.getAdapter().getItemCount());
        assertEquals("Sita", rowText(hiddenList, 0, R.id.contact_list_name));
        assertEquals(View.GONE, hidden.findViewById(R.id.invite_relative).getVisibility());
    }

    @Test
    public void searchTypedBeforeTheListLoadsLeavesTheLoadedListWhole() throws Exception {
        registered("contacts-asha", "9000000064", "Asha");
        phoneBook("Asha", "9000000064");
        MainActivity main = ChatsListTest.home("contacts-me2");
        List<Runnable> reading = new ArrayList<>();
        // Running AsyncTasks through this collector holds back the list's loading, so the search
        // below is typed before any contact is read.
        ShadowPausedAsyncTask.overrideExecutor(reading::add);
        main.findViewById(R.id.fab).performClick();
        ContactListActivity contacts = TestApp.next(main);
        type(contacts, "zz");
        // Copied first because running the held tasks may queue more into reading.
        new ArrayList<>(reading).forEach(Runnable::run);
        RecyclerView list = contacts.findViewById(R.id.contacts_list_r_view);
        // The single registered contact still shows: the earlier "zz" query does not filter the
        // list once it loads.
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
