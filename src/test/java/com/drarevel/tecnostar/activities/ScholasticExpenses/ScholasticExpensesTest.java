/*
 * Walks the tuition flow. CategoryScholasticExpenses leads to InquiryExpenses, which checks a
 * national id and, for a student with fees, starts PayExpenses with the fee details. Paying starts
 * Result, debits the credit, removes the bill from Backend and prints a receipt. The empty-field
 * and fourteen-digit checks are answered by the screen itself; an unknown id and a replaced key
 * are answered by the server. An account whose credit is below the fees gets no pay button.
 */
package com.drarevel.tecnostar.activities.ScholasticExpenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

/** School tuition found by the student's national id and paid. */
public class ScholasticExpensesTest extends AppHarness {

    /**
     * A fourteen-digit national id that has a service 217 bill in Backend.
     */
    private static final String STUDENT = "29001011234567";

    @Test
    public void tuitionIsPaidAndItsDetailsPrinted() {
        loggedIn(CENTER);
        CategoryScholasticExpenses category = open(CategoryScholasticExpenses.class);
        click(category, R.id.TheMinistryofEducation);
        InquiryExpenses inquiry = follow(category, InquiryExpenses.class);
        PayExpenses pay = inquire(inquiry, STUDENT);
        // The student's bill comes back with three detail rows.
        assertEquals(3, ((RecyclerView) pay.findViewById(R.id.recycle_details)).getAdapter().getItemCount());

        Printer.getInstance().takePrinted();
        click(pay, R.id.payExpenses);
        Intent result = waitForStarted(pay, Result.class);
        assertEquals("200", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("217", op.serviceId);
        assertEquals(STUDENT, op.phone);
        // The credit drops by 307 from the starting 1000.
        assertEquals(1000 - 307, Backend.credit(CENTER), 0.001);
        // The paid bill is removed from Backend.
        assertNull(Backend.data().bill("217", STUDENT));
        List<String> printed = Printer.getInstance().takePrinted();
        // Receipt lines are matched by their ending: the student id, the school name and the
        // recorded operation's invoice id.
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(STUDENT)));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("Cairo Secondary School")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        CategoryScholasticExpenses category = open(CategoryScholasticExpenses.class);
        click(category, R.id.TheMinistryofEducation);
        PayExpenses pay = inquire(follow(category, InquiryExpenses.class), STUDENT);
        click(pay, R.id.payExpenses);
        printOnPairedPrinter(pay, Result.class);
    }

    @Test
    public void inquiryNeedsFourteenDigitsOfAStudentWithFeesAndAnExpiredKeyLogsOut() {
        loggedIn(CENTER);
        InquiryExpenses inquiry = open(InquiryExpenses.class);
        click(inquiry, R.id.show_details_inqExpenses);
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());
        // Thirteen digits: filled in but one short, so the length check answers.
        type(inquiry, R.id.nationalID, "2900101123456");
        click(inquiry, R.id.show_details_inqExpenses);
        assertEquals(string(R.string.num_14), ShadowToast.getTextOfLatestToast());

        // Fourteen digits but an id with no bill, answered with the server's own message.
        type(inquiry, R.id.nationalID, "29001011234568");
        click(inquiry, R.id.show_details_inqExpenses);
        waitForToast("No Invoice For This Number");

        // The key is changed so the last inquiry, otherwise valid, is refused and logs out.
        Backend.account(CENTER).secretKey = "renewed";
        type(inquiry, R.id.nationalID, STUDENT);
        click(inquiry, R.id.show_details_inqExpenses);
        waitForStarted(inquiry, Login.class);
        assertLoggedOut();
    }

    @Test
    public void feesAboveTheCreditHaveNoPayButton() {
        // Account 1002 holds less credit than this student's fees.
        loggedIn("1002");
        PayExpenses pay = inquire(open(InquiryExpenses.class), STUDENT);
        assertEquals(View.GONE, pay.findViewById(R.id.payExpenses).getVisibility());
    }

    private static PayExpenses inquire(InquiryExpenses inquiry, String nationalId) {
        type(inquiry, R.id.nationalID, nationalId);
        click(inquiry, R.id.show_details_inqExpenses);
        return follow(inquiry, PayExpenses.class);
    }
}
