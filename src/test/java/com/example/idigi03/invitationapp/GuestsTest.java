/*
 * Robolectric tests drive the guest screens against the harness server: the full guest list with
 * search, add and call, the create-guest form, the invite picker that maps ticked guests to an
 * event, the per-event guest list with QR codes and arrival counts, and sharing an invitation.
 * Most tests first seed guests and events through prepare, which then signs in, launch a screen,
 * and wait for its asynchronous load before reading row views out of a RecyclerView through cell
 * and cells. Many checks rest on posting order, so reordering the seeded arrays changes the
 * expected ids and rows.
 */
package com.example.idigi03.invitationapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.example.idigi03.invitationapp.adapter.GuestAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class GuestsTest extends AppHarness {
    /**
     * ALL and PICK are the lists of the all-guests screen and the invite picker, and EVENT is the
     * per-event list; ON and OFF are the tick drawables, so cells on a tick image must report one
     * of these two resource ids.
     */
    private static final int ALL = R.id.all_guest_list_recyclerview_add, PICK = R.id.all_guest_list_recyclerview,
            EVENT = R.id.event_guest_list, ON = R.drawable.check_rectangle_solid_rounded, OFF = R.drawable.check_rectangle_rounded;

    /** Guests as name, mobile, gender triples (ids 1, 2...), then events by name (ids 1, 2...). */
    private void prepare(String[] guests, String... events) throws Exception {
        // Steps of three walk the flat array; a length that is not a multiple of three would read
        // past its end.
        for (int i = 0; i < guests.length; i += 3) {
            // Each triple needs its own mobile, since ApiServer's addguest refuses a repeated one
            // and the later ids would shift.
            post("addguest", "guest_name", guests[i], "mobile", guests[i + 1], "gender", guests[i + 2], "relation", "Friend");
        }
        for (String name : events) addEvent(name, "Delhi", "Delhi");
        // Signing in comes after the seeding, so the screens launched next run as ADMIN with type
        // 1.
        signIn(ADMIN, "1");
    }

    /**
     * Builds the same extras the push notification puts on its intent, so the screen opens as it
     * would from a tap.
     */
    private static GuestListActivity eventGuests(String id, String name) {
        return launch(GuestListActivity.class, new Intent().putExtra("EVENTID", id).putExtra("EVENTNAME", name));
    }

    @Test
    public void allGuestsShowGenderSearchAddAndCall() throws Exception {
        // Asha is seeded as F and Ravi as M, so the gender column must spell the codes out in
        // posting order.
        prepare(new String[] {"Asha", "9811111111", "F", "Ravi", "9822222222", "M"});
        GuestAllAfterAddListActivity guests = launch(GuestAllAfterAddListActivity.class, null);
        // The count header fills in only after the list loads, so it is polled rather than read at
        // once.
        waitFor(() -> text(guests, R.id.all_guest_count).equals("All Guest List (2)"));
        assertEquals(asList("Female", "Male"), cells(guests, ALL, R.id.guest_gender_add));
        // RAV in capitals still keeps Ravi, so search ignores case; the mobile prefix 98111 then
        // keeps only Asha, so search covers the mobile too.
        type(guests, R.id.editText_search_all_guest_add, "RAV");
        assertEquals(asList("Ravi"), cells(guests, ALL, R.id.guest_name_add));
        type(guests, R.id.editText_search_all_guest_add, "98111");
        assertEquals(asList("Asha"), cells(guests, ALL, R.id.guest_name_add));
        click(guests, R.id.btn_add_all_guest_add);
        // The add button opens the create form with SEND set to bb, the same extra the
        // create-guest test launches the form with.
        assertEquals("bb", waitForStarted(CreateGuestActivity.class).getStringExtra("SEND"));

        // A showing rationale makes the screen explain with a toast and ask again instead of
        // dialing.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true); // denied once
        cell(guests, ALL, 0, R.id.make_call).performClick();
        assertTrue(ShadowToast.showedToast("Allow phone calls to call the guest"));
        // Request code 123 is what the screen uses for CALL_PHONE; the permission dialog shows up
        // as a started ACTION_REQUEST_PERMISSIONS intent, and taking it here leaves the later call
        // intent next in line.
        assertEquals(123, shadowOf(guests).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(guests).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());
        // Once granted, the same click dials the first row's mobile, which is Asha's.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        cell(guests, ALL, 0, R.id.make_call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:9811111111"), call.getData());
    }

    @Test
    public void createGuestRefusesAnEmptyFieldThenSendsTheGenderCodeAndClearsTheForm() throws Exception {
        // Nothing is seeded here, so the guest list read at the end holds only what this form
        // adds.
        CreateGuestActivity form = launch(CreateGuestActivity.class, new Intent().putExtra("SEND", "bb"));
        type(form, R.id.guest_name_add, "Ravi");
        // Only the name is filled, so the first click must be refused.
        click(form, R.id.btn_add_guest);
        waitForToast("Please fill all entity");
        // Two rounds: Ravi with 9822222222 and the spinner's first gender, then Asha with
        // 9811111111 after setSelection(1).
        for (String mobile : new String[] {"9822222222", "9811111111"}) {
            // Toasts are reset so each waitForToast sees this round's toast, not the one left from
            // the round before.
            ShadowToast.reset();
            type(form, R.id.mobile_guest_add, mobile);
            click(form, R.id.btn_add_guest);
            waitForToast("Guest added successfully");
            // Joining both fields checks in one assertion that the form was cleared after a
            // successful add.
            assertEquals("", text(form, R.id.guest_name_add) + text(form, R.id.mobile_guest_add));
            // The next round's name is typed after the clear, so that round's mobile completes the
            // form; on the last round this typing and the spinner change go unused.
            type(form, R.id.guest_name_add, "Asha");
            ((Spinner) form.findViewById(R.id.gender_add_guest)).setSelection(1);
        }
        // Spinner position 0 is sent as M and position 1 as F, in the order the two guests were
        // added.
        assertEquals(asList("Ravi", "Asha"), values(post("guestlist"), "guest_name"));
        assertEquals(asList("M", "F"), values(post("guestlist"), "gender"));
    }

    @Test
    public void inviteTicksSearchesAndMapsTheTickedGuests() throws Exception {
        // Guests get ids 1 to 3 in the order Asha, Ravi, Meena, and Wedding is event 1.
        prepare(new String[] {"Asha", "9811111111", "F", "Ravi", "9822222222", "M", "Meena", "9833333333", "F"}, "Wedding");
        AllGuestListActivity invite = launch(AllGuestListActivity.class, new Intent().putExtra("EVENTID", "1"));
        waitFor(() -> cells(invite, PICK, R.id.guest_name).equals(asList("Asha", "Ravi", "Meena")));
        // The select-all control toggles: the first click ticks every row and the second unticks
        // every row.
        click(invite, R.id.add_all_guest);
        assertEquals(asList(ON, ON, ON), cells(invite, PICK, R.id.add_guest_image));
        click(invite, R.id.add_all_guest);
        assertEquals(asList(OFF, OFF, OFF), cells(invite, PICK, R.id.add_guest_image));
        // Row 0 is clicked once and row 1 twice, so Asha ends ticked and Ravi ends unticked.
        for (int position : new int[] {0, 1, 1}) cell(invite, PICK, position, R.id.add_guest_image).performClick();
        type(invite, R.id.editText_search_all_guest, "MEE");
        assertEquals(asList("Meena"), cells(invite, PICK, R.id.guest_name));
        // A tick must not show a toast reading yes.
        assertFalse(ShadowToast.showedToast("yes"));
        // While the list is filtered to Meena, row 0 is Meena, so this click ticks her and not
        // Asha.
        cell(invite, PICK, 0, R.id.add_guest_image).performClick();
        type(invite, R.id.editText_search_all_guest, "");
        // Clearing the search brings all three rows back with their ticks kept.
        assertEquals(asList(ON, OFF, ON), cells(invite, PICK, R.id.add_guest_image));

        // Inviting returns to the event list and logs the mapping body under tag DATTA; comparing
        // parsed JsonObjects ignores key order and spacing.
        click(invite, R.id.button_add_all_guets);
        waitForStarted(EventListActivity.class);
        Gson gson = new Gson();
        assertEquals(gson.fromJson("{event_id:'1',data:[{id:'1',mobile:'9811111111'},{id:'3',mobile:'9833333333'}]}", JsonObject.class),
                gson.fromJson(ShadowLog.getLogsForTag("DATTA").get(0).msg, JsonObject.class));
        // The server then lists only guests 1 and 3 for event 1, so only ticked guests were
        // mapped.
        assertEquals(asList("1", "3"), values(post("eventguestlist", "event_id", "1"), "id"));
    }

    @Test
    public void invitingNobodyIsRefusedAndCreateModeOnlyLists() throws Exception {
        prepare(new String[] {"Asha", "9811111111", "F"}, "Wedding");
        AllGuestListActivity invite = launch(AllGuestListActivity.class, new Intent().putExtra("EVENTID", "1"));
        waitFor(() -> cells(invite, PICK, R.id.guest_name).size() == 1);
        click(invite, R.id.button_add_all_guets);
        // With nothing ticked, the invite is refused with a toast and no screen is started.
        waitForToast("Please select guests");
        assertEquals(asList(false, false), asList(shown(invite, R.id.add_all_guest), shown(invite, R.id.textView2_addall)));
        assertNull(shadowOf(app).getNextStartedActivity());
        // With EVENTID create the screen only lists guests, so the invite button is hidden.
        assertEquals(false, shown(launch(AllGuestListActivity.class, new Intent().putExtra("EVENTID", "create")), R.id.button_add_all_guets));
    }

    @Test
    public void withoutTheServerGuestScreensSaySoAndStopWaiting() throws Exception {
        prepare(new String[] {"Asha", "9811111111", "F"}, "Wedding");
        AllGuestListActivity invite = launch(AllGuestListActivity.class, new Intent().putExtra("EVENTID", "1"));
        waitFor(() -> cells(invite, PICK, R.id.guest_name).size() == 1);
        // Every guest is ticked first so the invite gets past the empty-selection check and
        // actually reaches the stopped server.
        click(invite, R.id.add_all_guest);
        // The server stops only after the list has loaded, so the failure comes from the invite
        // request itself.
        server.stop();
        click(invite, R.id.button_add_all_guets);
        waitForFailure(invite, R.id.all_guest_progress_bar);
        // Screens launched from here fail on their first load, since the server stays down.
        waitForFailure(launch(AllGuestListActivity.class, new Intent().putExtra("EVENTID", "1")), R.id.all_guest_progress_bar);
        waitForFailure(launch(GuestAllAfterAddListActivity.class, null), R.id.all_guest_progress_bar_add);
        // Both fields are filled so the add request is actually sent.
        CreateGuestActivity form = launch(CreateGuestActivity.class, new Intent().putExtra("SEND", "bb"));
        type(form, R.id.guest_name_add, "Ravi");
        type(form, R.id.mobile_guest_add, "9822222222");
        click(form, R.id.btn_add_guest);
        waitForFailure(form, R.id.progress_add_guest);
    }

    @Test
    public void eventGuestsShowQrArrivalCountAndSearch() throws Exception {
        // Gala becomes event 1 and gets both guests; Empty becomes event 2 and gets none.
        prepare(new String[] {"Asha", "9811111111", "F", "Ravi", "9822222222", "M"}, "Gala", "Empty");
        post("eventguestmapping", "data", "{event_id:'1',data:[{id:'1'},{id:'2'}]}");
        // The QR text joins event id and mobile with an underscore, as ApiServer's mapping builds
        // it, so this marks Ravi as arrived at Gala.
        markIn("1_9822222222", DOORMAN);
        GuestListActivity screen = eventGuests("1", "Gala");
        assertEquals("Gala", text(screen, R.id.evenet_name));
        // Rows follow mapping order, so Asha shows Not Arrived and Ravi Arrived.
        waitFor(() -> cells(screen, EVENT, R.id.not_arrived_button).equals(asList("Not Arrived", "Arrived")));
        assertEquals("Total Arrived Guest 1", text(screen, R.id.total_arrived));
        ImageView qr = (ImageView) cell(screen, EVENT, 1, R.id.image_event_guest);
        // The QR image loads after the row, and 300 is the size ApiServer draws QR codes at.
        waitFor(() -> qr.getDrawable().getIntrinsicWidth() == 300);
        type(screen, R.id.editText_search_event_guest, "9822");
        assertEquals(asList("Ravi"), cells(screen, EVENT, R.id.name_event_guest));
        // The arrival total is unchanged by the search filter.
        assertEquals("Total Arrived Guest 1", text(screen, R.id.total_arrived));

        GuestListActivity empty = eventGuests("2", "Empty");
        waitForToast("No data found");
        // An event with no mapped guests shows a toast and Please Add Guest in place of a count.
        assertEquals("Please Add Guest", text(empty, R.id.total_arrived));
    }

    @Test
    public void shareSavesTheQrForWhatsappOrAsksToInstallIt() throws Exception {
        prepare(new String[] {"Asha", "9811111111", "F"}, "Gala");
        post("eventguestmapping", "data", "{event_id:'1',data:[{id:'1'}]}");
        GuestListActivity screen = eventGuests("1", "Gala");
        // Sharing needs the row and the adapter's event details, which may arrive later than the
        // rows, so the wait covers both.
        waitFor(() -> cells(screen, EVENT, R.id.name_event_guest).size() == 1 && ((GuestAdapter) ((RecyclerView)
                screen.findViewById(EVENT)).getAdapter()).getEvent() != null);
        View share = cell(screen, EVENT, 0, R.id.invit_share);
        // With activity checks on, starting an intent nothing resolves throws, so the screen must
        // catch that and ask for WhatsApp to be installed.
        shadowOf(app).checkActivities(true); // nothing can take the share
        share.performClick();
        waitFor(() -> ShadowToast.showedToast("Please install whatsapp"));
        shadowOf(app).checkActivities(false);
        // With checks off the share goes through, but only after the QR image is downloaded and
        // saved.
        share.performClick();
        assertNull(shadowOf(app).getNextStartedActivity()); // the download is not made on this thread
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The chooser wraps the actual send intent in EXTRA_INTENT, which is aimed at the
        // com.whatsapp package.
        Intent chooser = shadowOf(app).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND + " com.whatsapp", send.getAction() + " " + send.getPackage());
        // The text opens with the guest and event names, the two spaces before Gala included; the
        // rest comes from the event addEvent seeded.
        assertEquals("Dear Asha\nYou are invited in event  Gala\nWe request the honor of your presence.\n*CELEBRATING*\n*About*\n"
                + "24-12-2026 7:00PM\nHall, Delhi", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI under the app's provider whose last segment names the file
        // saved in the app's external Pictures folder.
        assertEquals("content://com.event.idigitie.eventapp.provider/pictures/" + stream.getLastPathSegment(), stream.toString());
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), stream.getLastPathSegment());
        // A 300-pixel width shows the saved file is the QR image itself.
        assertEquals(300, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
