/*
 * Robolectric tests that drive the create-broadcast screen as a user would: fill the form, set
 * date and time through the pickers, confirm, and then check both the reply alert and the event
 * the back end stored. create() returns the alert that follows the confirmation, and answer()
 * polls until that reply replaces the pressed dialog. The three tests cover a recorded public
 * event, a time-slot clash the user overrides, and a live host-paid event refused for lack of
 * credit.
 */
package com.example.care24.bridge.BroadcastModule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.care24.bridge.Activity.MainActivity;
import com.example.care24.bridge.R;
import com.example.care24.bridge.TestApp;
import com.example.care24.bridge.utils.URLHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Creating broadcast events from the broadcast tab's Create Broadcast tile. */
@RunWith(RobolectricTestRunner.class)
public class CreateBroadcastTest {

    @Before
    public void setUp() throws Exception {
        // Wipes app and back-end state so event counts such as the MY_EVENT sizes below see only
        // what this test creates.
        TestApp.reset();
    }

    /**
     * Taps the tile on the main screen and returns the CreateBroadcastActivity that the tap
     * launched.
     */
    private static CreateBroadcastActivity openCreate(MainActivity main) throws Exception {
        Broadcasts.tap(main, "Create Broadcast");
        return Broadcasts.opened(main, CreateBroadcastActivity.class);
    }

    /** Types the form as the user does and confirms; the date picker gets 2031-05-01 and the time picker 18:30. */
    private static Dialog create(CreateBroadcastActivity create, String title, String charge) throws Exception {
        ((EditText) create.findViewById(R.id.broadcastTitle)).setText(title);
        ((EditText) create.findViewById(R.id.descTxt)).setText("About " + title);
        create.findViewById(R.id.tvDate).performClick();
        DatePickerDialog date = (DatePickerDialog) Broadcasts.dialog();
        // DatePicker months are zero-based, so 4 selects May and the picked date is 2031-05-01.
        date.updateDate(2031, 4, 1);
        Broadcasts.press(date, DialogInterface.BUTTON_POSITIVE);
        create.findViewById(R.id.tvTime).performClick();
        TimePickerDialog time = (TimePickerDialog) Broadcasts.dialog();
        // 18:30 in 24-hour time shows in 12-hour form, which the next assert pins as "06:30 PM";
        // the stored event_time is later checked against the same text.
        time.updateTime(18, 30);
        Broadcasts.press(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("06:30 PM", ((TextView) create.findViewById(R.id.tvTime)).getText().toString());
        ((EditText) create.findViewById(R.id.tvSessionCharge)).setText(charge);
        // Create only opens a confirmation; the request is sent when its positive button is
        // pressed.
        create.findViewById(R.id.createBtn).performClick();
        Dialog confirm = Broadcasts.dialog();
        assertTrue(Broadcasts.shown(confirm).contains("Do you want to Create Broadcast?"));
        Broadcasts.press(confirm, DialogInterface.BUTTON_POSITIVE);
        return answer(confirm);
    }

    /** The alert that answers the pressed one, once the back end replied (the loading spinner shows meanwhile). */
    private static Dialog answer(Dialog pressed) throws InterruptedException {
        // The reply must be a different dialog from the pressed one and must show text, so a
        // dialog with no message shown in the meantime is not taken for the reply.
        TestApp.waitUntil(() -> Broadcasts.dialog() != pressed && !Broadcasts.shown(Broadcasts.dialog()).isEmpty());
        return Broadcasts.dialog();
    }

    @Test
    public void recordedPublicEventPaidByAttendeesIsCreatedAndListedAsMine() throws Exception {
        // Signs in as this user and opens the main screen.
        MainActivity main = Broadcasts.home("u-create-1", "Asha");
        CreateBroadcastActivity create = openCreate(main);
        // The back end answers this user unpaid: live video is refused with the code's message.
        create.findViewById(R.id.btnLiveVideo).performClick();
        Dialog refused = Broadcasts.dialog();
        assertTrue(Broadcasts.shown(refused).contains("This feature is currently not available. Coming soon..."));
        // After the refusal the form keeps the recorded option selected, so the event below is
        // created as recorded.
        assertTrue(((RadioButton) create.findViewById(R.id.btnrecordedVideo)).isChecked());
        Broadcasts.press(refused, DialogInterface.BUTTON_POSITIVE);

        Dialog created = create(create, "Poetry night", "5");
        assertTrue(Broadcasts.shown(created).contains("Your broadcast 'Poetry night' is created."));
        // Pressing OK closes the form, which the next assert checks through isFinishing().
        Broadcasts.press(created, DialogInterface.BUTTON_NEGATIVE);   // OK
        assertTrue(create.isFinishing());

        // The My Broadcast list shows exactly the one event just created.
        assertEquals(Arrays.asList("Poetry night"), Broadcasts.column(Broadcasts.list(main, "My Broadcast"), R.id.tvTitle));
        // event_details is an object keyed by event id; after reset() it holds one key, so the
        // first key is this event.
        JSONObject mine = TestApp.postAs("u-create-1", URLHelper.MY_EVENT).getJSONObject("event_details");
        JSONObject row = mine.getJSONObject(mine.keys().next());
        // "2" for both codes matches what Events.create sends for a public event paid by
        // attendees.
        assertEquals("2", row.getString("event_type"));
        assertEquals("2", row.getString("payment_type"));
        assertEquals(1, row.getInt("is_recorded"));
        assertEquals("06:30 PM", row.getString("event_time"));
    }

    @Test
    public void occupiedSlotAsksAndStillProceedCreatesIt() throws Exception {
        MainActivity main = Broadcasts.home("u-create-2", "Ravi");
        // Seeds an event at the same date and time (2031-05-01, 06:30 PM) directly through the
        // API, so the form's event clashes with it.
        TestApp.postAs("u-create-2", URLHelper.CREATE_RECORDED_EVENT, "event_title", "Earlier talk", "event_description", "x",
                "event_date", "2031-05-01", "event_time", "06:30 PM", "event_type", "2", "payment_type", "2", "my_price", "0", "is_recorded", "1");
        CreateBroadcastActivity create = openCreate(main);
        create.findViewById(R.id.btnrecordedVideo).performClick();
        Dialog busy = create(create, "Second talk", "0");
        assertTrue(Broadcasts.shown(busy).contains("You already have a broadcast at this time."));
        // Pressing positive on the clash alert resends the request, and answer(busy) waits for the
        // reply after it.
        Broadcasts.press(busy, DialogInterface.BUTTON_POSITIVE);   // Still Proceed
        assertTrue(Broadcasts.shown(answer(busy)).contains("Your broadcast 'Second talk' is created."));
        // Both the seeded event and the new one are held.
        assertEquals(2, TestApp.postAs("u-create-2", URLHelper.MY_EVENT).getJSONObject("event_details").length());
    }

    @Test
    public void liveEventPaidByTheHostWithoutCreditShowsTheLowBalancePopup() throws Exception {
        // Only signs the user in; the create screen is launched next with its own extras instead
        // of through the tile.
        Broadcasts.home("u-create-3", "Mira");
        // A paid-tier user's starter passes is_diamond "1" (the back end stand-in never answers paid).
        CreateBroadcastActivity create = TestApp.launch(CreateBroadcastActivity.class, new Intent()
                .putExtra("title", "Create Broadcast").putExtra("price", "10").putExtra("isAllow", "1").putExtra("allow_public", true));
        create.findViewById(R.id.btnLiveVideo).performClick();
        create.findViewById(R.id.privateRadio).performClick();
        // The live, host-paid form also takes a duration and a speaker count, filled below before
        // creating.
        create.findViewById(R.id.payByMe).performClick();
        ((EditText) create.findViewById(R.id.tvDuration)).setText("2");
        ((EditText) create.findViewById(R.id.tvSpeakercount)).setText("1");
        Dialog low = create(create, "Board meeting", "5");
        assertTrue(Broadcasts.shown(low).contains("You do not have enough credits. This broadcast needs 20 credits."));
        Broadcasts.press(low, DialogInterface.BUTTON_POSITIVE);   // Add Credits
        // getNextStartedActivity consumes the intent the Add Credits tap recorded.
        Intent wallet = shadowOf(create).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), wallet.getComponent().getClassName());
        assertEquals(URLHelper.WALLETE_URL, wallet.getStringExtra("url"));
        // The form stays open, so nothing is lost while the wallet page shows.
        assertFalse(create.isFinishing());
        // The refused request stored no event.
        assertEquals(0, TestApp.postAs("u-create-3", URLHelper.MY_EVENT).getJSONObject("event_details").length());
    }
}
