/*
 * Plain data holder for a named constant with symbol, description, group, numeric value, unit and
 * order, filled through setters after the no-argument constructor. ConverterFragment reads the
 * name, symbol, description and value to build its constants list.
 */
package com.lorrerio.app.model;

/**
 * Constant model class.
 */
public class Constant {
        private int id;
        private String name;
        private String symbol;
        /**
         * Shown as the unit text after the value in the converter's constants list rows.
         */
        private String description;
        private int group;
        private double value;
        private String unit;
        private int order;

        public Constant() {}

        public void setId(int id) { this.id = id; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public String getSymbol() { return symbol; }
        public void setSymbol(String symbol) { this.symbol = symbol; }
        public String getDescription() { return description; }
        public void setDescription(String description) { this.description = description; }
        public void setGroup(int group) { this.group = group; }
        public double getValue() { return value; }
        public void setValue(double value) { this.value = value; }
        public void setUnit(String unit) { this.unit = unit; }
        public void setOrder(int order) { this.order = order; }

}
