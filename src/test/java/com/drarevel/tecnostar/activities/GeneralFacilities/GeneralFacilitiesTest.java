/*
 * Walks the utility bill screens: category, company list, enquiry by number, then the pay screen.
 * It checks the customer and total shown, the operation recorded, the credit taken, that the bill
 * is gone afterwards, and the printed receipt. The water bill tests skip the company list by
 * opening the enquiry with waterEnquiry's extras. quotedWaterBill carries water bill 3456789
 * through to the pay screen. Further tests cover the Bluetooth printer path, an empty or unknown
 * number, a bill above the credit, and a key changed on the backend before enquiry or pay, which
 * ends at Login with the bill still due.
 */
package com.drarevel.tecnostar.activities.GeneralFacilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

/** Electricity, gas and water bills, paid at the company chosen from the list. */
public class GeneralFacilitiesTest extends AppHarness {

    @Test
    public void electricityBillOfTheChosenCompanyIsPaidAndPrinted() {
        loggedIn(CENTER);
        GeneralFacilitesCategory category = open(GeneralFacilitesCategory.class);
        click(category, R.id.electricityBills);
        GeneralFacilitiesCompanies companies = follow(category, GeneralFacilitiesCompanies.class);
        RecyclerView list = companies.findViewById(R.id.recycleElect);
        // Rows can only be laid out once the list has an adapter, that is, once the companies have
        // arrived.
        waitFor("companies", () -> list.getAdapter() != null);
        clickRow(list, "Alexandria Electricity");
        GeneralFacilitiesEnquiry enquiry = follow(companies, GeneralFacilitiesEnquiry.class);
        type(enquiry, R.id.num_elect, "1234567");
        click(enquiry, R.id.enquiry_elect);
        GeneralFacilitiesPay pay = follow(enquiry, GeneralFacilitiesPay.class);
        assertEquals("Fatma Hosny", text(pay, R.id.name_elect));
        // The pay screen shows 182.75, while the credit below falls by 181.75 from 1000.
        assertEquals("182.75", text(pay, R.id.total_elect));

        Printer.getInstance().takePrinted();
        click(pay, R.id.pay_elect);
        Intent result = waitForStarted(pay, Result.class);
        assertEquals("25", result.getStringExtra("keyR"));
        Data.Operation op = Backend.operations().get(0);
        assertEquals("25", op.serviceId);
        assertEquals("1234567", op.phone);
        // The company name and cType travel in the operation's details map, not in its own fields.
        assertEquals("Alexandria Electricity", op.details.get("CompanyName").getAsString());
        assertEquals("2502", op.details.get("cType").getAsString());
        assertEquals(1000 - 181.75, Backend.credit(CENTER), 0.001);
        // Once paid, the bill under service 25 and this number is gone.
        assertNull(Backend.data().bill("25", "1234567"));
        List<String> printed = Printer.getInstance().takePrinted();
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith("1234567")));
        assertTrue(printed.toString(), printed.stream().anyMatch(l -> l.endsWith(op.invoiceId)));
    }

    @Test
    public void aReceiptOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pairBluetoothPrinter();
        GeneralFacilitiesPay pay = quotedWaterBill();
        click(pay, R.id.pay_elect);
        assertEquals("234", printOnPairedPrinter(pay, Result.class).getStringExtra("keyR"));
    }

    @Test
    public void enquiryNeedsANumberWithABillAndAnExpiredKeyLogsOut() {
        loggedIn(CENTER);
        GeneralFacilitiesEnquiry enquiry = open(GeneralFacilitiesEnquiry.class, waterEnquiry());
        click(enquiry, R.id.enquiry_elect);
        // With nothing typed, the fill_all_f toast shows at once, so no wait is needed.
        assertEquals(string(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        type(enquiry, R.id.num_elect, "1234567");
        click(enquiry, R.id.enquiry_elect);
        // 1234567 has no water bill under billsID 234, so the enquiry answers with this message.
        waitForToast("No Invoice For This Number");

        // The number that does have a bill is typed after the key is replaced, so the refusal can
        // only come from the key.
        Backend.account(CENTER).secretKey = "renewed";
        type(enquiry, R.id.num_elect, "3456789");
        click(enquiry, R.id.enquiry_elect);
        waitForStarted(enquiry, Login.class);
        assertLoggedOut();
    }

    @Test
    public void billAboveTheCreditHasNoPayButtonAndAnExpiredKeyAtPayLogsOut() {
        loggedIn("1002");
        // Account 1002 holds 20.0 of credit against 38 due, so the pay button is GONE rather than
        // merely disabled.
        assertEquals(View.GONE, quotedWaterBill().findViewById(R.id.pay_elect).getVisibility());

        loggedIn(CENTER);
        GeneralFacilitiesPay pay = quotedWaterBill();
        Backend.account(CENTER).secretKey = "renewed";
        click(pay, R.id.pay_elect);
        waitForStarted(pay, Login.class);
        assertLoggedOut();
        // The failed pay leaves the water bill due and records nothing.
        assertNotNull(Backend.data().bill("234", "3456789"));
        assertTrue(Backend.operations().isEmpty());
    }

    /**
     * These extras are what the enquiry screen reads: the water company's title and serviceID,
     * plus billsID 234, under which the bill for 3456789 is found.
     */
    private Intent waterEnquiry() {
        return new Intent(app, GeneralFacilitiesEnquiry.class).putExtra("title", "Cairo Water").putExtra("serviceID", "2341")
                .putExtra("billsID", "234").putExtra("billsName", string(R.string.waterBills));
    }

    /** The pay screen for the water bill 3456789 (38 due). */
    private GeneralFacilitiesPay quotedWaterBill() {
        GeneralFacilitiesEnquiry enquiry = open(GeneralFacilitiesEnquiry.class, waterEnquiry());
        type(enquiry, R.id.num_elect, "3456789");
        click(enquiry, R.id.enquiry_elect);
        return follow(enquiry, GeneralFacilitiesPay.class);
    }

    /** Taps the company with this name in the list. */
    private static void clickRow(RecyclerView list, String name) {
        // Measuring and laying out at a fixed 1080 by 2000 makes the list create its visible rows,
        // so getChildCount sees them; a row beyond that height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The row is matched on its servieProviderName text, but the click goes to the cardDon
            // view inside it.
            if (name.equals(text(row, R.id.servieProviderName))) {
                row.findViewById(R.id.cardDon).performClick();
                return;
            }
        }
        // No laid-out row had this name.
        throw new AssertionError("no company " + name);
    }
}
