/*
 * Drives the bulk air-time charge through its screens with the shared harness: it opens the
 * category, follows to the carrier list and then to the charge screen, types a phone and an
 * amount, and answers the confirm and print dialogs. After payment the tests check the started
 * Result intent, the first operation kept by the fake Backend, the center's credit and the lines
 * taken from the Printer. The inquire helper is the common entry point: it fills both fields, taps
 * the details button and returns the confirm dialog once that dialog has appeared. Tests that
 * change the account's key or pair a Bluetooth printer do so before the screen talks to the
 * server.
 */
package com.drarevel.tecnostar.activities.AirCharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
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

/** Bulk ("total") air-time charge (ChargeTotalCategory, AirChargeTotal). */
public class AirChargeTotalTest extends AppHarness {

    @Test
    public void bulkChargeIsPaidPrintedAndEndsOnResult() {
        loggedIn(CENTER);
        category_airCharge category = open(category_airCharge.class);
        click(category, R.id.card_charge_total);
        ChargeTotalCategory carriers = follow(category, ChargeTotalCategory.class);
        click(carriers, R.id.card_charge_vod);
        AirChargeTotal screen = follow(carriers, AirChargeTotal.class);

        // An amount of 300 goes on the 11-digit number; the dialog quotes a service cost of 3.0
        // and a total of 303.0 (300 + 3).
        Dialog confirm = inquire(screen, "01098765432", "300");
        assertEquals("3.0", text(confirm, R.id.passport_serviceCost));
        assertEquals("303.0", text(confirm, R.id.passport_totalCost));
        confirm.findViewById(R.id.yes).performClick();
        // Confirming is followed by an AppCompat question about printing, and its positive button
        // asks for the receipt.
        waitFor("print question", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent result = waitForStarted(screen, Result.class);
        assertEquals("50", result.getStringExtra("keyR"));
        // Backend.operations() keeps paid operations in order, so index 0 is this charge, which
        // carries service 26 from the carrier card.
        Data.Operation op = Backend.operations().get(0);
        assertEquals("26", op.serviceId);
        assertEquals("01098765432", op.phone);
        // The center starts at 1000, so 298.5 is taken from its credit while the customer's total
        // is 303.0.
        assertEquals(701.5, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        // takePrinted returns the printed lines and clears them; one line must end with the total
        // and another with the invoice id the Backend gave the operation.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("303.0")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        category_airCharge category = open(category_airCharge.class);
        click(category, R.id.card_charge_total);
        ChargeTotalCategory carriers = follow(category, ChargeTotalCategory.class);
        click(carriers, R.id.card_charge_vod);
        AirChargeTotal screen = follow(carriers, AirChargeTotal.class);
        // Here the confirm dialog is answered as soon as inquire returns it.
        inquire(screen, "01098765432", "300").findViewById(R.id.yes).performClick();
        waitFor("print question", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // printOnPairedPrinter sends the receipt over the paired printer and returns the Result
        // intent once the screen starts it, still with keyR 50.
        assertEquals("50", printOnPairedPrinter(screen, Result.class).getStringExtra("keyR"));
    }

    @Test
    public void bulkChargeChecksTheNumberAndAnInvalidKeyLogsOut() {
        loggedIn(CENTER);
        // The screen is opened straight with ServiceID 40, skipping the category screens.
        AirChargeTotal screen = open(AirChargeTotal.class, new Intent(app, AirChargeTotal.class).putExtra("ServiceID", "40"));
        // With both fields empty, the tap gives the fill_all_f toast and sends nothing.
        click(screen, R.id.details_totalCharge);
        assertEquals(screen.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        // A 9-digit number with an amount gets the num_11 toast; only 11 digits pass this check.
        type(screen, R.id.airch_total, "012345678");
        type(screen, R.id.val_total, "300");
        click(screen, R.id.details_totalCharge);
        assertEquals(screen.getString(R.string.num_11), ShadowToast.getTextOfLatestToast());

        // Changing the key on the Backend side makes the next request from the still logged-in app
        // invalid.
        Backend.account(CENTER).secretKey = "expired";
        type(screen, R.id.airch_total, "01234567890");
        click(screen, R.id.details_totalCharge);
        waitForStarted(screen, Login.class);
        assertLoggedOut();
        // The refusal comes before any operation is recorded.
        assertTrue(Backend.operations().isEmpty());
    }

    private static Dialog inquire(AirChargeTotal screen, String phone, String amount) {
        type(screen, R.id.airch_total, phone);
        type(screen, R.id.val_total, amount);
        click(screen, R.id.details_totalCharge);
        // Waiting for a dialog that holds passport_totalCost skips any other dialog that shows
        // first.
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.passport_totalCost) != null);
        return ShadowDialog.getLatestDialog();
    }
}
