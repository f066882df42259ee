/*
 * Converts a value between two units described by a UnitMatch, picking the formula from the units'
 * groups: linear factors, temperature scales through Celsius, or reciprocal scales.
 * buildConversions pairs units from two lists by unit name, producing the UnitMatch objects that
 * convert consumes.
 */
package com.synovel.app.conversion;

import android.content.Context;

import com.lorrerio.app.model.Unit;
import com.lorrerio.app.model.UnitMatch;

import java.util.ArrayList;

public class UnitConverter {
    private ArrayList<UnitMatch> results;
    private Context context;

    public UnitConverter(Context context) {
        this.context = context;
    }

    public double convert(UnitMatch unitMatch, double value) {
        // Same id on both sides returns the input unchanged before any factor is read.
        if (unitMatch.getFromId() == unitMatch.getToId()) {
            return value;
        }
        // When both symbols equal this literal, the value is divided by the source factor and
        // multiplied by the target one, e.g. 6 with factors 3 and 2 gives 4.
        if (unitMatch.getFromSymbol().equals("type53") && unitMatch.getToSymbol().equals("type53")) {
            return ((value / unitMatch.getFromFactor()) * unitMatch.getToFactor());
        } else if ((unitMatch.getFromGroup() == 0 || unitMatch.getFromGroup() == 1) && (unitMatch.getToGroup() == 0 || unitMatch.getToGroup() == 1)) {
            // Linear units; group 1 stores the reciprocal factor
            double fromFactor = unitMatch.getFromFactor();
            double toFactor = unitMatch.getToFactor();
            if (unitMatch.getFromGroup() == 1) {
                fromFactor = 1 / unitMatch.getFromFactor();
            }
            if (unitMatch.getToGroup() == 1) {
                toFactor = 1 / unitMatch.getToFactor();
            }
            // Example: 2 in group 0 with factor 1 to group 1 with factor 4 gives 2 * 0.25 / 1 =
            // 0.5.
            return ((value * toFactor) / fromFactor);
        } else if (unitMatch.getFromGroup() == 4) {
            // Temperatures are converted through Celsius
            return fromCelsius(unitMatch.getToName(), toCelsius(unitMatch.getFromName(), value));

        } else {
            // Group 5 units are inversely proportional to the base value
            if (unitMatch.getFromGroup() == 5) {
                // Example: factor 100 and value 4 give 25; a value of 0 yields infinity under
                // double division.
                value = unitMatch.getFromFactor() / value;
            } else {
                value = value / unitMatch.getFromFactor();
            }
            // Continuing, a group 5 target with factor 50 gives 50 / 25 = 2, while any other group
            // multiplies instead.
            if (unitMatch.getToGroup() == 5) {
                return (unitMatch.getToFactor() / value);
            }
            return (unitMatch.getToFactor() * value);

        }
    }

    /**
     * convert reaches this only when the source group is 4, and the target is then chosen by name
     * alone; names not listed pass through unchanged as Celsius, e.g. Fahrenheit 212 gives (212 -
     * 32) / 1.8 = 100.
     */
    public double toCelsius(String from, double value) {
        if (from.equals("Kelvin")) {
            value = value - 273.15;
        } else if (from.equals("Fahrenheit")) {
            value = (value - 32) / 1.8;
        } else if (from.equals("Rankine")) {
            value = (value / 1.8) - 273.15;
        } else if (from.equals("Delisle")) {
            value = 100 - (value * 2 / 3);
        } else if (from.equals("Newton")) {
            value = value * 100 / 33;
        }
        return value;
    }

    /**
     * Inverse of toCelsius for the same names, e.g. 100 to Kelvin gives 373.15; unknown names
     * return the Celsius value unchanged.
     */
    public double fromCelsius(String to, double value) {
        if (to.equals("Kelvin")) {
            value = value + 273.15;
        } else if (to.equals("Fahrenheit")) {
            value = (value * 1.8) + 32;
        } else if (to.equals("Rankine")) {
            value = (value + 273.15) * 9 / 5;
        } else if (to.equals("Delisle")) {
            value = (100 - value) * 3 / 2;
        } else if (to.equals("Newton")) {
            value = value * 33 / 100;
        }
        return value;
    }

    /**
     * Compares every pair, so each matching name yields a UnitMatch with the first list's unit as
     * source; duplicate names give several matches, and results is replaced on each call.
     */
    public ArrayList<UnitMatch> buildConversions(ArrayList<Unit> units_so_1, ArrayList<Unit> units_so_2) {
        results = new ArrayList<>();
        for (int i = 0; i < units_so_1.size(); i++) {
            String firstNm = units_so_1.get(i).getUnitName();
            for (int j = 0; j < units_so_2.size(); j++) {
                String secondNm = units_so_2.get(j).getUnitName();
                if (firstNm.trim().equals(secondNm.trim())) {
                    results.add(new UnitMatch(units_so_1.get(i).getId(), units_so_1.get(i).getName(), units_so_1.get(i).getSymbol(),
                            units_so_1.get(i).getGroup(), units_so_1.get(i).getFactor(), units_so_1.get(i).getUnitName(), units_so_1.get(i).getOrder(),
                            units_so_2.get(j).getId(), units_so_2.get(j).getName(), units_so_2.get(j).getSymbol(), units_so_2.get(j).getGroup(),
                            units_so_2.get(j).getFactor(), units_so_2.get(j).getUnitName(), units_so_2.get(j).getOrder()));
                }
            }
        }
        return results;
    }
}
