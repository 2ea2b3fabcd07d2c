// Part of the backend stand-in (stands in for the app's servers): reports and support tickets -
// Agents/GetAgentNewReports, MobReports/Reprinting, servicesapi/AgentsReport, servicesapi/DailyCredit,
// Agents/GetAgentReturnedReports, servicesapi/TicketsbyPerresult and servicesapi/AddTicket. The
// reports list the operations kept since the last reset (payments, cards, credit transfers) for
// the days asked, which the app sends as month-day-year without padding ("3-5-2024").
package backend;

import static backend.Backend.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class ReportsApi {

    static final DateTimeFormatter ASKED = DateTimeFormatter.ofPattern("M-d-yyyy");
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The air top-up services, whose operations the app's reports know as "دفع شحن هوا". */
    static final Set<String> TOP_UPS = Set.of("7", "37", "38", "39", "26", "40", "41");

    static void register(Backend b) {
        b.post("/api/Agents/GetAgentNewReports", ReportsApi::newReports);
        b.post("/api/MobReports/Reprinting", ReportsApi::reprint);
        b.post("/api/servicesapi/AgentsReport", ReportsApi::agentsReport);
        b.post("/api/servicesapi/DailyCredit", ReportsApi::dailyCredit);
        b.post("/api/Agents/GetAgentReturnedReports", ReportsApi::returned);
        b.post("/api/servicesapi/TicketsbyPerresult", ReportsApi::tickets);
        b.post("/api/servicesapi/AddTicket", ReportsApi::addTicket);
    }

    /** Whether the day (the start of a "yyyy-MM-dd ..." text) lies from..to; never when a bound can't be read. */
    static boolean within(String time, String from, String to) {
        try {
            LocalDate day = LocalDate.parse(time.substring(0, 10));
            return !day.isBefore(LocalDate.parse(from, ASKED)) && !day.isAfter(LocalDate.parse(to, ASKED));
        } catch (DateTimeParseException | NullPointerException e) {
            return false;
        }
    }

    /** The center's operations on the days from..to, oldest first. */
    static List<Data.Operation> operations(Data d, Data.Account a, String from, String to) {
        List<Data.Operation> found = new ArrayList<>();
        for (Data.Operation op : d.operations) {
            if (op.centerId.equals(a.centerId) && within(SHOWN.format(op.time), from, to)) found.add(op);
        }
        return found;
    }

    /** What the operation was, in the words the app's report screens look for. */
    static String note(Data.Operation op) {
        if (op.type.equals("Card")) return "دفع كارت شحن " + op.serviceName + " بكود " + op.chargeCode;
        if (op.type.equals("CreditTransfer")) {
            return (op.deducted > 0 ? "تحويل رصيد الى " : "تحويل رصيد من ") + op.details.get("Agent").getAsString();
        }
        String number = op.phone != null ? op.phone : op.customerPhone;
        String what = TOP_UPS.contains(op.serviceId) ? "دفع شحن هوا" : "دفع " + op.serviceName;
        return number == null ? what : what + " لرقم " + number;
    }

    /** The record types the app knows: service payments are "KhadamatyPaymentRecord". */
    static String type(Data.Operation op) {
        return op.type.equals("Payment") ? "KhadamatyPaymentRecord" : op.type;
    }

    static String orNull(String text) {
        return text == null ? "null" : text;
    }

    static Object newReports(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return PaymentApi.error("Invalied SecretKey");
        JsonArray list = new JsonArray();
        for (Data.Operation op : operations(d, a, req.field("From"), req.field("To"))) {
            list.add(obj("Amount", Data.money(op.endUserPay), "commission", Data.money(op.commission),
                    "NetBefore", Data.money(op.creditBefore), "NetAfter", Data.money(op.creditAfter),
                    "Time", SHOWN.format(op.time), "Notes", note(op), "Type", type(op),
                    "ResellerCreditId", op.invoiceId, "InvoiceId", op.invoiceId));
        }
        return obj("Response", "Success", "Message", "Success", "Report", list);
    }

    /** One operation again, with what its receipt prints; texts it lacks are "null". */
    static Object reprint(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return PaymentApi.error("Invalied SecretKey");
        for (Data.Operation op : d.operations) {
            if (!op.centerId.equals(a.centerId) || !op.invoiceId.equals(req.field("ResellerCreditId"))) continue;
            boolean card = op.chargeCode != null;
            return obj("Response", "Success", "Message", "Success", "Report", obj(
                    "Amount", Data.money(op.amount), "NetAfter", Data.money(op.creditAfter),
                    "CustomerName", orNull(op.customerName), "CardSerial", orNull(op.cardSerial),
                    "CardOperationNumber", card ? op.invoiceId : "null", "ChargeCode", orNull(op.chargeCode),
                    "ServiceName", op.serviceName, "ServiceId", orNull(op.serviceId),
                    "CustometPhone", orNull(op.phone != null ? op.phone : op.customerPhone),
                    "Time", SHOWN.format(op.time), "InvoiceId", op.invoiceId, "Notes", note(op)));
        }
        return PaymentApi.error("Object Is Nullable");
    }

    /**
     * The operations of resid (the center itself or one of its sub-agents) as credit movements:
     * what was taken (negative) and the commission given back (positive). tybe 0 lists both,
     * 1 the payments, 2 the commissions.
     */
    static Object agentsReport(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(AgentsApi.item(req, "Id"), AgentsApi.item(req, "tooken"));
        if (a == null) return AgentsApi.tokenNotFound();
        String resid = AgentsApi.item(req, "resid");
        Data.Account of = a.centerId.equals(resid) ? a : AgentsApi.subAgent(d, a, resid);
        String tybe = AgentsApi.item(req, "tybe");
        JsonArray list = new JsonArray();
        if (of == null) return list;
        for (Data.Operation op : operations(d, of, AgentsApi.item(req, "from"), AgentsApi.item(req, "to"))) {
            String time = SHOWN.format(op.time);
            if (!"2".equals(tybe)) {
                list.add(obj("Notes", note(op), "Amount", Data.money(-op.endUserPay),
                        "Time", time, "Net", Data.money(op.creditBefore - op.endUserPay)));
            }
            if (!"1".equals(tybe) && op.commission != 0) {
                list.add(obj("Notes", "عمولة " + note(op), "Amount", Data.money(op.commission),
                        "Time", time, "Net", Data.money(op.creditAfter)));
            }
        }
        return list;
    }

    /** Every change of the center's credit on one day: the change, the credit after it, and what made it. */
    static Object dailyCredit(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(AgentsApi.item(req, "Id"), AgentsApi.item(req, "tooken"));
        if (a == null) return AgentsApi.tokenNotFound();
        String day = AgentsApi.item(req, "date");
        JsonArray list = new JsonArray();
        for (Data.Operation op : operations(d, a, day, day)) {
            list.add(obj("Time", SHOWN.format(op.time), "Amount", Data.money(-op.deducted),
                    "Net", Data.money(op.creditAfter), "Notes", note(op)));
        }
        return list;
    }

    static Object returned(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return PaymentApi.error("Invalied SecretKey");
        JsonArray list = new JsonArray();
        for (JsonObject r : d.returns) {
            if (!r.get("centerId").getAsString().equals(a.centerId)
                    || !within(r.get("ActionDate").getAsString(), req.field("From"), req.field("To"))) continue;
            JsonObject row = r.deepCopy();
            row.remove("centerId");
            list.add(row);
        }
        return obj("Response", "Success", "Message", "Success", "Report", list);
    }

    static Object tickets(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("usid"), req.field("tooken"));
        if (a == null) return AgentsApi.tokenNotFound();
        JsonArray list = new JsonArray();
        for (JsonObject t : d.tickets) {
            if (!t.get("centerId").getAsString().equals(a.centerId)
                    || !within(t.get("Date").getAsString(), req.field("from"), req.field("to"))) continue;
            JsonObject row = t.deepCopy();
            row.remove("centerId");
            list.add(row);
        }
        return list;
    }

    static Object addTicket(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("usid"), req.field("tooken"));
        if (a == null) return AccountApi.TOKEN_NOT_FOUND;
        String title = req.field("Title"), description = req.field("Des");
        if (title == null || title.isEmpty() || description == null || description.isEmpty()) {
            return obj("status", "Title And Description Required");
        }
        d.tickets.add(obj("centerId", a.centerId, "Title", title, "Des", description,
                "Date", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(LocalDateTime.now())));
        return obj("status", "Done");
    }
}
