/*
 * Gson fills the four private fields from the JSON keys ActionDate, Amount, Status and Note. With
 * no setters, only deserialization gives them values, and a key missing from the reply leaves its
 * field null.
 */
package com.drarevel.tecnostar.model;

import com.google.gson.annotations.SerializedName;

/**
 * One returned operation, read with Gson.
 */
public class ReturnedReport {

    @SerializedName("ActionDate")
    private String actionDate;
    /**
     * The amount is kept as text, so no number is parsed or rounded here.
     */
    @SerializedName("Amount")
    private String amount;
    @SerializedName("Status")
    private String status;
    @SerializedName("Note")
    private String note;

    public String getActionDate() {
        return actionDate;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getNote() {
        return note;
    }
}
