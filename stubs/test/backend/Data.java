// Stand-in for the app's servers' data: the contents of stubs/backend.json (accounts, services,
// bills, card stock) plus what happens while the app runs (login records, payments and other
// operations). Backend.reset() replaces it with a fresh copy of the file.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Data {

    public int appVersion;
    /** The content of the update's file that Home downloads (AndrowidVersion/Apk). */
    public String updateFile;
    public String customerServiceNumber;
    public List<Account> accounts;
    public Map<String, Service> services;
    /** service id -> number (as the screen sends it in Phone) -> bill; "amount" is due. */
    public Map<String, Map<String, JsonObject>> bills;
    public Map<String, CardStock> cardStock;
    /** WE ADSL up/downgrade: "lines" by "<gov>-<number>", "promotions" with their speeds, limits and durations. */
    public JsonObject upDown;
    /** Utility service id (25, 232, 234) -> its companies, each {ServiceName, ServiceId}. */
    public Map<String, JsonArray> companies;
    /** Other services' data: TE Data gigabyte packages, new mobile lines by company, offers, shop products, ISP providers with their packages. */
    public JsonArray gigaPackages, offers, products, providers;
    public JsonObject newLines;
    /** Where centers said they are (addusermapapi); listusermapapi lists them to others nearby. */
    public List<Place> places = new ArrayList<>();

    public final transient List<Login> logins = new ArrayList<>();
    /** Shop product orders and ISP subscription contracts taken since the last reset. */
    public final transient List<JsonObject> orders = new ArrayList<>(), contracts = new ArrayList<>();
    public final transient List<Operation> operations = new ArrayList<>();
    /** Banks a deposit is made to {ID, BankName}; operations the back office returned to a center {centerId, ActionDate, Amount, Status, Note}. */
    public List<JsonObject> banks, returns;
    /** Bank-deposit receipts {AgentId, Name, OrderNo, Value, bankid, image (Base64), Photo} and support tickets {centerId, Title, Des, Date}. */
    public final transient List<JsonObject> deposits = new ArrayList<>(), tickets = new ArrayList<>();
    private transient int nextInvoice = 5001;
    private static final SecureRandom random = new SecureRandom();

    public static class Account {
        public String centerId, userName, password, secretKey, name, mobile, email;
        /** A sub-agent's main center (null for a main center), and the owner's national id. */
        public String parentId, nationalId;
        public double credit;
        public boolean suspended;
        public List<Integer> privilegesOff = new ArrayList<>();

        public boolean allows(String serviceId) {
            for (Integer off : privilegesOff) if (String.valueOf(off).equals(serviceId)) return false;
            return true;
        }
    }

    public static class Service {
        public String name;
        public String kind = "amount";
        public double amount, fee, feePercent, commission, commissionPercent;

        public Quote quote(double value) {
            Quote q = new Quote();
            q.amount = round(value);
            q.fee = round(fee + value * feePercent / 100);
            q.commission = round(commission + value * commissionPercent / 100);
            q.endUserPay = round(q.amount + q.fee);
            q.deducted = round(q.endUserPay - q.commission);
            return q;
        }
    }

    /** What one unit of a service costs: the customer pays endUserPay, the center's credit loses deducted. */
    public static class Quote {
        public double amount, fee, commission, endUserPay, deducted;
    }

    public static class CardStock {
        public String type;
        public List<Card> cards = new ArrayList<>();
    }

    /** A center's place on the map: lut latitude, lang longitude, as the app sends them. */
    public static class Place {
        public String centerId;
        public double lut, lang;
    }

    public static class Card {
        public double value;
        public String cType, code, serial;
    }

    /** One login (or resend) record: the IpRecord the app keeps and the code "sent" for it. */
    public static class Login {
        public int ipRecord;
        public String centerId, code;
        public boolean used;
    }

    /** One thing a center did against its credit (a payment, a card, ...), listed by reports. */
    public static class Operation {
        public String type, invoiceId, centerId, serviceId, serviceName;
        public String phone, customerPhone, customerName, chargeCode, cardSerial;
        public double amount, fee, commission, endUserPay, deducted, creditBefore, creditAfter;
        public LocalDateTime time;
        /** Further fields the request carried (e.g. CompanyName, cType, Date). */
        public JsonObject details = new JsonObject();
    }

    public Account account(String centerId) {
        for (Account a : accounts) if (a.centerId.equals(centerId)) return a;
        return null;
    }

    public Place place(String centerId) {
        for (Place p : places) if (p.centerId.equals(centerId)) return p;
        return null;
    }

    public Account accountByUserName(String userName) {
        for (Account a : accounts) if (a.userName.equals(userName)) return a;
        return null;
    }

    /** The account if centerId names one that is not suspended and key is its current secret key. */
    public Account withKey(String centerId, String key) {
        Account a = centerId == null ? null : account(centerId);
        return a != null && !a.suspended && a.secretKey != null && a.secretKey.equals(key) ? a : null;
    }

    /**
     * Opens a login record and "sends" its code. A new login sends a fresh code and retires the
     * center's earlier records; a resend sends the pending code again under a new record.
     */
    public Login newLogin(Account a, boolean fresh) {
        Login pending = null;
        for (Login l : logins) {
            if (!l.centerId.equals(a.centerId) || l.used) continue;
            if (fresh) l.used = true; else pending = l;
        }
        Login l = new Login();
        l.ipRecord = logins.size() + 1;
        l.centerId = a.centerId;
        l.code = pending != null ? pending.code : String.format(java.util.Locale.ROOT, "%06d", random.nextInt(1000000));
        logins.add(l);
        Backend.log("activation code for center " + a.centerId + " (IpRecord " + l.ipRecord + "): " + l.code);
        return l;
    }

    public Login login(String ipRecord) {
        for (Login l : logins) if (String.valueOf(l.ipRecord).equals(ipRecord)) return l;
        return null;
    }

    /** Confirms a code: on success the center's records are used up and a new secret key replaces the old one. */
    public boolean confirm(Account a, String ipRecord, String code) {
        Login l = login(ipRecord);
        if (l == null || l.used || !l.centerId.equals(a.centerId) || !l.code.equals(code)) return false;
        for (Login other : logins) if (other.centerId.equals(a.centerId)) other.used = true;
        a.secretKey = UUID.randomUUID().toString().replace("-", "");
        return true;
    }

    public JsonObject bill(String serviceId, String number) {
        Map<String, JsonObject> byNumber = bills.get(serviceId);
        return byNumber == null || number == null ? null : byNumber.get(number);
    }

    /** Takes what was paid off a bill; a bill paid in full is gone. */
    public void settle(String serviceId, String number, double paid) {
        JsonObject bill = bill(serviceId, number);
        double left = round(bill.get("amount").getAsDouble() - paid);
        if (left > 0) bill.addProperty("amount", left);
        else bills.get(serviceId).remove(number);
    }

    /** Up to count cards of this value (and cType, when given) from the service's stock, left in stock. */
    public List<Card> cards(String serviceId, double value, String cType, int count) {
        List<Card> found = new ArrayList<>();
        CardStock stock = cardStock.get(serviceId);
        if (stock == null) return found;
        for (Iterator<Card> it = stock.cards.iterator(); it.hasNext() && found.size() < count; ) {
            Card c = it.next();
            if (c.value == value && (cType == null || cType.equals(c.cType))) found.add(c);
        }
        return found;
    }

    /** Charges the account for one unit at this quote and records it; the caller checks the credit first. */
    public Operation charge(Account a, String type, String serviceId, Quote q) {
        Operation op = new Operation();
        op.type = type;
        op.invoiceId = String.valueOf(nextInvoice++);
        op.centerId = a.centerId;
        op.serviceId = serviceId;
        Service s = services.get(serviceId);
        op.serviceName = s != null ? s.name : serviceId;
        op.amount = q.amount;
        op.fee = q.fee;
        op.commission = q.commission;
        op.endUserPay = q.endUserPay;
        op.deducted = q.deducted;
        op.creditBefore = a.credit;
        a.credit = round(a.credit - q.deducted);
        op.creditAfter = a.credit;
        op.time = LocalDateTime.now();
        operations.add(op);
        return op;
    }

    public static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Amounts as the callers show them, e.g. "12.5", "150.0". */
    public static String money(double v) {
        return String.valueOf(round(v));
    }

    /** A number from request text, or null. */
    public static Double number(String text) {
        try {
            return text == null ? null : Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
