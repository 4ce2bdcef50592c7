/*
 * Tests the door check-in flow against the local ApiServer. It covers scanning an invitation's QR
 * code from a camera preview frame, the dialogs for unknown, used or failed scans, OTP entry and
 * verification, and the list of guests one user marked in. Test data is created with direct posts:
 * invite builds an event, a guest and their mapping, and returns the "eventId_mobile" text that
 * the QR code carries. The LastCamera shadow keeps the camera the scanner opened in a static
 * field, so showCode works only after scanner() has launched the scan screen.
 */
package com.example.idigi03.invitationapp;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.example.idigi03.invitationapp.sharedData.ApiClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Installs LastCamera in place of Robolectric's Camera shadow for every test here, so showCode can
 * reach the camera that the scan screen opened.
 */
@Config(shadows = CheckInTest.LastCamera.class)
public class CheckInTest extends AppHarness {
    /**
     * Mobile of the invited guest; it also forms the second half of the QR code text.
     */
    static final String GUEST = "9876500001";

    /** ShadowCamera keeps only the last opened camera's id; this keeps the camera too. */
    @Implements(Camera.class)
    public static class LastCamera extends ShadowCamera {
        /**
         * Static and overwritten on each open, so it points at the camera the most recent screen
         * opened.
         */
        static Camera opened;

        @Implementation
        protected static Camera open(int id) {
            // Delegates to ShadowCamera.open, which still records the id, then keeps the returned
            // camera as well.
            return opened = ShadowCamera.open(id);
        }
    }

    /** Invites the guest to a new event; returns the invitation's QR code text. */
    private String invite(String name, String mobile) throws Exception {
        // The event name carries the mobile so that addEvent's keyword search finds this event,
        // and two invites in one test get separate events.
        String eventId = addEvent("Event " + mobile, "Delhi", "Delhi");
        post("addguest", "guest_name", name, "mobile", mobile, "gender", "F", "relation", "Friend");
        // The mapping takes a JSON string in the "data" form field; with event "1" and guest id
        // "1" it sends {"event_id":"1","data":[{"id":"1","mobile":"9876500001"}]}. The guest id is
        // looked up by searching the guest list for the mobile.
        post("eventguestmapping", "data", "{\"event_id\":\"" + eventId + "\",\"data\":[{\"id\":\""
                + values(post("guestlist", "keyword", mobile), "id").get(0) + "\",\"mobile\":\"" + mobile + "\"}]}");
        // For example "1_9876500001"; the tests split on "_" to get the event id back.
        return eventId + "_" + mobile;
    }

    private ScanQrCodeActivity scanner() {
        // Registers a back-facing camera as id 0, so the scan screen finds a camera to open;
        // withoutACameraTheErrorIsShown shows what happens with none.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        return launch(ScanQrCodeActivity.class, null);
    }

    /** Hands the open camera an NV21 preview frame showing the text's QR code. */
    private static void showCode(String text) throws Exception {
        // Uses the preview size the camera reports, so the frame has exactly the dimensions the
        // preview callback expects.
        Camera.Size size = LastCamera.opened.getParameters().getPreviewSize();
        // The QR matrix is drawn at the full preview size, one module pixel per frame pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // NV21 is a full-size luma plane followed by interleaved chroma at quarter resolution, so
        // the size is width * height * 3 / 2; a 640 x 480 preview gives 307200 + 153600 = 460800
        // bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, leaving the picture grey-scale; the luma bytes are overwritten
        // next.
        Arrays.fill(frame, (byte) 128);
        // Luma is row-major: index i is column i % width and row i / width, so with width 640, i =
        // 641 is pixel (1, 1). Dark modules become 0 and light ones 255.
        for (int i = 0; i < size.width * size.height; i++) frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        // Delivers the frame to the preview callback that the scan screen registered on the
        // camera.
        shadowOf(LastCamera.opened).invokePreviewCallback(frame);
    }

    private static void waitForDialog(String message) throws InterruptedException {
        // The null check is needed because no dialog exists until the scan's answer has come back.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /** The OTP screen as the scan screen opens it, after the server's scan gave the code an OTP. */
    private OtpVerifyScreen otpScreen(String code) throws Exception {
        // Asks the server for the code's OTP directly, with the same scan call the scan screen
        // makes, so the OTP screen can be opened with a real OTP.
        String otp = post("scan", "qrcode", code, "mobile", DOORMAN).get("otp").getAsString();
        return launch(OtpVerifyScreen.class, new Intent(app, OtpVerifyScreen.class).putExtra("OTP", otp).putExtra("QRCODE", code));
    }

    private static void enterOtp(OtpVerifyScreen screen, String otp) {
        type(screen, R.id.otp_verify, otp);
        click(screen, R.id.button_verify_otp);
    }

    @Test
    public void scanningAnInvitationOpensOtpEntry() throws Exception {
        // Two of these are distinct here: the "Asha"/GUEST invitation gives the code, and signing
        // in as the doorman with type "2" sets who scans.
        String code = invite("Asha", GUEST);
        signIn(DOORMAN, "2");
        ScanQrCodeActivity scan = scanner();
        showCode(code);
        // waitForStarted drains started activities until it meets the OTP screen, so any earlier
        // starts are discarded.
        Intent otp = waitForStarted(OtpVerifyScreen.class);
        assertEquals(code, otp.getStringExtra("QRCODE"));
        // The OTP handed over is exactly four digits.
        assertTrue(otp.getStringExtra("OTP").matches("\\d{4}"));
        // The scanned-list button leads from the scan screen to the list of guests this user has
        // marked in.
        click(scan, R.id.scanned_list_by_user);
        waitForStarted(ScanListByUserActivity.class);
    }

    @Test
    public void unknownOrUsedCodeShowsTheServerMessageAndTapScansAgain() throws Exception {
        String used = invite("Asha", GUEST);
        // Marks the guest in beforehand, as the admin, so the later scan of the same code is
        // answered "Guest already marked in".
        markIn(used, ADMIN);
        signIn(DOORMAN, "2");
        ScanQrCodeActivity scan = scanner();
        // The event and guest in this code were never created, so the server answers "Invalid QR
        // code".
        showCode("99_9999999999");
        waitForDialog("Invalid QR code");
        // Tapping the scanner view resumes scanning, so the next frame is read.
        click(scan, R.id.scanner_view);
        showCode(used);
        waitForDialog("Guest already marked in");
        // Drains every remaining started activity and requires it to have no component, so neither
        // bad scan opened a screen such as OTP entry.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) assertNull(next.getComponent());
    }

    @Test
    public void anErrorAnswerToTheScanShowsADialog() throws Exception {
        signIn(DOORMAN, "2");
        // The scan screen is opened first so its camera is set up, and only then is the server
        // swapped for one that answers every call with an error status.
        scanner();
        failEveryCall();
        showCode("1_" + GUEST);
        waitForDialog("Something went wrong");
    }

    @Test
    public void withoutACameraTheErrorIsShown() throws Exception {
        // Removes all camera info, so the scan screen finds no camera and reports it in a toast.
        ShadowCamera.clearCameraInfo();
        signIn(DOORMAN, "2");
        launch(ScanQrCodeActivity.class, null);
        waitForToast("Camera initialization error: No camera found");
    }

    @Test
    public void rightOtpMarksTheGuestIn() throws Exception {
        String code = invite("Asha", GUEST);
        signIn(DOORMAN, "2");
        OtpVerifyScreen screen = otpScreen(code);
        // The number shown is the guest's mobile from the code, prefixed "+91 ".
        assertEquals("Guest Number:\n+91 " + GUEST, text(screen, R.id.mobile_number_otp));
        assertFalse(ShadowToast.showedToast(screen.getIntent().getStringExtra("OTP"))); // the guest gives it
        enterOtp(screen, screen.getIntent().getStringExtra("OTP"));
        waitForStarted(ScanVerifyScreen.class);
        // Status "1" on the doorman's user-wise list means the guest is now marked in by this
        // user.
        assertEquals("1", values(post("guestlistuserwise", "mobile", DOORMAN), "status").get(0));
    }

    @Test
    public void emptyOrWrongOtpSendsNothingAndBackReturnsToScanner() throws Exception {
        String code = invite("Asha", GUEST);
        signIn(DOORMAN, "2");
        OtpVerifyScreen screen = otpScreen(code);
        // Reaches the OkHttpClient behind ApiClient's Retrofit instance, so running and queued
        // calls can be counted.
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        // Both an empty entry and "0000" are tried; each must be turned down on the screen without
        // any request being made.
        for (String typed : new String[] {"", "0000"}) {
            enterOtp(screen, typed);
            assertEquals(0, calls.runningCallsCount() + calls.queuedCallsCount()); // none in flight
        }
        // The guest's status in the event is still "0", so nothing was marked in; the event id is
        // the part of the code before "_".
        assertEquals("0", values(post("eventguestlist", "event_id", code.split("_")[0]), "status").get(0)); // nor sent
        click(screen, R.id.back_otp);
        waitForStarted(ScanQrCodeActivity.class);
        // Back opens the scanner and also finishes the OTP screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void verifyScreenBackReturnsToScanner() throws Exception {
        // Needs no sign-in or extras; back is pressed directly on the screen.
        ScanVerifyScreen screen = launch(ScanVerifyScreen.class, null);
        screen.onBackPressed();
        waitForStarted(ScanQrCodeActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scannedListShowsTheGuestsThisUserMarkedInAndSearches() throws Exception {
        signIn(DOORMAN, "2");
        // Opened before anyone is marked in, so the list call finds nothing and shows "No data
        // found".
        launch(ScanListByUserActivity.class, null);
        waitForToast("No data found");
        // Each guest is marked in by the doorman, in an event of their own.
        markIn(invite("Asha", GUEST), DOORMAN);
        markIn(invite("Ravi", "9876500002"), DOORMAN);
        // A fresh launch, so the list is loaded again now that two guests are marked in.
        ScanListByUserActivity screen = launch(ScanListByUserActivity.class, null);
        int list = R.id.event_guest_list_scanned;
        waitFor(() -> cells(screen, list, R.id.name_event_guest).equals(asList("Asha", "Ravi")));
        // Each row's status button reads "Arrived" for a marked-in guest.
        assertEquals(asList("Arrived", "Arrived"), cells(screen, list, R.id.not_arrived_button));
        assertFalse(shown(screen, R.id.progress_bar_scanned_list));
        // The lowercase "ravi" still matches "Ravi", and the filter runs on typing, without a new
        // server call being awaited.
        type(screen, R.id.editText_search_event_guest_scanned, "ravi");
        assertEquals(asList("9876500002"), cells(screen, list, R.id.guest_event_mobile));
    }
}
