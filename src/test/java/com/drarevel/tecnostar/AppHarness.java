package com.drarevel.tecnostar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.activities.Home;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.Backend;
import backend.Data;

/**
 * What every job test needs: the backend stand-in up and fresh, a logged-in reseller, and a way
 * to let the paused main looper run until the app has handled a server's reply.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    /** The stand-in's reseller with every privilege on (stubs/backend.json). */
    protected static final String CENTER = "1001";

    protected Application app;

    @Before
    public void startBackend() {
        Backend.start();
        Backend.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Replies to requests a screen sent without the test waiting for them (a credit refresh, say)
     * land on the main looper: let them land here, not in the next test's set-up.
     */
    @After
    public void letRepliesLand() {
        long start = System.currentTimeMillis();
        while (Backend.busy(start, 300) && System.currentTimeMillis() - start < 10000) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the printer type to "bluetooth" and pairs a "POS TIII printer" after the given devices.
     * Returns what the printer receives; the shadow's own pipe holds only 1 KB.
     */
    protected PipedInputStream pairBluetoothPrinter(BluetoothDevice... pairedFirst) throws IOException {
        app.getSharedPreferences("printer_shared", Context.MODE_PRIVATE).edit().putString("printerType", "bluetooth").commit();
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("POS TIII printer");
        Set<BluetoothDevice> bonded = new LinkedHashSet<>(Arrays.asList(pairedFirst));
        bonded.add(printer);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        // The shadow hands every caller the same socket, which a printed receipt closes: a new one.
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        PipedInputStream received = new PipedInputStream(4 << 20);
        shadowOf(socket).setOutputStream(new PipedOutputStream(received));
        return received;
    }

    /**
     * Picks the only listed printer and waits until it has connected and the receipt is sent. The
     * connection stays open 10 s more, and the screen must answer meanwhile.
     */
    protected static void connectPairedPrinter() {
        waitFor("the paired printers", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, devices.getListView().getCount());
        // Only this print's "connected" toast counts, not one from an earlier print.
        ShadowToast.reset();
        long start = System.nanoTime();
        shadowOf(devices).clickOnItem(0);
        waitFor("the printer to connect", () -> ShadowToast.showedToast("تم الاتصال بالطابعة "));
        assertTrue("the main thread was held", System.nanoTime() - start < 10_000_000_000L);
    }

    /** Prints on the paired printer; once the connection closes, the screen opens the next one. */
    protected static Intent printOnPairedPrinter(Activity from, Class<? extends Activity> next) {
        connectPairedPrinter();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return waitForStarted(from, next);
    }

    /**
     * Reads the "GS v 0" raster commands the printer received, 576 dots (72 bytes) wide, and
     * returns how many images and rows they hold.
     */
    protected static int[] rasterImagesAndRows(PipedInputStream received) throws IOException {
        DataInputStream in = new DataInputStream(received);
        int images = 0;
        int rows = 0;
        while (received.available() > 0) {
            byte[] head = new byte[8];
            in.readFully(head);
            assertEquals(0x1D, head[0]);
            assertEquals('v', head[1]);
            assertEquals('0', head[2]);
            assertEquals(72, (head[4] & 0xFF) | (head[5] & 0xFF) << 8);
            int height = (head[6] & 0xFF) | (head[7] & 0xFF) << 8;
            in.readFully(new byte[72 * height]);
            images++;
            rows += height;
        }
        return new int[] {images, rows};
    }

    protected SharedPreferences userinfo() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /** The session every logout leaves: token and user id "x", credit "0". */
    protected void assertLoggedOut() {
        assertEquals("x", userinfo().getString("usertoken", ""));
        assertEquals("x", userinfo().getString("userid", ""));
        assertEquals("0", userinfo().getString("credit", ""));
    }

    /** Stores the session the app keeps after SendCode confirmed a login, with the key the stand-in knows. */
    protected void loggedIn(String centerId) {
        Data.Account account = Backend.account(centerId);
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("userid", account.centerId)
                .putString("usertoken", account.secretKey)
                .putString("userName", account.name)
                .putString("credit", String.valueOf(account.credit))
                .putString("receivedMessage", "Yes")
                .commit();
    }

    /** Runs the main looper until the condition holds, while the app's requests go to the stand-in. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected String string(int id) {
        return app.getString(id);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app, screen));
    }

    /** Waits until the activity has started the given screen, then opens it with that intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = waitForStarted(from, screen);
        return open(screen, intent);
    }

    protected static Intent waitForStarted(Activity from, Class<? extends Activity> screen) {
        final Intent[] started = new Intent[1];
        waitFor(screen.getSimpleName() + " to start", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            while (next != null && (next.getComponent() == null
                    || !screen.getName().equals(next.getComponent().getClassName()))) {
                next = shadowOf(from).getNextStartedActivity();
            }
            started[0] = next;
            return next != null;
        });
        assertNotNull(started[0]);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Lays Home's whole grid out and taps the tile with this label. */
    protected static void clickTile(Home home, int label) {
        RecyclerView grid = home.findViewById(R.id.recycle_home);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 6000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (home.getString(label).equals(((TextView) tile.findViewById(R.id.tvTitle)).getText().toString())) {
                tile.findViewById(R.id.cardRecycle).performClick();
                return;
            }
        }
        throw new AssertionError("no tile " + home.getString(label));
    }

    /** Taps the child of Home's drawer group as a user does. */
    protected static void drawerItem(Home home, int group, int child) {
        ExpandableListView list = home.findViewById(R.id.expandableListView);
        list.expandGroup(group);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        assertFalse(position < 0);
        list.performItemClick(list, position, child);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's last known GPS fix. */
    protected void position(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("view " + id, view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for the form services' cost dialog (passport_send pays) and returns it. */
    protected static Dialog costDialog() {
        waitFor("cost dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.passport_send) != null;
        });
        return ShadowDialog.getLatestDialog();
    }
}
