/*
 * Drives the donation screen on a logged-in center account and checks three results: the operation
 * the fake backend records, the center's credit afterwards and the receipt lines the printer
 * captures. Each test opens the screen, fills one donation form, and either answers the cost
 * dialog or checks how the form refuses. liveEgyptDonation fills its form by view id, while fill
 * finds the other form's fields by the tag each is sent under. Backend fields such as outage,
 * secretKey and credit are changed between steps to steer a run into its failure paths.
 */
package com.drarevel.tecnostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import backend.Backend;
import backend.Data;

/** Live Egypt fund and food bank / Beit Zakah donations (Donations, frg_donations and its three forms). */
public class DonationsTest extends AppHarness {

    @Test
    public void liveEgyptDonationIsQuotedPaidAndPrinted() {
        loggedIn(CENTER);
        // Drains lines left by earlier work, so the takePrinted call after payment holds only this
        // receipt.
        Printer.getInstance().takePrinted();
        Donations donations = liveEgyptDonation();
        // The dialog shows 100.0 for a 100 donation, so no fee is added on top. The credit check
        // below therefore expects 1000 - 100 = 900.
        Dialog cost = costDialog();
        assertEquals("100.0", text(cost, R.id.passport_totalCost));
        // The receipt prints its time to the minute. The clock is read before and after the
        // payment, and either minute is accepted, so a run that crosses a minute boundary while
        // waiting for the toast still passes.
        String before = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
        cost.findViewById(R.id.passport_send).performClick();
        waitForToast(donations.getString(R.string.paiddone));
        String after = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());

        // The first recorded operation is taken as this donation.
        Data.Operation op = Backend.operations().get(0);
        assertEquals("29", op.serviceId);
        assertEquals("Hala Said", op.customerName);
        // The details key is matched exactly as the form sends it, spelling included.
        assertEquals("1", op.details.get("Provirder").getAsString());
        assertEquals(900, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        // Receipt lines end with their value, so matching with endsWith does not depend on the
        // label text before it.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("01011112222")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(": 100.0")));
        // This line is matched whole, including its two leading spaces.
        assertTrue(printed.toString(), printed.contains("  مشروع تطوير العشوائيات"));
        // The time line must start with its label and end with one of the two sampled minutes.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.startsWith("الوقت") && (l.endsWith(" " + before) || l.endsWith(" " + after))));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        Donations donations = liveEgyptDonation();
        costDialog().findViewById(R.id.passport_send).performClick();
        // Sends the receipt to the paired printer and expects Home to be the screen that opens
        // afterwards.
        printOnPairedPrinter(donations, Home.class);
    }

    @Test
    public void aDonationTheServerFailsToTakeLeavesNoSpinnerOnTheScreen() {
        loggedIn(CENTER);
        Donations donations = liveEgyptDonation();
        Dialog cost = costDialog();
        // The outage is switched on only once the cost dialog is showing, so only the send step
        // meets the 500 failure.
        Backend.outage = 500;
        cost.findViewById(R.id.passport_send).performClick();
        waitForToast(donations.getString(R.string.err_try));
        // A ProgressDialog still showing here would mean the spinner outlived the failed request.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void foodBankDonationIsPaidPrintedAndHomeOpens() {
        loggedIn(CENTER);
        Printer.getInstance().takePrinted();
        Donations donations = open(Donations.class);
        click(donations, R.id.foodBank);
        // This form's fields are found by tag, because the form has no fixed view ids to type
        // into.
        fill(donations, "Adel Nour", "01022223333", "50");
        click(donations, R.id.send_pay_form);
        costDialog().findViewById(R.id.passport_send).performClick();
        // A paid donation on this form moves on to Home, unlike the dialog-only flow above.
        waitForStarted(donations, Home.class);

        Data.Operation op = Backend.operations().get(0);
        // This form records service 28, while the form above records 29.
        assertEquals("28", op.serviceId);
        assertEquals("01022223333", op.phone);
        // 1000 - 50 = 950: the donation is charged at face value.
        assertEquals(950, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("Adel Nour")));
    }

    @Test
    public void beitZakahFormRefusesEmptyFieldsAndLogsOutOnAnExpiredKey() {
        loggedIn(CENTER);
        Donations donations = open(Donations.class);
        click(donations, R.id.beitZakah);
        // Submitting with every field empty must raise fill_all_f before anything is sent.
        click(donations, R.id.send_pay_form);
        waitForToast(donations.getString(R.string.fill_all_f));

        // Changing the stored key leaves the app's saved key stale, so the server refuses the next
        // request and the app sends the user back to Login.
        Backend.account(CENTER).secretKey = "replaced-key";
        fill(donations, "Adel Nour", "01022223333", "50");
        click(donations, R.id.send_pay_form);
        waitForStarted(donations, Login.class);
        assertLoggedOut();
    }

    @Test
    public void liveEgyptOffersNoPayWhenTheCreditIsShort() {
        loggedIn(CENTER);
        // With 40 credit against a 100 donation, the dialog hides its send button and no operation
        // can be recorded.
        Backend.account(CENTER).credit = 40;
        Donations donations = liveEgyptDonation();
        assertEquals(View.GONE, costDialog().findViewById(R.id.passport_send).getVisibility());
        assertTrue(Backend.operations().isEmpty());
    }

    /** Opens Live Egypt, asks to give 100 for Hala Said (01011112222) and returns the screen. */
    private Donations liveEgyptDonation() {
        Donations donations = open(Donations.class);
        click(donations, R.id.liveEgypt);
        type(donations, R.id.eg_name, "Hala Said");
        type(donations, R.id.eg_phnum, "01011112222");
        type(donations, R.id.eg_val, "100");
        // This only submits the form; callers read the cost dialog it opens through costDialog().
        click(donations, R.id.eg_pay);
        return donations;
    }

    /** Types into the donation form's fields, found by the key each is sent under. */
    private static void fill(Activity activity, String name, String phone, String amount) {
        // findViewWithTag searches the whole window, so the fields are found wherever the form's
        // layout puts them. Each cast assumes the tagged view is an EditText.
        View root = activity.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("CustomerName")).setText(name);
        ((EditText) root.findViewWithTag("Phone")).setText(phone);
        ((EditText) root.findViewWithTag("Amount")).setText(amount);
    }
}
