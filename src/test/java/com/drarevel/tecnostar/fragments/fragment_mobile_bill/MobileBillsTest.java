/*
 * Exercises the Mobile_bills screen end to end against Backend. Each test logs in, opens a bill
 * card, types a phone number and inquires, may edit the pending amount through a dialog, and pays.
 * It then checks the Result intent's extras, the operations Backend recorded, the credit left and,
 * where relevant, the printed receipt. Failure paths cover local number-length checks, unknown
 * numbers, server outages, too little credit and a replaced secret key, which sends the user to
 * Login with no operation recorded. openBills starts the screen, orangeBill and payOther drive a
 * card to its Pay button, and again follows Result's button back into Mobile_bills.
 */
package com.drarevel.tecnostar.fragments.fragment_mobile_bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Mobile_bills;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import backend.Backend;
import backend.Data;

/**
 * Mobile postpaid bills in Mobile_bills - Vodafone and Orange with the pending-amount edit,
 * Etisalat, Etisalat-kh and WE - and Result's way back into Mobile_bills.
 */
public class MobileBillsTest extends AppHarness {

    /** The stand-in's reseller with 20.0 of credit. */
    private static final String POOR = "1002";

    @Test
    public void vodafoneBillFromHomeIsPaidForAnEditedPendingAmount() {
        loggedIn(CENTER);
        Home home = open(Home.class);
        clickTile(home, R.string.mobile_bills);
        Mobile_bills bills = follow(home, Mobile_bills.class);
        click(bills, R.id.relative_vod_bill);
        // Waiting for the loaded 1000.0 first means later totals and Pay's visibility are judged
        // against real credit.
        waitFor("the credit", () -> "1000.0".equals(text(bills, R.id.creditUser)));
        type(bills, R.id.phone_num_vod_bill, "01012345678");
        click(bills, R.id.enquiry_vod);
        waitFor("the pending bill", () -> bills.findViewById(R.id.edit_vod_bill).isShown());
        // The pending bill for this number is 85.0 in Backend's data.
        assertEquals("85.0", text(bills, R.id.txt_bill_vod));

        // Editing the payable amount to 50 of the 85.0 pending gives a shown total of 51.0.
        editAmount(bills, R.id.edit_vod_bill, "50");
        waitFor("the new total", () -> "51.0".equals(text(bills, R.id.totalCost_re_vod)));
        // A payment the server refuses can be tried again once the credit is there.
        Backend.account(CENTER).credit = 10;
        // With credit cut to 10 the server refuses; the button must stay enabled so the retry at
        // full credit can go through.
        click(bills, R.id.pay_bill_vod);
        waitForToast("Not Enough Credit");
        assertTrue(bills.findViewById(R.id.pay_bill_vod).isEnabled());
        Backend.account(CENTER).credit = 1000;
        click(bills, R.id.pay_bill_vod);
        Intent result = waitForStarted(bills, Result.class);
        // "7" is the keyR that Result receives for this Vodafone payment.
        assertEquals("7", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("4", op.serviceId);
        assertEquals("01012345678", op.phone);
        assertEquals(50.0, op.amount, 0.001);
        // The account loses 50.5 (1000 - 949.5) for the 50 paid.
        assertEquals(949.5, Backend.credit(CENTER), 0.001);
        // 85.0 - 50 leaves 35.0 still owed on the bill.
        assertEquals(35.0, Backend.data().bill("4", "01012345678").get("amount").getAsDouble(), 0.001);
        // takePrinted returns the receipt lines and clears them; one of them must carry the
        // operation's invoice id.
        assertTrue(Printer.getInstance().takePrinted().stream().anyMatch(l -> l.contains(op.invoiceId)));
    }

    @Test
    public void vodafoneBillNeedsElevenDigitsEnoughCreditForTheEditedTotalAndAValidKey() {
        loggedIn(POOR);
        Mobile_bills bills = openBills();
        click(bills, R.id.relative_vod_bill);
        waitFor("the credit", () -> "20.0".equals(text(bills, R.id.creditUser)));
        // A 10-digit number is rejected with the num_11 message in result_vod.
        type(bills, R.id.phone_num_vod_bill, "0101234567");
        click(bills, R.id.enquiry_vod);
        assertEquals(string(R.string.num_11), text(bills, R.id.result_vod));

        type(bills, R.id.phone_num_vod_bill, "01012345678");
        click(bills, R.id.enquiry_vod);
        waitFor("the pending bill", () -> bills.findViewById(R.id.edit_vod_bill).isShown());
        // Pay stays hidden while the full amount due exceeds the 20.0 credit.
        assertFalse("86.0 due, 20.0 of credit", bills.findViewById(R.id.pay_bill_vod).isShown());
        // An amount of 10 gives a total of 11.0, within 20.0, so Pay appears; 30 gives 31.0,
        // beyond it, so Pay hides again.
        editAmount(bills, R.id.edit_vod_bill, "10");
        waitFor("a total within the credit", () -> bills.findViewById(R.id.pay_bill_vod).isShown());
        editAmount(bills, R.id.edit_vod_bill, "30");
        waitFor("a total above the credit", () -> "31.0".equals(text(bills, R.id.totalCost_re_vod)));
        assertFalse(bills.findViewById(R.id.pay_bill_vod).isShown());

        // With the key replaced on the server, the next inquiry must send the app to Login and
        // nothing is paid.
        Backend.account(POOR).secretKey = "replaced";
        click(bills, R.id.enquiry_vod);
        waitForStarted(bills, Login.class);
        assertTrue(Backend.operations().isEmpty());
    }

    @Test
    public void orangeBillIsPaidAndResultOpensItAgain() {
        loggedIn(CENTER);
        Mobile_bills bills = orangeBill();
        // This Orange bill is not pending, so no edit icon is shown.
        assertFalse("not pending", bills.findViewById(R.id.edit_orange_bill).isShown());
        click(bills, R.id.pay_bill_orange);
        Intent result = waitForStarted(bills, Result.class);
        assertEquals("6", result.getStringExtra("keyR"));
        assertEquals("5", Backend.operations().get(0).serviceId);
        // 1000 - 939.6 means 60.4 was taken for this bill.
        assertEquals(939.6, Backend.credit(CENTER), 0.001);

        // Result's again button must reopen Mobile_bills on the Orange fragment.
        assertTrue(again(result) instanceof frg_orange_bill);
    }

    @Test
    public void anOrangeAmountEditedWhenTheCreditFailedToLoadIsCheckedAgainstTheStoredCredit() {
        loggedIn(CENTER);
        // Marking the bill pending makes the edit icon appear after the inquiry.
        Backend.data().bill("5", "01212345678").addProperty("InvoiceIsPending", true);
        Mobile_bills bills = openBills();
        // Lets the requests started by opening the screen finish first, so the outage below only
        // hits the Orange card's credit request.
        letRepliesLand();
        // The 500 outage makes the credit load fail with the err_try toast; it is lifted before
        // the inquiry so that request succeeds.
        Backend.outage = 500;
        click(bills, R.id.relative_orange_bill);
        waitForToast(string(R.string.err_try));
        Backend.outage = 0;
        type(bills, R.id.phone_num_orange_bill, "01212345678");
        click(bills, R.id.enquiry_orange);
        waitFor("the pending bill", () -> bills.findViewById(R.id.edit_orange_bill).isShown());
        editAmount(bills, R.id.edit_orange_bill, "50");
        waitFor("the new total", () -> "51.0".equals(text(bills, R.id.totalCost_re_orange)));
        // Per the test's name, the 51.0 total is checked against the stored credit because the
        // live credit never loaded, and Pay shows.
        assertTrue(bills.findViewById(R.id.pay_bill_orange).isShown());
    }

    @Test
    public void aVodafoneInquiryThatFailsAfterItsScreenClosedBreaksNothing() {
        loggedIn(CENTER);
        // Built through its controller so the test can destroy the activity while the failing
        // inquiry is still in flight.
        ActivityController<Mobile_bills> closed = Robolectric.buildActivity(Mobile_bills.class, billsIntent()).setup();
        Mobile_bills bills = closed.get();
        click(bills, R.id.relative_vod_bill);
        waitFor("the credit", () -> "1000.0".equals(text(bills, R.id.creditUser)));
        type(bills, R.id.phone_num_vod_bill, "01012345678");
        Backend.outage = 500;
        click(bills, R.id.enquiry_vod);
        closed.pause().stop().destroy();
        // The failed reply lands after destroy; the test passes as long as handling it throws
        // nothing.
        letRepliesLand();
    }

    @Test
    public void vodafoneAndOrangeReceiptsOnTheBluetoothPrinterLeaveTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        Mobile_bills vodafone = openBills();
        click(vodafone, R.id.relative_vod_bill);
        type(vodafone, R.id.phone_num_vod_bill, "01012345678");
        click(vodafone, R.id.enquiry_vod);
        waitFor("the pending bill", () -> vodafone.findViewById(R.id.pay_bill_vod).isShown());
        click(vodafone, R.id.pay_bill_vod);
        printOnPairedPrinter(vodafone, Result.class);

        // Pairing is repeated before the Orange payment, so each receipt run starts with a paired
        // printer.
        pairBluetoothPrinter();
        Mobile_bills orange = orangeBill();
        click(orange, R.id.pay_bill_orange);
        printOnPairedPrinter(orange, Result.class);
    }

    @Test
    public void etisalatEtisalatKhAndWeBillsArePaidUnderTheirServicesAndResultLeadsBack() {
        loggedIn(CENTER);
        // Etisalat, Etisalat-kh and WE share one set of fields, so payOther drives all three; keyR
        // is 5, 90 and 109 in turn.
        Intent etisalat = payOther(R.id.frg_etislat_bill, "01112345679");
        assertEquals("5", etisalat.getStringExtra("keyR"));
        // typeR carries the service's display name from resources.
        assertEquals(string(R.string.mobile_bill_etisalat), etisalat.getStringExtra("typeR"));
        assertTrue(again(etisalat) instanceof frg_etislat_bill);

        Intent khadamaty = payOther(R.id.frg_etislat_bill_kh, "01112345678");
        assertEquals("90", khadamaty.getStringExtra("keyR"));
        assertTrue(again(khadamaty) instanceof frg_etislat_kh);

        Intent we = payOther(R.id.frg_we_bill, "01512345678");
        assertEquals("109", we.getStringExtra("keyR"));
        // WE's Result hides the again button, so again() is not used for it.
        assertFalse(open(Result.class, we).findViewById(R.id.btn_again_result).isShown());

        // Operations are listed in payment order: Etisalat under service 71, Etisalat-kh under 6
        // and WE under 109.
        assertEquals("71", Backend.operations().get(0).serviceId);
        assertEquals("6", Backend.operations().get(1).serviceId);
        assertEquals("109", Backend.operations().get(2).serviceId);
        assertEquals("01512345678", Backend.operations().get(2).phone);
        // 65.35 + 70.3 + 55.45 taken
        assertEquals(808.9, Backend.credit(CENTER), 0.001);
    }

    @Test
    public void weBillRefusesShortAndUnknownNumbersAndLogsOutOnAnExpiredKeyAtPay() {
        loggedIn(CENTER);
        Mobile_bills bills = openBills();
        click(bills, R.id.frg_we_bill);
        // A 10-digit number is rejected with num_11.
        type(bills, R.id.phone_mobile_bill_pay, "0151234567");
        click(bills, R.id.enquiry_mobile_bill_pay);
        assertEquals(string(R.string.num_11), text(bills, R.id.result_mobile_bill_pay));

        // An 11-digit number with no bill gets the server's "No Invoice For This Number" toast.
        type(bills, R.id.phone_mobile_bill_pay, "01511111111");
        click(bills, R.id.enquiry_mobile_bill_pay);
        waitForToast("No Invoice For This Number");

        type(bills, R.id.phone_mobile_bill_pay, "01512345678");
        click(bills, R.id.enquiry_mobile_bill_pay);
        waitFor("the bill", () -> bills.findViewById(R.id.pay_mobile_bill_pay).isShown());
        // The key is replaced only after the inquiry succeeds, so the failure comes at pay.
        Backend.account(CENTER).secretKey = "replaced";
        click(bills, R.id.pay_mobile_bill_pay);
        waitForStarted(bills, Login.class);
        assertTrue(Backend.operations().isEmpty());
    }

    private Mobile_bills openBills() {
        return open(Mobile_bills.class, billsIntent());
    }

    private Intent billsIntent() {
        // Each test starts Mobile_bills with keyCheck set to "false".
        return new Intent(app, Mobile_bills.class).putExtra("keyCheck", "false");
    }

    /** Inquires Omar Said's Orange bill (01212345678) and waits for its Pay button. */
    private Mobile_bills orangeBill() {
        // Opens the Orange card, inquires for 01212345678 and waits for its Pay button.
        Mobile_bills bills = openBills();
        click(bills, R.id.relative_orange_bill);
        type(bills, R.id.phone_num_orange_bill, "01212345678");
        click(bills, R.id.enquiry_orange);
        waitFor("the bill", () -> bills.findViewById(R.id.pay_bill_orange).isShown());
        return bills;
    }

    /** Pays the bill of one of the shared mobile-bill screens and returns the Result intent. */
    private Intent payOther(int card, String phone) {
        // card is the id of the card to tap; all three shared screens use the same phone, inquiry
        // and pay ids.
        Mobile_bills bills = openBills();
        click(bills, card);
        type(bills, R.id.phone_mobile_bill_pay, phone);
        click(bills, R.id.enquiry_mobile_bill_pay);
        waitFor("the bill", () -> bills.findViewById(R.id.pay_mobile_bill_pay).isShown());
        click(bills, R.id.pay_mobile_bill_pay);
        return waitForStarted(bills, Result.class);
    }

    /** Result's "again" button: the bill screen Mobile_bills then shows. */
    private static Fragment again(Intent result) {
        // Result is opened from the intent the payment started. Tapping again starts Mobile_bills,
        // and the fragment in frame_mobill_bill shows which bill screen was reopened.
        Result done = open(Result.class, result);
        click(done, R.id.btn_again_result);
        Mobile_bills bills = follow(done, Mobile_bills.class);
        return bills.getSupportFragmentManager().findFragmentById(R.id.frame_mobill_bill);
    }

    private static void editAmount(Activity bills, int editIcon, String amount) {
        click(bills, editIcon);
        // Takes the latest dialog Robolectric saw, so editIcon must be what opens it; Vodafone and
        // Orange both use the dialog ids ending in _orange.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editNewValue_orange)).setText(amount);
        edit.findViewById(R.id.btnNewValue_orange).performClick();
    }

}
