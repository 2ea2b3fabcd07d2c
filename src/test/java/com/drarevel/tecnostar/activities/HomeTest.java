/*
 * Checks the Home screen against the backend: account name and number, credit shown and refreshed,
 * tiles hidden by privileges, logout, a key the backend no longer accepts, and the forced update
 * dialog, whose yes downloads the file and whose no logs out. Most tests go through openHome,
 * which waits for CENTER's credit of 1000.0 before acting. tiles() reads labels from Home's
 * homeModel list, so tile checks follow that model rather than the views on screen.
 */
package com.drarevel.tecnostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.model.HomeModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** Home: the account, the tiles its privileges allow, credit, logout and the forced update. */
public class HomeTest extends AppHarness {

    /** The stand-in's reseller with every top-up service, one card service and OneCard off. */
    private static final String LIMITED = "1002";

    @Test
    public void homeShowsTheAccountAndOnlyTheTilesItsPrivilegesAllow() {
        loggedIn(LIMITED);
        Home home = open(Home.class);
        // Privileges and credit arrive as separate replies, so each one is waited for before the
        // tiles are read.
        waitFor("privileges applied", () -> !tiles(home).contains(string(R.string.OneCard)));
        waitFor("credit", () -> "20.0".equals(text(home, R.id.creditHome)));
        assertEquals("Delta Center", text(home, R.id.userNameHeader));
        assertEquals(LIMITED, text(home, R.id.centerNum));

        List<String> tiles = tiles(home);
        // A tile goes only when all of its services are off: every top-up id, OneCard's only id.
        assertFalse(tiles.contains(string(R.string.Air_charging)));
        assertFalse(tiles.contains(string(R.string.OneCard)));
        // One of the four card services off leaves the cards tile.
        assertTrue(tiles.contains(string(R.string.Shipping_Cards)));
        assertTrue(tiles.contains(string(R.string.Donations)));
    }

    @Test
    public void aTileWithAllItsServicesOffStaysHiddenOnTheNextVisit() {
        // The privileges are switched off before login; the test expects ids 127 and 216 to hide
        // the channels tile and to leave the financial transactions tile.
        Backend.account(CENTER).privilegesOff.addAll(Arrays.asList(127, 216));
        loggedIn(CENTER);
        open(Home.class);
        // letRepliesLand lets the first visit's replies finish, so the second visit starts with
        // stored privileges.
        letRepliesLand();
        // The next visit counts the stored privileges, then counts the server's reply again.
        Home home = open(Home.class);
        letRepliesLand();
        assertFalse(tiles(home).contains(string(R.string.channels)));
        assertTrue(tiles(home).contains(string(R.string.Financial_transactions)));
    }

    @Test
    public void refreshShowsTheCreditChangedOnTheServer() {
        Home home = openHome();
        // The credit changes on the backend only, so the screen shows it only after a refresh.
        Backend.account(CENTER).credit = 940.5;
        click(home, R.id.refreshCredit);
        waitFor("new credit", () -> "940.5".equals(text(home, R.id.creditHome)));
        // The refreshed credit is also written to userinfo under "credit".
        assertEquals("940.5", userinfo().getString("credit", ""));
    }

    @Test
    public void logoutFromTheDrawerClearsTheSession() {
        Home home = openHome();
        click(home, R.id.logout);
        Intent intent = waitForStarted(home, Login.class);
        assertLoggedOut();
        // Login now asks for the user name again instead of going on to Home.
        Login login = open(Login.class, intent);
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void aKeyTheServerNoLongerKnowsLogsOut() {
        loggedIn(CENTER);
        // Replacing usertoken in the stored session leaves a key the backend rejects, so Home's
        // first request sends the app to Login.
        userinfo().edit().putString("usertoken", "replaced-key").commit();
        Home home = open(Home.class);
        waitForStarted(home, Login.class);
        assertLoggedOut();
    }

    @Test
    public void forcedUpdateYesDownloadsTheUpdateTheServerOffers() throws Exception {
        // The file is deleted first, so the comparison below sees only what the download wrote.
        File apk = new File("/sdcard/tecno.apk");
        apk.getParentFile().mkdirs();
        apk.delete();
        // Writing to /sdcard needs this permission granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Setting the backend's appVersion to 2 is what brings up the update dialog in both update
        // tests.
        Backend.data().appVersion = 2;
        Home home = openHome();
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(home.getString(R.string.doneDownload));
        // The downloaded file, read as UTF-8, must equal the backend's updateFile string.
        assertEquals(Backend.data().updateFile, new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertEquals("true", userinfo().getString("update_status", ""));
    }

    @Test
    public void forcedUpdateNoLogsOutAndLoginAsksForTheUpdate() {
        Backend.data().appVersion = 2;
        Home home = openHome();
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent intent = waitForStarted(home, Login.class);
        assertEquals("update", intent.getStringExtra("keyVersion"));
        assertLoggedOut();
        // Clearing toasts means the latest toast can only come from the Login screen opened next.
        ShadowToast.reset();
        open(Login.class, intent);
        assertEquals(string(R.string.update_now), ShadowToast.getTextOfLatestToast());
    }

    /** Home for the reseller with every privilege, once its credit has come, so no late reply rewrites the session. */
    private Home openHome() {
        loggedIn(CENTER);
        Home home = open(Home.class);
        waitFor("credit", () -> "1000.0".equals(text(home, R.id.creditHome)));
        return home;
    }

    private static AlertDialog updateDialog() {
        // Only a showing androidx AlertDialog counts, so other dialogs are not mistaken for the
        // update prompt.
        waitFor("update dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> tiles(Home home) {
        List<String> labels = new ArrayList<>();
        // Labels come from each HomeModel's getText, in list order.
        for (HomeModel m : home.homeModel) labels.add(m.getText());
        return labels;
    }
}
