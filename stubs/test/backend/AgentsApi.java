// Part of the backend stand-in (stands in for the app's servers): seller services and deposits -
// Agents/Create (new centers), Agents/GetMyAgentsCredit (sub-agents' credit), Agents/Get and
// servicesapi/getCridet and transformationCredit (credit transfer to a sub-agent),
// servicesapi/bindddlbanks, SaveDeposite and benDeposit (bank-deposit receipts) and the receipts'
// images under DepositsPhoto/receipts.
package backend;

import static backend.Backend.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

class AgentsApi {

    /** Where the receipts' images are served (the offers' images are in the folder above); the app shows the address as is. */
    static final String PHOTO_ADDRESS = "https://portal.example//DepositsPhoto/receipts/";

    static void register(Backend b) {
        b.post("/api/Agents/Create", AgentsApi::create);
        b.post("/api/Agents/GetMyAgentsCredit", AgentsApi::subAgentsCredit);
        b.post("/api/Agents/Get", AgentsApi::subAgent);
        b.post("/api/servicesapi/getCridet/{token}", AgentsApi::enoughCredit);
        b.post("/api/servicesapi/transformationCredit", AgentsApi::transfer);
        b.post("/api/servicesapi/bindddlbanks", AgentsApi::banks);
        b.post("/api/servicesapi/SaveDeposite", AgentsApi::saveDeposit);
        b.post("/api/servicesapi/benDeposit", AgentsApi::deposits);
        b.get("/DepositsPhoto/receipts/{file}", AgentsApi::photo);
    }

    /** A field of the one object an array body holds ([{...}]), or of an object body. */
    static String item(Req req, String name) {
        JsonElement j = req.json();
        if (j.isJsonArray() && j.getAsJsonArray().size() > 0) j = j.getAsJsonArray().get(0);
        if (!j.isJsonObject() || !j.getAsJsonObject().has(name) || j.getAsJsonObject().get(name).isJsonNull()) return null;
        return j.getAsJsonObject().get(name).getAsString();
    }

    /** The "tookeen not found" reply of the servicesapi endpoints that answer an array. */
    static JsonArray tokenNotFound() {
        JsonArray out = new JsonArray();
        out.add("tookeen not found");
        return out;
    }

    /**
     * Opens a new center: from inside the app (CenterId and SecretKey of the center opening it,
     * which becomes its main center) or from Login (no key). Phone and national id must be new.
     */
    static Object create(Req req) {
        Data d = Backend.data();
        String parentId = null;
        if (req.field("CenterId") != null) {
            Data.Account parent = d.withKey(req.field("CenterId"), req.field("SecretKey"));
            if (parent == null) return PaymentApi.error("Invalied SecretKey");
            parentId = parent.centerId;
        }
        int next = 0;
        for (Data.Account a : d.accounts) {
            if (a.mobile.equals(req.field("Mobile"))) return PaymentApi.error("Duplicate Phone Number");
            if (a.nationalId != null && a.nationalId.equals(req.field("NationalIdNumber"))) return PaymentApi.error("Duplicate NationalId Number");
            if (a.userName.equals(req.field("UserName"))) return PaymentApi.error("Duplicate User Name");
            next = Math.max(next, Integer.parseInt(a.centerId) + 1);
        }
        Data.Account a = new Data.Account();
        a.centerId = String.valueOf(next);
        a.parentId = parentId;
        a.userName = req.field("UserName");
        a.password = req.field("Password");
        a.name = req.field("CeneterName");
        a.email = req.field("EmailAddress");
        a.mobile = req.field("Mobile");
        a.nationalId = req.field("NationalIdNumber");
        d.accounts.add(a);
        return obj("Response", "Success", "Message", "Success", "CenterId", a.centerId);
    }

    static Object subAgentsCredit(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return PaymentApi.error("Invalied SecretKey");
        JsonArray list = new JsonArray();
        for (Data.Account sub : d.accounts) {
            if (a.centerId.equals(sub.parentId)) {
                list.add(obj("CenterName", sub.name, "CenterNumber", Integer.valueOf(sub.centerId), "creadit", sub.credit));
            }
        }
        return obj("Response", "Done", "Message", "Done", "MyAgentsCredit", list);
    }

    /** The center's sub-agent with this id, or null. */
    static Data.Account subAgent(Data d, Data.Account a, String centerId) {
        Data.Account sub = centerId == null ? null : d.account(centerId);
        return sub != null && a.centerId.equals(sub.parentId) ? sub : null;
    }

    /** Looks up the sub-agent a credit transfer goes to. */
    static Object subAgent(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("userid"), req.field("SecretKey"));
        if (a == null) return PaymentApi.error("Invalied SecretKey");
        Data.Account sub = subAgent(d, a, req.field("CenterId"));
        if (sub == null) return PaymentApi.error("Agent Not Found");
        return obj("Response", "Success", "Message", "Success", "AgentData", obj("FullName", sub.name, "Id", Integer.valueOf(sub.centerId)));
    }

    /** Answers a JSON string: "Done" when the credit covers the amount. */
    static Object enoughCredit(Req req) {
        Data.Account a = Backend.data().withKey(req.field("UserId"), req.path("token"));
        if (a == null) return new JsonPrimitive("tookeen not found");
        Double amount = Data.number(req.field("Amount"));
        if (amount == null || amount <= 0) return new JsonPrimitive("Invalid Amount");
        return new JsonPrimitive(amount <= a.credit ? "Done" : "Not Enough Credit");
    }

    /** Moves credit from the center to its sub-agent; both movements are kept as operations. */
    static Object transfer(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("Id"), req.field("tooken"));
        if (a == null) return AccountApi.TOKEN_NOT_FOUND;
        Data.Account sub = subAgent(d, a, req.field("resselerid"));
        if (sub == null) return obj("status", "Agent Not Found");
        Double amount = Data.number(req.field("amount"));
        if (amount == null || amount <= 0) return obj("status", "Invalid Amount");
        if (amount > a.credit) return obj("status", "Not Enough Credit");
        movement(d, a, amount, sub, req.field("notes"));
        movement(d, sub, -amount, a, req.field("notes"));
        return obj("status", "Done Transformation");
    }

    /** One side of a transfer: the account's credit falls by amount (rises when negative). */
    private static void movement(Data d, Data.Account a, double amount, Data.Account other, String notes) {
        Data.Quote q = new Data.Quote();
        q.amount = q.endUserPay = q.deducted = amount;
        Data.Operation op = d.charge(a, "CreditTransfer", null, q);
        op.serviceName = "Credit transfer";
        op.details.addProperty("Agent", other.name);
        op.details.addProperty("Notes", notes);
    }

    static Object banks(Req req) {
        Data d = Backend.data();
        if (d.withKey(item(req, "Id"), item(req, "tooken")) == null) return tokenNotFound();
        JsonArray list = new JsonArray();
        for (JsonObject bank : d.banks) list.add(bank);
        return list;
    }

    /** Keeps a deposit receipt with its image (Base64 JPEG); the answer's status is shown as is. */
    static Object saveDeposit(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("Id"), req.field("tooken"));
        if (a == null) return AccountApi.TOKEN_NOT_FOUND;
        JsonObject bank = null;
        for (JsonObject b : d.banks) if (b.get("ID").getAsString().equals(req.field("bankid"))) bank = b;
        if (bank == null) return obj("status", "Bank Not Found");
        Double amount = Data.number(req.field("Amount"));
        if (amount == null || amount <= 0) return obj("status", "Invalid Amount");
        String image = req.field("image");
        if (image == null || Base64.getMimeDecoder().decode(image).length == 0) return obj("status", "Image Required");
        JsonObject deposit = obj("AgentId", a.centerId, "Name", req.field("Name"), "OrderNo", req.field("OrderNo"),
                "Value", amount, "bankid", bank.get("ID"), "image", image,
                "Photo", PHOTO_ADDRESS + "deposit-" + (d.deposits.size() + 1) + ".jpg");
        d.deposits.add(deposit);
        return obj("status", "Done");
    }

    /** The center's deposit receipts with the address of each one's image. */
    static Object deposits(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(item(req, "Id"), item(req, "tooken"));
        JsonArray list = new JsonArray();
        if (a == null) return list;
        for (JsonObject deposit : d.deposits) {
            if (!deposit.get("AgentId").getAsString().equals(a.centerId)) continue;
            JsonObject row = deposit.deepCopy();
            row.remove("image");
            list.add(row);
        }
        return list;
    }

    static Object photo(Req req) {
        for (JsonObject deposit : Backend.data().deposits) {
            if (deposit.get("Photo").getAsString().endsWith("/" + req.path("file"))) {
                byte[] image = Base64.getMimeDecoder().decode(deposit.get("image").getAsString());
                return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(image));
            }
        }
        return new MockResponse().setResponseCode(404);
    }
}
