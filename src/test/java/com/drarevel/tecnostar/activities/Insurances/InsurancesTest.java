/*
 * Follows an insurance premium from the category, through an inquiry by document number, to the
 * pay screen. It checks the customer name and total, the recorded operation, the credit taken,
 * that the premium is removed, and the receipt. Other tests cover the Bluetooth printer path, an
 * empty or unknown document, and a key changed on the backend before the inquiry or before paying;
 * both end at Login. inquire() types a document, asks for its details and returns the pay screen
 * that follows.
 */
package com.drarevel.tecnostar.activities.Insurances;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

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

/** An Allianz premium found by document number and paid. */
public class InsurancesTest extends AppHarness {

    @Test
    public void premiumIsPaidAndPrinted() {
        loggedIn(CENTER);
        CategoryInsurances category = open(CategoryInsurances.class);
        click(category, R.id.InsurancesAllianz);
        InquiryInsurances inquiry = follow(category, InquiryInsurances.class);
        PayInsurances pay = inquire(inquiry, "INS5001");
        assertEquals("Dina Fathy", text(pay, R.id.insuranceCustomerName));
        // The screen shows 455.0, while credit below falls from 1000 by 453.
        assertEquals("455.0", text(pay, R.id.totalInsur));

        Printer.getInstance().takePrinted();
        click(pay, R.id.payInsurance);
        Intent result = waitForStarted(pay, Result.class);
        assertEquals("200", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        // The operation goes under service 220, with the document number in its phone field.
        assertEquals("220", op.serviceId);
        assertEquals("INS5001", op.phone);
        assertEquals(1000 - 453, Backend.credit(CENTER), 0.001);
        // Once paid, the premium under 220 and this document is gone.
        assertNull(Backend.data().bill("220", "INS5001"));
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("INS5001")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        CategoryInsurances category = open(CategoryInsurances.class);
        click(category, R.id.InsurancesAllianz);
        PayInsurances pay = inquire(follow(category, InquiryInsurances.class), "INS5001");
        click(pay, R.id.payInsurance);
        assertEquals("200", printOnPairedPrinter(pay, Result.class).getStringExtra("keyR"));
    }

    @Test
    public void inquiryNeedsADocumentWithAPremiumAndAnExpiredKeyLogsOut() {
        loggedIn(CENTER);
        InquiryInsurances inquiry = open(InquiryInsurances.class);
        click(inquiry, R.id.show_details_inqInsurances);
        // With the field empty the toast shows at once, so no wait is needed.
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        type(inquiry, R.id.insuranceNumber, "INS0000");
        click(inquiry, R.id.show_details_inqInsurances);
        // INS0000 has no premium, so the inquiry answers with this message.
        waitForToast("No Invoice For This Number");

        // The document that does have a premium is typed after the key is replaced, so the refusal
        // can only come from the key.
        Backend.account(CENTER).secretKey = "renewed";
        type(inquiry, R.id.insuranceNumber, "INS5001");
        click(inquiry, R.id.show_details_inqInsurances);
        waitForStarted(inquiry, Login.class);
        assertLoggedOut();
    }

    @Test
    public void anExpiredKeyAtPayLogsOutAndLeavesThePremiumDue() {
        loggedIn(CENTER);
        PayInsurances pay = inquire(open(InquiryInsurances.class), "INS5001");
        Backend.account(CENTER).secretKey = "renewed";
        click(pay, R.id.payInsurance);
        waitForStarted(pay, Login.class);
        assertLoggedOut();
        // The refused payment leaves the premium due.
        assertNotNull(Backend.data().bill("220", "INS5001"));
    }

    private static PayInsurances inquire(InquiryInsurances inquiry, String document) {
        type(inquiry, R.id.insuranceNumber, document);
        click(inquiry, R.id.show_details_inqInsurances);
        // follow needs PayInsurances to be started, so callers pass only documents that have a
        // premium.
        return follow(inquiry, PayInsurances.class);
    }
}
