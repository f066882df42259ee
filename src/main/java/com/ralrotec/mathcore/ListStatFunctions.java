/*
 * Turns statistics calls that arrive as a raw argument list into MCObject results. Mean, median,
 * deviation, variance, quartiles, sum and sort go unchanged to BuiltinFunctionTable's function
 * objects, and minimum goes to ListStatistics, so their argument checking happens there. The other
 * operations validate through checkOneList or an inline two-list check, cast to MCObject.MCList,
 * and return any error as an MCObject value instead of throwing.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;

/**
 * List statistics taking the raw argument list of a builtin call, as BuiltinFunctionTable's list
 * wrappers pass it. Where a builtin already computes the value, the call goes to it; the others
 * take one list argument (a wrong count is TI_ERROR_ARGUMENT, a non-list TI_ERROR_DATA_TYPE).
 */
public abstract class ListStatFunctions {

    /**
     * The three null arguments fill the builtin's other parameters, so the builtin sees only the
     * argument list.
     */
    public static MCObject listMean(ArrayList<MCObject> args) {
        return BuiltinFunctionTable.meanFunction.applyFunction(null, args, null, null);
    }

    public static MCObject listMedian(ArrayList<MCObject> args) {
        return BuiltinFunctionTable.medianFunction.applyFunction(null, args, null, null);
    }

    public static MCObject listStdDev(ArrayList<MCObject> args) {
        return BuiltinFunctionTable.stdDevFunction.applyFunction(null, args, null, null);
    }

    public static MCObject listVariance(ArrayList<MCObject> args) {
        return BuiltinFunctionTable.varianceFunction.applyFunction(null, args, null, null);
    }

    public static MCObject listMin(ArrayList<MCObject> args) {
        return ListStatistics.minimum(args);
    }

    // Q1 and Q3
    public static MCObject listAggregateFirst(ArrayList<MCObject> args) {
        return BuiltinFunctionTable.firstQuartileFunction.applyFunction(null, args, null, null);
    }

    public static MCObject listAggregateSecond(ArrayList<MCObject> args) {
        return BuiltinFunctionTable.thirdQuartileFunction.applyFunction(null, args, null, null);
    }

    public static MCObject listSum(ArrayList<MCObject> args) {
        return BuiltinFunctionTable.sumFunction.applyFunction(null, args, null, null);
    }

    public static MCObject listSort(ArrayList<MCObject> args) {
        return BuiltinFunctionTable.sortAFunction.applyFunction(null, args, null, null);
    }

    public static MCObject listSumSquares(ArrayList<MCObject> args) {
        MCObject error = checkOneList(args);
        if (error != null) return error;
        MCObject squares = MathFunctions.squareList((MCObject.MCList) args.get(0));
        // A failed squaring is reported through a new MCObject built from its status code, so only
        // the status reaches the caller.
        if (squares.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) return MCObject.fromStatus(squares.Status);
        return ListStatistics.sum((MCObject.MCList) squares);
    }

    public static MCObject listCount(ArrayList<MCObject> args) {
        MCObject error = checkOneList(args);
        if (error != null) return error;
        // Every element is counted, duplicates included: {4, 4, 7} gives 3, and an empty list
        // gives 0.
        return MCObject.fromReal(((MCObject.MCList) args.get(0)).getList().size());
    }

    public static MCObject listCumulativeSum(ArrayList<MCObject> args) {
        MCObject error = checkOneList(args);
        if (error != null) return error;
        return ListStatistics.cumulativeSum((MCObject.MCList) args.get(0));
    }

    // max - min
    public static MCObject listRange(ArrayList<MCObject> args) {
        MCObject error = checkOneList(args);
        if (error != null) return error;
        MCObject.MCList list = (MCObject.MCList) args.get(0);
        MCObject max = ListStatistics.maximumOfList(list);
        // Each bound's error is returned as it is. The maximum is checked first, so a list where
        // both fail reports the maximum's error. Only real parts enter the difference.
        if (max.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) return max;
        MCObject min = ListStatistics.minimumOfList(list);
        if (min.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) return min;
        return MCObject.fromReal(max.Number.getRealPart() - min.Number.getRealPart());
    }

    public static MCObject listDotProduct(ArrayList<MCObject> args) {
        // The count is checked before the type, so three arguments of any type give
        // TI_ERROR_ARGUMENT. Lists of different lengths are left to ListStatistics.dotProduct.
        if (args.size() != 2) return MCObject.fromErrorCondition(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!MCObject.isList(args.get(0)) || !MCObject.isList(args.get(1)))
            return MCObject.fromErrorCondition(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        return ListStatistics.dotProduct((MCObject.MCList) args.get(0), (MCObject.MCList) args.get(1));
    }

    // Euclidean norm: the square root of the list's dot product with itself
    public static MCObject listNorm(ArrayList<MCObject> args) {
        MCObject error = checkOneList(args);
        if (error != null) return error;
        MCObject.MCList list = (MCObject.MCList) args.get(0);
        MCObject dot = ListStatistics.dotProduct(list, list);
        if (dot.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) return dot;
        // Only the real part of the dot product reaches Math.sqrt.
        return MCObject.fromReal(Math.sqrt(dot.Number.getRealPart()));
    }

    // the list divided by its norm; a zero list cannot be normalized
    public static MCObject listNormalize(ArrayList<MCObject> args) {
        MCObject norm = listNorm(args);
        if (norm.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue()) return norm;
        double n = norm.Number.getRealPart();
        if (n == 0.0) return MCObject.fromErrorCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        MCObject.MCList result = new MCObject.MCList();
        // Each element keeps only its real part divided by the norm. For {3, 4} the dot product is
        // 25, n is 5, and the result is {0.6, 0.8}.
        for (MCObject item : ((MCObject.MCList) args.get(0)).getList())
            result.getList().add(MCObject.fromReal(item.Number.getRealPart() / n));
        return result;
    }

    public static MCObject listReverse(ArrayList<MCObject> args) {
        MCObject error = checkOneList(args);
        if (error != null) return error;
        ArrayList<MCObject> items = ((MCObject.MCList) args.get(0)).getList();
        MCObject.MCList result = new MCObject.MCList(items.size());
        // The list is filled from the last index down to 0, so {1, 2, 3} becomes {3, 2, 1}. The
        // same element objects are added, not copies.
        for (int i = items.size() - 1; i >= 0; i--)
            result.getList().add(items.get(i));
        return result;
    }

    // first occurrences kept, in their original order
    public static MCObject listUnique(ArrayList<MCObject> args) {
        MCObject error = checkOneList(args);
        if (error != null) return error;
        MCObject.MCList result = new MCObject.MCList();
        for (MCObject item : ((MCObject.MCList) args.get(0)).getList()) {
            boolean seen = false;
            // Each item is compared by Number.equals with every item kept so far, so the work
            // grows with the square of the length. {2, 5, 2, 7} gives {2, 5, 7} when the two 2s
            // compare equal.
            for (MCObject kept : result.getList())
                if (kept.Number.equals(item.Number)) { seen = true; break; }
            if (!seen) result.getList().add(item);
        }
        return result;
    }

    /**
     * Returns null when the arguments are valid, and otherwise the error to return. The count
     * check comes first, so an empty list never reaches args.get(0), and callers cast the first
     * argument to a list only after a null result.
     */
    private static MCObject checkOneList(ArrayList<MCObject> args) {
        if (args.size() != 1) return MCObject.fromErrorCondition(CUtility.ErrorCondition.TI_ERROR_ARGUMENT);
        if (!MCObject.isList(args.get(0))) return MCObject.fromErrorCondition(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        return null;
    }
}
