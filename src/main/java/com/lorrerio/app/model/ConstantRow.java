package com.lorrerio.app.model;

/**
 * One row of the constants list: the value line and the full name under it.
 */
public class ConstantRow {
    private String value;
    private String fullName;

    public ConstantRow(String value, String fullName) {
        this.value = value;
        this.fullName = fullName;
    }

    public String getValue() { return value; }
    public String getFullName() { return fullName; }
}
