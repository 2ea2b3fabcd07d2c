package com.drarevel.tecnostar.model;

/**
 * Whether one service is turned on for the agent.
 */
public class privilage {

    private int serviceID;
    private String serviceName;
    private boolean turn;

    public void setServiceID(int serviceID) {
        this.serviceID = serviceID;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setTurn(boolean turn) {
        this.turn = turn;
    }
}
