/*
 * Gson fills time, amount, net and notes from the JSON keys Time, Amount, Net and Notes. There are
 * no setters, and any key the server leaves out stays null.
 */
package com.drarevel.tecnostar.model.report_day;

import com.google.gson.annotations.SerializedName;

/**
 * One operation of the day report, read with Gson.
 */
public class Report {

    @SerializedName("Time")
    private String time;
    @SerializedName("Amount")
    private String amount;
    @SerializedName("Net")
    private String net;
    @SerializedName("Notes")
    private String notes;

    public String getTime() {
        return time;
    }

    public String getAmount() {
        return amount;
    }

    public String getNet() {
        return net;
    }

    public String getNotes() {
        return notes;
    }
}
