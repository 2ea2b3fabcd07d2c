package com.drarevel.tecnostar.model;

/**
 * A received notification. Gson fills it from the FCM "message" JSON (keys id, address,
 * description); the saved rows fill it through the setters. The title is in address.
 */
public class Notification {

    private String id;
    private String address;
    private String description;

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
