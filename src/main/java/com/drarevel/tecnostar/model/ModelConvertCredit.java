/*
 * Gson model with a single status field, filled from either the "status" or the "Status" key.
 */
package com.drarevel.tecnostar.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of a credit transfer (transformationCredit).
 */
public class ModelConvertCredit {

    @SerializedName(value = "status", alternate = {"Status"})
    private String status;

    public String getStatus() {
        return status;
    }
}
