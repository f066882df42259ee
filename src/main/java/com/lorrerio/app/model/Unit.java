/*
 * Data holder for a unit with name, symbol, group, factor, unit name and order, set through
 * setters after the no-argument constructor.
 */
package com.lorrerio.app.model;

/**
 * Unit model class.
 */
public class Unit {
	private int id;
	private String name;
	private String symbol;
	private int group;
	private double factor;
    private String unitName;
    private int order;

	public Unit() {
	}

	public int getId() { return id; }

	public void setId(int id) { this.id = id; }

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSymbol() { return symbol; }

	public void setSymbol(String symbol) { this.symbol = symbol; }

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public double getFactor() {
		return factor;
	}

	public void setFactor(double factor) {
		this.factor = factor;
	}

    public String getUnitName() { return unitName; }

    public void setUnitName(String unitName) { this.unitName = unitName; }

    public int getOrder() { return order; }

    public void setOrder(int order) { this.order = order; }

	/**
	 * Equality uses only id, so two units with the same id match even when their other fields
	 * differ; hashCode returns id to stay consistent with this.
	 */
	@Override
	public boolean equals(Object o) {
		// Null and non-Unit objects are never equal.
		if (!(o instanceof Unit))
			return false;
		return (id == ((Unit) o).id);
	}

	@Override
	public int hashCode() {
		return id;
	}

}
