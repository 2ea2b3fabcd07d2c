/*
 * Holds a ticket's title, description and date as strings. The date is stored unparsed, and each
 * setter replaces its field with no checks, null included.
 */
package com.drarevel.tecnostar.model;

/**
 * Support ticket.
 */
public class ticketModel {

    private String title;
    private String description;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
