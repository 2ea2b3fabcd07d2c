/*
 * Drives the wallet cash-in screens from the category pick, through the cost quote dialog, to
 * payment. It then checks what the backend records, how much credit it takes off and which lines
 * reach the printer. Each test logs an account in, opens a screen, fills the mobile and amount
 * fields, and reads the quote dialog that quote() waits for. openWallet() opens the payment screen
 * straight from an intent. Other tests cover the Bluetooth printer path, field checks, credit too
 * small for the amount, and a key changed on the backend between steps, which sends the app to
 * Login.
 */
package com.drarevel.tecnostar.activities.FinancialTransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;


import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import backend.Backend;
import backend.Data;

/** Cash into an Orange Money, Vodafone Cash or Etisalat Cash wallet. */
public class WalletCashInTest extends AppHarness {

    @Test
    public void cashInFromTheHomeTileIsQuotedPaidAndPrinted() {
        loggedIn(CENTER);
        Home home = open(Home.class);
        clickTile(home, R.string.Financial_transactions);
        Financial_transactions_category category = follow(home, Financial_transactions_category.class);
        click(category, R.id.orange_mone);
        Financial_transaction screen = follow(category, Financial_transaction.class);
        // For an amount of 100 the quote shows a service fee of 1.0 and a total of 101.0.
        Dialog quote = quote(screen, "01212345678", "100");
        assertEquals("1.0", text(quote, R.id.fin_service));
        assertEquals("101.0", text(quote, R.id.total_fin));

        // takePrinted is called here and again after paying; this first result is dropped so the
        // checks below read what the payment printed.
        Printer.getInstance().takePrinted();
        quote.findViewById(R.id.yes_fin).performClick();
        Intent result = waitForStarted(screen, Result.class);
        assertEquals("12", result.getStringExtra("keyR"));
        // Index 0 is this payment, since the refusal tests show the operation list stays empty
        // until a payment goes through.
        Data.Operation op = Backend.operations().get(0);
        assertEquals("73", op.serviceId);
        assertEquals("01212345678", op.phone);
        assertEquals(100.0, op.amount, 0.001);
        // Credit starts at 1000 and falls by 100.5, while the dialog showed a total of 101.0, so
        // this pins the backend's deduction, not the displayed total.
        assertEquals(1000 - 100.5, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        // printed.toString() is the failure message, so a mismatch lists every receipt line; the
        // mobile and the invoice id must each end some line.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("01212345678")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    /**
     * With a paired printer, paying goes through printOnPairedPrinter and must still reach Result
     * with the same keyR of 12 as the plain path.
     */
    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        Financial_transactions_category category = open(Financial_transactions_category.class);
        click(category, R.id.orange_mone);
        Financial_transaction screen = follow(category, Financial_transaction.class);
        quote(screen, "01212345678", "100").findViewById(R.id.yes_fin).performClick();
        assertEquals("12", printOnPairedPrinter(screen, Result.class).getStringExtra("keyR"));
    }

    /**
     * With a paired printer, paying brings up a printer chooser; cancelling that chooser must not
     * send a second payment or leave the quote on screen.
     */
    @Test
    public void aPaidQuoteClosesSoBackingOutOfThePrinterListCannotPayItTwice() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        Dialog quote = quote(openWallet(), "01012345678", "100");
        quote.findViewById(R.id.yes_fin).performClick();
        waitForToast(string(R.string.paiddone));
        AlertDialog printers = ShadowAlertDialog.getLatestAlertDialog();
        // One printer is paired, so the chooser lists exactly one row.
        assertEquals(1, printers.getListView().getCount());
        printers.cancel();
        // A single operation after the cancel shows that backing out did not pay again.
        assertEquals(1, Backend.operations().size());
        assertFalse(quote.isShowing());
    }

    @Test
    public void mobileAndAmountAreRequiredTheMobileHasElevenDigitsAndCreditMustCoverIt() {
        // Account 1002 holds 20.0 of credit (checked unchanged below), less than the 100 asked
        // for.
        loggedIn("1002");
        Financial_transaction screen = openWallet();
        click(screen, R.id.pay_fin);
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        // Ten digits, one short of eleven, so the next click gives the num_11 toast instead of a
        // quote.
        type(screen, R.id.mobile_fin, "0101234567");
        type(screen, R.id.amount_fin, "100");
        click(screen, R.id.pay_fin);
        assertEquals(string(R.string.num_11), ShadowToast.getTextOfLatestToast());

        quote(screen, "01012345678", "100").findViewById(R.id.yes_fin).performClick();
        // The quote still opens with short credit; the refusal only comes after the confirmation
        // is clicked.
        waitForToast(string(R.string.notenough_credit));
        assertEquals(20.0, Backend.credit("1002"), 0.001);
        assertTrue(Backend.operations().isEmpty());
    }

    @Test
    public void anExpiredKeyLogsOutAtTheQuoteAndAtTheConfirmation() {
        loggedIn(CENTER);
        // Changing the key on the backend leaves the app holding a key the backend rejects, so the
        // very first request, the quote, already sends the app to Login.
        Backend.account(CENTER).secretKey = "renewed";
        Financial_transaction screen = openWallet();
        type(screen, R.id.mobile_fin, "01012345678");
        type(screen, R.id.amount_fin, "100");
        click(screen, R.id.pay_fin);
        waitForStarted(screen, Login.class);
        assertLoggedOut();

        loggedIn(CENTER);
        screen = openWallet();
        Dialog quote = quote(screen, "01012345678", "100");
        // The key changes only after the quote is shown, so the confirmation request is the one
        // refused, and no operation is recorded.
        Backend.account(CENTER).secretKey = "renewed again";
        quote.findViewById(R.id.yes_fin).performClick();
        waitForStarted(screen, Login.class);
        assertLoggedOut();
        assertTrue(Backend.operations().isEmpty());
    }

    /**
     * Opens Financial_transaction directly with the keyFinancial and serviceID extras, without
     * passing through Home or the category screen.
     */
    private Financial_transaction openWallet() {
        return open(Financial_transaction.class, new Intent(app, Financial_transaction.class)
                .putExtra("keyFinancial", "2").putExtra("serviceID", "74"));
    }

    /** Types the mobile and amount, asks for the cost and returns the quote dialog. */
    private static Dialog quote(Financial_transaction screen, String mobile, String amount) {
        type(screen, R.id.mobile_fin, mobile);
        type(screen, R.id.amount_fin, amount);
        click(screen, R.id.pay_fin);
        // The latest dialog must be showing and contain yes_fin, so an older or unrelated dialog
        // is not taken for the quote.
        waitFor("quote dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.yes_fin) != null);
        return ShadowDialog.getLatestDialog();
    }

}
