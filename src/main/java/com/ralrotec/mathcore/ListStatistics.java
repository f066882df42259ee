/*
 * Provides list statistics and list utilities over MCList values, whose elements carry a Complex
 * Number and an integer Status. Sorting is an in-place Hoare quicksort that records a permutation,
 * so companion lists such as weights can be reordered to match; the weighted median and quartile
 * methods rely on that to walk cumulative weight sums. Results and failures share one return type:
 * most methods return either an object whose Status holds TI_SUCCESS or one built from an
 * ErrorCondition, and callers chain methods by checking Status before reading Number. The public
 * static function objects bind these methods to MCFunctions interfaces, so one name can dispatch
 * to a unary, binary, variadic or range form.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.CompareValue;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CUtility.ScalarFunction;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCList;
import com.ralrotec.mcfunction.MCFunctions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract and made only of static members, so it acts as a namespace; no instance state is shared
 * between calls, but several methods sort or overwrite the lists passed to them.
 */
public abstract class ListStatistics {
    /**
     * Sorts the given list in place by compare order and returns that same list; with an empty
     * companion set only arg is reordered.
     */
    public static MCObject sortAscending(MCList arg) {
        return sortAscendingBy(arg, new ArrayList<MCList>());
    }

    /**
     * Sorts arg in place in ascending compare order and applies the same permutation to every list
     * in otherArgs, also in place, then returns arg with a success Status. All length checks run
     * before anything moves, so on an error no list has been touched. Example: arg {3,1,2} with
     * one companion {a,b,c} ends as {1,2,3} and {b,c,a}, because the permutation recorded is
     * {1,2,0}.
     */
    public static MCObject sortAscendingBy(MCList arg, ArrayList<MCList> otherArgs) {
        // An empty key list is rejected as an invalid dimension rather than returned as an empty
        // result.
        if (arg.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        // Check if all Lists are of same size, If not return error
        for (MCList a : otherArgs) {
            if (a.getList().size() != arg.getList().size())
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        //New storing structure
        ArrayList<Integer> storeMap = new ArrayList<Integer>();

        // storeMap starts as the identity permutation 0..n-1; the sort swaps its entries in step
        // with arg, so afterwards storeMap[k] is the original position of the element now at k.
        for (int i = 0; i < arg.getList().size(); i++) {
            storeMap.add(i);
        }

        //Sort arg while updating storeMap
        sortWithIndices(arg.getList(), storeMap);

        //Update values of all List
        for (MCList num : otherArgs) {
            // Gathers into a temporary list first, because writing num[i] = num[storeMap[i]]
            // directly would read slots that earlier iterations already overwrote. With storeMap
            // {1,2,0} the gather reads indices 1, 2, then 0.
            MCList tempNum = new MCList();
            for (int i = 0; i < arg.getList().size(); i++) {
                int index = storeMap.get(i);
                tempNum.getList().add(num.getList().get(index));
            }
            // Copies the gathered order back into the caller's list so the companion is reordered
            // in place; the element objects are moved, not duplicated.
            for (int i = 0; i < arg.getList().size(); i++) {
                num.getList().set(i, tempNum.getList().get(i));
            }
        }
        // The sorted list itself carries the success Status, which median and the quartile methods
        // check after calling sortAscending.
        arg.Status = ErrorCondition.TI_SUCCESS.getValue();
        return arg;
    }


    /**
     * Descending counterpart of sortAscending; the list is reordered in place and returned.
     */
    public static MCObject sortDescending(MCList arg) {
        return sortDescendingBy(arg, new ArrayList<MCList>());
    }

    /**
     * Same steps as sortAscendingBy, but the partition puts larger compare values first, so arg
     * {3,1,2} with companion {a,b,c} becomes {3,2,1} and {a,c,b}.
     */
    public static MCObject sortDescendingBy(MCList arg, ArrayList<MCList> otherArgs) {
        // A list of length zero fails here, before any companion lengths are compared.
        if (arg.getList().size() <= 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        // Companion lengths must match the key list; a mismatch returns before sorting, so nothing
        // is mutated.
        for (MCList a : otherArgs) {
            if (a.getList().size() != arg.getList().size())
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        //New storing structure
        ArrayList<Integer> storeMap = new ArrayList<Integer>();

        // Identity permutation that the descending partition permutes alongside arg.
        for (int i = 0; i < arg.getList().size(); i++) {
            storeMap.add(i);
        }

        //Sort arg while updating storeMap
        sortWithIndicesDescending(arg.getList(), storeMap);

        //Update values of all List
        for (MCList num : otherArgs) {
            // Two-pass reorder, as in the ascending case, so no slot is read after it has been
            // overwritten.
            MCList tempNum = new MCList();
            for (int i = 0; i < arg.getList().size(); i++) {
                int index = storeMap.get(i);
                tempNum.getList().add(num.getList().get(index));
            }
            for (int i = 0; i < arg.getList().size(); i++) {
                num.getList().set(i, tempNum.getList().get(i));
            }
        }

        // Success is recorded on the returned key list itself.
        arg.Status = ErrorCondition.TI_SUCCESS.getValue();
        return arg;
    }

    /**
     * Returns whatever arg.getSizeList() produces; the list elements are not examined here.
     */
    public static MCObject identity(MCList arg) {
        return arg.getSizeList();
    }

    /**
     * Overwrites every slot of dimList with its own arg.copy() result and returns dimList itself,
     * so the result has whatever length dimList already had and its old contents are lost. If a
     * copy fails partway, the earlier slots have already been overwritten when the data-type error
     * is returned.
     */
    public static MCObject fillList(MCObject arg, MCList dimList) {

        // A zero-length template is rejected instead of producing an empty fill.
        if (dimList.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        for (int i = 0; i < dimList.getList().size(); i++) {
            try {
                // Calls copy() once per slot rather than placing the arg reference in every slot.
                dimList.getList().set(i, arg.copy());
            } catch (CloneNotSupportedException e) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        return dimList;
    }

    /**
     * Same result as tabulate; the two names share one implementation.
     */
    public static MCObject sequence(ScalarFunction f, Object obj, String var, MCObject begins, MCObject ends) {
        return tabulate(f, obj, var, begins, ends);
    }

    /**
     * Same result as tabulateWithStep with the given step.
     */
    public static MCObject sequenceWithStep(ScalarFunction f, Object obj, String var, MCObject begins, MCObject ends, MCObject step) {
        return tabulateWithStep(f, obj, var, begins, ends, step);
    }

    /**
     * Tabulates f from begins to ends with a step of 1, e.g. begins 1 and ends 3 evaluate f at 1,
     * 2 and 3.
     */
    public static MCObject tabulate(ScalarFunction f, Object obj, String var,
                                    MCObject begins, MCObject ends) {
        return tabulateWithStep(f, obj, var, begins, ends, MCObject.wrapRealImag(1.0, 0.0));
    }

    /**
     * Evaluates f at b, b+step, b+2·step, ... while the value stays within the end bound,
     * collecting each real result into a new list. Only the real parts of begins, ends and step
     * are used, and only after all three pass isReal. Example: b 1, e 2 and step 0.5 give the
     * points 1, 1.5 and 2, so three entries.
     */
    public static MCObject tabulateWithStep(ScalarFunction f, Object obj, String var,
                                            MCObject begins, MCObject ends, MCObject step) {
        MCList sequence = new MCList();
        // Complex bounds or step cannot be ordered, so any non-real one is a data-type error.
        if (!begins.isReal() || !ends.isReal() || !step.isReal())
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
        double b = begins.Number.getRealPart();
        double e = ends.Number.getRealPart();
        double increment = step.Number.getRealPart();
        // A zero step would never reach the end, and a step pointing away from the end would
        // produce no points, so both are reported as an increment error; b equal to e passes with
        // any nonzero step and yields one point.
        if (increment == 0.0 ||
                (increment > 0.0 && b > e) ||
                (increment < 0.0 && b < e)) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INCREMENT);
        }
        Result.RealResult realResult;
        if (increment > 0.0) {
            // i advances by repeated double addition, so the end point is included only while the
            // accumulated value is still <= e; rounding in the step can change how many points are
            // produced.
            for (double i = b; i <= e; i += increment) {
                // The first evaluation error aborts the whole tabulation and the partial list is
                // discarded.
                realResult = f.evaluate(obj, var, i, null);
                if (realResult.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                    return MCObject.fromErrorValue(realResult.getErrorCondition());
                // Results are stored as real numbers with a zero imaginary part.
                sequence.getList().add(MCObject.wrapRealImag(realResult.getValue(), 0.0));
            }
        } else if (increment < 0.0) {
            // Mirror of the ascending loop for negative steps, continuing while i >= e; b 3, e 1
            // and step -1 give 3, 2, 1.
            for (double i = b; i >= e; i += increment) {
                realResult = f.evaluate(obj, var, i, null);
                if (realResult.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                    return MCObject.fromErrorValue(realResult.getErrorCondition());
                sequence.getList().add(MCObject.wrapRealImag(realResult.getValue(), 0.0));
            }
        }
        // Status is set only after every point has been evaluated without error.
        sequence.Status = ErrorCondition.TI_SUCCESS.getValue();
        return sequence;
    }

    /**
     * Builds running totals: output element k is the sum of input elements 0..k, so {1,2,3}
     * becomes {1,3,6}. The weighted median and quartile methods read the last entry as the total
     * weight.
     */
    public static MCObject cumulativeSum(MCList arg) {
        MCList cSum = new MCList();
        // An empty input has no totals, so it returns an invalid-dimension error instead of an
        // empty list.
        if (arg.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        Complex res = Complex.ZERO;
        for (MCObject o : arg.getList()) {
            // Complex addition is applied as-is; unlike the statistics methods, no realness check
            // is made here.
            res = res.add(o.Number);
            cSum.getList().add(MCObject.wrapComplex(res));
        }
        cSum.Status = ErrorCondition.TI_SUCCESS.getValue();
        return cSum;
    }

    /**
     * Returns the n-1 forward differences x[i]-x[i-1]; {1,4,9} gives {3,5}.
     */
    public static MCObject adjacentDifferences(MCList arg) {
        MCList cDiff = new MCList();
        // At least two elements are needed to form one difference.
        if (arg.getList().size() <= 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        for (int i = 1; i < arg.getList().size(); i++) {
            MCObject x1 = arg.getList().get(i);
            MCObject x2 = arg.getList().get(i - 1);
            Complex res = x1.Number.subtract(x2.Number);
            cDiff.getList().add(MCObject.wrapComplex(res));
        }
        cDiff.Status = ErrorCondition.TI_SUCCESS.getValue();
        return cDiff;
    }

    /**
     * Joins both lists into a new list, arg1's elements first, each passed through copy(); two
     * empty inputs give an empty list with a success Status.
     */
    public static MCObject concatenate(MCList arg1, MCList arg2) {
        MCList catLists = new MCList();
        try {
            for (MCObject o : arg1.getList()) {
                catLists.getList().add(o.copy());
            }
            for (MCObject o : arg2.getList()) {
                catLists.getList().add(o.copy());
            }
        } catch (CloneNotSupportedException e) {
            // One failed copy turns the whole result into a data-type error.
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
        }
        catLists.Status = ErrorCondition.TI_SUCCESS.getValue();
        return catLists;
    }

    /**
     * Dispatches on argument count and kinds: one list gives its smallest element; two numbers go
     * to CoreMath.min; a list with a number in either order compares each element with the number;
     * two lists are compared position by position. Any other count is an argument error, and any
     * other pairing of kinds is a data-type error.
     */
    public static MCObject minimum(ArrayList<MCObject> args) {
        if (args.size() == 1) {
            MCObject arg = args.get(0);
            // A single non-list argument has nothing to reduce.
            if (!MCObject.isList(arg)) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            return ListStatistics.minimumOfList((MCList) arg);
        } else if (args.size() == 2) {
            MCObject arg1 = args.get(0);
            MCObject arg2 = args.get(1);

            // The scalar pair is tested first; if CoreMath.min fails, its error code is passed
            // through unchanged.
            if (arg1.isNumeric() && arg2.isNumeric()) {
                Result.ComplexResult minVal = CoreMath.min(arg1.Number, arg2.Number);
                if (minVal.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                    return MCObject.fromStatusCode(minVal.getErrorCode());
                return MCObject.wrapComplex(minVal.getValue());
            } else if (MCObject.isList(arg1) && arg2.isNumeric()) {
                MCList list1 = (MCList) arg1;
                return ListStatistics.minimumWithScalar(list1, arg2);
            } else if (MCObject.isList(arg2) && arg1.isNumeric()) {
                MCList list2 = (MCList) arg2;
                return ListStatistics.minimumWithScalar(list2, arg1);
            } else if (MCObject.isList(arg1) && MCObject.isList(arg2)) {
                MCList list1 = (MCList) arg1;
                MCList list2 = (MCList) arg2;
                return ListStatistics.elementwiseMinimum(list1, list2);
            } else {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        } else {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
        }
    }

    /**
     * Linear scan that keeps the first element unless a later one compares strictly smaller, so
     * among equal values the earliest wins. The returned object is the list's own element, and its
     * Status is set on it directly.
     */
    public static MCObject minimumOfList(MCList arg1) {
        if (arg1.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        MCObject min = arg1.getList().get(0);
        for (MCObject obj : arg1.getList()) {
            // compare uses signed values only when both sides are real, so in {-5, 3i} the element
            // 3i is chosen because its magnitude 3 is below 5.
            if (compare(obj, min) == CompareValue.TI_SMALLER)
                min = obj;
        }
        min.Status = ErrorCondition.TI_SUCCESS.getValue();
        return min;
    }

    /**
     * Builds a new list where each element is replaced by arg2 unless it compares strictly
     * smaller, so {1,5} with 3 gives {1,3}; on ties the scalar object is used. Entries are the
     * original object references.
     */
    public static MCObject minimumWithScalar(MCList arg1, MCObject arg2) {
        if (arg1.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        MCList res = new MCList();
        for (MCObject a : arg1.getList()) {
            if (compare(a, arg2) == CompareValue.TI_SMALLER)
                res.getList().add(a);
            else
                res.getList().add(arg2);
        }
        return res;
    }

    /**
     * Pairs elements by position and keeps x1 only when it is strictly smaller, otherwise x2;
     * {1,5} and {4,2} give {1,2}.
     */
    public static MCObject elementwiseMinimum(MCList arg1, MCList arg2) {
        MCList res = new MCList();
        // Empty lists are rejected before lengths are compared, so two empty lists report invalid
        // dimension.
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1)
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);

        if (arg1.getList().size() != arg2.getList().size())
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);

        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x1 = arg1.getList().get(i);
            MCObject x2 = arg2.getList().get(i);
            if (compare(x1, x2) == CompareValue.TI_SMALLER)
                res.getList().add(x1);
            else
                res.getList().add(x2);
        }
        return res;
    }

    /**
     * Same dispatch as minimum, routed to the maximum helpers and CoreMath.max.
     */
    public static MCObject maximum(ArrayList<MCObject> args) {
        if (args.size() == 1) {
            MCObject arg = args.get(0);
            if (!MCObject.isList(arg)) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            return ListStatistics.maximumOfList((MCList) arg);
        } else if (args.size() == 2) {
            MCObject arg1 = args.get(0);
            MCObject arg2 = args.get(1);

            // Two scalars: the result wraps CoreMath.max's value, or its error code on failure.
            if (arg1.isNumeric() && arg2.isNumeric()) {
                Result.ComplexResult maxVal = CoreMath.max(arg1.Number, arg2.Number);
                if (maxVal.getErrorCondition() != ErrorCondition.TI_SUCCESS)
                    return MCObject.fromStatusCode(maxVal.getErrorCode());
                return MCObject.wrapComplex(maxVal.getValue());
            } else if (MCObject.isList(arg1) && arg2.isNumeric()) {
                MCList list1 = (MCList) arg1;
                return ListStatistics.maximumWithScalar(list1, arg2);
            } else if (MCObject.isList(arg2) && arg1.isNumeric()) {
                MCList list2 = (MCList) arg2;
                return ListStatistics.maximumWithScalar(list2, arg1);
            } else if (MCObject.isList(arg1) && MCObject.isList(arg2)) {
                MCList list1 = (MCList) arg1;
                MCList list2 = (MCList) arg2;
                return ListStatistics.elementwiseMaximum(list1, list2);
            } else {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        } else {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_ARGUMENT);
        }
    }

    /**
     * The first element wins ties because only a strictly bigger one replaces max; like
     * minimumOfList, it returns the element object itself with its Status set.
     */
    public static MCObject maximumOfList(MCList arg) {
        if (arg.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        MCObject max = arg.getList().get(0);
        for (MCObject obj : arg.getList()) {
            if (compare(obj, max) == CompareValue.TI_BIGGER)
                max = obj;
        }
        max.Status = ErrorCondition.TI_SUCCESS.getValue();
        return max;
    }

    /**
     * Keeps an element only when it compares strictly bigger than arg2, otherwise uses arg2; {1,5}
     * with 3 gives {3,5}.
     */
    public static MCObject maximumWithScalar(MCList arg1, MCObject arg2) {
        if (arg1.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        MCList res = new MCList();
        for (MCObject a : arg1.getList()) {
            if (compare(a, arg2) == CompareValue.TI_BIGGER)
                res.getList().add(a);
            else
                res.getList().add(arg2);
        }
        // Marks the new list as successful before returning it.
        res.Status = ErrorCondition.TI_SUCCESS.getValue();
        return res;
    }

    /**
     * Position-wise maximum: x1 when strictly bigger, otherwise x2, so {1,5} and {4,2} give {4,5}.
     */
    public static MCObject elementwiseMaximum(MCList arg1, MCList arg2) {
        MCList res = new MCList();
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1)
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);

        if (arg1.getList().size() != arg2.getList().size())
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);

        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x1 = arg1.getList().get(i);
            MCObject x2 = arg2.getList().get(i);

            if (compare(x1, x2) == CompareValue.TI_BIGGER)
                res.getList().add(x1);
            else
                res.getList().add(x2);
        }
        return res;
    }

    /**
     * Function object for ascending sort: a lone list is sorted, and extra lists are reordered
     * along with it.
     */
    public static MCFunctions.ListVariadicUnaryFunction ascendingSort = new MCFunctions.ListVariadicUnaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return sortAscending(arg1);
        }

        @Override
        public MCObject applyListVariadic(MCList arg1, ArrayList<MCList> others) {
            return sortAscendingBy(arg1, others);
        }
    };

    /**
     * Descending variant of ascendingSort with the same two entry points.
     */
    public static MCFunctions.ListVariadicUnaryFunction descendingSort = new MCFunctions.ListVariadicUnaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return sortDescending(arg1);
        }

        @Override
        public MCObject applyListVariadic(MCList arg1, ArrayList<MCList> others) {
            return sortDescendingBy(arg1, others);
        }
    };

    /**
     * Unary binding to identity(MCList).
     */
    public static MCFunctions.ListUnaryFunction identity = new MCFunctions.ListUnaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return ListStatistics.identity(arg1);
        }
    };

    /**
     * Unary binding to adjacentDifferences.
     */
    public static MCFunctions.ListUnaryFunction adjacentDifferences = new MCFunctions.ListUnaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return ListStatistics.adjacentDifferences(arg1);
        }
    };

    /**
     * One list gives the plain mean; a second list is treated as weights for weightedMean.
     */
    public static MCFunctions.ListUnaryBinaryFunction mean = new MCFunctions.ListUnaryBinaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return ListStatistics.mean(arg1);
        }

        @Override
        public MCObject applyListBinary(MCList arg1, MCList arg2) {
            return ListStatistics.weightedMean(arg1, arg2);
        }
    };

    /**
     * One list gives the median; with a weight list the call goes to percentile, which picks the
     * value at half the total weight.
     */
    public static MCFunctions.ListUnaryBinaryFunction median = new MCFunctions.ListUnaryBinaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return ListStatistics.median(arg1);
        }

        @Override
        public MCObject applyListBinary(MCList arg1, MCList arg2) {
            return ListStatistics.percentile(arg1, arg2);
        }
    };

    /**
     * Unweighted first quartile, or the cumulative-weight form when a weight list is supplied.
     */
    public static MCFunctions.ListUnaryBinaryFunction firstQuartile = new MCFunctions.ListUnaryBinaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return ListStatistics.firstQuartile(arg1);
        }

        @Override
        public MCObject applyListBinary(MCList arg1, MCList arg2) {
            return ListStatistics.firstQuartileWeighted(arg1, arg2);
        }
    };

    /**
     * Unweighted third quartile, or the cumulative-weight form when weights are given.
     */
    public static MCFunctions.ListUnaryBinaryFunction thirdQuartile = new MCFunctions.ListUnaryBinaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return ListStatistics.thirdQuartile(arg1);
        }

        @Override
        public MCObject applyListBinary(MCList arg1, MCList arg2) {
            return ListStatistics.thirdQuartileWeighted(arg1, arg2);
        }
    };

    /**
     * Whole-list sum, or sumRange when start and end positions are given as the two extra
     * arguments.
     */
    public static MCFunctions.ListMixedUnaryFunction sum = new MCFunctions.ListMixedUnaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return ListStatistics.sum(arg1);
        }

        @Override
        public MCObject applyListMixed(MCList arg1, MCObject arg2, MCObject arg3) {
            return ListStatistics.sumRange(arg1, arg2, arg3);
        }
    };

    /**
     * Whole-list product, or productRange over 1-based positions with an overflow check after each
     * step.
     */
    public static MCFunctions.ListMixedUnaryFunction product = new MCFunctions.ListMixedUnaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return ListStatistics.product(arg1);
        }

        @Override
        public MCObject applyListMixed(MCList arg1, MCObject arg2, MCObject arg3) {
            return ListStatistics.productRange(arg1, arg2, arg3);
        }
    };

    /**
     * Sample standard deviation, or its frequency-weighted version when a weight list is passed.
     */
    public static MCFunctions.ListUnaryBinaryFunction standardDeviation = new MCFunctions.ListUnaryBinaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return ListStatistics.standardDeviation(arg1);
        }

        @Override
        public MCObject applyListBinary(MCList arg1, MCList arg2) {
            return ListStatistics.weightedStandardDeviation(arg1, arg2);
        }
    };

    /**
     * Sample variance with divisor n-1, or weightedSampleVariance with integer weights.
     */
    public static MCFunctions.ListUnaryBinaryFunction variance = new MCFunctions.ListUnaryBinaryFunction() {
        @Override
        public MCObject applyListUnary(MCList arg1) {
            return ListStatistics.sampleVariance(arg1);
        }

        @Override
        public MCObject applyListBinary(MCList arg1, MCList arg2) {
            return ListStatistics.weightedSampleVariance(arg1, arg2);
        }
    };

    /**
     * Arithmetic mean: sums all Numbers and divides by the count, so {1,2,6} gives 3.
     */
    public static MCObject mean(MCList arg1) {
        MCObject result = new MCObject();
        if (arg1.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (MCObject c : arg1.getList()) {
            // Only numeric entries that are not real are refused; entries that are not numeric
            // pass this check and are summed through their Number field.
            if (c.isNumeric() && !c.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        Complex temp = Complex.ZERO;
        for (MCObject a : arg1.getList()) {
            temp = temp.add(a.Number);
        }
        // Dividing the complex total by the real count keeps the result real for real inputs.
        temp = temp.divide(new Complex(arg1.getList().size()));
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = temp;
        return result;
    }

    /**
     * Weighted mean sum(x·w)/sum(w). Samples and weights must be real, weights must be
     * non-negative and not all zero. Example: x {1,2,3} with w {1,1,2} gives (1+2+6)/4 = 2.25.
     */
    public static MCObject weightedMean(MCList arg1, MCList arg2) {
        MCObject result = new MCObject();
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (arg2.getList().size() != arg1.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        //Simultaneously checking if ALL weights are zero and if any weights/samples are not REAL
        //Also checking for any weights which are less than zero
        boolean allZero = true;
        // One pass does all three checks, so the first offending index decides which error is
        // returned.
        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x = arg1.getList().get(i);
            MCObject w = arg2.getList().get(i);
            // allZero is updated from the real part before the realness test on the same element;
            // a non-real weight still ends in a data-type error on that iteration.
            if (w.Number.getRealPart() != 0)
                allZero = false;
            if ((x.isNumeric() && !x.isReal()) || (w.isNumeric() && !w.isReal())) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }

            if (w.Number.getRealPart() < 0.0) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);
            }
        }

        // With every weight zero the divisor below would be zero.
        if (allZero) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }

        // The total goes through sum, which is sumRange over positions 1..n.
        MCObject wSum = ListStatistics.sum(arg2); // Checked for invalid lists already
        if (wSum.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(wSum.Status);
        }

        // A second guard against a zero divisor, taken from the complex total.
        if (wSum.isZero()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }

        Complex temp = Complex.ZERO;
        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x = arg1.getList().get(i);
            MCObject w = arg2.getList().get(i);
            temp = temp.add(x.Number.multiply(w.Number));
        }

        temp = temp.divide(wSum.Number);
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = temp;
        return result;
    }

    /**
     * Median of a sorted copy, so the caller's order is preserved: an odd count returns a copy of
     * the middle element and an even count averages the two middle values. {3,1,2} gives 2;
     * {4,1,3,2} gives (2+3)/2 = 2.5.
     */
    public static MCObject median(MCList arg1) {
        if (arg1.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (MCObject c : arg1.getList()) {
            if (c.isNumeric() && !c.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        // A single element is returned as the list's own object rather than through copy().
        if (arg1.getList().size() == 1) {
            return arg1.getList().get(0);
        }
        // Sorting happens on copies because sortAscending reorders in place.
        MCList a1 = new MCList();
        try {
            for (MCObject t : arg1.getList()) {
                a1.getList().add(t.copy());
            }
        } catch (CloneNotSupportedException e) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        // sortAscending records its outcome on a1's Status, which is checked next.
        sortAscending(a1);
        if (a1.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(a1.Status);
        }

        // Integer division n/2 is the middle index for odd n, e.g. 5/2 = 2.
        if (a1.getList().size() % 2 == 1) {
            try {
                return a1.getList().get(a1.getList().size() / 2).copy();
            } catch (CloneNotSupportedException e) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        } else {
            // For even n the middle pair sits at n/2-1 and n/2, i.e. indices 1 and 2 when n is 4.
            MCObject x1 = a1.getList().get(a1.getList().size() / 2 - 1);
            MCObject x2 = a1.getList().get(a1.getList().size() / 2);
            Complex temp = x1.Number.add(x2.Number).divide(new Complex(2.0));
            return MCObject.wrapComplex(temp);
        }
    }

    /**
     * Weighted mode: sums the weight of each distinct real value and returns the value with the
     * largest total, preferring the smaller value on ties. Example: x {2,3,2} with w {1,2,1} gives
     * totals 2→2 and 3→2, a tie, so 2 is returned.
     */
    public static MCObject mode(MCList arg1, MCList arg2) {
        MCObject result = new MCObject();
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (arg2.getList().size() != arg1.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x = arg1.getList().get(i);
            MCObject w = arg2.getList().get(i);
            // Same realness and sign rules as weightedMean, but all-zero weights are allowed here.
            if ((x.isNumeric() && !x.isReal()) || (w.isNumeric() && !w.isReal())) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            if (w.Number.getRealPart() < 0.0) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);
            }
        }
        // A single element is returned directly once its weight has passed the checks.
        if (arg1.getList().size() == 1) {
            return arg1.getList().get(0);
        }

        // Keyed by the real part as a boxed Double, so equal doubles share one total; non-real
        // values were already rejected above.
        HashMap<Double, Double> mp = new HashMap<>();

        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject aux = arg1.getList().get(i);
            Double temp = mp.get(aux.getComplex().getRealPart());
            if (temp == null)
                temp = 0.0;
            // Adds this element's weight to its value's running total; a missing key starts from
            // 0.0.
            temp += arg2.getList().get(i).getComplex().getRealPart();
            mp.put(aux.getComplex().getRealPart(), temp);
        }

        // Starts from the first value with a count of zero, so any positive total replaces it; if
        // every weight is zero, all totals tie at zero and the tie rule settles on the smallest
        // value.
        double modeVal = arg1.getList().get(0).getComplex().getRealPart();
        double maxOccurs = 0;
        for (Double key : mp.keySet()) {
            Double curCount = mp.get(key);
            // HashMap iteration order is unspecified, so the tie-break on the smaller key is what
            // makes the result independent of it.
            if (curCount > maxOccurs ||
                    ((curCount == maxOccurs) && (modeVal > key))) {
                maxOccurs = curCount;
                modeVal = key;
            }
        }

        // Returned as a plain real value built by fromDouble.
        result = MCObject.fromDouble(modeVal);
        return result;
    }

    /**
     * Weighted first quartile: sorts copies of the values with their weights attached, takes
     * cumulative weights, and finds where they reach a quarter of the total. An exact hit averages
     * that value with the next one; otherwise the first value whose cumulative weight exceeds the
     * target is returned. x {1,2,3,4} with equal weights has cumulative {1,2,3,4} and target 1, a
     * hit at the first entry, so (1+2)/2 = 1.5.
     */
    public static MCObject firstQuartileWeighted(MCList arg1, MCList arg2) {
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (arg2.getList().size() != arg1.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        MCList copy1 = new MCList();
        MCList copy2 = new MCList();

        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x = arg1.getList().get(i);
            MCObject w = arg2.getList().get(i);
            // Non-real samples or weights and negative weights all return the same data-type error
            // here.
            if ((x.isNumeric() && !x.isReal()) || (w.isNumeric() && !w.isReal()) || w.Number.getRealPart() < 0.0) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }

            // Copies keep the caller's lists in their order, since sortAscendingBy works in place.
            try {
                copy1.getList().add(x.copy());
                copy2.getList().add(w.copy());
            } catch (CloneNotSupportedException e) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        if (copy1.getList().size() == 1) {
            return copy1.getList().get(0);
        }

        ArrayList<MCList> otherArgs = new ArrayList<MCList>();
        otherArgs.add(copy2);

        // Sorting copy1 also permutes copy2, so each weight stays aligned with its value.
        MCObject tmp = ListStatistics.sortAscendingBy(copy1, otherArgs);

        if (tmp.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(tmp.Status);
        }

        // cumSum2[k] is the total weight of the k+1 smallest values.
        MCObject obj = ListStatistics.cumulativeSum(copy2);
        if (obj.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(obj.Status);
        }

        MCList cumSum2 = (MCList) obj;
        // A zero total would make the quarter target zero, so it is refused as a division by zero.
        if (cumSum2.getList().get(cumSum2.getList().size() - 1).isZero()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }

        // The target is a quarter of the total weight, e.g. a total of 10 gives 2.5.
        double sampleWeight = (1.0 * cumSum2.getList().get(cumSum2.getList().size() - 1).Number.getRealPart()) / 4.0;

        // Stops one short of the end so that x[i+1] in the averaging branch always exists.
        for (int i = 0; i < arg1.getList().size() - 1; i++) {
            MCObject cumVal = cumSum2.getList().get(i);
            if (cumVal.Number.getRealPart() == sampleWeight) {
                MCObject x1 = copy1.getList().get(i);
                MCObject x2 = copy1.getList().get(i + 1);
                Complex temp = x1.Number.add(x2.Number).divide(new Complex(2.0));
                return MCObject.wrapComplex(temp);
            } else if (cumVal.Number.getRealPart() > sampleWeight) {
                return copy1.getList().get(i);
            }
        }

        // Reached only if no earlier cumulative weight met or passed the target; the largest value
        // is returned.
        return copy1.getList().get(copy1.getList().size() - 1);
    }

    /**
     * Weighted third quartile: same preparation as the first-quartile form, but the target is
     * three quarters of the total and the scan runs from the largest value downward. An exact hit
     * averages x[i] and x[i+1]; otherwise the first position whose cumulative weight falls below
     * the target yields x[i+1]. x {1,2,3,4} with equal weights has target 3, an exact hit at the
     * third entry, so (3+4)/2 = 3.5.
     */
    public static MCObject thirdQuartileWeighted(MCList arg1, MCList arg2) {
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (arg2.getList().size() != arg1.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        MCList copy1 = new MCList();
        MCList copy2 = new MCList();

        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x = arg1.getList().get(i);
            MCObject w = arg2.getList().get(i);
            if ((x.isNumeric() && !x.isReal()) || (w.isNumeric() && !w.isReal()) || w.Number.getRealPart() < 0.0) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }

            try {
                copy1.getList().add(x.copy());
                copy2.getList().add(w.copy());
            } catch (CloneNotSupportedException e) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        if (copy1.getList().size() == 1) {
            // The single value is returned from the caller's list rather than from the copy.
            return arg1.getList().get(0);
        }

        ArrayList<MCList> otherArgs = new ArrayList<MCList>();
        otherArgs.add(copy2);

        MCObject tmp = ListStatistics.sortAscendingBy(copy1, otherArgs);

        if (tmp.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(tmp.Status);
        }

        MCObject obj = ListStatistics.cumulativeSum(copy2);
        if (obj.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(obj.Status);
        }

        MCList cumSum2 = (MCList) obj;
        if (cumSum2.getList().get(cumSum2.getList().size() - 1).isZero()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }

        // Three quarters of the total, which is positive because weights are non-negative and the
        // total is not zero.
        double sampleWeight = (3.0 * cumSum2.getList().get(cumSum2.getList().size() - 1).Number.getRealPart()) / 4.0;
        // At i = n-1 the cumulative value is the whole total, which is above the target, so
        // neither branch touches x[i+1] there.
        for (int i = arg1.getList().size() - 1; i >= 0; i--) {
            MCObject cumVal = cumSum2.getList().get(i);
            if (cumVal.Number.getRealPart() == sampleWeight) {
                MCObject x1 = copy1.getList().get(i);
                MCObject x2 = copy1.getList().get(i + 1);
                Complex temp = x1.Number.add(x2.Number).divide(new Complex(2.0));
                return MCObject.wrapComplex(temp);
            } else if (cumVal.Number.getRealPart() < sampleWeight) {
                return copy1.getList().get(i + 1);
            }
        }

        // Returned when every cumulative weight down to index 0 stays above the target without an
        // exact hit.
        return copy1.getList().get(0);
    }

    /**
     * Weighted median by cumulative weight: after sorting value copies with their weights, it
     * returns the first value whose cumulative weight passes half the total, or averages two
     * neighbours when a cumulative weight equals half exactly. x {1,2,3,4} with equal weights
     * gives target 2, a hit at the second value, so (2+3)/2 = 2.5; weights {1,1,5,1} give
     * cumulative {1,2,7,8}, target 4, and return 3.
     */
    public static MCObject percentile(MCList arg1, MCList arg2) {
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (arg2.getList().size() != arg1.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        MCList copy1 = new MCList();
        MCList copy2 = new MCList();

        // allZero tracks the real parts of the weights and is tested after the loop, so a
        // data-type error on any element is reported first.
        boolean allZero = true;
        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x = arg1.getList().get(i);
            MCObject w = arg2.getList().get(i);
            if (w.Number.getRealPart() != 0)
                allZero = false;
            if ((x.isNumeric() && !x.isReal()) || (w.isNumeric() && !w.isReal()) || w.Number.getRealPart() < 0.0) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }

            try {
                copy1.getList().add(x.copy());
                copy2.getList().add(w.copy());
            } catch (CloneNotSupportedException e) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        if (allZero) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }

        // One element needs no search once its weight is known to be non-zero.
        if (copy1.getList().size() == 1) {
            return copy1.getList().get(0);
        }

        ArrayList<MCList> otherArgs = new ArrayList<MCList>();
        otherArgs.add(copy2);

        // Keeps each weight paired with its value while the values are sorted.
        MCObject tmp = ListStatistics.sortAscendingBy(copy1, otherArgs);

        if (tmp.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(tmp.Status);
        }

        MCObject obj = ListStatistics.cumulativeSum(copy2);
        if (obj.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(obj.Status);
        }

        MCList cumSum2 = (MCList) obj;

        if (cumSum2.getList().get(cumSum2.getList().size() - 1).isZero()) {
            MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }

        // Half of the positive total weight.
        double medianWeight = (cumSum2.getList().get(cumSum2.getList().size() - 1).Number.getRealPart()) / 2.0;

        // An exact hit at the last index would need the total to equal half of itself, which the
        // non-zero total rules out, so x[i+1] stays in range.
        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject cumVal = cumSum2.getList().get(i);
            if (cumVal.Number.getRealPart() == medianWeight) {
                MCObject x1 = copy1.getList().get(i);
                MCObject x2 = copy1.getList().get(i + 1);
                Complex temp = x1.Number.add(x2.Number).divide(new Complex(2.0));
                return MCObject.wrapComplex(temp);
            } else if (cumVal.Number.getRealPart() > medianWeight) {
                return copy1.getList().get(i);
            }
        }
        return MCObject.fromErrorValue(ErrorCondition.TI_SUCCESS);
    }

    /**
     * Unweighted first quartile: the median of the lower half of the sorted values, where the
     * lower half is the first n/2 elements, leaving out the middle one for odd n. {1,2,3,4,5}
     * gives the median of {1,2}, which is 1.5.
     */
    public static MCObject firstQuartile(MCList arg1) {
        if (arg1.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (MCObject c : arg1.getList()) {
            if (c.isNumeric() && !c.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        // A single value is its own quartile.
        if (arg1.getList().size() == 1) {
            return arg1.getList().get(0);
        }
        // Sorted on copies so the caller's order is preserved.
        MCList a1 = new MCList();
        for (MCObject t : arg1.getList()) {
            try {
                a1.getList().add(t.copy());
            } catch (CloneNotSupportedException e) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        sortAscending(a1);
        if (a1.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(a1.Status);
        }

        // a2 holds references into the sorted copy; median makes its own copies before sorting
        // again.
        MCList a2 = new MCList();
        for (int i = 0; i < a1.getList().size() / 2; i++) {
            a2.getList().add(a1.getList().get(i));
        }
        return median(a2);
    }

    /**
     * Unweighted third quartile: the median of the upper half of the sorted values, with the
     * middle element left out for odd n. {1,2,3,4,5} gives the median of {4,5} = 4.5, and
     * {1,2,3,4} gives that of {3,4} = 3.5.
     */
    public static MCObject thirdQuartile(MCList arg1) {
        if (arg1.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        for (MCObject c : arg1.getList()) {
            if (c.isNumeric() && !c.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        if (arg1.getList().size() == 1) {
            return arg1.getList().get(0);
        }
        MCList a1 = new MCList();
        try {
            for (MCObject t : arg1.getList()) {
                a1.getList().add(t.copy());
            }
        } catch (CloneNotSupportedException e) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        sortAscending(a1);
        if (a1.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(a1.Status);
        }

        int val = 0;

        // val is the first index of the upper half: n/2+1 for odd n, skipping the middle at n/2,
        // and n/2 for even n; with n = 5 it is 3.
        if (a1.getList().size() % 2 == 1) {
            val = a1.getList().size() / 2 + 1;
        } else
            val = a1.getList().size() / 2;

        MCList a2 = new MCList();
        // Collects the upper half from the end backwards, so a2 is in descending order; median
        // sorts its own copy, so that order does not matter.
        for (int i = a1.getList().size() - 1; i >= val; i--) {
            a2.getList().add(a1.getList().get(i));
        }
        return median(a2);
    }

    /**
     * Sums every element by asking sumRange for positions 1 through n; an empty list fails inside
     * sumRange with invalid dimension.
     */
    public static MCObject sum(MCList arg1) {
        return sumRange(arg1, MCObject.wrapRealImag(1.0, 0.0), MCObject.wrapRealImag(arg1.getList().size(), 0.0));
    }

    /**
     * Sum of pairwise products of two equal-length real lists, e.g. {1,2} and {3,4} give 1·3 + 2·4
     * = 11.
     */
    public static MCObject dotProduct(MCList arg1, MCList arg2) {
        MCObject result = new MCObject();
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        //If arrays are of unequal length then it is an error
        if (arg2.getList().size() != arg1.getList().size()) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        //Checking if any weights/samples are not REAL
        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject a = arg1.getList().get(i);
            MCObject b = arg2.getList().get(i);
            // Only numeric entries that are not real are refused; both lists are fully checked
            // before any product is formed.
            if ((a.isNumeric() && !a.isReal()) || (b.isNumeric() && !b.isReal())) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        Complex temp = Complex.ZERO;
        //Compute the dot product of the arrays
        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x = arg1.getList().get(i);
            MCObject y = arg2.getList().get(i);
            temp = temp.add(x.Number.multiply(y.Number));
        }

        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = temp;

        return result;
    }

    /**
     * Multiplies all elements starting from 1, e.g. {2,3,4} gives 24; unlike productRange, no
     * overflow test is applied between steps.
     */
    public static MCObject product(MCList arg1) {
        MCObject result = new MCObject();
        if (arg1.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        Complex temp = new Complex(1.0);
        for (MCObject a : arg1.getList()) {
            temp = temp.multiply(a.Number);
        }
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = temp;
        return result;
    }

    /**
     * Square root of weightedSampleVariance, so weights must be non-negative integers summing to
     * at least 2; the length checks here match those in the variance method, so the same errors
     * come first.
     */
    public static MCObject weightedStandardDeviation(MCList arg1, MCList arg2) {
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        if (arg2.getList().size() != arg1.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        MCObject result = new MCObject();
        MCObject temp = weightedSampleVariance(arg1, arg2);
        if (temp.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(temp.Status);
        }
        // complexSqrt reports its own error condition, which becomes this call's Status on
        // failure.
        Result.ComplexResult sdVal = MathFunctions.complexSqrt(temp.Number);
        if (sdVal.getErrorCondition() != ErrorCondition.TI_SUCCESS)
            return MCObject.fromStatusCode(sdVal.getErrorCode());
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = sdVal.getValue();
        return result;
    }

    /**
     * Square root of the sample variance; needs at least two elements, since sampleVariance
     * rejects fewer.
     */
    public static MCObject standardDeviation(MCList arg1) {
        if (arg1.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        MCObject result = new MCObject();
        MCObject temp = sampleVariance(arg1);
        if (temp.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(temp.Status);
        }
        Result.ComplexResult sdVal = MathFunctions.complexSqrt(temp.Number);
        if (sdVal.getErrorCondition() != ErrorCondition.TI_SUCCESS)
            return MCObject.fromStatusCode(sdVal.getErrorCode());
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = sdVal.getValue();
        return result;
    }

    /**
     * Runs the same steps as weightedStandardDeviation: length checks, weightedSampleVariance,
     * then complexSqrt.
     */
    public static MCObject weightedStandardDeviationChecked(MCList arg1, MCList arg2) {
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        if (arg2.getList().size() != arg1.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        MCObject result = new MCObject();

        MCObject temp = weightedSampleVariance(arg1, arg2);
        if (temp.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(temp.Status);
        }
        Result.ComplexResult sdVal = MathFunctions.complexSqrt(temp.Number);
        if (sdVal.getErrorCondition() != ErrorCondition.TI_SUCCESS)
            return MCObject.fromStatusCode(sdVal.getErrorCode());
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = sdVal.getValue();
        return result;
    }

    /**
     * Square root of weightedPopulationVariance, which divides by the total weight rather than the
     * total minus one.
     */
    public static MCObject weightedPopulationStandardDeviation(MCList arg1, MCList arg2) {
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        if (arg2.getList().size() != arg1.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        MCObject result = new MCObject();

        MCObject temp = ListStatistics.weightedPopulationVariance(arg1, arg2);
        if (temp.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(temp.Status);
        }
        Result.ComplexResult sdVal = MathFunctions.complexSqrt(temp.Number);
        if (sdVal.getErrorCondition() != ErrorCondition.TI_SUCCESS)
            return MCObject.fromStatusCode(sdVal.getErrorCode());
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = sdVal.getValue();
        return result;
    }

    /**
     * Square root of populationVariance; {1,2,3} gives sqrt(2/3).
     */
    public static MCObject populationStandardDeviation(MCList arg1) {
        if (arg1.getList().size() <= 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        MCObject result = new MCObject();
        MCObject temp = populationVariance(arg1);
        if (temp.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(temp.Status);
        }
        Result.ComplexResult sdVal = MathFunctions.complexSqrt(temp.Number);
        if (sdVal.getErrorCondition() != ErrorCondition.TI_SUCCESS)
            return MCObject.fromStatusCode(sdVal.getErrorCode());
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = sdVal.getValue();
        return result;
    }

    /**
     * Sample variance: squared deviations from the mean are summed and divided by n-1. {1,2,3} has
     * mean 2, squares 1+0+1 = 2, and 2/2 = 1.
     */
    public static MCObject sampleVariance(MCList arg1) {
        // Two elements are the minimum for a non-zero n-1 divisor.
        if (arg1.getList().size() < 2) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        MCObject result = new MCObject();

        for (MCObject c : arg1.getList()) {
            if (c.isNumeric() && !c.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        // mean repeats the realness check; its Status is still checked before its Number is used.
        MCObject mean = mean(arg1);
        if (mean.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(mean.Status);
        }
        Complex sumSquare = new Complex(0.0, 0.0);
        for (MCObject a : arg1.getList()) {
            Complex r = a.Number.subtract(mean.Number);
            // r·r is a complex product, not a squared modulus; for real data the two are equal.
            sumSquare = sumSquare.add(r.multiply(r));
        }
        sumSquare = sumSquare.divide(new Complex(arg1.getList().size() - 1));
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = sumSquare;
        return result;
    }

    /**
     * Population variance: the same sum of squared deviations, divided by n. {1,2,3} gives 2/3.
     */
    public static MCObject populationVariance(MCList arg1) {
        MCObject result = new MCObject();
        if (arg1.getList().size() <= 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }
        for (MCObject c : arg1.getList()) {
            if (c.isNumeric() && !c.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }
        MCObject mean = mean(arg1);
        if (mean.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(mean.Status);
        }
        Complex sumSquare = new Complex(0.0, 0.0);
        for (MCObject a : arg1.getList()) {
            Complex r = a.Number.subtract(mean.Number);
            sumSquare = sumSquare.add(r.multiply(r));
        }
        sumSquare = sumSquare.divide(new Complex(arg1.getList().size(), 0.0));
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = sumSquare;
        return result;
    }

    /**
     * Frequency-weighted sample variance: sum of w·(x-mean)² over (sum of weights - 1), with the
     * mean from weightedMean. x {1,2,3} with w {1,2,1} has mean 2, squared sum 1+0+1 = 2, and 2/3
     * as the result.
     */
    public static MCObject weightedSampleVariance(MCList arg1, MCList arg2) {
        MCObject result = new MCObject();
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (arg2.getList().size() != arg1.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        for (MCObject c : arg1.getList()) {
            if (c.isNumeric() && !c.isReal()) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
        }

        //Checking if any weights are not REAL, not integer or negative
        for (MCObject c : arg2.getList()) {
            if ((c.isNumeric() && !c.isReal())) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }
            // Weights are treated as counts, so a fractional or negative weight such as 1.5 or -1
            // is a domain error.
            if ((!c.Number.isInteger() || c.Number.getRealPart() < 0.0)) {
                return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);
            }
        }

        MCObject sumWeight = sum(arg2);
        if (sumWeight.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(sumWeight.Status);
        }

        // A zero total weight leaves the weighted mean undefined.
        if (sumWeight.Number.getRealPart() == 0) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        }

        // A total of 1 would give a zero divisor in total - 1, so totals below 2 are a domain
        // error.
        if (sumWeight.Number.getRealPart() < 2) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DOMAIN);
        }

        // weightedMean repeats checks already passed here; its Status is still checked.
        MCObject mean = weightedMean(arg1, arg2);
        if (mean.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(mean.Status);
        }

        Complex sumSquare = new Complex(0.0, 0.0);
        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x = arg1.getList().get(i);
            MCObject w = arg2.getList().get(i);
            Complex r = x.Number.subtract(mean.Number);
            sumSquare = sumSquare.add((r.multiply(r)).multiply(w.Number));
        }

        sumSquare = sumSquare.divide(new Complex(sumWeight.Number.getRealPart() - 1.0));
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = sumSquare;
        return result;
    }

    /**
     * Weighted population variance: sum of w·(x-mean)² divided by the total weight. Sign and
     * all-zero checks on the weights happen inside weightedMean. x {1,3} with w {1,1} gives
     * (1+1)/2 = 1.
     */
    public static MCObject weightedPopulationVariance(MCList arg1, MCList arg2) {
        MCObject result = new MCObject();
        if (arg1.getList().size() < 1 || arg2.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        if (arg2.getList().size() != arg1.getList().size()) {
            return MCObject.fromErrorValue(ErrorCondition.TI_ERROR_DIM_MISMATCH);
        }

        //Checking if any weights/samples are not REAL
        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x = arg1.getList().get(i);
            MCObject w = arg2.getList().get(i);
            if ((x.isNumeric() && !x.isReal()) || (w.isNumeric() && !w.isReal())) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
            }

        }

        MCObject sumWeight = sum(arg2);
        if (sumWeight.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            return MCObject.fromStatusCode(sumWeight.Status);
        }

        MCObject mean = weightedMean(arg1, arg2);
        if (mean.Status != ErrorCondition.TI_SUCCESS.getValue()) {
            // On a mean failure the fresh result object is returned carrying only the mean's
            // Status.
            result.Status = mean.Status;
            return result;
        }

        Complex sumSquare = new Complex(0.0, 0.0);
        for (int i = 0; i < arg1.getList().size(); i++) {
            MCObject x = arg1.getList().get(i);
            MCObject w = arg2.getList().get(i);
            Complex r = x.Number.subtract(mean.Number);
            sumSquare = sumSquare.add((r.multiply(r)).multiply(w.Number));
        }

        sumSquare = sumSquare.divide(new Complex(sumWeight.Number.getRealPart()));
        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = sumSquare;
        return result;
    }

    /**
     * Sums positions arg2 through arg3 inclusive, counted from 1; {a,b,c,d} with 2 and 3 gives
     * b+c.
     */
    public static MCObject sumRange(MCList arg1, MCObject arg2, MCObject arg3) {
        MCObject result = new MCObject();
        MCObject count1 = arg2;
        MCObject count2 = arg3;

        if (arg1.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        // Both bounds must be real; anything else falls to the data-type error at the end.
        if (count1.isReal() && count2.isReal()) {
            double startIndex = count1.Number.getRealPart();
            double endIndex = count2.Number.getRealPart();
            // Positions below 1 are a domain error; a position past the end or a start after the
            // end is a dimension error.
            if (((startIndex < 1) || (endIndex < 1))) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
            }

            if ((startIndex > arg1.getList().size()) || (endIndex > arg1.getList().size()) || (startIndex > endIndex)) {
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
            }

            // Indices are 1-based
            Complex sum = Complex.ZERO;
            // The start is truncated by the int cast while the end is compared as a double, so
            // start 1.5 begins at position 1 and end 3.7 stops after position 3.
            for (int i = (int) startIndex; i <= endIndex; i++) {
                sum = sum.add(arg1.getList().get(i - 1).Number);
            }
            result.Status = ErrorCondition.TI_SUCCESS.getValue();
            result.Number = sum;
            return result;

        } else {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }
    }

    /**
     * Product of positions arg2 through arg3 inclusive, counted from 1; {2,3,4} with 1 and 3 gives
     * 24.
     */
    public static MCObject productRange(MCList arg1, MCObject arg2, MCObject arg3) {
        MCObject result = new MCObject();

        MCObject count1 = arg2;
        MCObject count2 = arg3;

        if (arg1.getList().size() < 1) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        // Only numeric bounds that are not real are refused here; their real parts are then used
        // as positions.
        if ((count1.isNumeric() && !count1.isReal()) || (count2.isNumeric() && !count2.isReal())) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        }

        double startIndex = count1.Number.getRealPart();
        double endIndex = count2.Number.getRealPart();
        // Same bound rules as sumRange: below 1 is a domain error, past the end or reversed is a
        // dimension error.
        if (((startIndex < 1) || (endIndex < 1))) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }

        if ((startIndex > arg1.getList().size()) || (endIndex > arg1.getList().size()) || (startIndex > endIndex)) {
            return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }

        Complex temp = new Complex(1.0, 0.0);

        // Indices are 1-based
        for (int i = (int) startIndex; i <= endIndex; i++) {
            temp = temp.multiply(arg1.getList().get(i - 1).Number);
            // Checked after every multiplication, so the first overflow ends the loop with an
            // overflow error.
            if (CUtility.hasOverflow(temp))
                return MCObject.fromErrorValue(CUtility.ErrorCondition.TI_ERROR_OVERFLOW);
        }

        result.Status = ErrorCondition.TI_SUCCESS.getValue();
        result.Number = temp;
        return result;
    }

    /**
     * Orders two objects for sorting, min and max. When both are real it uses signed values, so -3
     * is smaller than 2; otherwise it uses magnitudes, so 3i is bigger than -2 because 3 > 2. If
     * either value is NaN, neither < nor > holds and the result is equal.
     */
    public static CompareValue compare(MCObject arg1, MCObject arg2) {
        double val1, val2;
        // Real values compare by value, others by magnitude
        if (arg1.isReal() && arg2.isReal()) {
            val1 = arg1.Number.getRealPart();
            val2 = arg2.Number.getRealPart();
        } else {
            val1 = arg1.Number.abs();
            val2 = arg2.Number.abs();
        }
        if (val1 < val2)
            return CompareValue.TI_SMALLER;
        else if (val1 > val2)
            return CompareValue.TI_BIGGER;
        else
            return CompareValue.TI_EQUAL;
    }

    /**
     * Starts the recursive in-place sort over the whole list; storeMap must have the same length
     * and is permuted in step.
     */
    private static MCObject sortWithIndices(ArrayList<MCObject> arg, ArrayList<Integer> storeMap) {
        return partitionAscending(arg, storeMap, 0, arg.size() - 1);
    }

    /**
     * Hoare-style quicksort step on arg[begin..end]: i scans up past elements smaller than the
     * pivot, j scans down past bigger ones, and out-of-place pairs are swapped together with their
     * storeMap entries. When the scans cross, [begin..j] and [j+1..end] are sorted recursively.
     * The pivot object is held in a local, so later swaps do not change what it compares against.
     */
    private static MCObject partitionAscending(ArrayList<MCObject> arg, ArrayList<Integer> storeMap, int begin, int end) {
        // Ranges of zero or one element are already sorted.
        if (begin >= end) {
            return MCObject.fromErrorValue(ErrorCondition.TI_SUCCESS);
        }

        int i = begin - 1;
        int j = end + 1;

        // Middle element as pivot
        MCObject pivot = arg.get((begin + end) / 2);
        while (true) {
            // The pivot lies inside the range, so the upward scan stops at or before it on the
            // first pass.
            do {
                i++;
            } while (compare(arg.get(i), pivot) == CompareValue.TI_SMALLER);

            do {
                j--;
            } while (compare(arg.get(j), pivot) == CompareValue.TI_BIGGER);

            // Once the scans cross, no element at or before j compares bigger than the pivot and
            // none after j compares smaller.
            if (i >= j) {
                partitionAscending(arg, storeMap, begin, j);
                partitionAscending(arg, storeMap, j + 1, end);
                return MCObject.fromErrorValue(ErrorCondition.TI_SUCCESS);
            }

            // When the two stopped elements compare equal they stay where they are, and both scans
            // move on.
            if (compare(arg.get(i), arg.get(j)) == CompareValue.TI_EQUAL) {
                continue;
            }

            //Swap
            MCObject tmp = arg.get(i);
            arg.set(i, arg.get(j));
            arg.set(j, tmp);

            //Update storeMap
            int val1 = storeMap.get(i);
            // Mirrors the swap in storeMap so each entry keeps the original index of the element
            // at the same position.
            storeMap.set(i, storeMap.get(j));
            storeMap.set(j, val1);
        }
    }

    /**
     * Entry point for the descending sort over the whole list.
     */
    private static MCObject sortWithIndicesDescending(ArrayList<MCObject> arg, ArrayList<Integer> storeMap) {
        return partitionDescending(arg, storeMap, 0, arg.size() - 1);
    }

    /**
     * Descending version of partitionAscending: the upward scan passes elements bigger than the
     * pivot and the downward scan passes smaller ones. Unlike the ascending version, stopped
     * elements are swapped even when they compare equal.
     */
    private static MCObject partitionDescending(ArrayList<MCObject> arg, ArrayList<Integer> storeMap, int begin, int end) {
        if (begin >= end) {
            return MCObject.fromErrorValue(ErrorCondition.TI_SUCCESS);
        }

        int i = begin - 1;
        int j = end + 1;

        // Middle element as pivot
        MCObject pivot = arg.get((begin + end) / 2);
        while (true) {
            do {
                i++;
            } while (compare(arg.get(i), pivot) == CompareValue.TI_BIGGER);

            do {
                j--;
            } while (compare(arg.get(j), pivot) == CompareValue.TI_SMALLER);

            // After the scans cross, [begin..j] holds values not smaller than the pivot and
            // [j+1..end] values not bigger.
            if (i >= j) {
                partitionDescending(arg, storeMap, begin, j);
                partitionDescending(arg, storeMap, j + 1, end);
                return MCObject.fromErrorValue(ErrorCondition.TI_SUCCESS);
            }

            //Swap
            MCObject tmp = arg.get(i);
            arg.set(i, arg.get(j));
            arg.set(j, tmp);

            //Update storeMap
            int val1 = storeMap.get(i);
            // Keeps storeMap aligned with the swap just made in arg.
            storeMap.set(i, storeMap.get(j));
            storeMap.set(j, val1);
        }
    }
}
