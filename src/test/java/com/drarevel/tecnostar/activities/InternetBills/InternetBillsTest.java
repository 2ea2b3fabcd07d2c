/*
 * Covers each internet bill route from Internet_bills_categories. A card opens its inquiry screen;
 * a governorate code and number are looked up; the pay screen shows the bill; paying records an
 * operation and takes off credit. categoriesStart returns the intent a card started, so every
 * screen opened from it gets the extras the categories screen set. The two inquire helpers always
 * use governorate 02, and the number is stored as "02-" plus the number. Other tests check empty
 * fields, unknown numbers, short credit, a key changed on the backend, the amount editing on the
 * WE screen and the amount rules of the two DSL routes.
 */
package com.drarevel.tecnostar.activities.InternetBills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

/**
 * Internet bills from Internet_bills_categories - the generic providers, Etisalat ADSL,
 * TE Data distributor renewal, WE's new system, Orange DSL and Vodafone DSL.
 */
public class InternetBillsTest extends AppHarness {

    /** The stand-in's reseller with 20.0 of credit. */
    private static final String POOR = "1002";

    @Test
    public void teDataBillIsPaidWithItsPeriod() {
        loggedIn(CENTER);
        Internet_bills_pay pay = inquire(R.id.tedata, "33334444");
        assertEquals("Hany Adel", text(pay, R.id.client_name));
        assertEquals("2024-05-01", text(pay, R.id.bill_start));
        assertEquals("2024-05-31", text(pay, R.id.bill_end));
        // The screen shows 143.0, while credit then falls from 1000 to 858, a deduction of 142.
        assertEquals("143.0", text(pay, R.id.total_amount));

        click(pay, R.id.paybill);
        Intent result = waitForStarted(pay, Result.class);
        // keyR is 4 and typeR is this provider's label string.
        assertEquals("4", result.getStringExtra("keyR"));
        assertEquals(string(R.string.tedata), result.getStringExtra("typeR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("3", op.serviceId);
        // The operation stores the governorate code, a dash and the number.
        assertEquals("02-33334444", op.phone);
        // Without a payment note the bill's end date goes as Date.
        assertEquals("2024-05-31", op.details.get("Date").getAsString());
        assertEquals(858.0, Backend.credit(CENTER), 0.001);
        // The bill is looked up by the dashed number, and once paid it is gone.
        assertNull(Backend.data().bill("3", "02-33334444"));
        assertTrue(Printer.getInstance().takePrinted().stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        Internet_bills_pay pay = inquire(R.id.tedata, "33334444");
        click(pay, R.id.paybill);
        assertEquals("4", printOnPairedPrinter(pay, Result.class).getStringExtra("keyR"));
    }

    @Test
    public void internetInquiryRefusesEmptyFieldsAndUnknownNumbersAndLogsOutOnAnExpiredKey() {
        loggedIn(CENTER);
        Internet_bills_inquire screen = inquiryScreen(R.id.link);
        click(screen, R.id.show_res);
        // Neither field is filled, so the fill_all_f toast comes without a request.
        waitForToast(string(R.string.fill_all_f));

        type(screen, R.id.govern_code, "02");
        type(screen, R.id.tel_num, "11111111");
        click(screen, R.id.show_res);
        // 11111111 has no bill in 02, so the server answers with this message.
        waitForToast("No Invoice For This Number");

        // A number with a bill is typed after the key is replaced, so the refusal can only come
        // from the key.
        Backend.account(CENTER).secretKey = "replaced";
        type(screen, R.id.tel_num, "24445555");
        click(screen, R.id.show_res);
        waitForStarted(screen, Login.class);
        assertLoggedOut();
    }

    @Test
    public void internetPayIsHiddenWhenCreditIsShortAndLogsOutOnAnExpiredKey() {
        loggedIn(POOR);
        Internet_bills_pay poor = inquire(R.id.link, "24445555");
        // isShown is false when the button or any parent is not visible.
        assertFalse("99 due, 20.0 of credit", poor.findViewById(R.id.paybill).isShown());

        loggedIn(CENTER);
        Internet_bills_pay pay = inquire(R.id.link, "24445555");
        Backend.account(CENTER).secretKey = "replaced";
        click(pay, R.id.paybill);
        waitForStarted(pay, Login.class);
        // This test checks that nothing was recorded, not the logged-out session.
        assertTrue(Backend.operations().isEmpty());
    }

    @Test
    public void etisalatAdslBillIsQuotedAndPaid() {
        loggedIn(CENTER);
        Internet_bills_pay pay = inquire(R.id.etisalat, "25551111");
        // The fee arrives after the pay screen opens, so it is waited for before the total is
        // read.
        waitFor("the fee", () -> "3.0".equals(text(pay, R.id.serv_cost)));
        // The total of 113.0 includes the 3.0 fee; credit then falls from 1000 to 888, a deduction
        // of 112.
        assertEquals("113.0", text(pay, R.id.total_amount));

        click(pay, R.id.paybill);
        Intent result = waitForStarted(pay, Result.class);
        assertEquals(string(R.string.etisalat), result.getStringExtra("typeR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("36", op.serviceId);
        assertEquals("02-25551111", op.phone);
        assertEquals(888.0, Backend.credit(CENTER), 0.001);
    }

    @Test
    public void teDataRenewalIsQuotedAndPaidForItsPeriod() {
        loggedIn(CENTER);
        Internet_bills_pay pay = inquire(R.id.tedata_dis, "33335555");
        assertEquals("Walid Fekry", text(pay, R.id.client_name));
        assertEquals("2024-06-01", text(pay, R.id.bill_start));
        assertEquals("2024-06-30", text(pay, R.id.bill_end));
        assertEquals("153.0", text(pay, R.id.total_amount));

        click(pay, R.id.paybill);
        waitForStarted(pay, Result.class);
        Data.Operation op = Backend.operations().get(0);
        assertEquals("33", op.serviceId);
        // The renewal stores the customer name on the operation and the bill period as InvoiceFrom
        // and InvoiceTo in details.
        assertEquals("Walid Fekry", op.customerName);
        assertEquals("2024-06-01", op.details.get("InvoiceFrom").getAsString());
        assertEquals("2024-06-30", op.details.get("InvoiceTo").getAsString());
        // The screen shows 153.0, while credit falls from 1000 to 848, a deduction of 152.
        assertEquals(848.0, Backend.credit(CENTER), 0.001);
    }

    @Test
    public void etisalatAndRenewalPaymentsShowTheRefusalWhenCreditIsShort() {
        loggedIn(POOR);
        Internet_bills_pay etisalat = inquire(R.id.etisalat, "25551111");
        waitFor("the fee", () -> "3.0".equals(text(etisalat, R.id.serv_cost)));
        click(etisalat, R.id.paybill);
        // POOR's 20.0 cannot cover the bill, so the server refuses with this text.
        waitForToast("Not Enough Credit");

        // The renewal's refusal comes under "Messsage".
        Internet_bills_pay renewal = inquire(R.id.tedata_dis, "33335555");
        // The earlier toast has the same text, so the count taken before the click proves a new
        // refusal came from the renewal.
        int toasts = ShadowToast.shownToastCount();
        click(renewal, R.id.paybill);
        waitFor("the refusal", () -> ShadowToast.shownToastCount() > toasts
                && "Not Enough Credit".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refused payment is recorded, and the credit stays at 20.0.
        assertTrue(Backend.operations().isEmpty());
        assertEquals(20.0, Backend.credit(POOR), 0.001);
    }

    @Test
    public void weBillShowsItsPackageAndOffersAndIsPaidForTheKeptAmount() {
        loggedIn(CENTER);
        WePayment we = inquire(R.id.newWe, "27778888", WePayment.class);
        assertEquals("Super 140 GB", text(we, R.id.offerName));
        assertEquals("100.0", text(we, R.id.used));
        assertEquals("Active", text(we, R.id.status));
        View offer = firstItem(we.findViewById(R.id.recyclePackages));
        assertEquals("Extra 50 GB", text(offer, R.id.offer_name_we));
        assertEquals("50", text(offer, R.id.offer_amount_we));
        // bill_amount 210.0 is the amount later paid.
        assertEquals("210.0", text(we, R.id.bill_amount));

        // Opening the amount editor hides the pay button and puts 210.0 in textWeBill; paying
        // needs a new inquiry.
        click(we, R.id.updateBill);
        assertFalse(we.findViewById(R.id.paybill).isShown());
        assertEquals("210.0", text(we, R.id.textWeBill));
        click(we, R.id.inquiry);
        waitFor("the quote", () -> we.findViewById(R.id.paybill).isShown());
        // Total 213.0 for the kept amount of 210.0.
        assertEquals("213.0", text(we, R.id.total_amount));

        // A payment the server refuses can be tried again once the credit is there.
        Backend.account(CENTER).credit = 10;
        click(we, R.id.paybill);
        waitForToast("Not Enough Credit");
        // The pay button stays enabled after the refusal, which lets the second click below go
        // through.
        assertTrue(we.findViewById(R.id.paybill).isEnabled());
        Backend.account(CENTER).credit = 1000;
        click(we, R.id.paybill);
        Intent result = waitForStarted(we, Result.class);
        assertEquals("4", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("195", op.serviceId);
        assertEquals(210.0, op.amount, 0.001);
        // The operation's amount is 210.0, but credit falls from 1000 to 788, a deduction of 212.
        assertEquals(788.0, Backend.credit(CENTER), 0.001);
        assertNull(Backend.data().bill("195", "02-27778888"));
    }

    @Test
    public void aWeReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        WePayment we = inquire(R.id.newWe, "27778888", WePayment.class);
        click(we, R.id.updateBill);
        click(we, R.id.inquiry);
        waitFor("the quote", () -> we.findViewById(R.id.paybill).isShown());
        click(we, R.id.paybill);
        // Only the start of Result is checked here; its extras are not.
        printOnPairedPrinter(we, Result.class);
    }

    @Test
    public void weAmountChangeNeedsAtLeastFiveAndMoreCreditThanTheAmount() {
        loggedIn(CENTER);
        WePayment we = inquire(R.id.newWe, "27778888", WePayment.class);
        click(we, R.id.updateBill);
        // 4 is below the minimum of 5, so the inquiry shows validate5.
        type(we, R.id.textWeBill, "4");
        click(we, R.id.inquiry);
        waitForToast(string(R.string.validate5));

        // 2000 exceeds CENTER's credit of 1000, so the quote is shown as 2003.0 but the pay button
        // stays hidden.
        type(we, R.id.textWeBill, "2000");
        click(we, R.id.inquiry);
        waitForToast(string(R.string.notenough_credit));
        assertEquals("2003.0", text(we, R.id.total_amount));
        assertFalse(we.findViewById(R.id.paybill).isShown());
    }

    @Test
    public void orangeDslBillIsQuotedForTheTypedAmountAndPaid() {
        loggedIn(CENTER);
        // Opening with the intent from categoriesStart gives this screen the card's extras, so the
        // payment carries the provider's label.
        InquiryOrangeDSL screen = open(InquiryOrangeDSL.class, categoriesStart(R.id.disOrangeDsl, InquiryOrangeDSL.class));
        type(screen, R.id.govern_code, "02");
        type(screen, R.id.tel_num, "24446666");
        type(screen, R.id.amountOrange, "100");
        click(screen, R.id.show_res);
        Internet_bills_pay pay = follow(screen, Internet_bills_pay.class);
        // The typed 100 gives a total of 103.0; credit then falls from 1000 to 898, a deduction of
        // 102.
        assertEquals("103.0", text(pay, R.id.total_amount));

        click(pay, R.id.paybill);
        Intent result = waitForStarted(pay, Result.class);
        assertEquals(string(R.string.orangeDsl), result.getStringExtra("typeR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("31", op.serviceId);
        assertEquals("02-24446666", op.phone);
        assertEquals(898.0, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        // One receipt line, with its padding trimmed, must equal the provider's label.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.trim().equals(string(R.string.orangeDsl))));
    }

    @Test
    public void orangeDslRefusesEmptyFieldsAndLogsOutOnAnExpiredKey() {
        loggedIn(CENTER);
        // Opened without the categories' intent, since only the field checks and the key are
        // tested here.
        InquiryOrangeDSL screen = open(InquiryOrangeDSL.class);
        type(screen, R.id.govern_code, "02");
        type(screen, R.id.tel_num, "24446666");
        click(screen, R.id.show_res);
        // The amount is left empty, so fill_all_f comes even with the code and number typed.
        waitForToast(string(R.string.fill_all_f));

        Backend.account(CENTER).secretKey = "replaced";
        // Typing the amount makes the fields complete, so the next click sends a request, which
        // the replaced key turns into Login.
        type(screen, R.id.amountOrange, "100");
        click(screen, R.id.show_res);
        waitForStarted(screen, Login.class);
    }

    @Test
    public void vodafoneDslBillIsPaidForAMultipleOfFive() {
        loggedIn(CENTER);
        InquiryVodafoneDsl screen = open(InquiryVodafoneDsl.class, categoriesStart(R.id.vodDsl, InquiryVodafoneDsl.class));
        // The mobile is stored as typed, without a governorate dash.
        type(screen, R.id.mobileNum, "0225559999");
        type(screen, R.id.clientName, "Sara Nabil");
        type(screen, R.id.amountDsl, "52");
        click(screen, R.id.show_res);
        // 52 is not a multiple of five, so the enterValidAmount toast comes and no pay screen
        // opens.
        waitForToast(string(R.string.enterValidAmount));

        type(screen, R.id.amountDsl, "50");
        click(screen, R.id.show_res);
        Internet_bills_pay pay = follow(screen, Internet_bills_pay.class);
        assertEquals("Sara Nabil", text(pay, R.id.client_name));
        click(pay, R.id.paybill);
        Intent result = waitForStarted(pay, Result.class);
        assertEquals(string(R.string.vodDsl), result.getStringExtra("typeR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("129", op.serviceId);
        assertEquals("0225559999", op.phone);
        assertEquals("Sara Nabil", op.customerName);
        // Paying 50 takes the credit from 1000 to 948, a deduction of 52.
        assertEquals(948.0, Backend.credit(CENTER), 0.001);
    }

    /** Opens Internet_bills_categories, taps the card and returns the intent it started. */
    private Intent categoriesStart(int card, Class<? extends Activity> screen) {
        // waitForStarted gives back the intent the card's click started, which the caller then
        // opens.
        Internet_bills_categories categories = open(Internet_bills_categories.class);
        click(categories, card);
        return waitForStarted(categories, screen);
    }

    private Internet_bills_inquire inquiryScreen(int card) {
        return open(Internet_bills_inquire.class, categoriesStart(card, Internet_bills_inquire.class));
    }

    private Internet_bills_pay inquire(int card, String number) {
        return inquire(card, number, Internet_bills_pay.class);
    }

    /** Inquires number in governorate 02 from the card's inquiry screen and opens the pay screen. */
    private <T extends Activity> T inquire(int card, String number, Class<T> payScreen) {
        // Governorate 02 is fixed, and follow needs the pay screen to start, so only numbers with
        // a bill in 02 work here.
        Internet_bills_inquire screen = inquiryScreen(card);
        type(screen, R.id.govern_code, "02");
        type(screen, R.id.tel_num, number);
        click(screen, R.id.show_res);
        return follow(screen, payScreen);
    }

    private static View firstItem(RecyclerView list) {
        // A fixed 1080 by 2000 layout makes the list create its rows; exactly one child is
        // required, so the list must hold a single offer.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0);
    }
}
