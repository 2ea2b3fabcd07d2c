/*
 * Holds a sub-agent's center name, center number and credit. The number and credit are ints, so
 * they start at 0, hold whole amounts only and are stored by the setters unchecked.
 */
package com.drarevel.tecnostar.model;

/**
 * Credit of one sub-agent (center).
 */
public class credit_agent {

    private String centerName;
    private int centerNumber;
    private int creadit;

    public String getCenterName() {
        return centerName;
    }

    public void setCenterName(String centerName) {
        this.centerName = centerName;
    }

    public int getCenterNumber() {
        return centerNumber;
    }

    public void setCenterNumber(int centerNumber) {
        this.centerNumber = centerNumber;
    }

    public int getCreadit() {
        return creadit;
    }

    public void setCreadit(int creadit) {
        this.creadit = creadit;
    }
}
