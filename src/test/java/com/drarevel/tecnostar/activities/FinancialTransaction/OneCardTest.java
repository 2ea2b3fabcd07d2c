/*
 * Tests buying points for a gaming account. The account and phone are typed on the inquiry screen
 * with an amount chosen from a spinner, and the pay screen that follows shows the amount and
 * total. Paying then records the operation, debits the center, prints and opens Result. inquire
 * fills in both fields and returns the pay screen it leads to. Other tests check the required
 * fields, a stale key, and an account too short of credit.
 */
package com.drarevel.tecnostar.activities.FinancialTransaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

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

/** OneCard points bought for a gaming account. */
public class OneCardTest extends AppHarness {

    @Test
    public void chosenPointsArePaidToTheAccountAndPrinted() {
        loggedIn(CENTER);
        OneCardInquiry inquiry = open(OneCardInquiry.class);
        ((Spinner) inquiry.findViewById(R.id.spinner_amount)).setSelection(1);
        OneCardPay pay = inquire(inquiry);
        assertEquals("175.0", text(pay, R.id.amount_service_pay));
        // The customer sees a total of 177.0, but the center is debited 175.25, leaving 1000 -
        // 175.25.
        assertEquals("177.0", text(pay, R.id.total_service_pay));

        Printer.getInstance().takePrinted();
        click(pay, R.id.pay_service_pay);
        Intent result = waitForStarted(pay, Result.class);
        assertEquals("27", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("27", op.serviceId);
        assertEquals("GAMER-42", op.phone);
        // The phone typed on the inquiry screen is recorded as the customer's phone; the gaming
        // account is recorded as the operation's phone.
        assertEquals("01012345678", op.customerPhone);
        assertEquals(175.0, op.amount, 0.001);
        assertEquals(1000 - 175.25, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("GAMER-42")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("01012345678")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void accountAndPhoneAreRequiredAndAnExpiredKeyLogsOut() {
        loggedIn(CENTER);
        OneCardInquiry inquiry = open(OneCardInquiry.class);
        type(inquiry, R.id.edit_num, "GAMER-42");
        click(inquiry, R.id.inq_oneCard);
        // With the phone missing, the form refuses without a request, so the toast is read at
        // once.
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        Backend.account(CENTER).secretKey = "renewed";
        type(inquiry, R.id.edit_phone, "01012345678");
        click(inquiry, R.id.inq_oneCard);
        waitForStarted(inquiry, Login.class);
        assertLoggedOut();
    }

    @Test
    public void pointsAboveTheCreditHaveNoPayButton() {
        // Integer.valueOf makes this remove(Object), which deletes service 27 from the blocked
        // list, instead of remove(int), which would delete an entry by its index.
        Backend.account("1002").privilegesOff.remove(Integer.valueOf(27));
        loggedIn("1002");
        OneCardPay pay = inquire(open(OneCardInquiry.class));
        // Account 1002 lacks the credit for the chosen points, so the pay button is hidden.
        assertEquals(View.GONE, pay.findViewById(R.id.pay_service_pay).getVisibility());
    }

    private static OneCardPay inquire(OneCardInquiry inquiry) {
        type(inquiry, R.id.edit_num, "GAMER-42");
        type(inquiry, R.id.edit_phone, "01012345678");
        click(inquiry, R.id.inq_oneCard);
        // follow returns the pay screen that the inquiry click started.
        return follow(inquiry, OneCardPay.class);
    }
}
