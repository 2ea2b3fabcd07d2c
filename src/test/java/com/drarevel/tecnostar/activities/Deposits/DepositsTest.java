/*
 * Tests bank-deposit receipts end to end. UploadReceipt loads the banks, takes an order number,
 * value, name and an image picked from the gallery, and sends them to the fake Backend;
 * ViewReceipts, hosted in Navigation_List, lists what was kept, with its image. pickImage answers
 * the gallery request with a small JPEG under a content Uri and a Gallery provider that reports
 * the chosen MIME type, so the app's type check depends only on what getType returns. Other tests
 * check each refusal, the empty list sending the user home, and a replaced key while the banks
 * load.
 */
package com.drarevel.tecnostar.activities.Deposits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.google.gson.JsonObject;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Navigation_List;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Base64;

import javax.imageio.ImageIO;

import backend.Backend;

/** Bank-deposit receipts: uploading one with its image, and the list of uploaded receipts. */
public class DepositsTest extends AppHarness {

    @Test
    public void anUploadedReceiptIsListedWithItsImage() throws IOException {
        loggedIn(CENTER);
        Home home = open(Home.class);
        // Opens the upload screen from the home drawer.
        drawerItem(home, 1, 3);
        UploadReceipt upload = follow(home, UploadReceipt.class);
        Spinner banks = upload.findViewById(R.id.spinnerBank);
        // The banks are loaded from the server, and the adapter appears once they arrive.
        waitFor("banks", () -> banks.getAdapter() != null);
        // Spinner position 1 is kept as bankid 2.
        banks.setSelection(1);
        type(upload, R.id.orderNo_receipt, "DP-778");
        type(upload, R.id.value_receipt, "2500");
        type(upload, R.id.name_receipt, "Nile Center");
        pickImage(upload, "image/jpeg");
        // A picked image is shown in imageReceipt.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.imageReceipt).getVisibility());
        click(upload, R.id.done_upload);
        Intent toHome = waitForStarted(upload, Home.class);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        JsonObject kept = Backend.data().deposits.get(0);
        assertEquals("DP-778", kept.get("OrderNo").getAsString());
        // The value typed as 2500 is kept as the number 2500.0.
        assertEquals(2500.0, kept.get("Value").getAsDouble(), 0);
        assertEquals(2, kept.get("bankid").getAsInt());
        // The image is sent Base64 encoded; the MIME decoder also accepts line breaks in it.
        assertTrue(Base64.getMimeDecoder().decode(kept.get("image").getAsString()).length > 0);

        Home back = open(Home.class, toHome);
        // A different drawer item leads through Navigation_List to ViewReceipts.
        drawerItem(back, 0, 2);
        Navigation_List host = follow(back, Navigation_List.class);
        ViewReceipts receipts = follow(host, ViewReceipts.class);
        RecyclerView list = receipts.findViewById(R.id.recycle_receipts);
        waitFor("receipts listed", () -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row shows the name, the order number and the value, and the value prints as 2500.0.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Nile Center", text(row, R.id.receptName));
        assertEquals("DP-778", text(row, R.id.orderNo));
        assertEquals("2500.0", text(row, R.id.valueReceipt));
        ImageView photo = row.findViewById(R.id.receipt_photo);
        // Picasso hands decoded images over in batches 200 ms apart on the app's clock.
        waitFor("receipt image", () -> {
            // Each poll advances the app's clock by one batch interval before checking the
            // drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return photo.getDrawable() != null;
        });
    }

    @Test
    public void aReceiptNeedsItsFieldsAndAPngOrJpegImage() throws IOException {
        loggedIn(CENTER);
        UploadReceipt upload = open(UploadReceipt.class);
        waitFor("banks", () -> ((Spinner) upload.findViewById(R.id.spinnerBank)).getAdapter() != null);
        type(upload, R.id.orderNo_receipt, "DP-779");
        type(upload, R.id.value_receipt, "300");
        // With the name still empty, the tap gives fill_all_f.
        click(upload, R.id.done_upload);
        assertEquals(upload.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        type(upload, R.id.name_receipt, "Nile Center");
        // With all fields filled but no image, the tap gives addimage.
        click(upload, R.id.done_upload);
        assertEquals(upload.getString(R.string.addimage), ShadowToast.getTextOfLatestToast());
        // A gif is refused with confirmImage and not kept, so the next tap again asks for an
        // image.
        pickImage(upload, "image/gif");
        assertEquals(upload.getString(R.string.confirmImage), ShadowToast.getTextOfLatestToast());
        click(upload, R.id.done_upload);
        assertEquals(upload.getString(R.string.addimage), ShadowToast.getTextOfLatestToast());
        // None of these attempts stored a deposit.
        assertTrue(Backend.data().deposits.isEmpty());
    }

    @Test
    public void withoutReceiptsTheListSendsTheUserHome() {
        loggedIn(CENTER);
        ViewReceipts receipts = open(ViewReceipts.class);
        // With no receipts, the list starts Home and shows noReceipt.
        waitForStarted(receipts, Home.class);
        assertEquals(receipts.getString(R.string.noReceipt), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExpiredKeyEndsTheSessionWhenBanksAreLoaded() {
        loggedIn(CENTER);
        // The key is replaced before the screen opens, so the bank request is refused and the user
        // is logged out.
        Backend.account(CENTER).secretKey = "replaced";
        UploadReceipt upload = open(UploadReceipt.class);
        waitForStarted(upload, Login.class);
        assertLoggedOut();
    }

    /** Taps the image button and answers the gallery with a picture of this type. */
    private static void pickImage(Activity screen, String type) throws IOException {
        click(screen, R.id.uploadImage);
        // The image button starts the gallery for a result with ACTION_GET_CONTENT.
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The same start is also taken off the plain started-activity queue, so later waits for a
        // started screen do not see the gallery.
        shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // substring(6) drops "image/", giving receipt-jpeg or receipt-gif.
        Uri picture = Uri.parse("content://gallery.test/receipt-" + type.substring(6));
        // The provider answers getType for the Uri with the type under test.
        ShadowContentResolver.registerProviderInternal("gallery.test", new Gallery(type));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The bytes are always a 40x30 RGB JPEG; only the declared type changes between cases.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        shadowOf(screen.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(jpeg.toByteArray()));
        // Delivers the picture as the gallery's RESULT_OK answer, and idling the main looper lets
        // the screen handle it.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The picture's owner as far as the app asks it: the picture's type. */
    private static class Gallery extends ContentProvider {
        /**
         * The MIME type returned for every Uri.
         */
        private final String type;

        Gallery(String type) {
            this.type = type;
        }

        @Override
        public String getType(Uri uri) {
            return type;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
