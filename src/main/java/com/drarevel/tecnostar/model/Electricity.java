/*
 * Mutable holder of a utility service's id and name, both kept as strings, the id included.
 */
package com.drarevel.tecnostar.model;

/**
 * Utility company (electricity, gas, water).
 */
public class Electricity {

    private String serviceId;
    private String serviceName;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }
}
