/*
 * Holds a package name and value as strings; name has only a setter, while value has both a getter
 * and a setter.
 */
package com.drarevel.tecnostar.model;

/**
 * Gigabyte package: name and value.
 */
public class Packages {

    private String name;
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
