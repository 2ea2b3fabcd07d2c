/*
 * Drives the gigabyte top-up screen. A phone and a governorate load a spinner of two packages;
 * picking one and tapping the add button opens the pay screen, with the governorate code in front
 * of the phone. Paying records an operation and takes off credit. Other tests check an empty
 * phone, too little credit, a key changed on the backend, and a governorate whose name holds a
 * digit. packagesFor and loadPackages both wait until the packages have loaded before a test goes
 * on.
 */
package com.drarevel.tecnostar.activities.Gigat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.activities.Login;
import com.drarevel.tecnostar.activities.Result;

import org.junit.Test;

import backend.Backend;
import backend.Data;

/** Adding internet gigabytes (AddGigatEnquiry, AddGigatPay). */
public class AddGigatTest extends AppHarness {

    @Test
    public void aPackageForTheLineIsQuotedAndPaid() {
        loggedIn(CENTER);
        AddGigatEnquiry enquiry = packagesFor("2345678");
        ((Spinner) enquiry.findViewById(R.id.spinner_type)).setSelection(1);
        click(enquiry, R.id.btn_gigat);
        AddGigatPay pay = follow(enquiry, AddGigatPay.class);
        // The first governorate's code 084 prefixes the phone with a dash, and the operation
        // stores it in that form.
        assertEquals("084-2345678", text(pay, R.id.number_service_pay));
        assertEquals("101.0", text(pay, R.id.total_service_pay));

        click(pay, R.id.pay_service_pay);
        assertEquals("35", waitForStarted(pay, Result.class).getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("35", op.serviceId);
        assertEquals("084-2345678", op.phone);
        assertEquals(100, op.amount, 0.001);
        // The total shows 101.0 and the amount is 100, yet credit falls from 1000 to 901, a
        // deduction of 99.
        assertEquals(901, Backend.credit(CENTER), 0.001);
    }

    @Test
    public void addRefusesAnEmptyPhoneAndShortCreditAndLogsOutOnAnExpiredKey() {
        loggedIn(CENTER);
        AddGigatEnquiry enquiry = packagesFor("2345678");
        type(enquiry, R.id.tel_gigat, "");
        click(enquiry, R.id.btn_gigat);
        waitForToast(enquiry.getString(R.string.fill_all_f));

        type(enquiry, R.id.tel_gigat, "2345678");
        // The credit is cut on the backend only, so the "Not Enough Credit" toast is the server's
        // answer to the add request.
        Backend.account(CENTER).credit = 10;
        click(enquiry, R.id.btn_gigat);
        waitForToast("Not Enough Credit");

        // The phone is still filled in and the credit still short, but the replaced key sends the
        // app to Login, and no operation is recorded.
        Backend.account(CENTER).secretKey = "replaced-key";
        click(enquiry, R.id.btn_gigat);
        waitForStarted(enquiry, Login.class);
        assertLoggedOut();
        assertTrue(Backend.operations().isEmpty());
    }

    @Test
    public void aGovernorateWhoseNameHoldsADigitKeepsItsOwnCode() {
        loggedIn(CENTER);
        AddGigatEnquiry enquiry = open(AddGigatEnquiry.class);
        Spinner governorates = enquiry.findViewById(R.id.spinner_gov_gigat);
        // Index 12 holds "15 - El3sher Men Ramadan"; its code 15 must appear as 015 on the pay
        // screen.
        governorates.setSelection(12);
        assertEquals("15 - El3sher Men Ramadan", governorates.getSelectedItem());
        loadPackages(enquiry, "2345678");
        click(enquiry, R.id.btn_gigat);
        assertEquals("015-2345678", text(follow(enquiry, AddGigatPay.class), R.id.number_service_pay));
    }

    /** Opens the screen and loads the packages for the first governorate and this phone. */
    private AddGigatEnquiry packagesFor(String phone) {
        AddGigatEnquiry enquiry = open(AddGigatEnquiry.class);
        loadPackages(enquiry, phone);
        return enquiry;
    }

    private static void loadPackages(AddGigatEnquiry enquiry, String phone) {
        type(enquiry, R.id.tel_gigat, phone);
        click(enquiry, R.id.choose_chargeType);
        // The add button becomes visible only once the packages have arrived, and the spinner must
        // then hold exactly two.
        waitFor("packages", () -> enquiry.findViewById(R.id.btn_gigat).getVisibility() == View.VISIBLE);
        assertEquals(2, ((Spinner) enquiry.findViewById(R.id.spinner_type)).getCount());
    }
}
