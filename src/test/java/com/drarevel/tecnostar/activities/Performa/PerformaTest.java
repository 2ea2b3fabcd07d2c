/*
 * Tests the proforma flow: PerformaInquiry looks up a pending proforma by governorate code and
 * phone and opens PerformaPay, whose pay records the operation, deducts credit, removes the
 * proforma and prints a receipt. The inquire helper runs the lookup and returns the pay screen.
 * The other tests check the field validation, an unknown number, a pay button hidden for short
 * credit, and an expired key at either step.
 */
package com.drarevel.tecnostar.activities.Performa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import backend.Backend;
import backend.Data;

/** A pending proforma found by governorate code and phone, then paid. */
public class PerformaTest extends AppHarness {

    /**
     * The package is 250 and the total shown is 253.0, while the deduction is 252. Result's key
     * "21" differs from the serviceId "60".
     */
    @Test
    public void pendingProformaIsPaidAndPrinted() {
        loggedIn(CENTER);
        PerformaPay pay = inquire("02", "23344556");
        assertEquals("250", text(pay, R.id.package_perform));
        assertEquals("253.0", text(pay, R.id.total_perform));

        // Taking the printed lines first leaves only the payment's receipt for the check below.
        Printer.getInstance().takePrinted();
        click(pay, R.id.pay_perform);
        Intent result = waitForStarted(pay, Result.class);
        assertEquals("21", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("60", op.serviceId);
        assertEquals("02-23344556", op.phone);
        // The proforma's own number travels with the operation's details.
        assertEquals("PF7001", op.details.get("PerformaNumber").getAsString());
        assertEquals(1000 - 252, Backend.credit(CENTER), 0.001);
        // A paid proforma is no longer pending in the Backend's data.
        assertNull(Backend.data().bill("60", "02-23344556"));
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("23344556")));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        PerformaPay pay = inquire("02", "23344556");
        click(pay, R.id.pay_perform);
        assertEquals("21", printOnPairedPrinter(pay, Result.class).getStringExtra("keyR"));
    }

    @Test
    public void inquiryNeedsBothFieldsAndAPendingProformaAndAnExpiredKeyLogsOut() {
        loggedIn(CENTER);
        PerformaInquiry inquiry = open(PerformaInquiry.class);
        type(inquiry, R.id.tele_performa, "23344556");
        click(inquiry, R.id.enq_performa);
        // The empty-field toast is read at once, without waiting.
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        type(inquiry, R.id.gov_performa, "03");
        click(inquiry, R.id.enq_performa);
        waitForToast("No Invoice For This Number");

        // The phone field keeps its text; only the governorate changes back to "02", so this
        // request has a known proforma and fails only on the key.
        Backend.account(CENTER).secretKey = "renewed";
        type(inquiry, R.id.gov_performa, "02");
        click(inquiry, R.id.enq_performa);
        waitForStarted(inquiry, Login.class);
        assertLoggedOut();
    }

    @Test
    public void proformaAboveTheCreditHasNoPayButtonAndAnExpiredKeyAtPayLogsOut() {
        // Account "1002" can't cover the proforma, so its pay button is GONE. The test then logs
        // in again as CENTER.
        loggedIn("1002");
        assertEquals(View.GONE, inquire("02", "23344556").findViewById(R.id.pay_perform).getVisibility());

        loggedIn(CENTER);
        PerformaPay pay = inquire("02", "23344556");
        Backend.account(CENTER).secretKey = "renewed";
        click(pay, R.id.pay_perform);
        waitForStarted(pay, Login.class);
        assertLoggedOut();
        // A pay refused for a stale key leaves the proforma pending.
        assertNotNull(Backend.data().bill("60", "02-23344556"));
    }

    /**
     * The helper fails if PerformaPay never starts, so callers get a pay screen only for a pending
     * proforma.
     */
    private PerformaPay inquire(String gov, String phone) {
        PerformaInquiry inquiry = open(PerformaInquiry.class);
        type(inquiry, R.id.gov_performa, gov);
        type(inquiry, R.id.tele_performa, phone);
        click(inquiry, R.id.enq_performa);
        return follow(inquiry, PerformaPay.class);
    }
}
