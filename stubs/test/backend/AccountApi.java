// Part of the backend stand-in (stands in for the app's servers): account, session and app-meta
// endpoints - Login, LoginConfirmation, ReSendingTheActivationCode, ACCOUNTDATA,
// AndrowidVersion/Last and the update's file (AndrowidVersion/Apk), ApplicationPrivilages/new,
// GetCommunicationData, resladata, updatepass.
package backend;

import static backend.Backend.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

class AccountApi {

    /** What the "servicesapi" family answers to an unknown id or a wrong or replaced key. */
    static final JsonObject TOKEN_NOT_FOUND = obj("status", "tookeen not found");

    static void register(Backend b) {
        b.post("/api/servicesapi/Login", AccountApi::login);
        b.post("/api/servicesapi/LoginConfirmation", AccountApi::confirm);
        b.post("/api/servicesapi/ReSendingTheActivationCode/{CenterId}", AccountApi::resend);
        b.post("/api/servicesapi/ACCOUNTDATA", AccountApi::credit);
        b.post("/api/AndrowidVersion/Last", req -> obj("Response", "Done", "Version", String.valueOf(Backend.data().appVersion)));
        b.get("/api/AndrowidVersion/Apk", req -> new MockResponse()
                .setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(Backend.data().updateFile));
        b.post("/api/ApplicationPrivilages/new", AccountApi::privileges);
        b.get("/api/GetCommunicationData/{agentId}/{token}", AccountApi::communication);
        b.post("/api/servicesapi/resladata", AccountApi::profile);
        b.post("/api/servicesapi/updatepass", AccountApi::changePassword);
    }

    private static JsonObject status(String status, String message) {
        return obj("Status", status, "Message", message);
    }

    /** Checks user name and password and "sends" a fresh code for a new login record. */
    static Object login(Req req) {
        Data.Account a = Backend.data().accountByUserName(req.field("UserName"));
        if (a == null || !a.password.equals(req.field("Password"))) return status("Error", "Account Not Found");
        if (a.suspended) return status("Error", "Suspended Account");
        Data.Login l = Backend.data().newLogin(a, true);
        return obj("Status", "Success", "CenterId", a.centerId, "IpRecord", String.valueOf(l.ipRecord));
    }

    static Object confirm(Req req) {
        Data.Account a = Backend.data().account(req.field("CenterId"));
        if (a == null) return status("Error", "Account Not Found");
        if (a.suspended) return status("Error", "Suspended Account");
        if (!Backend.data().confirm(a, req.field("IpRecord"), req.field("Code"))) return status("Error", "Wrong Activation Code");
        return obj("Status", "Success", "CenterId", a.centerId, "SecretKey", a.secretKey, "Name", a.name);
    }

    static Object resend(Req req) {
        Data.Account a = Backend.data().account(req.path("CenterId"));
        if (a == null) return status("Error", "Account Not Found");
        if (a.suspended) return status("Error", "Suspended Account");
        Data.Login l = Backend.data().newLogin(a, false);
        return obj("Status", "Success", "IpRecord", String.valueOf(l.ipRecord), "CenterId", a.centerId);
    }

    static Object credit(Req req) {
        Data.Account a = Backend.data().withKey(req.field("Id"), req.field("tooken"));
        return a == null ? TOKEN_NOT_FOUND : obj("cridet1", a.credit);
    }

    static Object privileges(Req req) {
        Data d = Backend.data();
        String id = req.field("AgentId");
        if (id == null || d.account(id) == null) return obj("Response", "Error", "Message", "Agent Not Found");
        Data.Account a = d.withKey(id, req.field("SecretKey"));
        if (a == null) return obj("Response", "Error", "Message", "Invalied SecretKey");
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Data.Service> s : d.services.entrySet()) {
            list.add(obj("ServiceId", Integer.valueOf(s.getKey()), "ServiceName", s.getValue().name, "TurnOn", a.allows(s.getKey())));
        }
        return obj("Response", "Success", "Message", "Success", "Privilages", list);
    }

    static Object communication(Req req) {
        if (Backend.data().withKey(req.path("agentId"), req.path("token")) == null) {
            return obj("Response", "Error", "Message", "Invalied SecretKey");
        }
        JsonArray list = new JsonArray();
        list.add(obj("CustomerServiceNumber", Backend.data().customerServiceNumber));
        return obj("Response", "Success", "Message", "Success", "CommunicationData", list);
    }

    static Object profile(Req req) {
        Data.Account a = Backend.data().withKey(req.field("Id"), req.field("tooken"));
        return a == null ? TOKEN_NOT_FOUND : obj("mob", a.mobile, "email", a.email, "namen", a.name);
    }

    static Object changePassword(Req req) {
        Data.Account a = Backend.data().withKey(req.field("Id"), req.field("tooken"));
        if (a == null) return TOKEN_NOT_FOUND;
        if (!a.password.equals(req.field("oldpassword"))) return obj("status", "Old password is wrong");
        a.password = req.field("newpassword");
        return obj("status", "updated");
    }
}
