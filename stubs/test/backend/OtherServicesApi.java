// Part of the backend stand-in (stands in for the app's servers): the other services' endpoints -
// donations, newspaper ads and the commercial registry extract (PaymentMobServices), TE Data
// gigabyte packages, new mobile lines, offers and their photos, shop products, and ISP providers,
// packages and subscription contracts.
package backend;

import static backend.Backend.obj;
import static backend.PaymentApi.error;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

class OtherServicesApi {

    /** What the ISP subscription screens compare: GetServicesProvider and GetServicesPackages with a trailing space, AddNewContract without. */
    private static final String AGENT_NOT_FOUND = "Agent Not Found";
    private static final String WRONG_KEY = "Invalied Secret Key , Try Again Later";
    /** The photo served for offers and products: a 1x1 PNG. */
    private static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    static void register(Backend b) {
        b.post("/api/PaymentMobServices/Donations/{ServiceID}/Pay", req -> payForm(req, req.path("ServiceID")));
        b.post("/api/PaymentMobServices/Advertisement/{ServiceID}/Pay", req -> payForm(req, req.path("ServiceID")));
        b.post("/api/PaymentMobServices/CommercialRegistryExtraction", req -> payForm(req, "12"));
        b.get("/api/InqueryServices/GetTeDataPackages/{token}/{userID}/{gov}/{phone}", OtherServicesApi::gigaPackages);
        b.get("/api/InqueryMobServices/GetNewLineMobileNumbers/{userID}/{token}/{company}", OtherServicesApi::newLines);
        b.post("/api/PaymentMobServices/OrderMobileNumber", OtherServicesApi::orderLine);
        b.post("/api/Offers/GetAll", req -> list(req, "Offers", Backend.data().offers));
        b.get("/DepositsPhoto/{name}", req -> photo(Backend.data().offers, req.path("name")));
        b.post("/api/Products/GetAll", req -> list(req, "Products", Backend.data().products));
        b.get("/ProductsPhoto/{name}", req -> photo(Backend.data().products, "ProductsPhoto/" + req.path("name")));
        b.post("/api/Product/{ProductId}/Order", OtherServicesApi::orderProduct);
        b.get("/api/GetServicesProvider/{userID}/{token}", OtherServicesApi::providers);
        b.get("/api/GetServicesPackages/{providerId}/{userID}/{token}", OtherServicesApi::packages);
        b.post("/api/AddNewContract", OtherServicesApi::addContract);
    }

    /**
     * Pays a form service (donation, ad, registry extract): the fixed amount of the service, or the
     * amount whose quote is the ActualAmount the customer paid, against the center's credit.
     */
    static Object payForm(Req req, String serviceId) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return error("Invalied SecretKey");
        Data.Service s = d.services.get(serviceId);
        if (s == null || !a.allows(serviceId)) return error("Service Not Available");
        Data.Quote q = s.kind.equals("fixed") ? s.quote(s.amount) : quoteOfTotal(s, Data.number(req.field("ActualAmount")));
        if (q == null || q.amount <= 0) return error("Invalid Amount");
        if (q.deducted > a.credit) return error("Not Enough Credit");
        Data.Operation op = d.charge(a, "Payment", serviceId, q);
        op.customerName = req.field("CustomerName");
        op.phone = req.field("Phone");
        for (Map.Entry<String, JsonElement> e : req.json().getAsJsonObject().entrySet()) {
            if (!e.getKey().equals("AgentId") && !e.getKey().equals("SecretKey")) op.details.add(e.getKey(), e.getValue());
        }
        return obj("Response", "Success", "Message", "Paid Successfully", "InvoiceId", op.invoiceId);
    }

    /** The quote whose EndUserPay is total, or null when no amount of the service gives it. */
    private static Data.Quote quoteOfTotal(Data.Service s, Double total) {
        if (total == null) return null;
        Data.Quote q = s.quote(Data.round((total - s.fee) / (1 + s.feePercent / 100)));
        return q.endUserPay == Data.round(total) ? q : null;
    }

    static Object gigaPackages(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.path("userID"), req.path("token"));
        if (a == null) return error("Invalied SecretKey ");
        if (!a.allows("35")) return error("Service Not Available");
        return obj("Response", "Success", "Message", "Success", "Packages", d.gigaPackages);
    }

    /** The numbers on offer from a company, with the price of one line (service 191). */
    static Object newLines(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.path("userID"), req.path("token"));
        if (a == null) return error("Invalied SecretKey");
        if (!a.allows("191")) return error("Service Not Available");
        JsonArray numbers = d.newLines.getAsJsonArray(req.path("company"));
        if (numbers == null) return error("Company Not Found");
        JsonArray list = new JsonArray();
        for (JsonElement n : numbers) {
            JsonObject line = n.getAsJsonObject();
            list.add(obj("Id", line.get("Id"), "CompanyType", req.path("company"), "Number", line.get("Number")));
        }
        Data.Quote q = d.services.get("191").quote(d.services.get("191").amount);
        return obj("Response", "Success", "Message", "Success", "Price", Data.money(q.amount), "Commission", Data.money(q.commission),
                "EndUserPay", Data.money(q.endUserPay), "ServiceCost", Data.money(q.fee), "BalancePayable", q.deducted <= a.credit,
                "Data", list);
    }

    /** Sells the line NumberId to the customer: the line leaves the offer and its price is charged. */
    static Object orderLine(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return error("Invalied SecretKey");
        if (!a.allows("191")) return error("Service Not Available");
        for (Map.Entry<String, JsonElement> company : d.newLines.entrySet()) {
            JsonArray numbers = company.getValue().getAsJsonArray();
            for (JsonElement n : numbers) {
                JsonObject line = n.getAsJsonObject();
                if (!line.get("Id").getAsString().equals(req.field("NumberId"))) continue;
                Data.Quote q = d.services.get("191").quote(d.services.get("191").amount);
                if (q.deducted > a.credit) return error("Not Enough Credit");
                numbers.remove(n);
                Data.Operation op = d.charge(a, "Payment", "191", q);
                op.phone = line.get("Number").getAsString();
                op.customerName = req.field("CustomerName");
                op.details.addProperty("CompanyType", company.getKey());
                op.details.addProperty("NationalNumber", req.field("NationalNumber"));
                op.details.addProperty("SerialNumber", req.field("SerialNumber"));
                return obj("Response", "Success", "Message", "Success", "InvoiceId", op.invoiceId);
            }
        }
        return error("Number Not Available");
    }

    /** Offers or products for a center with a valid key, under the given name. */
    static Object list(Req req, String name, JsonArray items) {
        if (Backend.data().withKey(req.field("AgentId"), req.field("SecretKey")) == null) return error("Invalied SecretKey");
        return obj("Response", "Success", "Message", "Success", name, items);
    }

    /** The photo of an offer or product whose ImgUrl is path, else 404. */
    static Object photo(JsonArray items, String path) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("ImgUrl").getAsString().equals(path)) {
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PHOTO));
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    /** Takes an order of the product whose Code is ProductId. */
    static Object orderProduct(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return error("Invalied SecretKey");
        for (JsonElement p : d.products) {
            JsonObject product = p.getAsJsonObject();
            if (!product.get("Code").getAsString().equals(req.path("ProductId"))) continue;
            d.orders.add(obj("CenterId", a.centerId, "Code", product.get("Code"), "Name", product.get("Name"),
                    "Price", product.get("Price"), "Time", LocalDateTime.now().toString()));
            return obj("Response", "Success", "Message", "Success");
        }
        return error("Product Not Found");
    }

    /** The error the subscription screens log out on, or null when the center and key are right. */
    private static JsonObject subscriberError(String centerId, String key, String trail) {
        Data d = Backend.data();
        if (centerId == null || d.account(centerId) == null) return error(AGENT_NOT_FOUND + trail);
        if (d.withKey(centerId, key) == null) return error(WRONG_KEY + trail);
        return null;
    }

    static Object providers(Req req) {
        JsonObject err = subscriberError(req.path("userID"), req.path("token"), " ");
        if (err != null) return err;
        JsonArray list = new JsonArray();
        for (JsonElement p : Backend.data().providers) {
            JsonObject provider = p.getAsJsonObject();
            list.add(obj("Id", provider.get("Id"), "Name", provider.get("Name"), "Notes", notes(provider)));
        }
        return obj("Response", "Success", "Message", "Success", "Data", list);
    }

    static Object packages(Req req) {
        JsonObject err = subscriberError(req.path("userID"), req.path("token"), " ");
        if (err != null) return err;
        JsonObject provider = provider(req.path("providerId"));
        if (provider == null) return error("Provider Not Found");
        JsonArray list = new JsonArray();
        for (JsonElement p : provider.getAsJsonArray("Packages")) {
            JsonObject pack = p.getAsJsonObject();
            list.add(obj("Id", pack.get("Id"), "ServicePackageName", pack.get("ServicePackageName"), "Price", pack.get("Price"),
                    "Notes", notes(pack)));
        }
        return obj("Response", "Success", "Message", "Success", "Data", list);
    }

    /** Takes a new subscription contract for a package of a provider. */
    static Object addContract(Req req) {
        JsonObject err = subscriberError(req.field("AgentId"), req.field("SecretKey"), "");
        if (err != null) return err;
        JsonObject provider = provider(req.field("ServiecProviderId"));
        JsonObject pack = null;
        if (provider != null) {
            for (JsonElement p : provider.getAsJsonArray("Packages")) {
                if (p.getAsJsonObject().get("Id").getAsString().equals(req.field("ServicePackageId"))) pack = p.getAsJsonObject();
            }
        }
        if (pack == null) return error("Package Not Found");
        JsonObject contract = req.json().getAsJsonObject().deepCopy();
        contract.remove("SecretKey");
        contract.add("Price", pack.get("Price"));
        contract.addProperty("Time", LocalDateTime.now().toString());
        Backend.data().contracts.add(contract);
        return obj("Response", "Done", "Message", "Done");
    }

    private static JsonObject provider(String id) {
        for (JsonElement p : Backend.data().providers) {
            if (p.getAsJsonObject().get("Id").getAsString().equals(id)) return p.getAsJsonObject();
        }
        return null;
    }

    /** Notes as the screens read them: the text "null" when there are none. */
    private static String notes(JsonObject item) {
        JsonElement n = item.get("Notes");
        return n == null || n.isJsonNull() || n.getAsString().isEmpty() ? "null" : n.getAsString();
    }
}
