/*
 * Plain holder of a bank's numeric id and its display name, read and written only through getters
 * and setters.
 */
package com.drarevel.tecnostar.model;

/**
 * Bank offered for a deposit receipt.
 */
public class Bank {

    private int id;
    private String bankName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
