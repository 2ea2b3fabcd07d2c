/*
 * Tests push messages end to end under Robolectric. deliver builds a RemoteMessage whose "message"
 * data holds a small JSON and passes it straight to MyFCMService.onMessageReceived. The tests then
 * read the posted notification through the shadow NotificationManager and walk Home, then
 * NotificationList, then NotificationDescription. Each message is filed under whichever account
 * loggedIn set last, so the order of loggedIn and deliver calls decides who owns a message. A
 * separate test checks that opening Login queues FCMRegistrationService and that running its
 * intent stores the shadowed instance token and clears the token_sent flag.
 */
package com.drarevel.tecnostar.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Notification.NotificationDescription;
import com.drarevel.tecnostar.activities.Notification.NotificationList;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import playservices.ShadowFirebaseInstanceId;

public class NotificationsTest extends AppHarness {

    @Test
    public void aDeliveredMessageIsNotifiedListedAndShown() {
        loggedIn(CENTER);
        deliver("Offer", "Cards at half the fee today");

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        // The expected notification carries the JSON "address" value as its text, while the
        // description travels only in the tap intent's "descNotification" extra.
        assertEquals("Default", shown.getChannelId());
        assertEquals("Offer", shown.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the Intent wrapped in the PendingIntent without firing it, so the
        // target activity and extras can be checked directly.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(NotificationDescription.class.getName(), tap.getComponent().getClassName());
        assertEquals("Cards at half the fee today", tap.getStringExtra("descNotification"));

        Home home = open(Home.class);
        click(home, R.id.notfy);
        NotificationList list = follow(home, NotificationList.class);
        RecyclerView rows = list.findViewById(R.id.recycleNotification);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Offer", text(row, R.id.notfyName));

        // The row's own itemNotfy view is clicked through the list activity, so this expects a
        // description screen to start with the values from row 0.
        click(list, R.id.itemNotfy);
        NotificationDescription description = follow(list, NotificationDescription.class);
        assertEquals("Offer", text(description, R.id.titleNotification));
        assertEquals("Cards at half the fee today", text(description, R.id.descNotification));

        // A second message before the first is tapped: its notification opens its own text.
        deliver("Update", "New version available");
        // get(0) is expected to be the newest notification, and its intent must hold its own
        // description rather than the first message's text.
        Notification latest = notifications.getAllNotifications().get(0);
        assertEquals("Update", latest.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("New version available", shadowOf(latest.contentIntent).getSavedIntent().getStringExtra("descNotification"));
    }

    @Test
    public void eachUserListsOnlyTheirOwnMessages() {
        // Two deliveries under different accounts: "For Delta" is stored while 1002 is logged in,
        // and "For Nile" while CENTER is, so CENTER's list must show exactly one row.
        loggedIn("1002");
        deliver("For Delta", "only 1002");
        loggedIn(CENTER);
        deliver("For Nile", "only 1001");

        RecyclerView rows = open(NotificationList.class).findViewById(R.id.recycleNotification);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("For Nile", text(rows.findViewHolderForAdapterPosition(0).itemView, R.id.notfyName));

        // An account with no stored messages should see the empty-state layout, with the
        // RecyclerView hidden.
        loggedIn("1003");
        NotificationList none = open(NotificationList.class);
        assertEquals(View.VISIBLE, none.findViewById(R.id.layNoNotify).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.recycleNotification).getVisibility());
    }

    @Test
    public void loginStartsTheRegistrationThatStoresTheInstanceToken() {
        SharedPreferences shared = app.getSharedPreferences("sharedToken", Context.MODE_PRIVATE);
        // token_sent is preset to true so the final assertFalse can only pass if the service
        // actively reset it, and commit writes it synchronously before Login opens.
        shared.edit().putBoolean("token_sent", true).commit();
        open(Login.class);
        // getNextStartedService takes the next queued service intent, so Login is expected to
        // start the registration while it is being created.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FCMRegistrationService.class.getName(), start.getComponent().getClassName());

        // Does the host's part: the service's worker thread hands it the intent.
        Robolectric.buildService(FCMRegistrationService.class, start.putExtra("refreshed", true)).create().get().onHandleIntent(start);
        // onHandleIntent was called directly on the test thread with the same intent plus
        // "refreshed", so the stored token is in place as soon as it returns.
        assertEquals(ShadowFirebaseInstanceId.token(), shared.getString("token", null));
        assertFalse(shared.getBoolean("token_sent", true));
    }

    /** Does the host's part: Firebase delivers the message to the app's messaging service. */
    private void deliver(String title, String text) {
        // The JSON is built by concatenation, so a title or text containing a quote or backslash
        // would produce malformed data. "address" carries the title and "description" the body.
        String json = "{\"id\":\"1\",\"address\":\"" + title + "\",\"description\":\"" + text + "\"}";
        // A new service instance is built for each delivery, and create() runs onCreate before the
        // message is handed over.
        MyFCMService service = Robolectric.buildService(MyFCMService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", json).build());
    }
}
