/*
 * Tests sign-in, the dashboard and logout. Logging in through the form stores the account in the
 * InvitaionApp preferences and sends the push token stored earlier, while empty or wrong input
 * stores nothing. The dashboard lets only type 1 open events and guests and asks for the camera
 * when it starts, and logout clears the stored login so a later splash screen leads back to login.
 */
package com.example.idigi03.invitationapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.example.idigi03.invitationapp.fcm.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class SignInTest extends AppHarness {

    /**
     * A fresh login screen is launched on each call, so a second call does not see the first
     * call's text.
     */
    private LoginActivity logIn(String mobile, String password) {
        LoginActivity login = launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.edt_loginid)).setText(mobile);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void loginStoresTheAccountAndSendsThePushToken() throws Exception {
        // The token is stored before logging in so the login request can carry it, and the server
        // then reports it for ADMIN.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-token-1");
        logIn(ADMIN, ADMIN_PASSWORD);
        waitForStarted(DashBoardActivity.class);
        SharedPreferences prefs = app.getSharedPreferences("InvitaionApp", Context.MODE_PRIVATE);
        assertEquals("YES", prefs.getString("login", null));
        assertEquals(ADMIN, prefs.getString("mobile", null));
        assertEquals("1", prefs.getString("type", null));
        assertEquals("push-token-1", server.deviceToken(ADMIN));
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() throws Exception {
        logIn(ADMIN, "");
        waitForToast("Please Enter All Entities");
        logIn(ADMIN, "wrong");
        waitForToast("Something went wrong");
        // Neither refused attempt may store the login flag.
        assertNull(app.getSharedPreferences("InvitaionApp", Context.MODE_PRIVATE).getString("login", null));
    }

    @Test
    public void dashboardOpensEventsAndGuestsForTypeOneOnly() throws Exception {
        signIn(ADMIN, "1");
        // This one dashboard is reused after switching to DOORMAN with type 2, so the type must be
        // read at click time, not when the screen starts.
        DashBoardActivity dashboard = launch(DashBoardActivity.class, null);
        click(dashboard, R.id.cardView_events);
        waitForStarted(EventListActivity.class);
        click(dashboard, R.id.cardView_guest);
        waitForStarted(GuestAllAfterAddListActivity.class);
        click(dashboard, R.id.scan_guest_cardview);
        waitForStarted(ScanQrCodeActivity.class);

        signIn(DOORMAN, "2");
        click(dashboard, R.id.cardView_events);
        waitForToast("You are not authorized");
        ShadowToast.reset();
        click(dashboard, R.id.cardView_guest);
        waitForToast("You are not authorized");
        // Drains every started intent; any left must name no component, so none of the refused
        // clicks opened a screen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent());
        }
    }

    @Test
    public void dashboardAsksForTheCamera() {
        DashBoardActivity dashboard = launch(DashBoardActivity.class, null);
        // The request is made as soon as the dashboard starts, with request code 101.
        ShadowActivity.PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Empty arrays must not break the result handler; the test passes if nothing throws.
        dashboard.onRequestPermissionsResult(101, new String[0], new int[0]); // a cancelled request
    }

    @Test
    public void loginWithoutTheServerSaysSo() throws Exception {
        server.stop();
        logIn(ADMIN, ADMIN_PASSWORD);
        // A stopped server gives the same toast as a wrong password.
        waitForToast("Something went wrong");
    }

    @Test
    public void logoutAsksThenClearsTheSignIn() throws Exception {
        signIn(ADMIN, "1");
        DashBoardActivity dashboard = launch(DashBoardActivity.class, null);
        click(dashboard, R.id.logout);
        // Logout first asks in a dialog, and only the positive button clears the login.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForStarted(LoginActivity.class);
        assertNull(app.getSharedPreferences("InvitaionApp", Context.MODE_PRIVATE).getString("login", null));
        // A new splash screen, idled past its delay, must then lead to login, since the flag is
        // gone.
        Robolectric.buildActivity(SpalashScreen.class).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        waitForStarted(LoginActivity.class);
    }
}
