/*
 * Walks a WE ADSL package change from the internet-bills categories through the line lookup, the
 * promotion list and the three spinners to PayUpDown, then pays and lands on Result. The helpers
 * step3 and choose chain the screens and must be called in that order, since choose works on the
 * UpDownStep3 that step3 returns. The tests read the quote shown on PayUpDown, then the operation
 * the Backend recorded, the reseller's remaining credit and the Printer's captured lines. These
 * are shared between steps within a test.
 */
package com.drarevel.tecnostar.activities.InternetBills.UpDown;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.InternetBills.Internet_bills_categories;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;

import java.io.IOException;

import backend.Backend;
import backend.Data;

/** WE ADSL upgrade or downgrade in four steps (UpDownStep1-3, PayUpDown). */
public class UpDownTest extends AppHarness {

    /** The stand-in's reseller with 20.0 of credit. */
    private static final String POOR = "1002";

    /**
     * Positions 2, 1, 2 quote a 750.0 bill and a 753.0 total. The credit check at the end expects
     * 248.0, which is 1000 minus 752, one less than the total shown.
     */
    @Test
    public void weAdslPackageIsChangedInFourStepsAndPaid() {
        loggedIn(CENTER);
        Internet_bills_categories categories = open(Internet_bills_categories.class);
        click(categories, R.id.upgradeDown);
        UpDownStep1 step1 = follow(categories, UpDownStep1.class);
        UpDownStep3 step3 = step3(step1, "22223333");
        assertEquals("Home Super", text(step3, R.id.valuePromotion));
        PayUpDown pay = choose(step3, 2, 1, 2);
        assertEquals("Mostafa Ali", text(pay, R.id.client_name));
        assertEquals("02-22223333", text(pay, R.id.bill_phone));
        assertEquals("750.0", text(pay, R.id.bill_amount));
        assertEquals("753.0", text(pay, R.id.total_amount));

        click(pay, R.id.payUpDown);
        Intent result = waitForStarted(pay, Result.class);
        // The Result key and the recorded serviceId are both "34" for this service.
        assertEquals("34", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("34", op.serviceId);
        assertEquals("02-22223333", op.phone);
        // The spinner choices reach the Backend as the operation's Adsl_Speed and Adsl_Duration
        // details, so a change in spinner order or contents shows up here.
        assertEquals("70", op.details.get("Adsl_Speed").getAsString());
        assertEquals("3", op.details.get("Adsl_Duration").getAsString());
        assertEquals(248.0, Backend.credit(CENTER), 0.001);
        // The receipt only has to contain the total somewhere among its lines.
        assertTrue(Printer.getInstance().takePrinted().stream().anyMatch(l -> l.contains("753.0")));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        // With a printer paired, printOnPairedPrinter takes over the receipt and waits for Result,
        // so this test asserts nothing on the Printer's lines.
        pairBluetoothPrinter();
        Internet_bills_categories categories = open(Internet_bills_categories.class);
        click(categories, R.id.upgradeDown);
        PayUpDown pay = choose(step3(follow(categories, UpDownStep1.class), "22223333"), 2, 1, 2);
        click(pay, R.id.payUpDown);
        printOnPairedPrinter(pay, Result.class);
    }

    /**
     * Uses POOR, whose 20.0 of credit is too little for even the cheapest quote. This lets the
     * same test cover both step three's checks and the hidden pay button.
     */
    @Test
    public void stepThreeAsksForEveryChoiceAndPayNeedsEnoughCredit() {
        loggedIn(POOR);
        UpDownStep3 step3 = step3(open(UpDownStep1.class), "22223333");
        // All spinners still sit at position 0, and the duration toast comes first. The screen
        // therefore checks duration, then limit, then speed, and each later click fills in one
        // more of them.
        click(step3, R.id.details_step);
        waitForToast(string(R.string.NoSelectedDuration));
        select(step3, R.id.spiner_duration, 1);
        click(step3, R.id.details_step);
        waitForToast(string(R.string.NoSelectedLimit));
        select(step3, R.id.spiner_limit, 1);
        click(step3, R.id.details_step);
        waitForToast(string(R.string.NoSelectedSpeed));

        // Positions 1, 1, 1 give a 153.0 total, and the assertion message gives 152 as the amount
        // that would be deducted.
        PayUpDown pay = choose(step3, 1, 1, 1);
        assertEquals("153.0", text(pay, R.id.total_amount));
        // Short credit hides the pay button rather than refusing on click, so isShown is the
        // check.
        assertFalse("152 to deduct, 20.0 of credit", pay.findViewById(R.id.payUpDown).isShown());
    }

    @Test
    public void anUnknownLineIsRefusedAndAnExpiredKeyLogsOutAtPayAndAtStepOne() {
        loggedIn(CENTER);
        UpDownStep1 step1 = open(UpDownStep1.class);
        type(step1, R.id.govern_codeUp, "02");
        type(step1, R.id.tel_numUp, "11111111");
        click(step1, R.id.show_resUp);
        waitForToast("Customer Not Found");

        // The same step1 is reused after the refusal; step3 retypes both fields before searching
        // again.
        PayUpDown pay = choose(step3(step1, "22223333"), 1, 1, 1);
        // Changing the account's secret key leaves the token the app holds stale, so the next
        // request must send the user to Login.
        Backend.account(CENTER).secretKey = "replaced";
        click(pay, R.id.payUpDown);
        waitForStarted(pay, Login.class);
        assertLoggedOut();

        // A second pass checks that the stale token is also caught at step one's lookup, not only
        // at pay.
        UpDownStep1 again = open(UpDownStep1.class);
        type(again, R.id.govern_codeUp, "02");
        type(again, R.id.tel_numUp, "22223333");
        click(again, R.id.show_resUp);
        waitForStarted(again, Login.class);
        // Neither the refused pay nor the lookup may record an operation.
        assertTrue(Backend.operations().isEmpty());
    }

    /** Steps one and two: the line in governorate 02, then the first promotion offered. */
    private static UpDownStep3 step3(UpDownStep1 step1, String number) {
        type(step1, R.id.govern_codeUp, "02");
        type(step1, R.id.tel_numUp, number);
        click(step1, R.id.show_resUp);
        UpDownStep2 step2 = follow(step1, UpDownStep2.class);
        RecyclerView promotions = step2.findViewById(R.id.recyclePremotion);
        // The list is measured and laid out by hand so that its children exist for getChildAt in
        // this test. 1080 by 2000 pixels leaves room for every entry.
        promotions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        promotions.layout(0, 0, 1080, 2000);
        assertEquals("the choose entry is left out", 1, promotions.getChildCount());
        // The click goes to the card view inside the row, which is where the screen listens.
        promotions.getChildAt(0).findViewById(R.id.cardPromotion).performClick();
        return follow(step2, UpDownStep3.class);
    }

    /** Step three: the spinners' positions (0 is "choose"), then the quote on PayUpDown. */
    private static PayUpDown choose(UpDownStep3 step3, int speed, int limit, int duration) {
        select(step3, R.id.spiner_speed, speed);
        select(step3, R.id.spiner_limit, limit);
        select(step3, R.id.spiner_duration, duration);
        click(step3, R.id.details_step);
        return follow(step3, PayUpDown.class);
    }

    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
    }
}
