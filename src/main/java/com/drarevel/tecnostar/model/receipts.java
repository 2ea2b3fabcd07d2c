package com.drarevel.tecnostar.model;

/**
 * Deposit receipt. The deposits reply carries no photo, so getPhoto gives null and the row
 * loads no image.
 */
public class receipts {

    private String name;
    private String agentId;
    private String orderNo;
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
}
