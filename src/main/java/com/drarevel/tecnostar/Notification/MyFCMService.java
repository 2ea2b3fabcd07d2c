/*
 * Handles incoming Firebase data messages. The message field is parsed from JSON into a
 * Notification, saved to the local notification table for the current user, and then shown as a
 * system notification that opens NotificationDescription. assign rebuilds the dependencies on
 * every message, so the user id comes from the latest saved preferences. The title travels in the
 * address field throughout.
 */
package com.drarevel.tecnostar.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Notification.NotificationDescription;
import com.drarevel.tecnostar.model.Notification;

public class MyFCMService extends FirebaseMessagingService {

    Gson gson;
    DateBaseNotification dateBaseNotification;
    SharedPreferences preferences;
    String userID;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // assign must run first because gson, the database helper and userID are all used below.
        assign();

        Log.e("** message", "" + remoteMessage.getData().get("message"));
        String msg = remoteMessage.getData().get("message");



        // The payload is expected to be a JSON object whose address and description fields hold
        // the title and the body.
        Notification notification = gson.fromJson(msg, Notification.class);

        String notificationTitle = notification.getAddress();
        String notificationDesc = notification.getDescription();

        // The row is inserted before the notification is built, so it is stored even if displaying
        // fails.
        dateBaseNotification.addNotification(userID, notificationTitle, notificationDesc);

        sendNotfy(notificationTitle, notificationDesc);


    }


    private void sendNotfy(String notTitle, String notDesc) {
        Intent intent = new Intent(MyFCMService.this, NotificationDescription.class);

        // The description is never shown in the notification itself; it reaches the opened screen
        // only through these extras.
        intent.putExtra("titleNotification", notTitle);
        intent.putExtra("descNotification", notDesc);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 and notification ID 0 are reused, so each new message replaces the
        // previous notification. With FLAG_ONE_SHOT the intent can be sent only once; FLAG_UPDATE_CURRENT
        // gives it the new message's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyFCMService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id Default must match the channel created below for Android O and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default")
                .setSmallIcon(R.drawable.tecno_logo)  //a resource for your custom small icon
                .setContentText(notTitle) //the "title" value you sent in your notification
                .setAutoCancel(true)  //dismisses the notification on click
                .setContentTitle(getResources().getString(R.string.app_name))
                .setSound(defaultSound)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O onward; creating one with an id that already exists
        // keeps the existing channel, so repeating this for each message adds nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(0, notificationBuilder.build());
    }

    private void assign() {
        gson = new Gson();
        dateBaseNotification = new DateBaseNotification(MyFCMService.this);
        preferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        // Falls back to 0 when no user id is saved, so such messages are stored under user 0.
        userID = preferences.getString("userid", "0");
    }

}
