/*
 * Tests the location_nearest map screen: it marks the device's position and then each point of
 * sale near it as map markers. The @Before method grants both location permissions and enables the
 * GPS provider, so the screen can read the position set by position before it opens. One test
 * withdraws the grant first to drive the permission-request path. Markers are read in order: the
 * device first, then the points of sale.
 */
package com.drarevel.tecnostar.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.drarevel.tecnostar.AppHarness;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class LocationNearestTest extends AppHarness {

    /**
     * Runs before every test, so a test that needs the denied path must deny again after it.
     */
    @Before
    public void deviceWithLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void theMapMarksTheDeviceAndEachPointOfSaleNearIt() {
        loggedIn(CENTER);
        position(30.0500, 31.2333);
        Home home = open(Home.class);
        drawerItem(home, 3, 1);
        location_nearest screen = follow(follow(home, Navigation_List.class), location_nearest.class);
        // Three markers are the device plus two points of sale.
        waitFor("three markers", () -> screen.map.getMarkers().size() == 3);

        List<Marker> markers = screen.map.getMarkers();
        // The device's marker comes first, with its own title, at exactly the position given.
        assertEquals("I am here ..!", markers.get(0).getTitle());
        assertPosition(30.0500, 31.2333, markers.get(0));
        assertPosition(30.0444, 31.2357, markers.get(1));
        assertPosition(30.0385, 31.2109, markers.get(2));
    }

    @Test
    public void grantingTheAskedPermissionShowsThePointsOfSale() {
        // The permissions are denied before the screen opens, then granted.
        // onRequestPermissionsResult is called by hand with request code 1 and both entries
        // granted.
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).denyPermissions(location);
        loggedIn(CENTER);
        position(30.0500, 31.2333);
        location_nearest screen = open(location_nearest.class);
        shadowOf(app).grantPermissions(location);
        screen.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("three markers", () -> screen.map.getMarkers().size() == 3);
    }

    @Test
    public void noPointNearbyIsToldAndAnExpiredKeySendsTheUserToLogin() {
        loggedIn(CENTER);
        // This position has no point of sale near it, so only the device's marker appears, after
        // the toast.
        position(31.2001, 29.9187);
        location_nearest far = open(location_nearest.class);
        waitForToast("لا يوجد أى مواقع نقط بيع قريبة");
        assertEquals(1, far.map.getMarkers().size());

        // Overwriting the stored token in the "userinfo" preferences is enough to make the next
        // request fail as expired.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("usertoken", "expired").commit();
        location_nearest expired = open(location_nearest.class);
        waitForStarted(expired, Login.class);
        // After the forced logout, the userid in "userinfo" reads "x".
        assertEquals("x", app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userid", ""));
    }


    private static void assertPosition(double latitude, double longitude, Marker marker) {
        // The 1e-9 tolerance means coordinates must come through as given, with no rounding.
        assertEquals(latitude, marker.getPosition().latitude, 1e-9);
        assertEquals(longitude, marker.getPosition().longitude, 1e-9);
    }

}
