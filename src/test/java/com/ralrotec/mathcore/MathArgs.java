/*
 * Static helpers for the mathcore tests. They wrap doubles as MCObject reals, lists and matrices,
 * call a builtin with an argument list and fresh mode settings, and read results back from
 * dictionaries, lists and the Status code.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Arrays;

/** Builds the argument lists the core hands to a builtin, and reads its results. */
final class MathArgs {
    private MathArgs() {
    }

    static MCObject real(double value) {
        return MCObject.fromReal(value);
    }

    static MCObject.MCList list(double... values) {
        MCObject.MCList list = new MCObject.MCList();
        for (double v : values) list.getList().add(MCObject.fromReal(v));
        return list;
    }

    /**
     * Values are set by flat index into the element list. The tests pass rows one after another,
     * so matrix(2, 2, 1, 2, 3, 4) is [[1,2],[3,4]].
     */
    static MCObject.MCMatrix matrix(int rows, int cols, double... values) {
        MCObject.MCMatrix m = new MCObject.MCMatrix(rows, cols);
        for (int i = 0; i < values.length; i++) m.getElements().set(i, MCObject.fromReal(values[i]));
        return m;
    }

    static ArrayList<MCObject> args(MCObject... values) {
        // The values are copied into an ArrayList because Arrays.asList alone is fixed-size.
        return new ArrayList<>(Arrays.asList(values));
    }

    /** A builtin as initialize() registers it, called the way the core calls builtinHandlers. */
    static MCObject call(com.ralrotec.mcfunction.MCFunctions function, MCObject... values) {
        // Each call builds new ModeSettings, so no mode carries over from one test to the next.
        return function.applyFunction(null, args(values), new MCObject.ModeSettings(), null);
    }

    static double entry(MCObject dictionary, String key) {
        MCObject value = ((MCObject.MCDictionary) dictionary).getDictionary().get(key);
        // A missing key fails the test with the key's name, not with a NullPointerException.
        if (value == null) throw new AssertionError("no entry " + key);
        return value.Number.getRealPart();
    }

    static double element(MCObject list, int index) {
        return ((MCObject.MCList) list).getList().get(index).Number.getRealPart();
    }

    static CUtility.ErrorCondition status(MCObject value) {
        // Status holds a raw value, which is mapped back to its ErrorCondition constant.
        return CUtility.ErrorCondition.fromValue(value.Status);
    }
}
