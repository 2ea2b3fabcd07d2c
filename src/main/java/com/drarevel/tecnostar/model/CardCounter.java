/*
 * Holds the fields of one purchased card as strings. Every field has a setter, but only the charge
 * code, serial, operation id and total amount can be read back.
 */
package com.drarevel.tecnostar.model;

/**
 * One bought card, kept for printing.
 */
public class CardCounter {

    /**
     * All values are kept as strings, so amounts such as totalAmount are not parsed or checked
     * here.
     */
    private String chargeCode;
    private String cardSerial;
    private String operationID;
    private String totalAmount;
    private String response;
    private String serviceCost;
    private String message;
    private String operationNumber;
    private String numberOfCount;

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    public String getOperationID() {
        return operationID;
    }

    public void setOperationID(String operationID) {
        this.operationID = operationID;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * response, serviceCost, message, operationNumber and numberOfCount are write-only: nothing in
     * this class reads them back.
     */
    public void setResponse(String response) {
        this.response = response;
    }

    public void setServiceCost(String serviceCost) {
        this.serviceCost = serviceCost;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOperationNumber(String operationNumber) {
        this.operationNumber = operationNumber;
    }

    public void setNumberOfCount(String numberOfCount) {
        this.numberOfCount = numberOfCount;
    }
}
