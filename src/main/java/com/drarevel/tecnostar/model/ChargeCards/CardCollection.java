/*
 * Gson model for one card entry. Each field is bound to a capitalized JSON key through
 * SerializedName and exposed only by a getter, so values can arrive only through deserialization.
 */
package com.drarevel.tecnostar.model.ChargeCards;

import com.google.gson.annotations.SerializedName;

/**
 * One extra card of a card purchase reply (an element of "CardCollection").
 */
public class CardCollection {

    /**
     * The SerializedName keys must match the server's capitalization exactly; any key that differs
     * leaves its field null.
     */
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
    @SerializedName("OperationNumber")
    private String operationNumber;
    @SerializedName("NumberOfCount")
    private String numberOfCount;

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

    public String getOperationNumber() {
        return operationNumber;
    }

    public String getNumberOfCount() {
        return numberOfCount;
    }
}
