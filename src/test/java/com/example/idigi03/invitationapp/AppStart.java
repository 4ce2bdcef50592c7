package com.example.idigi03.invitationapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its host does, against the server stand-in: launches the manifest's launcher
 * activity, lets the splash's 4 s pass and prints which screen came up.
 * Run: mvn -q test -Dtest=AppStart
 */
public class AppStart extends AppHarness {
    @Test
    public void start() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        System.out.println("Started " + launcher.getComponent().getShortClassName() + ", then "
                + shadowOf(app).getNextStartedActivity().getComponent().getShortClassName() + " came up");
    }
}
