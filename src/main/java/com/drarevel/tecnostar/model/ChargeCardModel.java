/*
 * Holds a single key string, with a getter but no setter or constructor.
 */
package com.drarevel.tecnostar.model;

/**
 * Card value row.
 */
public class ChargeCardModel {

    private String key;

    public String getKey() {
        return key;
    }
}
