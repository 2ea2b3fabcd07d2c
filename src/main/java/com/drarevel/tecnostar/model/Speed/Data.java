/*
 * Gson fills id, price, package name and notes from the JSON keys Id, Price, ServicePackageName
 * and Notes. Readers get only getters, and any key absent from the reply leaves its field null.
 */
package com.drarevel.tecnostar.model.Speed;

import com.google.gson.annotations.SerializedName;

/**
 * Speed package of a service provider, read with Gson.
 */
public class Data {

    @SerializedName("Id")
    private String id;
    @SerializedName("Price")
    private String price;
    @SerializedName("ServicePackageName")
    private String servicePackageName;
    @SerializedName("Notes")
    private String notes;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getServicePackageName() {
        return servicePackageName;
    }

    public String getNotes() {
        return notes;
    }
}
