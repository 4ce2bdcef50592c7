/*
 * Tests the Firebase messaging service: a new token is kept in its own shared preferences file,
 * and an incoming data message becomes a notification whose tap opens that event's guest list.
 * receive builds the JSON payload with single quotes and swaps them for double quotes before
 * putting it under readdata.
 */
package com.example.idigi03.invitationapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.example.idigi03.invitationapp.fcm.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class PushTest extends AppHarness {

    private MyFirebaseMessagingService service() {
        // A fresh service is built and created on each call, so nothing carries over between calls
        // in one test.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    private void receive(String eventId, String name) {
        String json = "{'message':'Guests for " + name + "','title':'New event','subtitle':'s','tickerText':'t','notify_type':1,"
                + "'additional_data':{'event_id':'" + eventId + "','name':'" + name + "'}}";
        // The event id and name inside additional_data end up on the opening intent, while title
        // and message become the notification text.
        service().onMessageReceived(new RemoteMessage.Builder("to").addData("readdata", json.replace('\'', '"')).build());
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent opens(Notification notification) {
        // The saved intent of the content PendingIntent is what a tap on the notification would
        // start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void newTokenIsStored() {
        service().onNewToken("x");
        // The token goes to InvitaionApp_token under the key type, apart from the login
        // preferences.
        assertEquals("x", app.getSharedPreferences("InvitaionApp_token", Context.MODE_PRIVATE).getString("type", null));
    }

    @Test
    public void messagePostsANotificationOpeningTheEventsGuestList() {
        receive("7", "Gala");
        Notification notification = posted().get(0);
        assertEquals("my_channel_01", notification.getChannelId());
        assertEquals("New event", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Guests for Gala", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.invitation, notification.getSmallIcon().getResId());
        Intent intent = opens(notification);
        assertEquals(GuestListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("7", intent.getStringExtra("EVENTID"));
        assertEquals("Gala", intent.getStringExtra("EVENTNAME"));
    }
}
