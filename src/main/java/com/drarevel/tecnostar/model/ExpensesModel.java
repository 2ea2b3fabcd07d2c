/*
 * Mutable key/value pair of strings, both readable and writable, with no checks on either value.
 */
package com.drarevel.tecnostar.model;

/**
 * Key/value line of a bill's details.
 */
public class ExpensesModel {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
