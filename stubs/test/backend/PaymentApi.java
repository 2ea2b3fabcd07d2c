// Part of the backend stand-in (stands in for the app's servers): the general inquiry and payment
// endpoints - v2/InqueryMobServices/GetInvoce, PaymentMobServices/PayInvoice (JSON from Volley,
// form fields from Retrofit), servicesapi/getserviceCost and InqueryMobServices/GetNewCard.
package backend;

import static backend.Backend.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class PaymentApi {

    /**
     * The screens compare the invalid-key message exactly, and the spelling differs by screen: the
     * inquiry screens of these services expect "Invalied SecretKey", and the pay screens of the
     * second set too; every other screen expects "Invalied SecretKey " with a trailing space.
     */
    static final Set<String> INQUIRY_KEY_WITHOUT_SPACE = Set.of("11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22",
            "23", "24", "27", "28", "29", "30", "31", "127", "129", "236");
    static final Set<String> PAY_KEY_WITHOUT_SPACE = Set.of("1", "11", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "236");
    static final String[] TYPED_CARDS = {"Cp", "Momken", "BEE", "Masary", "Smart"};

    static void register(Backend b) {
        b.post("/api/v2/InqueryMobServices/GetInvoce", PaymentApi::inquire);
        b.post("/api/PaymentMobServices/PayInvoice", PaymentApi::pay);
        b.post("/api/servicesapi/getserviceCost/{token}", PaymentApi::serviceCost);
        b.get("/api/InqueryMobServices/GetNewCard/{token}/{userID}/{ServiceID}/null", PaymentApi::newCard);
    }

    static JsonObject error(String message) {
        return obj("Response", "Error", "Message", message);
    }

    static String keyError(Set<String> withoutSpace, String serviceId) {
        return withoutSpace.contains(serviceId) ? "Invalied SecretKey" : "Invalied SecretKey ";
    }

    /** Quotes one unit of a service: the amount from the bill, the service or the query, then fee and commission. */
    static Object inquire(Req req) {
        Data d = Backend.data();
        String serviceId = req.field("ServiceId");
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return error(keyError(INQUIRY_KEY_WITHOUT_SPACE, serviceId));
        return quote(d, a, serviceId, req.field("Phone"), req.query("shhipping_val"));
    }

    /** The inquiry's reply for a center whose key was checked: the number's bill, or the value sent as shhipping_val. */
    static JsonObject quote(Data d, Data.Account a, String serviceId, String phone, String shippingVal) {
        Data.Service s = serviceId == null ? null : d.services.get(serviceId);
        if (s == null || !a.allows(serviceId)) return error("Service Not Available");
        JsonObject bill = null;
        double amount;
        if (s.kind.equals("bill")) {
            bill = d.bill(serviceId, phone);
            if (bill == null) return error("No Invoice For This Number");
            amount = bill.get("amount").getAsDouble();
        } else if (s.kind.equals("fixed")) {
            amount = s.amount;
        } else {
            Double value = Data.number(shippingVal);
            if (value == null || value <= 0) return error("Invalid Amount");
            if (s.kind.equals("card") && d.cards(serviceId, value, null, 1).isEmpty()) return error("Card Not Available");
            amount = value;
        }
        Data.Quote q = s.quote(amount);
        boolean payable = q.deducted <= a.credit;
        JsonObject reply = obj("Response", "Success", "Message", payable ? "Success" : "Not Enough Credit",
                "AmountInServiceProvider", Data.money(q.amount), "ServiceCost", Data.money(q.fee),
                "Commission", Data.money(q.commission), "EndUserPay", Data.money(q.endUserPay),
                "WillBeDeducted", Data.money(q.deducted), "LasttCredit", Data.money(a.credit - q.deducted),
                "BalancePayable", payable);
        if (bill != null) {
            for (Map.Entry<String, JsonElement> e : bill.entrySet()) {
                if (!e.getKey().equals("amount")) reply.add(e.getKey(), e.getValue());
            }
        }
        return reply;
    }

    /** Pays the amount sent (Count cards for card services) against the center's credit. */
    static Object pay(Req req) {
        Data d = Backend.data();
        String serviceId = req.field("ServiceId");
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return error(keyError(PAY_KEY_WITHOUT_SPACE, serviceId));
        Data.Service s = serviceId == null ? null : d.services.get(serviceId);
        if (s == null || !a.allows(serviceId)) return error("Service Not Available");
        Double amount = s.kind.equals("fixed") ? Double.valueOf(s.amount) : Data.number(req.field("AmountInServiceProvider"));
        if (amount == null || amount <= 0) return error("Invalid Amount");
        String phone = req.field("Phone");
        JsonObject bill = s.kind.equals("bill") ? d.bill(serviceId, phone) : null;
        if (s.kind.equals("bill") && bill == null) return error("No Invoice For This Number");
        Data.Quote q = s.quote(amount);
        if (s.kind.equals("card")) return payCards(req, d, a, serviceId, q);
        if (q.deducted > a.credit) return error("Not Enough Credit");

        Data.Operation op = d.charge(a, "Payment", serviceId, q);
        op.phone = phone;
        op.customerPhone = req.field("CustomerPhone");
        op.customerName = req.field("CustomerName");
        if (op.customerName == null && bill != null && bill.has("CustomerName")) op.customerName = bill.get("CustomerName").getAsString();
        for (String extra : new String[]{"CompanyName", "Date"}) {
            if (req.field(extra) != null) op.details.addProperty(extra, req.field(extra));
        }
        if (req.query("cType") != null) op.details.addProperty("cType", req.query("cType"));
        if (bill != null) d.settle(serviceId, phone, q.amount);
        return obj("Response", "Success", "Message", "Paid Successfully", "InvoiceId", op.invoiceId);
    }

    /** Sells Count cards of the quoted value from stock: the first in the reply itself, the rest in CardCollection. */
    private static Object payCards(Req req, Data d, Data.Account a, String serviceId, Data.Quote q) {
        Double count = Data.number(req.field("Count"));
        int n = count == null ? 1 : count.intValue();
        if (n < 1) return error("Invalid Count");
        List<Data.Card> cards = d.cards(serviceId, q.amount, req.query("cType"), n);
        if (cards.size() < n) return error("Not Enough Cards");
        if (q.deducted * n > a.credit) return error("Not Enough Credit");
        JsonObject reply = null;
        JsonArray collection = new JsonArray();
        for (int i = 0; i < n; i++) {
            Data.Card c = cards.get(i);
            d.cardStock.get(serviceId).cards.remove(c);
            Data.Operation op = d.charge(a, "Card", serviceId, q);
            op.chargeCode = c.code;
            op.cardSerial = c.serial;
            op.customerPhone = req.field("CustomerPhone");
            if (c.cType != null) op.details.addProperty("cType", c.cType);
            if (i == 0) {
                reply = obj("Response", "Success", "Message", "Paid Successfully", "ChargeCode", c.code,
                        "CardSerial", c.serial, "InvoiceId", op.invoiceId);
            } else {
                collection.add(obj("Response", "Success", "Message", "Paid Successfully", "ChargeCode", c.code,
                        "CardSerial", c.serial, "OperationNumber", op.invoiceId, "NumberOfCount", String.valueOf(i + 1),
                        "InvoiceId", op.invoiceId));
            }
        }
        reply.add("CardCollection", collection);
        return reply;
    }

    /** Fee ("Cost") and commission ("returns") of an amount; success has no "status" key. */
    static Object serviceCost(Req req) {
        Data d = Backend.data();
        if (d.withKey(req.field("usid"), req.path("token")) == null) return AccountApi.TOKEN_NOT_FOUND;
        String serviceId = req.field("ServiceID");
        Data.Service s = serviceId == null ? null : d.services.get(serviceId);
        if (s == null) return obj("status", "service not found");
        Double amount = Data.number(req.field("Amount"));
        if (amount == null || amount < 0) return obj("status", "invalid amount");
        Data.Quote q = s.quote(amount);
        return obj("Cost", q.fee, "returns", q.commission);
    }

    /** The card values in stock for a card service, with their cType for the typed services. */
    static Object newCard(Req req) {
        Data d = Backend.data();
        if (d.withKey(req.path("userID"), req.path("token")) == null) return error("Invalied SecretKey ");
        Data.CardStock stock = d.cardStock.get(req.path("ServiceID"));
        if (stock == null) return error("Service Not Available");
        boolean typed = List.of(TYPED_CARDS).contains(stock.type);
        JsonArray list = new JsonArray();
        List<String> seen = new ArrayList<>();
        for (Data.Card c : stock.cards) {
            String value = BigDecimal.valueOf(c.value).stripTrailingZeros().toPlainString();
            String key = value + " EGP";
            if (seen.contains(key + c.cType)) continue;
            seen.add(key + c.cType);
            list.add(obj("Key", key, "Value", typed ? c.cType : value));
        }
        return obj("Response", "Success", "Message", "Success", "Type", stock.type, "CardList", list);
    }
}
