/*
 * Tests a payment to a bank account. The account and amount are typed, an inquiry shows a quote
 * panel on the same screen, and paying records the operation, debits the center, prints and opens
 * Result. inquire only types and clicks; each test then waits for the outcome it expects. A second
 * test checks the empty-amount refusal and the server's credit refusal.
 */
package com.drarevel.tecnostar.activities.FinancialTransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.Data;

/** A payment to a bank account, quoted then paid. */
public class PayEgyptBankTest extends AppHarness {

    @Test
    public void amountToTheAccountIsQuotedPaidAndPrinted() {
        loggedIn(CENTER);
        Financial_transactions_category category = open(Financial_transactions_category.class);
        click(category, R.id.payBankEgypt);
        PayEgyptBank screen = follow(category, PayEgyptBank.class);
        inquire(screen, "EG1234567890", "300");
        // The quote arrives asynchronously, so the test waits for its panel to become visible
        // before reading the total.
        waitFor("quote", () -> screen.findViewById(R.id.lin_quote_service_pay).getVisibility() == View.VISIBLE);
        // A 300 payment is quoted at a 305.0 total, while the center is debited 304, leaving 1000
        // - 304 = 696.
        assertEquals("305.0", text(screen, R.id.total_service_pay));

        Printer.getInstance().takePrinted();
        click(screen, R.id.pay_service_pay);
        Intent result = waitForStarted(screen, Result.class);
        assertEquals("79", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("79", op.serviceId);
        assertEquals("EG1234567890", op.phone);
        assertEquals(300.0, op.amount, 0.001);
        assertEquals(1000 - 304, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("EG1234567890")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void accountAndAmountAreRequiredAndCreditMustCoverTheAmount() {
        loggedIn("1002");
        PayEgyptBank screen = open(PayEgyptBank.class);
        inquire(screen, "EG1234567890", "");
        // An empty amount is refused before any request is sent, so the toast is read at once.
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        inquire(screen, "EG1234567890", "300");
        // With 300 requested on account 1002, the server refuses and the quote panel stays GONE,
        // so there is nothing to pay.
        waitForToast("Not Enough Credit");
        assertEquals(View.GONE, screen.findViewById(R.id.lin_quote_service_pay).getVisibility());
    }

    private static void inquire(PayEgyptBank screen, String account, String amount) {
        type(screen, R.id.first_service_pay, account);
        type(screen, R.id.second_service_pay, amount);
        click(screen, R.id.inquiry_service_pay);
    }
}
