/*
 * Holds a line's id, company type and number as strings. Only the id has a getter; the other two
 * are set but never read in this class.
 */
package com.drarevel.tecnostar.model;

/**
 * SIM line offered for sale.
 */
public class LineData {

    private String id;
    private String companyType;
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCompanyType(String companyType) {
        this.companyType = companyType;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
