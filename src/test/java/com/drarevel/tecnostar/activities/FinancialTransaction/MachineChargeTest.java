/*
 * Tests topping up a payment machine. The machine number, type and value are filled in, a quote
 * dialog shows the total, and confirming it pays, prints and opens Result. One test reaches the
 * screen through the category screen; the others open it directly with a typeMachine extra. quote
 * does the filling and waiting that every test shares, and returns the dialog so each test can
 * confirm it when it needs to.
 */
package com.drarevel.tecnostar.activities.FinancialTransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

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

/** Topping up a Fawry or Aman machine. */
public class MachineChargeTest extends AppHarness {

    @Test
    public void fawryMachineIsToppedUpAndPrinted() {
        loggedIn(CENTER);
        Financial_transactions_category category = open(Financial_transactions_category.class);
        click(category, R.id.fawry);
        MachineCharge screen = follow(category, MachineCharge.class);
        Dialog quote = quote(screen, "200");
        // A 200 top-up is quoted at 201.0 to the customer.
        assertEquals("201.0", text(quote, R.id.total_fin));

        Printer.getInstance().takePrinted();
        quote.findViewById(R.id.yes_fin).performClick();
        Intent result = waitForStarted(screen, Result.class);
        assertEquals("164", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("164", op.serviceId);
        assertEquals("778899", op.phone);
        // The details key is matched exactly as the screen sends it.
        assertEquals("POS-A", op.details.get("MachineTybe").getAsString());
        // The center is debited 200.5, not the 201.0 total shown, so 1000 - 200.5 remains.
        assertEquals(1000 - 200.5, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("778899")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        MachineCharge screen = openAman();
        quote(screen, "200").findViewById(R.id.yes_fin).performClick();
        // Both machine types record service 164.
        assertEquals("164", printOnPairedPrinter(screen, Result.class).getStringExtra("keyR"));
    }

    @Test
    public void numberTypeAndValueAreRequiredAndCreditMustCoverTheValue() {
        // Account 1002 holds 20 credit, well below the 200 top-up tried below.
        loggedIn("1002");
        MachineCharge screen = openAman();
        type(screen, R.id.numMachine, "778899");
        // With only the machine number filled, the refusal comes from the form, before any request
        // is sent.
        click(screen, R.id.enquiryFawry);
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        quote(screen, "200").findViewById(R.id.yes_fin).performClick();
        // The server refuses the payment, and the credit assert confirms that nothing was taken.
        waitForToast("Not Enough Credit");
        assertEquals(20.0, Backend.credit("1002"), 0.001);
    }

    @Test
    public void anExpiredKeyAtThePaymentLogsOut() {
        loggedIn(CENTER);
        MachineCharge screen = openAman();
        Dialog quote = quote(screen, "200");
        // The key goes stale between the quote and the payment, so only the payment call is
        // refused.
        Backend.account(CENTER).secretKey = "renewed";
        quote.findViewById(R.id.yes_fin).performClick();
        waitForStarted(screen, Login.class);
        assertLoggedOut();
        assertTrue(Backend.operations().isEmpty());
    }

    private MachineCharge openAman() {
        // This opens the screen directly, with typeMachine set to aman, instead of going through
        // the category screen.
        return open(MachineCharge.class, new Intent(app, MachineCharge.class).putExtra("typeMachine", "aman"));
    }

    /** Fills machine 778899 of type POS-A with this value and returns the quote dialog. */
    private static Dialog quote(MachineCharge screen, String value) {
        type(screen, R.id.numMachine, "778899");
        type(screen, R.id.typeMachine, "POS-A");
        type(screen, R.id.valueMachine, value);
        click(screen, R.id.enquiryFawry);
        // The test waits for a showing dialog that contains yes_fin, so a progress dialog is not
        // taken for the quote.
        waitFor("quote dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.yes_fin) != null);
        return ShadowDialog.getLatestDialog();
    }
}
