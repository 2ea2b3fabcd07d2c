/*
 * Sells scratch cards through category_chargeCard and charge_cards. The inquire helper waits for
 * the card values, picks a value and a count, taps details and returns the confirm dialog;
 * confirming pays through the fake Backend, removes the sold cards from its stock and prints each
 * card as its own receipt. Receipts after the first are held back 5 s on the main looper, so the
 * tests drain the Printer while advancing that clock. Other tests cover stock running out, an
 * invalid key, a server outage, a printer with low battery and receipts on a paired Bluetooth
 * printer; serials reads what is left of a service's stock.
 */
package com.drarevel.tecnostar.activities.ChargeCards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.PipedInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.Data;

/** Scratch cards (category_chargeCard, charge_cards) bought through Retrofit and printed one by one. */
public class ChargeCardsTest extends AppHarness {

    @Test
    public void twoCardsAreBoughtTakenFromStockPrintedAndResultOpensTheServiceAgain() {
        loggedIn(CENTER);
        category_chargeCard category = open(category_chargeCard.class);
        click(category, R.id.card_vod);
        charge_cards screen = follow(category, charge_cards.class);

        // Two cards of 10 EGP are bought; the dialog quotes 10.0 and 10.25, and the center ends at
        // 980.1, 19.9 less than its 1000.
        Dialog confirm = inquire(screen, "10 EGP", 2);
        assertEquals("10.0", text(confirm, R.id.passport_bill));
        assertEquals("10.25", text(confirm, R.id.passport_totalCost));
        confirm.findViewById(R.id.yes).performClick();

        // The second receipt follows the first 5 s later, and the screen answers meanwhile.
        List<String> printed = new ArrayList<>();
        // Each poll drains the Printer into printed, because takePrinted clears what it returns.
        waitFor("the first receipt", () -> {
            printed.addAll(Printer.getInstance().takePrinted());
            return printed.contains("100100000001");
        });
        // Only the first card has printed before the 5 s delay passes.
        assertFalse(printed.toString(), printed.contains("100100000002"));
        // Advancing the app's clock by the delay releases the second receipt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent result = waitForStarted(screen, Result.class);
        // keyR is the number of cards bought, and typeR is 1.
        assertEquals("2", result.getStringExtra("keyR"));
        assertEquals(1, result.getIntExtra("typeR", 0));
        assertEquals(980.1, Backend.credit(CENTER), 0.001);
        // Service 10's stock started with five serials; the two 10-value cards ahead of VF10-0003
        // are gone, and the 5-value cards stay.
        assertEquals(List.of("VF05-0001", "VF05-0002", "VF10-0003"), serials("10"));
        printed.addAll(Printer.getInstance().takePrinted());
        assertTrue(printed.toString(), printed.contains("100100000001"));
        assertTrue(printed.toString(), printed.contains("100100000002"));
        // Receipt lines end with the card's serial, here that of the second card sold.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("VF10-0002")));

        Result done = open(Result.class, result);
        click(done, R.id.btn_again_result);
        // The again button reopens charge_cards with the same key_card and a SpinnerPosition.
        Intent again = waitForStarted(done, charge_cards.class);
        assertEquals(1, again.getIntExtra("key_card", 0));
        assertEquals(1, again.getIntExtra("SpinnerPosition", 0));
    }

    @Test
    public void aTypedCardIsPaidWithItsCardType() {
        loggedIn(CENTER);
        // key_card 2 pays service 42, whose cards carry a card type.
        charge_cards screen = open(charge_cards.class, new Intent(app, charge_cards.class).putExtra("key_card", 2));
        inquire(screen, "25 EGP", 1).findViewById(R.id.yes).performClick();

        waitForStarted(screen, Result.class);
        Data.Operation op = Backend.operations().get(0);
        assertEquals("42", op.serviceId);
        // The chosen value is sent as cType OR25 in the operation's details.
        assertEquals("OR25", op.details.get("cType").getAsString());
        // Only the 25 card has left service 42's stock; its two 10-value cards remain.
        assertEquals(List.of("OR10-0001", "OR10-0002"), serials("42"));
        assertTrue(Printer.getInstance().takePrinted().contains("422500000001"));
    }

    @Test
    public void moreCardsThanInStockAreRefusedAndAnInvalidKeyLogsOut() {
        loggedIn(CENTER);
        charge_cards screen = open(charge_cards.class, new Intent(app, charge_cards.class).putExtra("key_card", 1));
        // Service 10 holds only two 5-value cards, so asking for five is refused with Not Enough
        // Cards.
        inquire(screen, "5 EGP", 5).findViewById(R.id.yes).performClick();
        waitForToast("Not Enough Cards");
        // The refusal leaves both the credit and the stock untouched.
        assertEquals(1000, Backend.credit(CENTER), 0.001);
        assertEquals(5, serials("10").size());

        Backend.account(CENTER).secretKey = "expired";
        // A new screen under the replaced key fails while loading the card values and goes to
        // Login.
        charge_cards expired = open(charge_cards.class, new Intent(app, charge_cards.class).putExtra("key_card", 1));
        waitForStarted(expired, Login.class);
        assertLoggedOut();
    }

    @Test
    public void cardsTheServerFailsToPayLeaveNoSpinnerOnTheScreen() {
        loggedIn(CENTER);
        // Keys 1 and 2 take the plain payment path and the one with a card type.
        for (int key : new int[] {1, 2}) {
            charge_cards screen = open(charge_cards.class, new Intent(app, charge_cards.class).putExtra("key_card", key));
            Dialog confirm = inquire(screen, key == 1 ? "5 EGP" : "25 EGP", 1);
            // The outage is set only after the values have loaded and the dialog has opened, so
            // only the payment fails.
            Backend.outage = 500;
            confirm.findViewById(R.id.yes).performClick();
            waitForToast(screen.getString(R.string.pleaseTryagain));
            // No ProgressDialog may still be showing after the failure toast.
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
            // The outage is reset inside the loop so that the next key loads its values normally.
            Backend.outage = 0;
        }
    }

    @Test
    public void cardsPaidWhileThePrinterBatteryIsLowShowThePrintError() {
        loggedIn(CENTER);
        charge_cards screen = open(charge_cards.class, new Intent(app, charge_cards.class).putExtra("key_card", 1));
        Dialog confirm = inquire(screen, "5 EGP", 1);
        // Set after the dialog opens, the low battery affects only printing; the finally block
        // clears it for later tests.
        Printer.getInstance().lowBattery = true;
        try {
            confirm.findViewById(R.id.yes).performClick();
            waitFor("the print error", () -> ShadowDialog.getLatestDialog().findViewById(R.id.exit_err_print) != null);
        } finally {
            Printer.getInstance().lowBattery = false;
        }
        // The low battery stops printing, so no line reaches the Printer.
        assertTrue(Printer.getInstance().takePrinted().isEmpty());
    }

    /** On the Bluetooth printer an Etisalat card of 10 carries its offer lines, as a Vodafone card of 10 does. */
    @Test
    public void anEtisalatTenOnBluetoothPrintsItsOffersLikeAVodafoneTen() throws Exception {
        loggedIn(CENTER);
        int vodafone = bluetoothReceiptRows(1);
        assertEquals(vodafone, bluetoothReceiptRows(3));
    }

    private int bluetoothReceiptRows(int key) throws IOException {
        // Each call pairs a Bluetooth printer and reads the bytes it receives from the returned
        // stream.
        PipedInputStream received = pairBluetoothPrinter();
        charge_cards screen = open(charge_cards.class, new Intent(app, charge_cards.class).putExtra("key_card", key));
        inquire(screen, "10 EGP", 1).findViewById(R.id.yes).performClick();
        printOnPairedPrinter(screen, Result.class);
        // Element 1 of rasterImagesAndRows is the receipt's row count, which is compared between
        // the two carriers.
        return rasterImagesAndRows(received)[1];
    }

    /** Waits for the card values, picks one and the number of cards, and returns the confirm dialog. */
    private static Dialog inquire(charge_cards screen, String value, int count) {
        Spinner values = screen.findViewById(R.id.spinner_value_cardCh);
        // The loop polls until the value spinner has an adapter with at least one item.
        waitFor("card values", () -> values.getAdapter() != null && values.getAdapter().getCount() > 0);
        for (int i = 0; i < values.getAdapter().getCount(); i++) {
            // Every matching item is selected, so the last match wins, and the assertion below
            // fails if none matched.
            if (value.equals(values.getAdapter().getItem(i))) values.setSelection(i);
        }
        // After this check the count spinner is set to position count - 1, because counts start at
        // 1 in position 0.
        assertEquals(value, values.getSelectedItem());
        ((Spinner) screen.findViewById(R.id.spinnerNumCards)).setSelection(count - 1);
        click(screen, R.id.btn_showDetails_cardCh);
        waitFor("confirm dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.passport_totalCost) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> serials(String serviceId) {
        List<String> left = new ArrayList<>();
        // Serials are listed in stock order for the service, as the Backend's cardStock holds
        // them.
        for (Data.Card c : Backend.data().cardStock.get(serviceId).cards) left.add(c.serial);
        return left;
    }
}
