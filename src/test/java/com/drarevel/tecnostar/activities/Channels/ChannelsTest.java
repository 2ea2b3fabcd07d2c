/*
 * Covers the satellite-channel screens. ChanelCategory leads to a subscription inquiry, which on a
 * known card number opens BeinSportPay with the quote, and to SendSignal, which quotes and pays on
 * one screen. Paying starts Result with the service id as keyR, records an operation in the fake
 * Backend, takes credit from the center and prints a receipt. The failure tests check local
 * validation, an unknown number, an invalid key that logs out, and a credit too short to pay.
 */
package com.drarevel.tecnostar.activities.Channels;

import static org.junit.Assert.assertEquals;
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

import java.util.List;

import backend.Backend;
import backend.Data;

/** beIN Sport subscription and sending a signal (ChanelCategory, BeinSportInquiry, BeinSportPay, SendSignal). */
public class ChannelsTest extends AppHarness {

    @Test
    public void beinSubscriptionIsQuotedPaidAndPrinted() {
        loggedIn(CENTER);
        // Earlier printed lines are drained so that the later takePrinted sees only this receipt.
        Printer.getInstance().takePrinted();
        ChanelCategory category = open(ChanelCategory.class);
        click(category, R.id.beinsport);
        BeinSportInquiry inquiry = follow(category, BeinSportInquiry.class);
        type(inquiry, R.id.phoneNum_Bein, "7001234567");
        click(inquiry, R.id.show_res_Bein);
        BeinSportPay pay = follow(inquiry, BeinSportPay.class);
        assertEquals("250.0", text(pay, R.id.amount_service_pay));
        // An amount of 250.0 plus a 5.0 fee gives the 255.0 total, while the center is charged
        // 252.5.
        assertEquals("255.0", text(pay, R.id.total_service_pay));
        assertTrue(text(pay, R.id.details_service_pay).contains("beIN Premium"));

        click(pay, R.id.pay_service_pay);
        Intent result = waitForStarted(pay, Result.class);
        assertEquals("127", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("127", op.serviceId);
        assertEquals("7001234567", op.phone);
        assertEquals(1000 - 252.5, Backend.credit(CENTER), 0.001);
        // Paying removes the bill, so the same inquiry would find nothing afterwards.
        assertNull("the bill is paid", Backend.data().bill("127", "7001234567"));
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("beIN Premium")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void signalIsQuotedForTheCardThenPaid() {
        loggedIn(CENTER);
        ChanelCategory category = open(ChanelCategory.class);
        click(category, R.id.sendSignal);
        SendSignal signal = follow(category, SendSignal.class);
        type(signal, R.id.first_service_pay, "8001234567");
        click(signal, R.id.inquiry_service_pay);
        // The quote appears on the same screen, so the test waits for its panel to become visible.
        waitFor("quote", () -> signal.findViewById(R.id.lin_quote_service_pay).getVisibility() == View.VISIBLE);
        // The quote total is 125.0, and the credit falls by 123.
        assertEquals("125.0", text(signal, R.id.total_service_pay));

        click(signal, R.id.pay_service_pay);
        assertEquals("216", waitForStarted(signal, Result.class).getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("216", op.serviceId);
        assertEquals("8001234567", op.phone);
        assertEquals(1000 - 123, Backend.credit(CENTER), 0.001);
    }

    @Test
    public void beinInquiryRefusesAnEmptyOrUnknownNumberAndLogsOutOnAnExpiredKey() {
        loggedIn(CENTER);
        BeinSportInquiry inquiry = open(BeinSportInquiry.class);
        click(inquiry, R.id.show_res_Bein);
        waitForToast(inquiry.getString(R.string.fill_all_f));

        type(inquiry, R.id.phoneNum_Bein, "7009999999");
        click(inquiry, R.id.show_res_Bein);
        // 7009999999 has no bill on the Backend, so the server's message is shown as a toast.
        waitForToast("No Invoice For This Number");

        // Only the key changes and the number is a known one, so the refusal comes from the key.
        Backend.account(CENTER).secretKey = "replaced-key";
        type(inquiry, R.id.phoneNum_Bein, "7001234567");
        click(inquiry, R.id.show_res_Bein);
        waitForStarted(inquiry, Login.class);
        assertLoggedOut();
    }

    @Test
    public void beinPayIsHiddenWhenTheCreditIsShort() {
        loggedIn(CENTER);
        // A credit of 100 is below both the 252.5 charged and the 255.0 total, so the pay button
        // is GONE.
        Backend.account(CENTER).credit = 100;
        BeinSportInquiry inquiry = open(BeinSportInquiry.class);
        type(inquiry, R.id.phoneNum_Bein, "7001234567");
        click(inquiry, R.id.show_res_Bein);
        BeinSportPay pay = follow(inquiry, BeinSportPay.class);
        assertEquals(View.GONE, pay.findViewById(R.id.pay_service_pay).getVisibility());
    }
}
