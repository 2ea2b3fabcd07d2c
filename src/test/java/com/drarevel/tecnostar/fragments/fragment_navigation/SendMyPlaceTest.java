/*
 * Checks Navigation_List's send-my-place action. With a device position it posts the coordinates
 * and Backend keeps them for the account. Without a position, or with an expired token, nothing is
 * stored, and the expired token sends the user to Login.
 */
package com.drarevel.tecnostar.fragments.fragment_navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Navigation_List;

import org.junit.Before;
import org.junit.Test;

import backend.Backend;
import backend.Data;

public class SendMyPlaceTest extends AppHarness {

    @Before
    public void deviceWithLocationPermission() {
        // Granted before each test so reading the location is not refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void theDevicePositionIsSentAndKept() {
        loggedIn(CENTER);
        position(30.0561, 31.2394);
        Home home = open(Home.class);
        // Drawer group 3, child 0, is the row that starts Navigation_List.
        drawerItem(home, 3, 0);
        Navigation_List screen = follow(home, Navigation_List.class);
        click(screen, R.id.send_my_place);
        waitForToast(string(R.string.place_sent));

        Data.Place kept = Backend.data().place(CENTER);
        // Backend keeps latitude in lut and longitude in lang; the 1e-9 tolerance checks that
        // every given digit arrives.
        assertEquals(30.0561, kept.lut, 1e-9);
        assertEquals(31.2394, kept.lang, 1e-9);
    }

    @Test
    public void noPositionSendsNothingAndAnExpiredKeySendsTheUserToLogin() {
        loggedIn(CENTER);
        // Opened directly with k set to "sendPlace", skipping the drawer.
        Navigation_List screen = open(Navigation_List.class, new Intent(app, Navigation_List.class).putExtra("k", "sendPlace"));
        click(screen, R.id.send_my_place);
        // No position has been set yet, so the screen shows no_location and Backend stores
        // nothing.
        waitForToast(string(R.string.no_location));
        assertNull(Backend.data().place(CENTER));

        position(30.0561, 31.2394);
        // commit() writes the bad token before the next screen reads it, so the server rejects the
        // send.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("usertoken", "expired").commit();
        Navigation_List expired = open(Navigation_List.class, new Intent(app, Navigation_List.class).putExtra("k", "sendPlace"));
        click(expired, R.id.send_my_place);
        waitForStarted(expired, Login.class);
        assertNull(Backend.data().place(CENTER));
    }


}
