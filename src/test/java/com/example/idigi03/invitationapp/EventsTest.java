/*
 * Tests the event screens against the local ApiServer: the event list, the event details, and the
 * create and edit form including its image upload from the camera or the gallery. Events are set
 * up with addEvent, screens are driven through the AppHarness helpers, and the outcome is read
 * back from the server with direct posts; imageOf downloads an event's stored image so uploaded
 * bytes can be compared. The Gallery provider answers MediaStore queries with whatever path its
 * static field holds at that moment, so a test sets that field before each gallery pick. The last
 * tests stop the server and check that each screen shows the failure toast and hides its spinner.
 */
package com.example.idigi03.invitationapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;

public class EventsTest extends AppHarness {

    /**
     * Reads the image URL from the event's details, then downloads its bytes so tests can compare
     * them with what was uploaded.
     */
    private byte[] imageOf(String eventId) throws IOException {
        String url = post("eventview", "event_id", eventId).getAsJsonObject("data").get("profile_img").getAsString();
        return new URL(url).openStream().readAllBytes();
    }

    @Test
    public void eventListShowsRowsAndOpensTheirScreens() throws Exception {
        signIn(ADMIN, "1");
        String id = addEvent("Wedding", "Jaipur", "Rajasthan");
        EventListActivity list = launch(EventListActivity.class, null);
        // The total is read from the header text and is checked once the list call has come back.
        waitFor(() -> text(list, R.id.total_event_list).equals("Total Events: 1"));
        // cell lays the list out so row 0 is bound, then gives its card, from which the row's
        // other views are found.
        View row = cell(list, R.id.event_list_recyclerview, 0, R.id.cardview_event);
        assertEquals("Wedding", ((TextView) row.findViewById(R.id.event_name)).getText().toString());
        assertEquals("Jaipur", ((TextView) row.findViewById(R.id.event_address)).getText().toString());
        // The row shows the date addEvent sent; the time is not part of this text.
        assertEquals("24-12-2026", ((TextView) row.findViewById(R.id.date_time)).getText().toString());
        ImageView image = row.findViewById(R.id.event_image);
        // addEvent uploads a 4 x 4 PNG, so a drawable 4 pixels wide shows Picasso has loaded the
        // event's own image.
        waitFor(() -> image.getDrawable().getIntrinsicWidth() == 4);

        // Each tap starts a screen; the extras checked show which event or name it was handed.
        row.findViewById(R.id.btn_invite_guest).performClick();
        assertEquals(id, waitForStarted(AllGuestListActivity.class).getStringExtra("EVENTID"));
        row.findViewById(R.id.cardview_event).performClick();
        assertEquals("Wedding", waitForStarted(GuestListActivity.class).getStringExtra("EVENTNAME"));
        row.findViewById(R.id.event_image).performClick();
        assertEquals(id, waitForStarted(EventDetails.class).getStringExtra("EVENTID"));
        click(list, R.id.create_event_text);
        // The create link opens the form with flag "2", the new-event mode fillCreateForm also
        // uses.
        assertEquals("2", waitForStarted(CreateEventActivity.class).getStringExtra("flag"));
    }

    @Test
    public void eventDetailsShowsTheEventAndLeadsOn() throws Exception {
        String id = addEvent("Reception", "Pune", "Maharashtra");
        EventDetails details = launch(EventDetails.class,
                new Intent().putExtra("EVENTID", id).putExtra("EVENTNAME", "Reception"));
        // The spinner is hidden once the event's details have loaded.
        waitFor(() -> !shown(details, R.id.progress_barview));
        assertEquals("Reception", text(details, R.id.event_name_view));
        assertEquals("Maharashtra", text(details, R.id.event_view_state));
        assertEquals("110001", text(details, R.id.event_view_pincode));
        ImageView image = details.findViewById(R.id.event_image_view);
        waitFor(() -> image.getDrawable().getIntrinsicWidth() == 4);

        click(details, R.id.view_guest);
        assertEquals(id, waitForStarted(GuestListActivity.class).getStringExtra("EVENTID"));
        // Edit opens the form with flag "1" and the event id, the mode in which the form loads an
        // existing event.
        click(details, R.id.edit_event);
        Intent edit = waitForStarted(CreateEventActivity.class);
        assertEquals("1", edit.getStringExtra("flag"));
        assertEquals(id, edit.getStringExtra("event_id"));
    }

    private CreateEventActivity fillCreateForm() throws InterruptedException {
        // Flag "2" opens the form blank, for a new event.
        CreateEventActivity create = launch(CreateEventActivity.class, new Intent().putExtra("flag", "2"));
        click(create, R.id.date_picker);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 11 is December and the field shows "24-12-2026".
        date.updateDate(2026, 11, 24);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(create, R.id.date_picker).equals("24-12-2026"));
        // The three times cover hour 0, noon and an afternoon hour: 0:05 shows "12:05AM", 12:30
        // shows "12:30PM" and 15:07 shows "3:07PM", with the hour unpadded and minutes two digits.
        String[] times = {"12:05AM", "12:30PM", "3:07PM"};
        for (int i = 0; i < times.length; i++) {
            click(create, R.id.time_picker);
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(new int[] {0, 12, 15}[i], new int[] {5, 30, 7}[i]);
            time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
            // Copied to a local for the lambda, which needs an effectively final value; the last
            // pick, "3:07PM", is the time the form keeps.
            String shows = times[i];
            waitFor(() -> text(create, R.id.time_picker).equals(shows));
        }
        // Every text field is filled but the state spinner is left alone, so each caller picks a
        // state or leaves it unset.
        type(create, R.id.name_addevent, "Gala");
        type(create, R.id.chief_addevent, "Mayor");
        type(create, R.id.about_addevent, "Dinner");
        type(create, R.id.adress_addevent, "Club");
        type(create, R.id.city_add_event, "Delhi");
        type(create, R.id.pincode_add_event, "110002");
        type(create, R.id.remarks_add_event, "Formal");
        return create;
    }

    private Intent chooseImageSource(CreateEventActivity create, int button) throws InterruptedException {
        // The upload button's dialog offers the sources: the positive button opens the gallery and
        // the negative one the camera, as the checked actions show.
        click(create, R.id.upload_image);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Peeks first so the wait does not consume the start, then takes it and returns its
        // intent.
        waitFor(() -> shadowOf(create).peekNextStartedActivityForResult() != null);
        return shadowOf(create).getNextStartedActivityForResult().intent;
    }

    @Test
    public void createEventChecksTheFormAndUploadsTheCameraPicture() throws Exception {
        signIn(ADMIN, "1");
        CreateEventActivity create = fillCreateForm();
        click(create, R.id.button_submit_addevent);
        // With no state chosen the form is refused as incomplete.
        waitForToast("Please Fill All entities");
        ((Spinner) create.findViewById(R.id.state_addevent)).setSelection(3);
        // Index 3 of the state spinner is sent as "Delhi", as the saved event shows below; the
        // form now lacks only an image.
        click(create, R.id.button_submit_addevent);
        waitForToast("Please Select Image");

        Intent camera = chooseImageSource(create, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The camera answers with an 8 x 8 thumbnail in the "data" extra.
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        assertTrue(shown(create, R.id.image_preview));
        // The picture has been written as exactly one file under the "InvitationApp" folder of
        // external storage.
        File[] pictures = new File(Environment.getExternalStorageDirectory(), "InvitationApp").listFiles();
        assertEquals(1, pictures.length);

        click(create, R.id.button_submit_addevent);
        waitForStarted(EventListActivity.class);
        JsonObject event = post("eventlist", "keyword", "Gala").getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("Delhi", event.get("state").getAsString());
        assertEquals("3:07PM", event.get("event_time").getAsString());
        // The server stores the same bytes as that saved file.
        assertArrayEquals(Files.readAllBytes(pictures[0].toPath()), imageOf(event.get("id").getAsString()));
    }

    /** The gallery's answer: a picked image's MediaStore DATA path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so a test sets it before each pick; null stands for an item with no file path.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Builds the cursor with whatever columns were asked for and fills the first with the
            // path, so any single-column DATA query gets it.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {path});
            return cursor;
        }
        /**
         * The remaining operations return fixed answers: nothing is inserted, deleted or updated.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void createEventUploadsTheGalleryPicture() throws Exception {
        signIn(ADMIN, "1");
        // A small file with known bytes, so the upload can be checked byte for byte.
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[] {9, 8, 7, 6});
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        CreateEventActivity create = fillCreateForm();
        ((Spinner) create.findViewById(R.id.state_addevent)).setSelection(1);
        // Request code 101 with empty arrays, as when the permission request is cancelled; the
        // form stays usable afterwards.
        create.onRequestPermissionsResult(101, new String[0], new int[0]); // a cancelled request

        // The first pick resolves to no path, so no image is taken and the submit below is
        // refused.
        Gallery.path = null; // an item with no file path
        shadowOf(create).receiveResult(chooseImageSource(create, AlertDialog.BUTTON_POSITIVE), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/6")));
        click(create, R.id.button_submit_addevent);
        waitForToast("Please Select Image");
        // Set before the second pick, so that pick resolves to the temp file.
        Gallery.path = picked.getPath();
        Intent gallery = chooseImageSource(create, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertTrue(shown(create, R.id.image_preview));
        click(create, R.id.button_submit_addevent);
        waitForStarted(EventListActivity.class);
        String id = values(post("eventlist", "keyword", "Gala"), "id").get(0);
        // The server received exactly the four bytes of the picked file.
        assertArrayEquals(new byte[] {9, 8, 7, 6}, imageOf(id));
    }

    @Test
    public void withoutTheServerEventScreensSaySoAndStopWaiting() throws Exception {
        signIn(ADMIN, "1");
        String id = addEvent("Party", "Kochi", "Kerala");
        // The edit form is loaded while the server is still up, so it has its data before the
        // server stops.
        CreateEventActivity edit = launch(CreateEventActivity.class, new Intent().putExtra("flag", "1").putExtra("event_id", id));
        waitFor(() -> text(edit, R.id.name_addevent).equals("Party"));
        CreateEventActivity create = fillCreateForm();
        ((Spinner) create.findViewById(R.id.state_addevent)).setSelection(3);
        // The new-event form gets a camera picture, so it is complete and would submit.
        shadowOf(create).receiveResult(chooseImageSource(create, AlertDialog.BUTTON_NEGATIVE), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // From here every call fails to connect.
        server.stop();
        // Both the edit and the new-event form must show the failure toast and hide their spinner
        // on submit.
        for (CreateEventActivity form : new CreateEventActivity[] {edit, create}) {
            click(form, R.id.button_submit_addevent);
            waitForFailure(form, R.id.progress_bar_event);
        }
        // The list and the details screens fail the same way when loading.
        waitForFailure(launch(EventListActivity.class, null), R.id.event_list_progress_bar);
        waitForFailure(launch(EventDetails.class, new Intent().putExtra("EVENTID", id).putExtra("EVENTNAME", "Party")), R.id.progress_barview);
        // An edit form opened while the server is down cannot load its event and finishes itself.
        CreateEventActivity blank = launch(CreateEventActivity.class, new Intent().putExtra("flag", "1").putExtra("event_id", id));
        waitFor(blank::isFinishing);
    }

    @Test
    public void editEventFillsTheFormAndKeepsTheImage() throws Exception {
        String id = addEvent("Party", "Kochi", "Kerala");
        // Kept from before the edit, to show the edit leaves the image unchanged.
        byte[] image = imageOf(id);
        CreateEventActivity edit = launch(CreateEventActivity.class, new Intent().putExtra("flag", "1").putExtra("event_id", id));
        waitFor(() -> text(edit, R.id.name_addevent).equals("Party"));
        // The state spinner is set from the event's saved state.
        assertEquals("Kerala", ((Spinner) edit.findViewById(R.id.state_addevent)).getSelectedItem());
        // In edit mode the submit button reads "Update".
        assertEquals("Update", text(edit, R.id.button_submit_addevent));

        // Only the name is changed and no new image is chosen.
        type(edit, R.id.name_addevent, "Beach Party");
        click(edit, R.id.button_submit_addevent);
        waitForStarted(EventListActivity.class);
        JsonObject event = post("eventview", "event_id", id).getAsJsonObject("data");
        assertEquals("Beach Party", event.get("event_name").getAsString());
        assertEquals("Kerala", event.get("state").getAsString());
        // The server still holds the original image bytes.
        assertArrayEquals(image, imageOf(id));
    }
}
