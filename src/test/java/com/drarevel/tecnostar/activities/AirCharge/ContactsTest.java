/*
 * Tests picking the top-up phone number from the device's contacts, with DeviceContacts answering
 * the contacts provider's queries. The top-up screen asks for READ_CONTACTS with request code 500;
 * the test grants it and delivers the result by hand, and the contact list screen then lists
 * whatever DeviceContacts returns. Tapping a row either sends the cleaned mobile number back to
 * air_charge or shows a toast when the contact has no mobile number or there are no contacts at
 * all. The row helper lays the list out so that its rows exist as views before they are tapped.
 */
package com.drarevel.tecnostar.activities.AirCharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Picking the top-up number from the device's contacts (add_contact, Contact_Adapter). */
public class ContactsTest extends AppHarness {

    /**
     * The provider is replaced before each test, so every test starts with no contacts.
     */
    private DeviceContacts contacts;

    @Before
    public void registerContacts() {
        // Registering under ContactsContract.AUTHORITY routes the app's contact and data queries
        // to this provider.
        contacts = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    @Test
    public void aContactsMobileNumberFillsTheTopUpScreenAfterThePermissionIsGiven() {
        loggedIn(CENTER);
        // The number is stored with spaces; the screen later shows it as 01012345678, so the
        // spaces are stripped on the way back.
        contacts.add("Mona Adel", Phone.TYPE_MOBILE, "010 1234 5678");
        category_airCharge category = open(category_airCharge.class);
        click(category, R.id.charge_vod);
        air_charge screen = follow(category, air_charge.class);

        click(screen, R.id.contact);
        // The tap only requests the permission; code 500 is the code the screen expects back in
        // onRequestPermissionsResult.
        assertEquals(500, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Robolectric does not answer permission requests on its own, so the grant is set on the
        // application and the callback is called directly with the same code.
        screen.onRequestPermissionsResult(500, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        add_contact list = follow(screen, add_contact.class);
        row(list, 0).performClick();

        // The list returns to air_charge with "key" 1; opening that intent as a new screen shows
        // the number filled in.
        Intent back = waitForStarted(list, air_charge.class);
        assertEquals(1, back.getIntExtra("key", 0));
        air_charge filled = open(air_charge.class, back);
        assertEquals("01012345678", ((EditText) filled.findViewById(R.id.airch_phnum)).getText().toString());
    }

    @Test
    public void aContactWithoutMobileAndNoContactsAtAllGiveTheirMessages() {
        // add_contact is opened directly here, so the permission is granted up front and no login
        // is needed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        contacts.add("Home Only", Phone.TYPE_HOME, "0223456789");
        Intent intent = new Intent(app, add_contact.class).putExtra("key", 2);
        add_contact list = open(add_contact.class, intent);
        // The contact's only number is TYPE_HOME, so the tap gives noNum and starts no screen.
        row(list, 0).performClick();
        waitForToast(list.getString(R.string.noNum));
        assertNull(shadowOf(list).getNextStartedActivity());

        // With no people left, the contacts cursor is empty and the reopened list gives noContact.
        contacts.clear();
        add_contact empty = open(add_contact.class, intent);
        waitForToast(empty.getString(R.string.noContact));
    }

    /** The list row at this position, once the contacts have loaded. */
    private static View row(add_contact screen, int position) {
        ListView listView = screen.findViewById(R.id.contact_listview);
        // getCount() > position ensures that the requested row exists in the adapter before the
        // list is laid out.
        waitFor("contacts listed", () -> listView.getAdapter() != null && listView.getAdapter().getCount() > position);
        // A ListView creates row views only during layout, so an exact 1080x1920 measure and
        // layout is forced; getChildAt then counts from the first visible row, which is row 0
        // here.
        listView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 1080, 1920);
        // The tap goes to the row's R.id.relative view.
        return listView.getChildAt(position).findViewById(R.id.relative);
    }

    /** The device's contacts as the contacts provider answers them: one row per contact, data rows per contact id. */
    public static class DeviceContacts extends ContentProvider {
        /**
         * Each entry is {id, name, phone type, number} as strings; ids are 1-based and taken from
         * the list size, so after clear() they start at 1 again.
         */
        private final List<String[]> people = new ArrayList<>();

        void add(String name, int phoneType, String number) {
            people.add(new String[]{String.valueOf(people.size() + 1), name, String.valueOf(phoneType), number});
        }

        void clear() {
            people.clear();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Paths starting with /contacts get the contact list, one row per person with _ID and
            // DISPLAY_NAME; any other path is treated as a data query filtered by contact id.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
                for (String[] p : people) cursor.addRow(new Object[]{Long.valueOf(p[0]), p[1]});
                return cursor;
            }
            // Data rows are asked for with "contact_id = <id>".
            String id = selection.substring(selection.indexOf('=') + 1).trim();
            // For the selection "contact_id = 2" the parsed id is "2"; without an '=', indexOf
            // gives -1 and the whole trimmed selection is compared as the id.
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                    ContactsContract.Data.MIMETYPE, Phone.NUMBER, Phone.TYPE, ContactsContract.CommonDataKinds.Photo.PHOTO});
            for (String[] p : people) {
                // Ids are compared as strings, so "2" matches only the person added second.
                if (!p[0].equals(id)) continue;
                // Each matching person gives two data rows, a StructuredName row and a Phone row
                // carrying the number and its type; the photo is null in both.
                cursor.addRow(new Object[]{Long.valueOf(p[0]), p[1], StructuredName.CONTENT_ITEM_TYPE, p[1], null, null});
                cursor.addRow(new Object[]{Long.valueOf(p[0]), p[1], Phone.CONTENT_ITEM_TYPE, p[3], Integer.valueOf(p[2]), null});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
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
