/*
 * Tests two landline flows reached from CategoryLandPhone: inquiring about and paying a landline
 * bill, and quoting and paying for a new line. After each payment the test checks the operation
 * the Backend recorded, the credit left, the bill's removal and the printed receipt. The inquire
 * helper only types and clicks, so every caller waits for the outcome it expects. The Backend and
 * the Printer carry state from the pay step to the assertions.
 */
package com.drarevel.tecnostar.activities.LandPhone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import backend.Backend;
import backend.Data;

/** The landline bill (Land_phone_bill) and a new landline (NewLineLand) from CategoryLandPhone. */
public class LandPhoneTest extends AppHarness {

    /** The stand-in's reseller with 20.0 of credit. */
    private static final String POOR = "1002";

    /**
     * The bill is 120.5 and the total shown is 122.5. Credit falls to 878.5, a deduction of 121.5,
     * one less than the total shown.
     */
    @Test
    public void landlineBillIsInquiredPaidAndPrinted() {
        loggedIn(CENTER);
        CategoryLandPhone category = open(CategoryLandPhone.class);
        click(category, R.id.LandPhoneBill);
        Land_phone_bill screen = follow(category, Land_phone_bill.class);
        inquire(screen, "23456789");
        waitFor("the bill", () -> screen.findViewById(R.id.pay_bill_land).isShown());
        assertEquals("Ahmed Hassan", text(screen, R.id.txt_userName_landPhone));
        assertEquals("120.5", text(screen, R.id.txt_bill_land));
        assertEquals("122.5", text(screen, R.id.totalCost_landPhone));

        click(screen, R.id.pay_bill_land);
        Intent result = waitForStarted(screen, Result.class);
        // Here the Result key "3" differs from the operation's serviceId "1", so the two are
        // checked separately.
        assertEquals("3", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("1", op.serviceId);
        assertEquals("02-23456789", op.phone);
        assertEquals("Ahmed Hassan", op.customerName);
        assertEquals(878.5, Backend.credit(CENTER), 0.001);
        // A paid bill is gone from the Backend's data, so the same number can't be paid twice.
        assertNull("the bill is paid", Backend.data().bill("1", "02-23456789"));
        List<String> printed = Printer.getInstance().takePrinted();
        // The printed lines are passed as the failure message so a miss shows the whole receipt.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.contains("Ahmed Hassan")));
        // The last field on one receipt line is the operation's invoice id.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        CategoryLandPhone category = open(CategoryLandPhone.class);
        click(category, R.id.LandPhoneBill);
        Land_phone_bill screen = follow(category, Land_phone_bill.class);
        inquire(screen, "23456789");
        waitFor("the bill", () -> screen.findViewById(R.id.pay_bill_land).isShown());
        click(screen, R.id.pay_bill_land);
        assertEquals("3", printOnPairedPrinter(screen, Result.class).getStringExtra("keyR"));
    }

    /**
     * Uses POOR with 20.0 of credit and covers three inquiries in a row on one screen: too long,
     * unknown, and known but unaffordable.
     */
    @Test
    public void landlineRefusesLongAndUnknownNumbersAndHidesPayWhenCreditIsShort() {
        loggedIn(POOR);
        Land_phone_bill screen = open(Land_phone_bill.class);
        inquire(screen, "234567890");
        // A nine-digit number is rejected with text on the screen, read straight after the click
        // with no wait.
        assertEquals(string(R.string.check_land_num), text(screen, R.id.result_landBill));

        inquire(screen, "11111111");
        waitForToast("No Invoice For This Number");

        inquire(screen, "23456789");
        // The test waits for the bill view instead of the pay button, because the pay button stays
        // hidden here.
        waitFor("the bill", () -> screen.findViewById(R.id.bill_landBill).isShown());
        // The assertion message gives 121.5 as the amount due, which matches the deduction in the
        // paid case.
        assertFalse("121.5 due, 20.0 of credit", screen.findViewById(R.id.pay_bill_land).isShown());
        assertTrue(Backend.operations().isEmpty());
    }

    @Test
    public void anExpiredKeyAtPayOrInquirySendsTheUserToLogin() {
        loggedIn(CENTER);
        Land_phone_bill screen = open(Land_phone_bill.class);
        inquire(screen, "23456789");
        waitFor("the bill", () -> screen.findViewById(R.id.pay_bill_land).isShown());
        // Another login replaced the key between inquiry and pay.
        Backend.account(CENTER).secretKey = "replaced";
        click(screen, R.id.pay_bill_land);
        waitForStarted(screen, Login.class);
        assertLoggedOut();

        // A fresh screen shows that the inquiry alone, without any pay step, also sends the user
        // to Login.
        Land_phone_bill again = open(Land_phone_bill.class);
        inquire(again, "23456789");
        waitForStarted(again, Login.class);
        assertTrue(Backend.operations().isEmpty());
    }

    /**
     * The quote total is 255.0 and credit ends at 747.0, so 253 is deducted here, two less than
     * the total shown.
     */
    @Test
    public void newLandLineIsQuotedPaidAndPrinted() {
        loggedIn(CENTER);
        CategoryLandPhone category = open(CategoryLandPhone.class);
        click(category, R.id.newLine);
        NewLineLand screen = follow(category, NewLineLand.class);
        type(screen, R.id.first_service_pay, "02");
        type(screen, R.id.second_service_pay, "23450000");
        click(screen, R.id.inquiry_service_pay);
        waitFor("the quote", () -> screen.findViewById(R.id.pay_service_pay).isShown());
        assertEquals("255.0", text(screen, R.id.total_service_pay));

        click(screen, R.id.pay_service_pay);
        Intent result = waitForStarted(screen, Result.class);
        assertEquals("78", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("78", op.serviceId);
        assertEquals("02-23450000", op.phone);
        assertEquals(747.0, Backend.credit(CENTER), 0.001);
        // The receipt has a line ending with the full governorate-and-number form of the phone.
        assertTrue(Printer.getInstance().takePrinted().stream().anyMatch(l -> l.endsWith("02-23450000")));
    }

    /**
     * The governorate is always "02". The helper doesn't wait, so each caller waits for the result
     * it expects.
     */
    private static void inquire(Land_phone_bill screen, String number) {
        type(screen, R.id.code_gov_land_bill, "02");
        type(screen, R.id.phone_land_bill, number);
        click(screen, R.id.enquiry_land_phone_bill);
    }
}
