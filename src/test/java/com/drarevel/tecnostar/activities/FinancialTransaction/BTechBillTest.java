/*
 * Tests paying an instalment found by customer code. The code is typed, the inquiry opens a
 * confirmation dialog with the customer and the total, and confirming it pays, prints and opens
 * Result. inquire does the typing, clicks and waits that every test needs to reach that dialog.
 * Other tests make an account short of credit or change the stored secret key, either before the
 * inquiry or after the dialog, and check that the app refuses or logs out.
 */
package com.drarevel.tecnostar.activities.FinancialTransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import backend.Backend;
import backend.Data;

/** A B.Tech instalment found by customer code and paid after confirmation. */
public class BTechBillTest extends AppHarness {

    @Test
    public void instalmentIsConfirmedPaidAndPrinted() {
        loggedIn(CENTER);
        Financial_transactions_category category = open(Financial_transactions_category.class);
        click(category, R.id.bTech);
        BTechBill screen = follow(category, BTechBill.class);
        Dialog confirm = inquire(screen, "BT1001");
        assertEquals("Karim Samir", text(confirm, R.id.customerName));
        // The customer is shown a 505.0 total. The credit check below expects 503 to be taken from
        // the center, 2 less than that total.
        assertEquals("505.0", text(confirm, R.id.total_fin));

        Printer.getInstance().takePrinted();
        confirm.findViewById(R.id.yes_fin).performClick();
        Intent result = waitForStarted(screen, Result.class);
        // Result receives 234 in keyR, while the recorded operation carries service 236.
        assertEquals("234", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("236", op.serviceId);
        assertEquals("BT1001", op.phone);
        assertEquals("Karim Samir", op.customerPhone);
        assertEquals(1000 - 503, Backend.credit(CENTER), 0.001);
        // A paid bill is removed, so the same code would find nothing on a second inquiry.
        assertNull(Backend.data().bill("236", "BT1001"));
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("BT1001")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        Financial_transactions_category category = open(Financial_transactions_category.class);
        click(category, R.id.bTech);
        BTechBill screen = follow(category, BTechBill.class);
        inquire(screen, "BT1001").findViewById(R.id.yes_fin).performClick();
        printOnPairedPrinter(screen, Result.class);
    }

    @Test
    public void codeIsRequiredAndMustHaveABill() {
        loggedIn(CENTER);
        BTechBill screen = open(BTechBill.class);
        click(screen, R.id.enquiryBTech);
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.codeBTeck, "BT9999");
        click(screen, R.id.enquiryBTech);
        // BT9999 has no bill. The refusal text comes from the server rather than a string
        // resource, so the test waits for it after the asynchronous call.
        waitForToast("No Invoice For This Number");
    }

    @Test
    public void instalmentAboveTheCreditCannotBeConfirmed() {
        // Account 1002 lacks the credit for this instalment, so the dialog hides yes_fin and
        // relabels no_fin with notenough_credit.
        loggedIn("1002");
        Dialog confirm = inquire(open(BTechBill.class), "BT1001");
        assertEquals(View.GONE, confirm.findViewById(R.id.yes_fin).getVisibility());
        assertEquals(string(R.string.notenough_credit), ((Button) confirm.findViewById(R.id.no_fin)).getText().toString());
    }

    @Test
    public void anExpiredKeyLogsOutAtTheInquiryAndAtThePayment() {
        loggedIn(CENTER);
        BTechBill screen = open(BTechBill.class);
        // In the first half, the key goes stale before the inquiry, so the inquiry itself leads to
        // Login.
        Backend.account(CENTER).secretKey = "renewed";
        type(screen, R.id.codeBTeck, "BT1001");
        click(screen, R.id.enquiryBTech);
        waitForStarted(screen, Login.class);
        assertLoggedOut();

        loggedIn(CENTER);
        screen = open(BTechBill.class);
        Dialog confirm = inquire(screen, "BT1001");
        // In the second half, the key goes stale only after the dialog is up, so the payment call
        // is refused and no operation is recorded.
        Backend.account(CENTER).secretKey = "renewed again";
        confirm.findViewById(R.id.yes_fin).performClick();
        waitForStarted(screen, Login.class);
        assertLoggedOut();
        assertTrue(Backend.operations().isEmpty());
    }

    private static Dialog inquire(BTechBill screen, String code) {
        type(screen, R.id.codeBTeck, code);
        click(screen, R.id.enquiryBTech);
        // The wait requires a showing dialog that contains yes_fin. A progress dialog shown in the
        // meantime is therefore not mistaken for the confirmation.
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.yes_fin) != null);
        return ShadowDialog.getLatestDialog();
    }
}
