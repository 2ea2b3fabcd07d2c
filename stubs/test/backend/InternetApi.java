// Part of the backend stand-in (stands in for the app's servers): the internet endpoints with
// their own shapes - EtisalatMob/GetInvoice and PayInvoice (Etisalat ADSL, 36),
// DisterMob/GetRenewInvoice and PayRenewInvoice (TE Data distributor renewal, 33) and
// UpgradDowngrad/GetStep1, GetStep2, GetStep3 and Pay (WE ADSL upgrade or downgrade, 34).
package backend;

import static backend.Backend.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

class InternetApi {

    static final String ETISALAT_ADSL = "36", TEDATA_RENEWAL = "33", WE_UP_DOWN = "34";

    static void register(Backend b) {
        b.post("/api/EtisalatMob/GetInvoice", InternetApi::etisalatInquire);
        b.post("/api/EtisalatMob/PayInvoice", InternetApi::etisalatPay);
        b.post("/api/DisterMob/GetRenewInvoice", InternetApi::renewInquire);
        b.post("/api/DisterMob/PayRenewInvoice", InternetApi::renewPay);
        b.post("/api/UpgradDowngrad/GetStep1", InternetApi::step1);
        b.post("/api/UpgradDowngrad/GetStep2", InternetApi::step2);
        b.post("/api/UpgradDowngrad/GetStep3", InternetApi::step3);
        b.post("/api/UpgradDowngrad/Pay", InternetApi::upDownPay);
    }

    /** The number as the bills are keyed: "<gov>-<phone>". */
    private static String number(Req req) {
        return req.field("Gov") + "-" + req.field("Phone");
    }

    /** The center's account when the key (sent under keyField) fits, else null. */
    private static Data.Account account(Req req, String keyField) {
        return Backend.data().withKey(req.field("AgentId"), req.field(keyField));
    }

    /**
     * Charges one payment of amount for the number, or returns null when the credit is short; a
     * bill of that number is settled by what was paid.
     */
    private static Data.Operation charge(Data.Account a, String serviceId, String number, String customerName, double amount) {
        Data d = Backend.data();
        Data.Quote q = d.services.get(serviceId).quote(amount);
        if (q.deducted > a.credit) return null;
        Data.Operation op = d.charge(a, "Payment", serviceId, q);
        op.phone = number;
        op.customerName = customerName;
        if (d.bill(serviceId, number) != null) d.settle(serviceId, number, q.amount);
        return op;
    }

    /** Why the number's bill of the service can't be had (invalid key, service off, no bill), or null. */
    private static String refusal(Req req, String serviceId, String invalidKey) {
        Data.Account a = account(req, "SecretKey");
        if (a == null) return invalidKey;
        if (!a.allows(serviceId)) return "Service Not Available";
        if (Backend.data().bill(serviceId, number(req)) == null) return "No Invoice For This Number";
        return null;
    }

    /** Pays the number's bill for the AmountInServiceProvider sent: the operation, or why it was refused. */
    private static Object payBill(Req req, String serviceId, String customerName) {
        String refusal = refusal(req, serviceId, "Invalied SecretKey");
        if (refusal != null) return refusal;
        Double amount = Data.number(req.field("AmountInServiceProvider"));
        if (amount == null || amount <= 0) return "Invalid Amount";
        Data.Operation op = charge(account(req, "SecretKey"), serviceId, number(req), customerName, amount);
        return op == null ? "Not Enough Credit" : op;
    }

    // ---- Etisalat ADSL (36): the amount due; fee and commission come from getserviceCost ----

    static Object etisalatInquire(Req req) {
        String refusal = refusal(req, ETISALAT_ADSL, "Invalied SecretKey ");
        if (refusal != null) return PaymentApi.error(refusal);
        JsonObject bill = Backend.data().bill(ETISALAT_ADSL, number(req));
        return obj("Response", "Success", "Message", "Success", "Amount", bill.get("amount").getAsDouble());
    }

    /** Success is Response "Done"; Message is read after either branch. */
    static Object etisalatPay(Req req) {
        Object paid = payBill(req, ETISALAT_ADSL, null);
        if (paid instanceof String) return PaymentApi.error((String) paid);
        return obj("Response", "Done", "Message", "Paid Successfully", "InvoiceId", ((Data.Operation) paid).invoiceId);
    }

    // ---- TE Data distributor renewal (33): the customer and period; pay answers State "Done" ----

    static Object renewInquire(Req req) {
        String refusal = refusal(req, TEDATA_RENEWAL, "Invalied SecretKey ");
        if (refusal != null) return PaymentApi.error(refusal);
        JsonObject bill = Backend.data().bill(TEDATA_RENEWAL, number(req));
        return obj("Response", "Done", "Message", "Success", "CustomerDetails", obj(
                "Name", bill.get("CustomerName").getAsString(), "StartDate", bill.get("StartDate").getAsString(),
                "EndDate", bill.get("EndDate").getAsString(), "Amount", Data.money(bill.get("amount").getAsDouble())));
    }

    /** The caller reads State first, then an error's text under "Messsage". */
    static Object renewPay(Req req) {
        Object paid = payBill(req, TEDATA_RENEWAL, req.field("CustomerName"));
        if (paid instanceof String) return obj("State", "Error", "Response", "Error", "Messsage", paid);
        Data.Operation op = (Data.Operation) paid;
        op.details.addProperty("InvoiceFrom", req.field("InvoiceFrom"));
        op.details.addProperty("InvoiceTo", req.field("InvoiceTo"));
        return obj("State", "Done", "Response", "Done", "Messsage", "Paid Successfully", "InvoiceId", op.invoiceId);
    }

    // ---- WE ADSL upgrade or downgrade (34): line, promotion, speed/limit/duration, pay ----

    /** The reply's status object: RequestState "200" goes on, "503" logs out, any other shows Message. */
    private static JsonObject state(String requestState, String message) {
        return obj("Response", obj("RequestState", requestState, "Message", message));
    }

    private static JsonObject line(Req req) {
        JsonElement line = Backend.data().upDown.getAsJsonObject("lines").get(req.field("CustomerPhone"));
        return line == null ? null : line.getAsJsonObject();
    }

    /** The entry of list whose Value is value, or null. */
    private static JsonObject option(JsonObject parent, String list, String value) {
        for (JsonElement e : parent.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("Value").getAsString().equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    /** A list as the screens take it: a "choose" entry with Value "-1", then each {Key, Value}. */
    private static JsonArray choices(JsonObject parent, String list, String choose) {
        JsonArray out = new JsonArray();
        out.add(obj("Key", choose, "Value", "-1"));
        for (JsonElement e : parent.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            out.add(obj("Key", o.get("Key").getAsString(), "Value", o.get("Value").getAsString()));
        }
        return out;
    }

    /** The error reply for an invalid key, the service off or an unknown line, or null when all is fine. */
    private static JsonObject refused(Req req) {
        Data.Account a = account(req, "Secretkey");
        if (a == null) return state("503", "Invalied SecretKey");
        if (!a.allows(WE_UP_DOWN)) return state("403", "Service Not Available");
        if (line(req) == null) return state("404", "Customer Not Found");
        return null;
    }

    static Object step1(Req req) {
        JsonObject refused = refused(req);
        if (refused != null) return refused;
        JsonObject line = line(req);
        JsonObject reply = state("200", "Success");
        reply.addProperty("CustomerName", line.get("CustomerName").getAsString());
        reply.addProperty("AccountNumber", line.get("AccountNumber").getAsString());
        reply.add("Promotions", choices(Backend.data().upDown, "promotions", "Choose a promotion"));
        return reply;
    }

    static Object step2(Req req) {
        JsonObject refused = refused(req);
        if (refused != null) return refused;
        JsonObject promotion = option(Backend.data().upDown, "promotions", req.field("PromotionValue"));
        if (promotion == null) return state("404", "Promotion Not Found");
        JsonObject reply = state("200", "Success");
        reply.add("Adsl_Speed", choices(promotion, "speeds", "Choose the speed"));
        reply.add("Adsl_Limitation", choices(promotion, "limits", "Choose the limit"));
        reply.add("Adsl_Duration", choices(promotion, "durations", "Choose the duration"));
        return reply;
    }

    /** What the chosen package costs: (speed price + limit price) per month times the months, or null for a choice not offered. */
    private static Double packageAmount(Req req) {
        JsonObject promotion = option(Backend.data().upDown, "promotions", req.field("PromotionValue"));
        if (promotion == null) return null;
        JsonObject speed = option(promotion, "speeds", req.field("Adsl_Speed"));
        JsonObject limit = option(promotion, "limits", req.field("Adsl_Limitation"));
        JsonObject duration = option(promotion, "durations", req.field("Adsl_Duration"));
        if (speed == null || limit == null || duration == null) return null;
        return (speed.get("price").getAsDouble() + limit.get("price").getAsDouble()) * duration.get("Value").getAsInt();
    }

    static Object step3(Req req) {
        JsonObject refused = refused(req);
        if (refused != null) return refused;
        Data.Account a = account(req, "Secretkey");
        Double amount = packageAmount(req);
        if (amount == null) return state("400", "Package Not Available");
        Data.Quote q = Backend.data().services.get(WE_UP_DOWN).quote(amount);
        LocalDate start = LocalDate.now();
        JsonObject reply = state("200", "Success");
        reply.addProperty("StartDate", start.toString());
        reply.addProperty("EndDate", start.plusMonths(Integer.parseInt(req.field("Adsl_Duration"))).toString());
        reply.add("InvoiceDetails", obj("ServiceCost", Data.money(q.fee), "Commission", Data.money(q.commission),
                "EndUserPay", Data.money(q.endUserPay), "AmountInServiceProvider", Data.money(q.amount),
                "BalancePayable", q.deducted <= a.credit));
        return reply;
    }

    /** The reply is only a Message: "Done", "Invalied SecretKey" or what went wrong. */
    static Object upDownPay(Req req) {
        JsonObject refused = refused(req);
        if (refused != null) return obj("Message", refused.getAsJsonObject("Response").get("Message").getAsString());
        Double amount = packageAmount(req);
        if (amount == null) return obj("Message", "Package Not Available");
        Data.Account a = account(req, "Secretkey");
        Data.Operation op = charge(a, WE_UP_DOWN, req.field("CustomerPhone"), req.field("CustomerName"), amount);
        if (op == null) return obj("Message", "Not Enough Credit");
        for (String chosen : new String[]{"PromotionValue", "Adsl_Speed", "Adsl_Limitation", "Adsl_Duration"}) {
            op.details.addProperty(chosen, req.field(chosen));
        }
        return obj("Message", "Done");
    }
}
