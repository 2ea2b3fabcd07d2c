/*
 * Holds one deposit receipt: depositor name, agent id, order number, amount and the photo's
 * address. The ids and order number are strings, so leading zeros and non-digit characters survive
 * unchanged.
 */
package com.drarevel.tecnostar.model;

/**
 * Deposit receipt; photo is the full address of the receipt's image.
 */
public class receipts {

    private String name;
    private String agentId;
    private String orderNo;
    /**
     * The amount is a double, which starts at 0.0 and cannot hold every decimal exactly; 0.1, for
     * example, is stored approximately.
     */
    private double value;
    private String photo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }
}
