/*
 * Permutations, combinations, factorials and random draws, each returning a Result whose
 * CUtility.ErrorCondition marks domain or overflow failures instead of throwing. Counting methods
 * build products step by step and stop with an overflow condition once CUtility.isOverflow flags
 * the running value. The random methods each create a new java.util.Random for the call, so no
 * generator state is shared between them; shuffledRange instead returns an MCObject list, or an
 * MCObject error.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.GammaFunctions;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfunction.MCFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

abstract public class ProbabilityMath {

    /**
     * Adapters exposing the static methods through MCFunctions interfaces; each forwards its
     * arguments unchanged.
     */
    public static MCFunctions.RealBinaryFunction permutation = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double a, double b) {
            return ProbabilityMath.permutation(a, b);
        }
    };

    public static MCFunctions.RealBinaryFunction combination = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double a, double b) {
            return ProbabilityMath.combination(a, b);
        }
    };

    public static MCFunctions.RealUnaryFunction factorial = new MCFunctions.RealUnaryFunction() {
        @Override
        public Result.RealResult applyRealUnary(double value) {
            return ProbabilityMath.factorial(value);
        }
    };

    public static MCFunctions.RealBinaryFunction randomInteger = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double a, double b) {
            return ProbabilityMath.randomInteger(a, b);
        }
    };

    public static MCFunctions.RealBinaryFunction randomNormal = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double a, double b) {
            return ProbabilityMath.randomNormal(a, b);
        }
    };

    public static MCFunctions.RealBinaryFunction randomBinomial = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double a, double b) {
            return ProbabilityMath.randomBinomial(a, b);
        }
    };

    /**
     * Returns a fresh Random's nextDouble, so the value lies in [0, 1) and the condition is always
     * success.
     */
    public static Result.RealResult random() {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        result.setValue(new Random().nextDouble());
        return result;
    }

    /**
     * Multiplies n-r+1 up to n, e.g. n=5, r=2 gives 4 * 5 = 20; r=0 starts above n, skips the loop
     * and returns 1, and n<r returns 0.
     */
    public static Result.RealResult permutation(double n, double r) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (!CUtility.isIntegerInRange(n, 0, 1e14) || !CUtility.isIntegerInRange(r, 0, 1e14)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else {
            result.setValue(1);
            if (n < r) {
                result.setValue(0);
            } else {
                // Each counter is rebuilt with floor(x + 1.5) so it stays on whole numbers even
                // for large doubles.
                for (double i = Math.floor(n - r + 1.5); i <= n; i = Math.floor(i + 1.5)) {
                    result.setValue(result.getValue() * i);
                    // On overflow the partial product is replaced with NaN before the condition is
                    // set, so a caller sees no value.
                    if (CUtility.isOverflow(result.getValue())) {
                        result.setValue(Double.NaN);
                        result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_OVERFLOW);
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Both arguments must be integers in 0..1e14; n less than r gives 0 rather than an error.
     */
    public static Result.RealResult combination(double n, double r) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (!CUtility.isIntegerInRange(n, 0, 1e14) || !CUtility.isIntegerInRange(r, 0, 1e14)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else if (n < r) {
            result.setValue(0);
        } else {
            // This product is discarded by the reset below
            for (double i = (long) n; i > n - r; --i) {
                result.setValue(result.getValue() * i);
            }

            result.setValue(1);
            // Multiplies by the next top factor and divides by the next bottom factor in turn,
            // e.g. n=5, r=2 gives 1 * 4 / 1 = 4, then 4 * 5 / 2 = 10; r=0 skips the loop and
            // leaves 1.
            for (double d1 = 1, d2 = Math.floor(n + 1.5 - r); d1 <= r; d1 = Math.floor(d1 + 1.5), d2 = Math.floor(d2 + 1.5)) {
                result.setValue(result.getValue() * d2 / d1);
                if (CUtility.isOverflow(result.getValue())) {
                    result.setValue(Double.NaN);
                    result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_OVERFLOW);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Values outside -170..170 report overflow rather than a domain error; integers use a product
     * loop and other values use GammaFunctions.gamma(n + 1).
     */
    public static Result.RealResult factorial(double n) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (!CUtility.isInRange(n, -170, 170)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_OVERFLOW);
        } else if (CUtility.isInteger(n)) {
            result.setValue(1);
            // Counts n down to zero, e.g. 5 gives 5 * 4 * 3 * 2 * 1 = 120, and 0 skips the loop
            // and returns 1.
            for (; n != 0; --n) {
                result.setValue(result.getValue() * n);
                if (CUtility.isOverflow(result.getValue())) {
                    result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_OVERFLOW);
                    break;
                }
            }
        } else {
            result.setValue(GammaFunctions.gamma(n + 1));
        }
        return result;
    }

    /**
     * Returns a uniform integer between the two bounds, both inclusive, in whichever order they
     * are given.
     */
    public static Result.RealResult randomInteger(double aValue, double bValue) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (!CUtility.isIntegerInRange(aValue, -1e14, 1e14) || !CUtility.isIntegerInRange(bValue, -1e14, 1e14)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else {
            double a = aValue;
            double b = bValue;
            // Swaps the bounds so that a is the lower one before the span is computed.
            if (a > b) {
                a = bValue;
                b = aValue;
            }

            if (a == b) {
                result.setValue(a);
            } else {
                // nextInt excludes its bound, so the +1 lets b be drawn: bounds 3 and 7 give
                // nextInt(5) in 0..4, shifted to 3..7.
                result.setValue(a + (new Random()).nextInt((int) (b - a) + 1));
            }
        }
        return result;
    }

    /**
     * Scales a standard normal draw by sdValue and shifts it by meanValue; both only need to lie
     * in -1e14..1e14, and sdValue is not checked for sign.
     */
    public static Result.RealResult randomNormal(double meanValue, double sdValue) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (!CUtility.isInRange(meanValue, -1e14, 1e14) || !CUtility.isInRange(sdValue, -1e14, 1e14)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else {
            result.setValue(meanValue + (new Random().nextGaussian()) * sdValue);
        }
        return result;
    }

    /**
     * Counts successes over noTrials independent draws, each succeeding when nextDouble is below
     * probSuc; because nextDouble lies in [0, 1), probSuc 0 always yields 0 and probSuc 1 always
     * yields noTrials.
     */
    public static Result.RealResult randomBinomial(double noTrials, double probSuc) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (!CUtility.isIntegerInRange(noTrials, 1, 1e14) || !CUtility.isInRange(probSuc, 0, 1)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else {
            int noSuc = 0;
            Random rand = new Random();
            for (int i = 0; i < noTrials; i++) {
                if (rand.nextDouble() < probSuc) {
                    noSuc++;
                }
            }
            result.setValue(noSuc);
        }
        return result;
    }

    /**
     * Builds a shuffled list of every integer between the two bounds, both inclusive, e.g. 5 and 2
     * give 2, 3, 4 and 5 in random order.
     */
    public static MCObject shuffledRange(double aValue, double bValue) {
        if (!CUtility.isIntegerInRange(aValue, -1e14, 1e14) || !CUtility.isIntegerInRange(bValue, -1e14, 1e14)) {
            return MCObject.fromErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        }
        int lower = (int) Math.min(aValue, bValue);
        // upper is one past the larger bound, so range equals the element count.
        int upper = (int) Math.max(aValue, bValue) + 1;
        int range = upper - lower;
        // The size is checked in double so that wide ranges cannot wrap around the int limit
        if (Math.max(aValue, bValue) - Math.min(aValue, bValue) + 1 > 999) {
            return MCObject.fromErrorCondition(CUtility.ErrorCondition.TI_ERROR_INVALID_DIM);
        }
        ArrayList<Integer> elements = new ArrayList<>();
        for (int i = lower; i < upper; i++) {
            elements.add(i);
        }
        // Collections.shuffle with no Random argument uses its own default source of randomness.
        Collections.shuffle(elements);
        MCObject.MCList result = new MCObject.MCList();
        for (int i = 0; i < range; i++) {
            result.getList().add(MCObject.fromReal((double) elements.get(i)));
        }

        return result;
    }

}
