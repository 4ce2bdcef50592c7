/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is stored in shared
 * preferences. Each incoming data message is parsed from JSON and shown as a system notification
 * that opens GuestListActivity for the named event. onMessageReceived takes the JSON string out of
 * the payload, messagehandler reads the fields and builds the Intent, and notificationOreo posts
 * the notification through a channel on Android O and later or through a compat builder on older
 * versions. Each notification takes its id and PendingIntent request code from the current time,
 * so messages do not replace one another.
 */
package com.example.idigi03.invitationapp.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.example.idigi03.invitationapp.GuestListActivity
import com.example.idigi03.invitationapp.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {


    lateinit var notificationData: Map<String, String>

    /**
     * The token is stored under the key "type" in the "InvitaionApp_token" preferences file, and
     * each new token overwrites the one before it. apply writes to disk asynchronously.
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        this.getSharedPreferences("InvitaionApp_token", Context.MODE_PRIVATE)
            .edit()
            .putString("type", token)
            .apply()
        println("---------------DEVICE TOKEN SAVED---------------");
        Log.e("TOKEN", "device token saved")
    }


    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        Log.e("DATTA", remoteMessage?.getData().toString())
        // The handler expects the whole notification as one JSON string under the "readdata" data
        // key, not as separate data fields.
        val data: String? = remoteMessage?.getData()!!.get("readdata")
        messagehandler(JSONObject(data))

    }

    /**
     * getString, getJSONObject and getInt throw JSONException when a key is absent, so the payload
     * must hold message, title, subtitle, tickerText and notify_type, plus an additional_data
     * object with event_id and name. subtitle, tickerText and notify_type are only logged.
     */
    private fun messagehandler(json: JSONObject) {
        val message = json.getString("message")
        val title = json.getString("title")
        val subtitle = json.getString("subtitle")
        val tickerText = json.getString("tickerText")
        val additionalData = json.getJSONObject("additional_data")
        val eventId = additionalData.getString("event_id")
        val eventName = additionalData.getString("name")
        val notifyType = json.getInt("notify_type")
        Log.e("DATA", message)
        Log.e("DATA", title)
        Log.e("DATA", subtitle)
        Log.e("DATA", tickerText)
        Log.e("DATA", "$notifyType")
        // GuestListActivity receives the event through the EVENTID and EVENTNAME extras when the
        // notification is tapped.
        val guest_list_intent = Intent(applicationContext, GuestListActivity::class.java)
            .putExtra("EVENTID", eventId)
            .putExtra("EVENTNAME", eventName)
        notificationOreo(applicationContext, title, message, guest_list_intent)
    }


    private fun showNotificationMessagee_home(
        context: Context,
        title: String,
        message: String,
        inetnt: Intent
    ) {

        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        val when1 = System.currentTimeMillis();
        var mBuilder = NotificationCompat.Builder(this, "Sample Shop")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .setSound(alarmSound)
            .setWhen(when1);
        var resultIntent: Intent? = inetnt;
        var pi1 = PendingIntent.getActivity(
            this,
            (System.currentTimeMillis().toInt()),
            resultIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        );
        mBuilder.setContentIntent(pi1)
        var mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotifyMgr.notify(1, mBuilder.build());

    }


    private fun notificationOreo(context: Context, title: String, message: String, intent: Intent) {

        // Notification channels exist only from API 26, so older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            val when1 = System.currentTimeMillis();
            // If a channel with this id already exists, creating it again does not change its
            // importance, so IMPORTANCE_HIGH takes effect only when the channel is first created.
            val mChannel = NotificationChannel(
                "my_channel_01",
                "EventApp",
                NotificationManager.IMPORTANCE_HIGH
            );
            // The request code comes from the current time in milliseconds. toInt keeps only the
            // low 32 bits, so the code may be negative, which is still valid. Different codes give
            // each notification its own PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite
            // the extras of an earlier one.
            val pi1 = PendingIntent.getActivity(
                applicationContext,
                (System.currentTimeMillis().toInt()),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            );


            // BigTextStyle shows the full message when the notification is expanded, where
            // setContentText alone shows a single line.
            val notification = Notification.Builder(applicationContext, "my_channel_01")
                .setSmallIcon(R.drawable.invitation)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(Notification.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setGroup("GROUP_KEY")
                .setGroupSummary(true)
                .setContentIntent(pi1)
                .setChannelId("my_channel_01")
                .build();

            var mBuilder = NotificationCompat.Builder(applicationContext, "my_channel_01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("")
                .setContentText("")


                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setChannelId("my_channel_01")
                .build();

            val mNotifyMgr2 = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            // The channel must be registered before notify, or the system does not show the
            // notification on API 26 and later.
            mNotifyMgr2.createNotificationChannel(mChannel);
            // Using the time as the notification id posts each message as a new notification
            // instead of replacing the last one.
            mNotifyMgr2.notify(when1.toInt(), notification);
            mNotifyMgr2.createNotificationChannel(mChannel);

        } else {
            // Below API 26 there is no channel to hold the sound, so it is set on the builder.
            val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            val when1 = System.currentTimeMillis();

            var mBuilder = NotificationCompat.Builder(this, "EventApp")
                .setSmallIcon(R.drawable.invitation)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setSound(alarmSound)
                .setWhen(when1);
            var resultIntent: Intent? = intent;
            var pi1 = PendingIntent.getActivity(
                this,
                (System.currentTimeMillis().toInt()),
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            );
            mBuilder.setContentIntent(pi1)
            var mNotifyMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // As in the Oreo branch, the time-based id keeps each message as a separate
            // notification.
            mNotifyMgr.notify(when1.toInt(), mBuilder.build());
        }

    }

}
