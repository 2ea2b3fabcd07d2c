/*
 * Tests wallet activation: a phone number, a name and a national number are typed in, two ID
 * images come from a simulated gallery pick, and the request is then checked in the backend, on
 * the receipt and against the center's credit. pickImage answers the screen's ACTION_GET_CONTENT
 * request. It registers the nested Gallery provider to supply the MIME type and the shadow content
 * resolver to supply the PNG bytes, then delivers the image Uri as the activity result. Both
 * images must be picked before the activate click. The gallery request is also cleared from the
 * started-activity list, so later waitForStarted calls see only screens.
 */
package com.drarevel.tecnostar.activities.FinancialTransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import backend.Backend;
import backend.Data;

/** An Orange Money wallet opened for a customer with two ID images from the gallery. */
public class ActiveOrangeMoneyTest extends AppHarness {

    @Test
    public void walletIsActivatedWithBothImagesAndPrinted() {
        loggedIn(CENTER);
        Financial_transactions_category category = open(Financial_transactions_category.class);
        click(category, R.id.active_orangeMoney);
        // follow returns the screen that the category click started.
        ActiveOrangeMoney screen = follow(category, ActiveOrangeMoney.class);
        fill(screen);
        pickImage(screen, R.id.upload1, "front");
        pickImage(screen, R.id.upload2, "back");

        Printer.getInstance().takePrinted();
        click(screen, R.id.active_orange);
        Intent result = waitForStarted(screen, Result.class);
        // keyR carries the service id, 77, to the Result screen.
        assertEquals("77", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("77", op.serviceId);
        assertEquals("01212345678", op.phone);
        assertEquals("Mona Adel", op.customerName);
        assertEquals("28801011234567", op.details.get("NationalNumber").getAsString());
        // Positive byte counts show that both images reached the request, without tying the test
        // to the exact size of the compressed PNG.
        assertTrue(op.details.get("FirstAttachmentBytes").getAsInt() > 0);
        assertTrue(op.details.get("SecondAttachmentBytes").getAsInt() > 0);
        // The credit stays at 1000, so this activation is not charged to the center.
        assertEquals(1000.0, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("28801011234567")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        ActiveOrangeMoney screen = open(ActiveOrangeMoney.class);
        fill(screen);
        pickImage(screen, R.id.upload1, "front");
        pickImage(screen, R.id.upload2, "back");
        click(screen, R.id.active_orange);
        // printOnPairedPrinter returns the Intent of the screen opened after printing, here
        // Result.
        assertEquals("77", printOnPairedPrinter(screen, Result.class).getStringExtra("keyR"));
    }

    @Test
    public void allFieldsAndBothImagesAreRequiredAndAnExpiredKeyLogsOut() {
        loggedIn(CENTER);
        ActiveOrangeMoney screen = open(ActiveOrangeMoney.class);
        click(screen, R.id.active_orange);
        // The empty-field check runs without a server call, so the latest toast can be read at
        // once without waiting.
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        fill(screen);
        pickImage(screen, R.id.upload1, "front");
        click(screen, R.id.active_orange);
        // With the fields filled and only one image, the refusal changes to add_twoImage. This
        // shows the field check runs before the image check.
        assertEquals(string(R.string.add_twoImage), ShadowToast.getTextOfLatestToast());

        pickImage(screen, R.id.upload2, "back");
        // The key is changed only after every input is valid, so the refusal can only come from
        // the server call.
        Backend.account(CENTER).secretKey = "renewed";
        click(screen, R.id.active_orange);
        waitForStarted(screen, Login.class);
        assertLoggedOut();
        assertTrue(Backend.operations().isEmpty());
    }

    private static void fill(ActiveOrangeMoney screen) {
        type(screen, R.id.phone_orange, "01212345678");
        type(screen, R.id.name_orange, "Mona Adel");
        type(screen, R.id.nationalID_orange, "28801011234567");
    }

    /** Taps an upload button and answers the gallery request with a PNG image at a content Uri. */
    private void pickImage(ActiveOrangeMoney screen, int button, String name) {
        click(screen, button);
        // The screen's request is taken so that the result below can be delivered against that
        // same Intent.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // The gallery request names no screen: taken off the started list so waitForStarted only meets screens.
        shadowOf(screen).getNextStartedActivity();
        Uri image = Uri.parse("content://" + Gallery.AUTHORITY + "/" + name);
        // A real 8x8 PNG is encoded so the screen can decode what it reads. PNG is lossless, so
        // the quality value of 100 has no effect on the output.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The provider is registered again on each pick. Each Uri gets its own single-use input
        // stream.
        ShadowContentResolver.registerProviderInternal(Gallery.AUTHORITY, new Gallery());
        shadowOf(app.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png.toByteArray()));
        // The picked Uri is returned in the result Intent's data, the way a gallery returns a
        // choice.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** The gallery's side of a picked image: its MIME type (the bytes come from the shadow content resolver). */
    public static class Gallery extends ContentProvider {
        /**
         * The authority must match the one pickImage builds into each image Uri.
         */
        static final String AUTHORITY = "gallery.test";

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/png, so both picks read as PNG images whatever their path.
            return "image/png";
        }

        @Override
        public boolean onCreate() {
            // The provider keeps no state. Returning true reports it as loaded, and its other
            // operations return null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
