/*
 * Tests the administrative services screen: the commercial registry extract and the certificates,
 * paid against the logged-in account's credit. Each flow fills a form, asks for the cost, and taps
 * passport_send in the cost dialog. The test then reads the stored Data.Operation, the remaining
 * credit, and the lines captured by the built-in Printer. Result is expected to open with keyR
 * "13". Printer.getInstance().takePrinted() is called once before each flow so that only that
 * flow's receipt lines are checked. Failure cases cover empty fields, a credit below the cost that
 * hides the pay button, and a secret key replaced at different steps, which should log out.
 */
package com.drarevel.tecnostar.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.printer_type2.Printer;

import org.junit.Test;

import java.io.IOException;
import java.util.List;

import backend.Backend;
import backend.Data;

/** Administrative services: the commercial registry extract and the certificates (administrative_services and its fragments). */
public class AdministrativeServicesTest extends AppHarness {

    @Test
    public void commercialRegistryExtractIsPaidPrintedAndShownInResult() {
        loggedIn(CENTER);
        Printer.getInstance().takePrinted();
        administrative_services screen = open(administrative_services.class);
        click(screen, R.id.Commercial_Register_Extractor);
        fillRegistry(screen);
        click(screen, R.id.done_commerical);
        Dialog cost = costDialog();
        // The cost dialog is expected to show a total of 60.0 for the extract, and the same value
        // must later end a receipt line.
        assertEquals("60.0", text(cost, R.id.passport_totalCost));
        cost.findViewById(R.id.passport_send).performClick();
        assertEquals("13", waitForStarted(screen, Result.class).getStringExtra("keyR"));

        Data.Operation op = Backend.operations().get(0);
        assertEquals("12", op.serviceId);
        assertEquals("Tamer Reda", op.customerName);
        assertEquals("4471", op.details.get("CommercialRegistrationNumber").getAsString());
        // The account's credit is checked after the charge, within 0.001 because the balance is a
        // double.
        assertEquals(943, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(": 60.0")));
        // The receipt must end a line with the stored operation's invoiceId, which ties the
        // printout to that payment.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        administrative_services screen = open(administrative_services.class);
        click(screen, R.id.Commercial_Register_Extractor);
        fillRegistry(screen);
        click(screen, R.id.done_commerical);
        costDialog().findViewById(R.id.passport_send).performClick();
        // The same flow with a paired Bluetooth printer, after which the screen must stay
        // responsive and Result must open.
        printOnPairedPrinter(screen, Result.class);
    }

    @Test
    public void familyRecordCertificateIsPaidPrintedAndShownInResult() {
        loggedIn(CENTER);
        Printer.getInstance().takePrinted();
        administrative_services screen = open(administrative_services.class);
        click(screen, R.id.family_restriction);
        fillCertificate(screen);
        click(screen, R.id.send_pay_form);
        costDialog().findViewById(R.id.passport_send).performClick();
        Intent result = waitForStarted(screen, Result.class);
        assertEquals("13", result.getStringExtra("keyR"));
        // typeR carries the certificate's display name, so Result can tell which certificate was
        // paid.
        assertEquals(screen.getString(R.string.admin_family_record), result.getStringExtra("typeR"));

        Data.Operation op = Backend.operations().get(0);
        assertEquals("17", op.serviceId);
        assertEquals("01033334444", op.phone);
        assertEquals("Nader Samy", op.customerName);
        assertEquals(957, Backend.credit(CENTER), 0.001);
        List<String> printed = Printer.getInstance().takePrinted();
        // The certificate receipt must include the applicant's national id typed by
        // fillCertificate.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("29001011234567")));
    }

    @Test
    public void certificateRefusesEmptyFieldsAndLogsOutWhenTheKeyExpiresBeforePaying() {
        loggedIn(CENTER);
        administrative_services screen = open(administrative_services.class);
        click(screen, R.id.passport);
        click(screen, R.id.send_pay_form);
        waitForToast(screen.getString(R.string.fill_all_f));

        fillCertificate(screen);
        click(screen, R.id.send_pay_form);
        Dialog cost = costDialog();
        // The key is replaced after the cost inquiry succeeded, so only the payment request is
        // sent with the stale key. It should log out and store no operation.
        Backend.account(CENTER).secretKey = "replaced-key";
        cost.findViewById(R.id.passport_send).performClick();
        waitForStarted(screen, Login.class);
        assertLoggedOut();
        assertTrue(Backend.operations().isEmpty());
    }

    @Test
    public void registryExtractOffersPayOnlyOnEnoughCreditAndLogsOutOnAnExpiredKey() {
        loggedIn(CENTER);
        Backend.account(CENTER).credit = 50;
        administrative_services shortCredit = open(administrative_services.class);
        click(shortCredit, R.id.Commercial_Register_Extractor);
        fillRegistry(shortCredit);
        click(shortCredit, R.id.done_commerical);
        // With credit at 50, below the 60 cost, the dialog is expected to show the cost but hide
        // the pay button.
        assertEquals(View.GONE, costDialog().findViewById(R.id.passport_send).getVisibility());

        // Inquiring again on the same screen, once the credit is enough, offers to pay.
        costDialog().dismiss();
        // Raising the credit and inquiring again on the same screen must produce a dialog with a
        // visible pay button, so waitFor polls until that new dialog appears.
        Backend.account(CENTER).credit = 1000;
        click(shortCredit, R.id.done_commerical);
        waitFor("payable cost", () -> costDialog().findViewById(R.id.passport_send).getVisibility() == View.VISIBLE);

        costDialog().dismiss();
        // Here the stale key hits the cost inquiry itself, so the logout happens before any cost
        // dialog is shown.
        Backend.account(CENTER).secretKey = "replaced-key";
        click(shortCredit, R.id.done_commerical);
        waitForStarted(shortCredit, Login.class);
        assertLoggedOut();
    }

    private static void fillRegistry(Activity screen) {
        type(screen, R.id.comm_reg_no, "4471");
        type(screen, R.id.office_registry, "Giza office");
        type(screen, R.id.address_commerical, "5 Tahrir St");
        type(screen, R.id.name_reg, "Tamer Reda");
        type(screen, R.id.national_id_reg, "28505051234567");
        type(screen, R.id.activity_reg, "Trade");
        type(screen, R.id.gov_reg, "Giza");
    }

    /** Types the applicant's name, national id and phone into the certificate form, found by the keys they are sent under. */
    private static void fillCertificate(Activity screen) {
        // The certificate fields are located by tag through the whole decor view rather than by
        // id, and each tagged view is cast to EditText.
        View root = screen.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("CustomerName")).setText("Nader Samy");
        ((EditText) root.findViewWithTag("NationalNumber")).setText("29001011234567");
        ((EditText) root.findViewWithTag("Phone")).setText("01033334444");
    }
}
