/*
 * Holds notes, amount, time and net for one report row, all as strings. The setters store whatever
 * they receive, so nothing here parses amounts or checks that net and value agree.
 */
package com.drarevel.tecnostar.model;

/**
 * One operation of the agent report: notes, amount (value), time (date) and net.
 */
public class reportModel {

    private String notes;
    private String value;
    private String date;
    private String net;

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }
}
