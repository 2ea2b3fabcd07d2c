// Part of the backend stand-in (stands in for the app's servers): mobile-wallet cash-in, Fawry and
// Aman machine top-up and Orange Money wallet activation - FinancialTransactions/Add,
// FinancialTransactions/MachineManager, OrangeMoneyPoket/Add.
package backend;

import static backend.Backend.obj;
import static backend.PaymentApi.error;

import java.util.Base64;

class WalletApi {

    static final String ORANGE_MONEY_WALLET = "77";

    static void register(Backend b) {
        b.post("/api/FinancialTransactions/Add", req -> charged(charge(req, "ActualAmount", "NotEnoughtCreditMsg"), req, "Mobile"));
        b.post("/api/FinancialTransactions/MachineManager", req -> charged(charge(req, "Amount", "Not Enough Credit"), req, "MachineNumber", "MachineTybe", "Note"));
        b.post("/api/OrangeMoneyPoket/Add", WalletApi::activate);
    }

    /**
     * Charges the typed amount (sent under amountField) of the service in ServiceId: the
     * operation, or the error reply, an unknown center being "Agent Not Found".
     */
    static Object charge(Req req, String amountField, String notEnoughCredit) {
        Data d = Backend.data();
        String centerId = req.field("AgentId");
        if (centerId == null || d.account(centerId) == null) return error("Agent Not Found");
        Data.Account a = d.withKey(centerId, req.field("SecretKey"));
        if (a == null) return error("Invalied SecretKey");
        String serviceId = req.field("ServiceId");
        Data.Service s = serviceId == null ? null : d.services.get(serviceId);
        if (s == null || !a.allows(serviceId)) return error("Service Not Available");
        Double amount = Data.number(req.field(amountField));
        if (amount == null || amount <= 0) return error("Invalid Amount");
        Data.Quote q = s.quote(amount);
        if (q.deducted > a.credit) return error(notEnoughCredit);
        return d.charge(a, "Payment", serviceId, q);
    }

    /** The "Done" reply for a charge, the request's fields kept on the operation (the first as its phone). */
    static Object charged(Object charged, Req req, String phoneField, String... detailFields) {
        if (!(charged instanceof Data.Operation)) return charged;
        Data.Operation op = (Data.Operation) charged;
        op.phone = req.field(phoneField);
        for (String field : detailFields) op.details.addProperty(field, req.field(field));
        return obj("Response", "Done", "Message", "Paid Successfully", "InvoiceId", op.invoiceId);
    }

    /** Opens an Orange Money wallet for a customer; both attachments must be JPEG images. */
    static Object activate(Req req) {
        Data d = Backend.data();
        Data.Account a = d.withKey(req.field("AgentId"), req.field("SecretKey"));
        if (a == null) return error("Invalied SecretKey");
        if (!a.allows(ORANGE_MONEY_WALLET)) return error("Service Not Available");
        byte[] first = jpeg(req.field("FirstAttachment")), second = jpeg(req.field("SecondAttachment"));
        if (first == null || second == null) return error("Invalid Attachment");
        Data.Operation op = d.charge(a, "WalletActivation", ORANGE_MONEY_WALLET, d.services.get(ORANGE_MONEY_WALLET).quote(0));
        op.phone = req.field("Mobile");
        op.customerName = req.field("CustomerName");
        op.details.addProperty("NationalNumber", req.field("NationalNumber"));
        op.details.addProperty("FirstAttachmentBytes", first.length);
        op.details.addProperty("SecondAttachmentBytes", second.length);
        return obj("Response", "Done", "Message", "Wallet Activated", "InvoiceId", op.invoiceId);
    }

    /** The bytes of a Base64 JPEG image (line breaks allowed), or null when it is not one. */
    private static byte[] jpeg(String base64) {
        try {
            byte[] bytes = base64 == null ? new byte[0] : Base64.getMimeDecoder().decode(base64);
            return bytes.length > 2 && bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xD8 ? bytes : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
