/*
 * Tests newspaper announcements. Broker leads to Broker_announcement, where the form is filled,
 * the cost is quoted, and passport_send in the cost dialog pays. Success shows the paiddone toast
 * rather than opening Result. The stored operation, the remaining credit and the captured receipt
 * lines are checked afterwards. quotedAnnouncement is the shared path to a shown cost dialog for
 * both the built-in and the Bluetooth printer cases.
 */
package com.drarevel.tecnostar.activities.Advertisment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import backend.Backend;
import backend.Data;

/** Newspaper ads (Broker, Broker_announcement). */
public class BrokerTest extends AppHarness {

    @Test
    public void anAnnouncementIsQuotedPaidAndPrinted() {
        loggedIn(CENTER);
        Printer.getInstance().takePrinted();
        Broker_announcement ad = quotedAnnouncement();
        costDialog().findViewById(R.id.passport_send).performClick();
        // Paying an announcement is expected to end in the paiddone toast, not a new screen.
        waitForToast(ad.getString(R.string.paiddone));

        Data.Operation op = Backend.operations().get(0);
        assertEquals("24", op.serviceId);
        // The operation's amount is the 200 typed into the value field, while the receipt total
        // ends in 205.0, which is 5 more than the entered value.
        assertEquals(200, op.amount, 0.001);
        assertEquals("Flat for rent", op.details.get("NameOfDeclaration").getAsString());
        assertEquals(797, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("01044445555")));
        // The printed 205.0 line confirms that the receipt shows the total with charges, not only
        // the typed value.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("205.0")));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        Broker_announcement ad = quotedAnnouncement();
        costDialog().findViewById(R.id.passport_send).performClick();
        // After the Bluetooth receipt the app is expected to go to Home, unlike the administrative
        // flow, which goes to Result.
        printOnPairedPrinter(ad, Home.class);
    }

    @Test
    public void anAnnouncementRefusesEmptyFieldsAndLogsOutOnAnExpiredKey() {
        loggedIn(CENTER);
        Broker broker = open(Broker.class);
        // broker_alex_only opens the same announcement form, so the empty-field and stale-key
        // checks also cover this entry.
        click(broker, R.id.broker_alex_only);
        Broker_announcement ad = follow(broker, Broker_announcement.class);
        click(ad, R.id.pay_broker_announcment);
        waitForToast(ad.getString(R.string.fill_all_f));

        // The key is replaced before the filled form is sent, so the first request made after
        // tapping pay should log out.
        Backend.account(CENTER).secretKey = "replaced-key";
        fill(ad);
        click(ad, R.id.pay_broker_announcment);
        waitForStarted(ad, Login.class);
        assertLoggedOut();
    }

    /** Opens an announcement from Broker, fills it and asks for its cost. */
    private Broker_announcement quotedAnnouncement() {
        Broker broker = open(Broker.class);
        click(broker, R.id.announcement);
        Broker_announcement ad = follow(broker, Broker_announcement.class);
        fill(ad);
        click(ad, R.id.pay_broker_announcment);
        return ad;
    }

    private static void fill(Broker_announcement ad) {
        type(ad, R.id.name_in_broker_announcments, "Rami Fouad");
        type(ad, R.id.national_id_broker_announcements, "28001011234567");
        type(ad, R.id.address_broker_announcements, "3 Corniche St");
        type(ad, R.id.mob_num_broker_announcment, "01044445555");
        type(ad, R.id.linetype_broker_announcment, "Mobile");
        type(ad, R.id.number_broker_announcment, "1");
        type(ad, R.id.subject_broker_announcment, "Flat for rent");
        type(ad, R.id.advertisingformat_broker_announcment, "Flat, 3 rooms, sea view");
        type(ad, R.id.notes_broker_announcment, "Weekend edition");
        type(ad, R.id.value_broker_announcment, "200");
    }
}
