/*
 * Tests the air-time top-up from the carrier list through the confirm dialog, payment, the print
 * question, and Result. The test also checks the same receipt sent to a paired Bluetooth printer
 * as raster images. openTopUp opens air_charge with a carrier "key" extra, inquire fills number
 * and amount and waits for the confirm dialog, and waitForPrintQuestion waits for the AppCompat
 * AlertDialog that asks whether to print. Input checks cover empty fields, a number that is not 11
 * digits, out-of-range amounts and another carrier's prefix. Low credit hides the pay button, and
 * a replaced secret key should log out.
 */
package com.drarevel.tecnostar.activities.AirCharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.PipedInputStream;
import java.time.Duration;
import java.util.List;

import backend.Backend;
import backend.Data;

/** Air-time top-up (category_airCharge, air_charge) and its receipt on both printers. */
public class AirChargeTest extends AppHarness {

    @Test
    public void topUpFromHomeIsPaidPrintedAndResultOpensTheServiceAgain() {
        loggedIn(CENTER);
        Home home = open(Home.class);
        clickTile(home, R.string.Air_charging);
        category_airCharge category = follow(home, category_airCharge.class);
        click(category, R.id.charge_vod);
        air_charge screen = follow(category, air_charge.class);

        Dialog confirm = inquire(screen, "01012345678", "50");
        assertEquals("50.0", text(confirm, R.id.passport_bill));
        assertEquals("0.5", text(confirm, R.id.passport_serviceCost));
        // Worked cost: a bill of 50.0 plus a 0.5 service cost is shown as a 50.5 total, and that
        // total is what the receipt must end with.
        assertEquals("50.5", text(confirm, R.id.passport_totalCost));
        confirm.findViewById(R.id.yes).performClick();
        androidx.appcompat.app.AlertDialog print = waitForPrintQuestion();

        Data.Operation op = Backend.operations().get(0);
        assertEquals("7", op.serviceId);
        assertEquals("01012345678", op.phone);
        // The credit is checked before the print answer, so the charge must already be applied
        // when the print question appears.
        assertEquals(950.5, Backend.credit(CENTER), 0.001);

        print.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent result = waitForStarted(screen, Result.class);
        assertEquals("1", result.getStringExtra("keyR"));
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("01012345678")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("50.5")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));

        Result done = open(Result.class, result);
        click(done, R.id.btn_again_result);
        Intent again = waitForStarted(done, air_charge.class);
        // Result's again button should reopen air_charge with the same carrier key 1 it was
        // started with.
        assertEquals(1, again.getIntExtra("key", 0));
    }

    @Test
    public void phoneAndAmountAreCheckedAndAPrefixOfAnotherCarrierAsksFirst() {
        loggedIn(CENTER);
        air_charge screen = openTopUp(1);
        click(screen, R.id.show_details_airCharging);
        assertEquals(screen.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.airch_phnum, "0101234567");
        type(screen, R.id.airch_val, "50");
        click(screen, R.id.show_details_airCharging);
        // "0101234567" has 10 digits, so the num_11 toast is expected before any amount check.
        assertEquals(screen.getString(R.string.num_11), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.airch_phnum, "01012345678");
        // 4 and 201 fall on either side of the accepted range. The toast is reset each time so a
        // previous message cannot satisfy the check, and the amount labels any failure.
        for (String amount : new String[]{"4", "201"}) {
            ShadowToast.reset();
            type(screen, R.id.airch_val, amount);
            click(screen, R.id.show_details_airCharging);
            assertEquals(amount, screen.getString(R.string.check_valueCharge), ShadowToast.getTextOfLatestToast());
        }
        assertTrue(Backend.operations().isEmpty());

        // An Orange number on the Vodafone screen: going back returns to the carriers ...
        type(screen, R.id.airch_phnum, "01212345678");
        // A number whose prefix belongs to another carrier should raise an attention dialog before
        // any inquiry. noContinue goes back to the carrier list.
        type(screen, R.id.airch_val, "20");
        click(screen, R.id.show_details_airCharging);
        Dialog attention = ShadowDialog.getLatestDialog();
        attention.findViewById(R.id.noContinue).performClick();
        waitForStarted(screen, category_airCharge.class);
        // ... and continuing inquires for it on the Vodafone service.
        click(screen, R.id.show_details_airCharging);
        // yesContinue proceeds on the current carrier's service, and the confirm dialog must show
        // the other carrier's number with the 20.0 bill.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesContinue).performClick();
        Dialog confirm = waitForConfirm();
        assertEquals("01212345678", text(confirm, R.id.phone_number_air));
        assertEquals("20.0", text(confirm, R.id.passport_bill));
    }

    @Test
    public void notEnoughCreditLeavesOnlyTheCloseButtonAndAnInvalidKeyLogsOut() {
        loggedIn(CENTER);
        // Credit of 30 is below the 50.5 total, so the confirm dialog should hide yes and relabel
        // no with notenough_credit.
        Backend.account(CENTER).credit = 30;
        air_charge screen = openTopUp(1);
        Dialog confirm = inquire(screen, "01012345678", "50");
        assertEquals(View.GONE, confirm.findViewById(R.id.yes).getVisibility());
        assertEquals(screen.getString(R.string.notenough_credit), text(confirm, R.id.no));
        confirm.findViewById(R.id.no).performClick();
        assertTrue(Backend.operations().isEmpty());

        // The key is replaced before a new inquiry, so the inquiry request should fail and send
        // the user to Login.
        Backend.account(CENTER).secretKey = "expired";
        ShadowToast.reset();
        type(screen, R.id.airch_val, "20");
        click(screen, R.id.show_details_airCharging);
        waitForStarted(screen, Login.class);
        assertLoggedOut();
    }

    /** With printerType "bluetooth" the receipt goes as ESC/POS raster images to the paired printer. */
    @Test
    public void receiptGoesToThePairedBluetoothPrinterAndResultOpensWhenItCloses() throws Exception {
        // The printer pairing receives an extra device with an unknown name listed first, and the
        // stream returns what the paired printer receives.
        loggedIn(CENTER);
        // A paired device whose name is not known yet comes first and is passed over.
        PipedInputStream received = pairBluetoothPrinter(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
        Printer.getInstance().takePrinted();

        air_charge screen = openTopUp(1);
        inquire(screen, "01012345678", "50").findViewById(R.id.yes).performClick();
        waitForPrintQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 101 prints and leaves the screen answering; 10 s later the connection closes, the form
        // is cleared and 103 opens Result.
        connectPairedPrinter();
        assertEquals("01012345678", text(screen, R.id.airch_phnum));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent result = waitForStarted(screen, Result.class);
        assertEquals("", text(screen, R.id.airch_phnum));
        assertEquals("1", result.getStringExtra("keyR"));
        assertEquals(1, result.getIntExtra("typeR", 0));

        // Every byte is part of a whole "GS v 0" raster command 576 dots (72 bytes) wide.
        int[] imagesAndRows = rasterImagesAndRows(received);
        int images = imagesAndRows[0];
        int rows = imagesAndRows[1];
        assertTrue("images " + images, images >= 2);
        assertTrue("rows " + rows, rows > 410);
        // With the Bluetooth printer in use, nothing may go to the built-in Printer's captured
        // lines.
        assertTrue(Printer.getInstance().takePrinted().isEmpty());
    }

    private air_charge openTopUp(int key) {
        // key selects the carrier service, and 1 is the one the Home carrier tile led to in the
        // first test.
        return open(air_charge.class, new Intent(app, air_charge.class).putExtra("key", key));
    }

    /** Types the number and amount, asks for the details and returns the confirm dialog. */
    private static Dialog inquire(air_charge screen, String phone, String amount) {
        type(screen, R.id.airch_phnum, phone);
        type(screen, R.id.airch_val, amount);
        click(screen, R.id.show_details_airCharging);
        return waitForConfirm();
    }

    private static Dialog waitForConfirm() {
        // The passport_totalCost check tells the confirm dialog apart from other dialogs, such as
        // the prefix warning, that may be the latest one shown.
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.passport_totalCost) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static androidx.appcompat.app.AlertDialog waitForPrintQuestion() {
        // The print question is recognised by its type, as the only AppCompat AlertDialog in this
        // flow, and it must be showing.
        waitFor("print question", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

}
