/*
 * Mutable holder of one report row, with all nine values kept as strings. Every field has a
 * setter, and all fields except invoiceId have a getter.
 */
package com.drarevel.tecnostar.model;

/**
 * One operation of the agent's new report.
 */
public class New_Report {

    /**
     * Amounts and balances are strings, so any arithmetic or formatting is left to callers.
     */
    private String amount;
    private String commission;
    private String netAfter;
    private String netBefore;
    private String notes;
    private String resellerCreditId;
    private String time;
    private String type;
    private String invoiceId;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCommission() {
        return commission;
    }

    public void setCommission(String commission) {
        this.commission = commission;
    }

    public String getNetAfter() {
        return netAfter;
    }

    public void setNetAfter(String netAfter) {
        this.netAfter = netAfter;
    }

    public String getNetBefore() {
        return netBefore;
    }

    public void setNetBefore(String netBefore) {
        this.netBefore = netBefore;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getResellerCreditId() {
        return resellerCreditId;
    }

    public void setResellerCreditId(String resellerCreditId) {
        this.resellerCreditId = resellerCreditId;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * invoiceId can only be written; no getter exposes it from this class.
     */
    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }
}
