package com.drarevel.tecnostar.model.ChargeCards;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of a card purchase (PayInvoice): the first card at the top level, the others in
 * "CardCollection".
 */
public class PayCards {

    @SerializedName("Response")
    private String response;
    @SerializedName("Message")
    private String message;
    @SerializedName("ChargeCode")
    private String chargeCode;
    @SerializedName("CardSerial")
    private String cardSerial;
    @SerializedName("InvoiceId")
    private String invoiceId;
    @SerializedName("CardCollection")
    private List<CardCollection> cardCollection;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public List<CardCollection> getCardCollection() {
        return cardCollection;
    }
}
