/*
 * Mutable holder of an offer's title, image address and details, all strings with a getter and a
 * setter each; nothing here checks the image address.
 */
package com.drarevel.tecnostar.model;

/**
 * Offer card: title, full image address and details.
 */
public class OffersModel {

    private String title;
    private String image;
    private String details;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
