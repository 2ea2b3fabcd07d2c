/*
 * Buys a new line through CategoryBuyLines and BuyLines against the fake Backend. The numbers
 * helper waits until the progress bar is gone and returns the spinner of numbers on offer; fill
 * types the customer's name, a 14-digit national id and a SIM serial. After confirming, the tests
 * check the recorded operation, the credit and the stock of numbers, and what happens when the key
 * is no longer valid or the credit is short.
 */
package com.drarevel.tecnostar.activities.BuyLines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Data;

/** Buying a new mobile line (CategoryBuyLines, BuyLines). */
public class BuyLinesTest extends AppHarness {

    @Test
    public void aChosenVodafoneNumberIsBoughtForTheCustomer() {
        loggedIn(CENTER);
        CategoryBuyLines category = open(CategoryBuyLines.class);
        click(category, R.id.card_vod);
        BuyLines lines = follow(category, BuyLines.class);
        Spinner numbers = numbers(lines);
        // Two entries are offered; selecting position 1 buys the number that the operation later
        // records as 01001234002.
        assertEquals(2, numbers.getCount());
        numbers.setSelection(1);
        fill(lines);
        click(lines, R.id.btnReqLine);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("50.0", text(confirm, R.id.passport_bill));
        // The dialog quotes a bill of 50.0 and a customer total of 55.0, while the center's credit
        // falls from 1000 to 948, 52 in all.
        assertEquals("55.0", text(confirm, R.id.passport_totalCost));
        confirm.findViewById(R.id.yes).performClick();
        waitForStarted(lines, Home.class);

        Data.Operation op = Backend.operations().get(0);
        assertEquals("191", op.serviceId);
        assertEquals("01001234002", op.phone);
        assertEquals("Sara Adel", op.customerName);
        assertEquals(948, Backend.credit(CENTER), 0.001);
        // After the sale, one number remains in the carrier's array in newLines.
        assertEquals("the number is sold", 1, Backend.data().newLines.getAsJsonArray("vodafone").size());
    }

    @Test
    public void requestRefusesEmptyFieldsAndAnExpiredKeyClearsTheSession() {
        loggedIn(CENTER);
        // The carrier is chosen by the key_card extra instead of by the category screen.
        BuyLines lines = open(BuyLines.class, new Intent(app, BuyLines.class).putExtra("key_card", "orange"));
        numbers(lines);
        click(lines, R.id.btnReqLine);
        waitForToast(lines.getString(R.string.fill_all_f));

        fill(lines);
        click(lines, R.id.btnReqLine);
        // The key is replaced after the dialog has opened, so only the buy request is refused.
        Backend.account(CENTER).secretKey = "replaced-key";
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        SharedPreferences userinfo = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
        // Ending the session writes x into both usertoken and userid of the userinfo preferences.
        waitFor("session cleared", () -> "x".equals(userinfo.getString("usertoken", "")));
        assertEquals("x", userinfo.getString("userid", ""));
        assertTrue(Backend.operations().isEmpty());
    }

    @Test
    public void aCompanyWithoutNumbersIsToldAndShortCreditHidesTheRequest() {
        loggedIn(CENTER);
        CategoryBuyLines category = open(CategoryBuyLines.class);
        click(category, R.id.card_etislat);
        BuyLines none = follow(category, BuyLines.class);
        waitForToast(none.getString(R.string.noLines));
        // A carrier with no numbers hides the whole cardLines section.
        assertEquals(View.GONE, none.findViewById(R.id.cardLines).getVisibility());

        // At a credit of 20 the offered number is still listed, but the request button is hidden.
        Backend.account(CENTER).credit = 20;
        // The same category screen is reused for a second carrier.
        click(category, R.id.card_we);
        BuyLines we = follow(category, BuyLines.class);
        assertEquals(1, numbers(we).getCount());
        assertEquals(View.GONE, we.findViewById(R.id.btnReqLine).getVisibility());
    }

    /** Waits for the numbers on offer, then returns their spinner. */
    private static Spinner numbers(BuyLines lines) {
        // linProgress turns GONE once the numbers request has finished.
        waitFor("numbers", () -> lines.findViewById(R.id.linProgress).getVisibility() == View.GONE);
        return lines.findViewById(R.id.spinnerLines);
    }

    private static void fill(BuyLines lines) {
        type(lines, R.id.clientName, "Sara Adel");
        type(lines, R.id.nationalID, "29001011234567");
        type(lines, R.id.serial, "8920000000001");
    }
}
