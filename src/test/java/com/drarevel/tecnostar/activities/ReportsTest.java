/*
 * Drives the reports reached through Navigation_List, which opens the report named by its "k"
 * extra. Each test logs in and records payments with pay. It then sets the date pickers to the day
 * those payments landed on, presses show, and reads the listed rows, totals or toasts. Some
 * reports answer on the Navigation_List itself; others start a follow-on screen (new_reports,
 * showReports, showTickets) that follow picks up. Printed lines are read from the Printer
 * singleton, drained first with takePrinted. Tests that overwrite the account's secretKey in
 * Backend expect the refused request to start Login and log the user out.
 */
package com.drarevel.tecnostar.activities;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.drarevel.tecnostar.AppHarness;
import com.drarevel.tecnostar.R;
import com.drarevel.tecnostar.printer_type2.Printer;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.util.List;

import backend.Backend;

/**
 * The drawer's reports, each listing what the stand-in recorded for the days picked: new
 * transactions with reprint, collected commission, operations by type, the day report, daily
 * credit, returned operations and support tickets (opened, then listed). The pickers open on the app's clock, so the tests pick the day
 * the stand-in recorded the operations on.
 */
public class ReportsTest extends AppHarness {

    /**
     * Phone sent with every top-up, so receipt lines and report rows can be matched against it.
     */
    private static final String PHONE = "01012345678";

    @Test
    public void newReportListsTodaysOperationsAndReprintsAReceipt() throws IOException {
        loggedIn(CENTER);
        // Service 7 with a phone is the top-up used throughout; its invoice id is kept to find it
        // on the reprinted receipt.
        String invoice = pay("7", PHONE, "10");
        Navigation_List host = report("newReports");
        // Both ends of the range get the same day, so the report covers just the day of the
        // payment.
        pick(host, operationsDay(), R.id.date_from, R.id.date_to);
        click(host, R.id.show_date_range);
        new_reports report = follow(host, new_reports.class);
        // One payment must give exactly one row; row fails the test if the count differs.
        View row = row(report, R.id.recycle_new_reports, 1, 0);
        // Worked numbers: the balance before is 1000.0; the amount 10.5 comes off and the
        // commission 0.2 comes back, so 1000.0 - 10.5 + 0.2 = 989.7.
        assertEquals("10.5", text(row, R.id.amount_new_report));
        assertEquals("0.2", text(row, R.id.commison_new_report));
        assertEquals("1000.0", text(row, R.id.balance_before_new_report));
        assertEquals("989.7", text(row, R.id.after_new_report));

        // Drains any lines printed earlier, so only the reprint's lines are checked below.
        Printer.getInstance().takePrinted();
        row.findViewById(R.id.but_reprint).performClick();
        // The reprint's lines are not there right after the click, so the test waits until some
        // arrive.
        waitFor("receipt printed", () -> !Printer.getInstance().printed.isEmpty());
        List<String> printed = Printer.getInstance().takePrinted();
        // The receipt shows the value 10.0 paid in, while the report's amount column showed 10.5.
        assertTrue(printed.contains("رقم التليفون : " + PHONE));
        assertTrue(printed.contains("قيمة الشحن : 10.0"));
        assertTrue(printed.contains("رقم العملية : " + invoice));
    }

    @Test
    public void aReprintOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pay("7", PHONE, "10");
        // Pairs a Bluetooth printer before the report opens, so the reprint is sent to it.
        pairBluetoothPrinter();
        Navigation_List host = report("newReports");
        pick(host, operationsDay(), R.id.date_from, R.id.date_to);
        click(host, R.id.show_date_range);
        new_reports report = follow(host, new_reports.class);
        row(report, R.id.recycle_new_reports, 1, 0).findViewById(R.id.but_reprint).performClick();
        connectPairedPrinter();
        // Advancing the main looper by ten seconds lets queued print and timeout work run; the
        // toast must then appear, showing the screen still posts UI after the print attempt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitForToast("انقطع الاتصال بالطابعة");
    }

    @Test
    public void newReportOfDaysWithoutOperationsSaysSo() throws IOException {
        loggedIn(CENTER);
        pay("7", PHONE, "10");
        Navigation_List host = report("newReports");
        // The day before the payment holds nothing, so new_reports answers with the no_report
        // toast instead of rows.
        pick(host, operationsDay().minusDays(1), R.id.date_from, R.id.date_to);
        click(host, R.id.show_date_range);
        new_reports report = follow(host, new_reports.class);
        waitForToast(report.getString(R.string.no_report));
    }

    @Test
    public void reprintWithAReplacedKeyEndsTheSession() throws IOException {
        loggedIn(CENTER);
        pay("7", PHONE, "10");
        Navigation_List host = report("newReports");
        pick(host, operationsDay(), R.id.date_from, R.id.date_to);
        click(host, R.id.show_date_range);
        new_reports report = follow(host, new_reports.class);
        View row = row(report, R.id.recycle_new_reports, 1, 0);
        // Overwriting the key in Backend leaves the key the app saved at login stale, so the
        // reprint request is refused.
        Backend.account(CENTER).secretKey = "replaced";
        row.findViewById(R.id.but_reprint).performClick();
        waitForStarted(report, Login.class);
        assertLoggedOut();
    }

    @Test
    public void collectedCommissionSumsTheCommissionsOfThePeriod() throws IOException {
        loggedIn(CENTER);
        pay("7", PHONE, "10");
        // Service 10 with no phone is the card purchase; its commission adds to the top-up's.
        pay("10", null, "10");
        Navigation_List host = report("collectedCom");
        pick(host, operationsDay(), R.id.from_commission, R.id.to_commission);
        click(host, R.id.getCommission);
        waitFor("commission shown", () -> host.findViewById(R.id.collectedCommision).isShown());
        // 2% of the 10 top-up and 3% of the 10 card.
        assertEquals("0.5", text(host, R.id.collectedCommision));
    }

    @Test
    public void aCommissionAskedForOnAScreenThenClosedDoesNotBreakTheNextOne() {
        loggedIn(CENTER);
        // Built with Robolectric directly rather than through open, so the test can end its
        // lifecycle itself.
        ActivityController<Navigation_List> closed = Robolectric.buildActivity(Navigation_List.class, reportIntent("collectedCom")).setup();
        closed.get().findViewById(R.id.getCommission).performClick();
        // The screen is destroyed while its commission request may still be answered; running
        // aPeriodWithoutCommissionSaysSo on a fresh screen then shows a late answer for the closed
        // one does not break it.
        closed.pause().stop().destroy();
        aPeriodWithoutCommissionSaysSo();
    }

    @Test
    public void aPeriodWithoutCommissionSaysSo() {
        loggedIn(CENTER);
        Navigation_List host = report("collectedCom");
        click(host, R.id.getCommission);
        waitForToast(host.getString(R.string.not_commission));
        // With no payments the default range has no commission, and the message goes both to a
        // toast and into txt_com.
        assertEquals(host.getString(R.string.not_commission), text(host, R.id.txt_com));
    }

    @Test
    public void paymentsOfTheDayAreListedByTypeAndReprinted() throws IOException {
        loggedIn(CENTER);
        pay("7", PHONE, "10");
        showReports report = paymentsReport();
        View row = row(report, R.id.report_rec, 1, 0);
        // The net column is the credit after the payment: 1000 - 10.5 = 989.5.
        assertEquals(report.getString(R.string.credit) + " : 989.5", text(row, R.id.net));

        row.findViewById(R.id.note).performClick();
        assertEquals(report.getString(R.string.amount) + " -10.5", text(row, R.id.amount));
        Printer.getInstance().takePrinted();
        row.findViewById(R.id.printCard).performClick();
        List<String> printed = Printer.getInstance().takePrinted();
        // Lines are matched by start and end, so the separator between label and value does not
        // matter; the value here is the 10.5 debited, unlike the 10.0 on the new report's reprint.
        assertTrue(printed.stream().anyMatch(line -> line.startsWith("رقم التليفون") && line.endsWith(PHONE)));
        assertTrue(printed.stream().anyMatch(line -> line.startsWith("قيمة الشحن") && line.endsWith("10.5")));
    }

    @Test
    public void aRowWhoseNoteNamesNoReceiptPrintsNothingOfTheRowPrintedBefore() throws IOException {
        loggedIn(CENTER);
        pay("7", PHONE, "10");
        // Service 79 adds a second row whose note names a bank payment; the test expects the
        // top-up at position 0 and the bank payment at 1.
        pay("79", PHONE, "20");
        showReports report = paymentsReport();
        View topUp = row(report, R.id.report_rec, 2, 0);
        View bank = row(report, R.id.report_rec, 2, 1);
        assertTrue(text(bank, R.id.note).contains("Bank payment"));
        topUp.findViewById(R.id.printCard).performClick();
        assertTrue(Printer.getInstance().takePrinted().stream().anyMatch(line -> line.startsWith("قيمة الشحن")));
        // The bank row names no receipt, so none of the labelled receipt lines may appear; this
        // shows nothing carries over from the top-up printed just before.
        bank.findViewById(R.id.printCard).performClick();
        List<String> printed = Printer.getInstance().takePrinted();
        assertFalse(printed.toString(), printed.stream().anyMatch(line -> line.startsWith("قيمة الشحن") || line.startsWith("رقم التليفون")));
    }

    @Test
    public void aRowPrintedOnTheBluetoothPrinterLeavesTheScreenAnswering() throws IOException {
        loggedIn(CENTER);
        pay("7", PHONE, "10");
        pairBluetoothPrinter();
        View row = row(paymentsReport(), R.id.report_rec, 1, 0);
        row.findViewById(R.id.note).performClick();
        row.findViewById(R.id.printCard).performClick();
        // Has no assertion of its own; it relies on what connectPairedPrinter checks after the
        // print click.
        connectPairedPrinter();
    }

    @Test
    public void operationsReportWithAReplacedKeyEndsTheSession() {
        loggedIn(CENTER);
        Navigation_List host = report("processes");
        // The key is replaced before show, so the request made by the follow-on showReports screen
        // is the one refused.
        Backend.account(CENTER).secretKey = "replaced";
        click(host, R.id.show_date_range);
        showReports report = follow(host, showReports.class);
        waitForStarted(report, Login.class);
        assertLoggedOut();
    }

    @Test
    public void dayReportListsThePaymentAndItsCommission() throws IOException {
        loggedIn(CENTER);
        pay("7", PHONE, "10");
        Navigation_List host = report("reportDay");
        // The day report takes a single date picker.
        pick(host, operationsDay(), R.id.date_day);
        click(host, R.id.show_day_report);
        // A payment gives two rows, each with the balance after it: the debit, 1000 - 10.5 =
        // 989.5, then its commission, 989.5 + 0.2 = 989.7.
        View payment = row(host, R.id.recycle_day_report, 2, 0);
        assertEquals("-10.5", text(payment, R.id.amount_day_report));
        assertEquals("989.5", text(payment, R.id.after_day_report));
        View commission = row(host, R.id.recycle_day_report, 2, 1);
        assertEquals("0.2", text(commission, R.id.amount_day_report));
        assertEquals("989.7", text(commission, R.id.after_day_report));
    }

    @Test
    public void dayReportOfAnEmptyDaySaysSoAndAReplacedKeyEndsTheSession() throws IOException {
        loggedIn(CENTER);
        pay("7", PHONE, "10");
        Navigation_List host = report("reportDay");
        pick(host, operationsDay().minusDays(1), R.id.date_day);
        click(host, R.id.show_day_report);
        waitForToast(host.getString(R.string.no_report));

        Backend.account(CENTER).secretKey = "replaced";
        click(host, R.id.show_day_report);
        waitForStarted(host, Login.class);
        assertLoggedOut();
    }

    @Test
    public void dailyCreditListsEachChangeOfTheCredit() throws IOException {
        loggedIn(CENTER);
        pay("7", PHONE, "10");
        pay("10", null, "10");
        Navigation_List host = report("dailyCredit");
        pick(host, operationsDay(), R.id.date_day);
        click(host, R.id.show_day_report);
        // Daily credit nets each operation: the top-up is -10.5 + 0.2 = -10.3, leaving 989.7; the
        // card then takes 9.95, leaving 989.7 - 9.95 = 979.75.
        View topUp = row(host, R.id.recycle_day_report, 2, 0);
        assertEquals("-10.3", text(topUp, R.id.amount_day_report));
        assertEquals("989.7", text(topUp, R.id.after_day_report));
        View card = row(host, R.id.recycle_day_report, 2, 1);
        assertEquals("-9.95", text(card, R.id.amount_day_report));
        assertEquals("979.75", text(card, R.id.after_day_report));
    }

    @Test
    public void returnedOperationsOfThePeriodAreListed() {
        loggedIn(CENTER);
        Navigation_List host = report("returnedReports");
        // No payment is made here: the returned operation already sits in the Backend data on this
        // fixed day, so operationsDay cannot be used.
        pick(host, LocalDate.of(2024, 5, 20), R.id.date_from, R.id.date_to);
        click(host, R.id.show_date_range);
        View row = row(host, R.id.recycle_returned_reports, 1, 0);
        assertEquals("60.0", text(row, R.id.amount_new_report));
        assertEquals("Returned", text(row, R.id.status));
        assertEquals("2024-05-20 10:15:00", text(row, R.id.date_new_report));
    }

    @Test
    public void returnedReportOfAnEmptyPeriodSaysSoAndAReplacedKeyEndsTheSession() {
        loggedIn(CENTER);
        Navigation_List host = report("returnedReports");
        // Without a pick the pickers stay on the app's clock day, where the backend holds no
        // returned operation.
        click(host, R.id.show_date_range);
        waitForToast(host.getString(R.string.no_report));

        Backend.account(CENTER).secretKey = "replaced";
        click(host, R.id.show_date_range);
        waitForStarted(host, Login.class);
        assertLoggedOut();
    }

    @Test
    public void anOpenedTicketIsListed() {
        loggedIn(CENTER);
        Navigation_List open = report("openTicket");
        type(open, R.id.ticket_title, "Printer");
        type(open, R.id.ticket_description, "The paper does not feed");
        click(open, R.id.send_ticket);
        waitForToast(open.getString(R.string.ticket_opened));

        Navigation_List view = report("showTicket");
        // The ticket's Date field starts with its yyyy-MM-dd day, which LocalDate.parse reads, so
        // the range covers the day the backend stamped.
        pick(view, LocalDate.parse(Backend.data().tickets.get(0).get("Date").getAsString().substring(0, 10)), R.id.date_from, R.id.date_to);
        click(view, R.id.show_date_range);
        showTickets tickets = follow(view, showTickets.class);
        View row = row(tickets, R.id.ticket_rec, 1, 0);
        assertEquals("Printer", text(row, R.id.title_ticket));
        assertEquals(tickets.getString(R.string.description) + " : The paper does not feed", text(row, R.id.desc_ticket));
    }

    @Test
    public void aTicketNeedsATitleAndADescriptionAndAReplacedKeyEndsTheSession() {
        loggedIn(CENTER);
        Navigation_List open = report("openTicket");
        type(open, R.id.ticket_title, "Printer");
        click(open, R.id.send_ticket);
        // The missing description is caught on the screen before any request, so the toast is
        // already there without waiting.
        assertEquals(open.getString(R.string.fill_all_f), ShadowToast.getTextOfLatestToast());

        type(open, R.id.ticket_description, "The paper does not feed");
        Backend.account(CENTER).secretKey = "replaced";
        click(open, R.id.send_ticket);
        waitForStarted(open, Login.class);
        assertLoggedOut();
        // The refused request stored no ticket.
        assertTrue(Backend.data().tickets.isEmpty());
    }

    @Test
    public void ticketsOfAPeriodWithoutTicketsSaySoAndAReplacedKeyEndsTheSession() {
        loggedIn(CENTER);
        Navigation_List view = report("showTicket");
        click(view, R.id.show_date_range);
        showTickets none = follow(view, showTickets.class);
        waitForToast(none.getString(R.string.no_ticket));

        Backend.account(CENTER).secretKey = "replaced";
        click(view, R.id.show_date_range);
        // Each show starts a new showTickets; this second one makes the refused request.
        showTickets refused = follow(view, showTickets.class);
        waitForStarted(refused, Login.class);
        assertLoggedOut();
    }

    /** Navigation_List as the drawer's reports item opens it. */
    private Navigation_List report(String k) {
        // The "k" extra set by reportIntent chooses which report Navigation_List shows.
        return open(Navigation_List.class, reportIntent(k));
    }

    private Intent reportIntent(String k) {
        return new Intent(app, Navigation_List.class).putExtra("k", k);
    }

    /** The operations report of the day paid on, payments only: the commissions are left out. */
    private showReports paymentsReport() {
        Navigation_List host = report("processes");
        ((Spinner) host.findViewById(R.id.spinner_report_type)).setSelection(1);
        pick(host, operationsDay(), R.id.date_from, R.id.date_to);
        click(host, R.id.show_date_range);
        return follow(host, showReports.class);
    }

    /** Sets the screen's date pickers to this day. */
    private static void pick(Activity screen, LocalDate day, int... pickers) {
        // DatePicker months count from zero while LocalDate's count from one, hence the minus one:
        // month 5 is set as 4.
        for (int picker : pickers) {
            ((DatePicker) screen.findViewById(picker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        }
    }

    /** The day, on the stand-in's clock, of the operations paid so far. */
    private static LocalDate operationsDay() {
        // Reads the first recorded operation's time, so at least one payment must be made first;
        // tests that need an empty range use the day before.
        return Backend.operations().get(0).time.toLocalDate();
    }

    /** Waits for the list to hold this many rows and returns the one at position. */
    private static View row(Activity screen, int list, int rows, int position) {
        RecyclerView view = screen.findViewById(list);
        // The adapter is set once the report's answer arrives, so its presence marks the list as
        // loaded.
        waitFor("report listed", () -> view.getAdapter() != null);
        assertEquals(rows, view.getAdapter().getItemCount());
        // Lays the list out tall enough for every row, wherever the screen placed it.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        // findViewHolderForAdapterPosition returns null for rows not laid out, which the forced
        // layout above prevents.
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pays one unit of a service through the stand-in's own pay route; returns its invoice id. */
    private static String pay(String serviceId, String number, String amount) throws IOException {
        // Posts straight to the pay route with the account's current key, so payments are recorded
        // without going through the app's screens.
        HttpURLConnection c = (HttpURLConnection) new URL("https://payments.example/api/PaymentMobServices/PayInvoice").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            // Count "1" pays one unit; the card purchase passes null for Phone.
            out.write(Backend.obj("AgentId", CENTER, "SecretKey", Backend.account(CENTER).secretKey, "ServiceId", serviceId,
                    "Phone", number, "AmountInServiceProvider", amount, "Count", "1").toString().getBytes(UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // Returns the InvoiceId field of the JSON answer as a string.
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject().get("InvoiceId").getAsString();
        }
    }
}
