/*
 * Checks where the splash screen leads: with no stored login it opens the login screen, and with
 * login set to YES in the InvitaionApp preferences it opens the dashboard.
 */
package com.example.idigi03.invitationapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private String screenAfterSplash() {
        Robolectric.buildActivity(SpalashScreen.class).setup();
        // Four seconds of idling runs the splash screen's delayed step, so the next started
        // activity can be read.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void withNothingStoredGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void withStoredLoginGoesToDashboard() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("InvitaionApp", Context.MODE_PRIVATE).edit().putString("login", "YES").commit();
        assertEquals(DashBoardActivity.class.getName(), screenAfterSplash());
    }
}
