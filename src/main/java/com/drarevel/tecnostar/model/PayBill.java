/*
 * Gson model of three capitalized reply keys, Response, Message and InvoiceId, each read through a
 * getter. There are no setters, so only deserialization fills it.
 */
package com.drarevel.tecnostar.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a bill payment (PayInvoice).
 */
public class PayBill {

    @SerializedName("Response")
    private String response;
    @SerializedName("Message")
    private String message;
    @SerializedName("InvoiceId")
    private String invoiceId;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public String getInvoiceId() {
        return invoiceId;
    }
}
