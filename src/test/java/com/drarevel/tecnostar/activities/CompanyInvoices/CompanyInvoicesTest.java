/*
 * Inquires a company invoice by phone on CompanyInvoice, which opens CompanyInvoicesPay with the
 * quoted total, and then pays it. A successful payment starts Result with keyR 76, records one
 * operation, removes the bill from the fake Backend and prints a receipt. The other tests check
 * local validation, an unknown phone, a replaced key, and an account whose credit is too short.
 */
package com.drarevel.tecnostar.activities.CompanyInvoices;

import static org.junit.Assert.assertEquals;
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

import java.util.List;

import backend.Backend;
import backend.Data;

/** A company invoice inquired by phone and paid. */
public class CompanyInvoicesTest extends AppHarness {

    @Test
    public void invoiceOnThePhoneIsQuotedPaidAndPrinted() {
        loggedIn(CENTER);
        CompanyInvoice inquiry = open(CompanyInvoice.class);
        type(inquiry, R.id.phone_company, "01099887766");
        click(inquiry, R.id.enquiry_invoice);
        CompanyInvoicesPay pay = follow(inquiry, CompanyInvoicesPay.class);
        // The quote total is 152.0, and the credit later drops by 151.
        assertEquals("152.0", text(pay, R.id.total_service_pay));

        // Earlier lines are drained so that only this receipt is checked.
        Printer.getInstance().takePrinted();
        click(pay, R.id.pay_service_pay);
        Intent result = waitForStarted(pay, Result.class);
        assertEquals("76", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("76", op.serviceId);
        assertEquals("01099887766", op.phone);
        assertEquals(1000 - 151, Backend.credit(CENTER), 0.001);
        // The paid bill is gone from the Backend.
        assertNull(Backend.data().bill("76", "01099887766"));
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("01099887766")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void inquiryNeedsAPhoneWithAnInvoiceAndAnExpiredKeyLogsOut() {
        loggedIn(CENTER);
        CompanyInvoice inquiry = open(CompanyInvoice.class);
        click(inquiry, R.id.enquiry_invoice);
        // Empty input is caught on the screen itself, so the toast is already there without
        // waiting.
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        // No invoice exists for this number, and the server's message comes back as a toast.
        type(inquiry, R.id.phone_company, "01000000000");
        click(inquiry, R.id.enquiry_invoice);
        waitForToast("No Invoice For This Number");

        Backend.account(CENTER).secretKey = "renewed";
        type(inquiry, R.id.phone_company, "01099887766");
        click(inquiry, R.id.enquiry_invoice);
        waitForStarted(inquiry, Login.class);
        assertLoggedOut();
    }

    @Test
    public void invoiceAboveTheCreditIsRefusedAtPay() {
        // Account 1002 has 20 of credit; the inquiry still works for it, and only paying is
        // refused.
        loggedIn("1002");
        CompanyInvoice inquiry = open(CompanyInvoice.class);
        type(inquiry, R.id.phone_company, "01099887766");
        click(inquiry, R.id.enquiry_invoice);
        CompanyInvoicesPay pay = follow(inquiry, CompanyInvoicesPay.class);
        click(pay, R.id.pay_service_pay);
        waitForToast("Not Enough Credit");
        // Both the credit and the operations are unchanged by the refusal.
        assertEquals(20.0, Backend.credit("1002"), 0.001);
        assertTrue(Backend.operations().isEmpty());
    }
}
