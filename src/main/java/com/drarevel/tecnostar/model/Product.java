/*
 * Mutable holder of a product's code, name, description, price and image address, each a string
 * with a getter and a setter.
 */
package com.drarevel.tecnostar.model;

/**
 * Shop product.
 */
public class Product {

    private String code;
    private String description;
    private String name;
    /**
     * The price stays a string, so it is shown as sent and never parsed or checked here.
     */
    private String price;
    private String imgUrl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
