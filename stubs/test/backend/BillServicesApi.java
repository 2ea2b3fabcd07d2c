// Part of the backend stand-in (stands in for the app's servers): utility companies, company
// invoices, pending proformas, school tuition and insurance - GetListOfElectricityBills,
// service/{id}/GetListOfBills, CompanyInvoices/get, DisterMob/GetPendingProforma and
// PayPendingProforma, TuitionExpenses/PayMinistryofEducation, Insurances/PayYanz.
package backend;

import static backend.Backend.obj;
import static backend.PaymentApi.error;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

class BillServicesApi {

    static final String PROFORMA = "60", COMPANY_INVOICES = "76", TUITION = "217", INSURANCE = "220";
    static final String[] PROFORMA_KEYS = {"packagenetamount", "packadgename", "packadgeid", "proformanumber", "proformadate"};

    static void register(Backend b) {
        b.get("/api/InqueryMobServices/GetListOfElectricityBills/{token}/{userID}", req -> companies(req, "25"));
        b.get("/api/InqueryMobServices/service/{billsID}/GetListOfBills/{token}/{userID}", req -> companies(req, req.path("billsID")));
        b.post("/api/CompanyInvoices/get", BillServicesApi::companyInvoice);
        b.post("/api/DisterMob/GetPendingProforma", BillServicesApi::pendingProforma);
        b.post("/api/DisterMob/PayPendingProforma", BillServicesApi::payProforma);
        b.post("/api/TuitionExpenses/PayMinistryofEducation", BillServicesApi::payTuition);
        b.post("/api/Insurances/PayYanz", BillServicesApi::payInsurance);
    }

    /** The companies that collect a utility's bills; their ServiceId comes back as shhipping_val and cType. */
    static Object companies(Req req, String serviceId) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.path("userID"), req.path("token"));
        if (a == null) return error("Invalied SecretKey ");
        JsonArray list = d.companies.get(serviceId);
        if (list == null || !a.allows(serviceId)) return error("Service Not Available");
        return obj("Response", "Success", "Message", "Success", "List", list);
    }

    /** Quotes the company invoice due on a phone number (paid later with PayInvoice, service 76). */
    static Object companyInvoice(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return error("Invalied SecretKey");
        return PaymentApi.quote(d, a, COMPANY_INVOICES, req.field("Phone"), null);
    }

    /** The proforma pending on a governorate code and phone: its quote and its package. */
    static Object pendingProforma(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return error("Invalied SecretKey");
        JsonObject quote = PaymentApi.quote(d, a, PROFORMA, req.field("Gov") + "-" + req.field("Phone"), null);
        if (!quote.get("Response").getAsString().equals("Success")) return quote;
        JsonObject invoice = new JsonObject();
        for (String key : new String[]{"AmountInServiceProvider", "ServiceCost", "Commission", "EndUserPay", "BalancePayable"}) {
            invoice.add(key, quote.get(key));
        }
        JsonObject customer = new JsonObject();
        for (String key : PROFORMA_KEYS) customer.add(key, quote.get(key));
        JsonArray customers = new JsonArray();
        customers.add(customer);
        return obj("Response", "Done", "Message", quote.get("Message"), "InvoiceDetails", invoice, "CustomerDetails", customers);
    }

    static Object payProforma(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return error("Invalied SecretKey ");
        String number = req.field("Gov") + "-" + req.field("Phone");
        JsonObject bill = d.bill(PROFORMA, number);
        if (bill == null || !bill.get("proformanumber").getAsString().equals(req.field("PerformaNumber"))) {
            return error("No Invoice For This Number");
        }
        Object paid = payWholeBill(d, a, PROFORMA, number);
        if (!(paid instanceof Data.Operation)) return paid;
        Data.Operation op = (Data.Operation) paid;
        op.details.addProperty("PerformaNumber", req.field("PerformaNumber"));
        op.details.addProperty("PackageName", req.field("PackageName"));
        return obj("Response", "Done", "Message", "Paid Successfully", "InvoiceId", op.invoiceId);
    }

    /** Pays the tuition due on a national id; the receipt prints BillNumber. */
    static Object payTuition(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("CenterId"), req.field("SecretKey"));
        if (a == null) return error("Invalied SecretKey ");
        Object paid = payWholeBill(d, a, TUITION, req.field("NationalNumber"));
        if (!(paid instanceof Data.Operation)) return paid;
        return obj("Response", "Success", "Message", "Paid Successfully", "BillNumber", ((Data.Operation) paid).invoiceId);
    }

    /** Pays the premium due on an insurance document. */
    static Object payInsurance(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("CenterId"), req.field("SecretKey"));
        if (a == null) return error("Invalied SecretKey ");
        Object paid = payWholeBill(d, a, INSURANCE, req.field("DocumentId"));
        if (!(paid instanceof Data.Operation)) return paid;
        return obj("Response", "Success", "Message", "Paid Successfully", "InvoiceId", ((Data.Operation) paid).invoiceId);
    }

    /** Pays the whole bill of a service due on a number against the center's credit: the operation, or the error reply. */
    static Object payWholeBill(Data d, Data.Account a, String serviceId, String number) {
        if (!a.allows(serviceId)) return error("Service Not Available");
        JsonObject bill = d.bill(serviceId, number);
        if (bill == null) return error("No Invoice For This Number");
        Data.Quote q = d.services.get(serviceId).quote(bill.get("amount").getAsDouble());
        if (q.deducted > a.credit) return error("Not Enough Credit");
        Data.Operation op = d.charge(a, "Payment", serviceId, q);
        op.phone = number;
        if (bill.has("CustomerName")) op.customerName = bill.get("CustomerName").getAsString();
        d.settle(serviceId, number, q.amount);
        return op;
    }
}
