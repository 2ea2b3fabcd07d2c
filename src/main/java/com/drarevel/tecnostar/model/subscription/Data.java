/*
 * Holds a provider's id, name and notes as strings. The id is text, not a number, so it is
 * compared and sent exactly as it was set.
 */
package com.drarevel.tecnostar.model.subscription;

/**
 * Service provider that takes subscriptions.
 */
public class Data {

    private String id;
    private String name;
    private String notes;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
