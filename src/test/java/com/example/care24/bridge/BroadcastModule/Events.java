package com.example.care24.bridge.BroadcastModule;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.care24.bridge.Activity.ShowEventListTempActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.PreferenceProvider;
import com.example.care24.bridge.utils.URLHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import fm.liveswitch.Channel;
import fm.liveswitch.Client;

/** What the broadcast job tests share: users and events on the back end, the event lists, the phone book. */
final class Events {
    private Events() {}

    /** A registered user with a corporate id, known to the back end by name and number; stays signed in. */
    static void user(String fid, String phone, String name) throws Exception {
        TestApp.signIn(fid, phone, name);
        PreferenceProvider.save("MY_CORPORATE_ID", "1");
        TestApp.post(URLHelper.getCreateUserApi(), "name", name, "avatar_status", "NO_AVATAR");
    }
    /** A one-hour event the signed-in user creates (public when type is "2", paid by attendees at price); its id. */
    static String create(String title, String date, String type, String price, boolean recorded, String speakers) throws Exception {
        return TestApp.post(recorded ? URLHelper.CREATE_RECORDED_EVENT : URLHelper.CREATE_EVENT, "event_title", title,
                "event_description", "About " + title, "event_date", date, "event_time", "10:30 AM",
                "event_type", type, "payment_type", "2", "my_price", price, "attendee_count", "5", "event_duration", "1",
                "speaker_count", speakers).getString("event_id");
    }

    /** The event list screen opened last. */
    static ActivityController<ShowEventListTempActivity> list;

    /** Opens the list the broadcast tab's tile opens and taps the named event's banner: the screen it opens. */
    static <T extends Activity> T openFromList(int title, String event) throws Exception {
        Intent intent = new Intent().putExtra("title", PreferenceProvider.getContext().getString(title));
        list = Robolectric.buildActivity(ShowEventListTempActivity.class, intent).setup();
        TestApp.idle();
        RecyclerView rows = list.get().findViewById(R.id.myEventRecyleView);
        TestApp.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        while (shadowOf(list.get()).getNextStartedActivity() != null) ;   // so that next() gets what this tap starts
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
            if (((TextView) row(rows, i).findViewById(R.id.tvTitle)).getText().toString().equals(event))
                row(rows, i).findViewById(R.id.bannerImage).performClick();
        return TestApp.next(list.get());
    }

    /** Back on the event list after the opened screen closed: the titles it shows once it has reloaded. */
    static String backToList() throws Exception {
        RecyclerView.Adapter<?> before = ((RecyclerView) list.get().findViewById(R.id.myEventRecyleView)).getAdapter();
        list.pause().resume();
        RecyclerView rows = list.get().findViewById(R.id.myEventRecyleView);
        TestApp.waitUntil(() -> rows.getAdapter() != before);
        StringBuilder titles = new StringBuilder(String.valueOf(list.get().getSupportActionBar().getTitle()));
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++)
            titles.append(", ").append(((TextView) row(rows, i).findViewById(R.id.tvTitle)).getText());
        return titles.toString();
    }

    /** The list's row at position, laid out as the screen would. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The started screen the given one started last, if any, without consuming it. */
    static Intent started(Activity from) {
        return shadowOf(from).peekNextStartedActivity();
    }

    /** The message of the dialog shown last, null when none shows. */
    static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the button of the dialog shown last: an alert's button (DialogInterface.BUTTON_*) or a view id. */
    static void tap(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(button)
                : dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(button) : dialog.findViewById(button);
        view.performClick();
        TestApp.idle();
    }

    /** A second participant of a live channel, as another phone's media SDK client: the text lines it gets. */
    static final class Peer {
        final List<JSONObject> got = new CopyOnWriteArrayList<>();
        final Channel channel;

        Peer(String fid, String channelId) {
            channel = new Client(fid).register(new String[]{channelId}).waitForResult()[0];
            channel.addOnMessage((from, text) -> {
                try {
                    got.add(new JSONObject(text));
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            });
        }

        /** A line in the JSON the app's broadcast screen sends. */
        void send(String fid, String name, String type, String toId, String message, String... more) throws Exception {
            JSONObject line = new JSONObject().put("fromid", fid).put("messageType", type).put("toid", toId)
                    .put("timestamp", String.valueOf(System.currentTimeMillis())).put("name", name).put("message", message);
            for (int i = 0; i < more.length; i += 2) line.put(more[i], more[i + 1]);
            channel.sendMessage(line.toString());
        }

        JSONObject last(String type) throws Exception {
            for (int i = got.size() - 1; i >= 0; i--) if (got.get(i).getString("messageType").equals(type)) return got.get(i);
            return null;
        }
    }

    /** The device's phone book with the given name, number pairs. */
    static void phoneBook(String... nameNumbers) {
        PhoneBook.rows = nameNumbers;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    public static class PhoneBook extends ContentProvider {
        static String[] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < rows.length; i += 2) cursor.addRow(new Object[]{rows[i], rows[i + 1]});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
