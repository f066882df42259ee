/*
 * Holds one from-unit and one to-unit side by side: the constructor stores its fourteen arguments
 * into matching private fields, and with no setters the getters hand them back unchanged.
 */
package com.lorrerio.app.model;

/**
 * A pair of units of the same type, from and to. Built from two Units: Unit.name is the short unit
 * (unit_name), Unit.symbol the full name (unit_full_name) and Unit.unitName the type column, which
 * is "type53" for currencies.
 */
public class UnitMatch {
    private int fromId;
    private String fromUnit;
    private String fromName;
    private int fromGroup;
    /**
     * fromFactor and toFactor are returned exactly as passed; no conversion arithmetic happens in
     * this class.
     */
    private double fromFactor;
    private String fromSymbol;
    private int fromOrder;
    private int toId;
    private String toUnit;
    private String toName;
    private int toGroup;
    private double toFactor;
    private String toSymbol;
    private int toOrder;

    /**
     * Parameters come as two blocks in the same seven-field order (id, unit, name, group, factor,
     * symbol, order), first for the from side and then for the to side. Many neighbouring
     * parameters share a type, so swapped arguments compile without error.
     */
    public UnitMatch(int fromId, String fromUnit, String fromName, int fromGroup, double fromFactor, String fromSymbol, int fromOrder,
                     int toId, String toUnit, String toName, int toGroup, double toFactor, String toSymbol, int toOrder) {
        this.fromId = fromId;
        this.fromUnit = fromUnit;
        this.fromName = fromName;
        this.fromGroup = fromGroup;
        this.fromFactor = fromFactor;
        this.fromSymbol = fromSymbol;
        this.fromOrder = fromOrder;
        this.toId = toId;
        this.toUnit = toUnit;
        this.toName = toName;
        this.toGroup = toGroup;
        this.toFactor = toFactor;
        this.toSymbol = toSymbol;
        this.toOrder = toOrder;
    }

    public int getFromId() { return fromId; }
    public String getFromUnit() { return fromUnit; }
    public String getFromName() { return fromName; }
    public int getFromGroup() { return fromGroup; }
    public double getFromFactor() { return fromFactor; }
    public String getFromSymbol() { return fromSymbol; }
    public int getToId() { return toId; }
    public String getToUnit() { return toUnit; }
    public String getToName() { return toName; }
    public int getToGroup() { return toGroup; }
    public double getToFactor() { return toFactor; }
    public String getToSymbol() { return toSymbol; }
}
