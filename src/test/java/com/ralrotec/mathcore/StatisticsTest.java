/*
 * Calls the 1-Var Stats, regression and distribution builtins through MathArgs.call. Most are
 * checked on data that fit exactly, so the expected coefficients are round numbers, and results
 * are read by key from the returned dictionaries. One test passes lists of different lengths and
 * reads the error code instead of a value.
 */
package com.ralrotec.mathcore;

import static com.ralrotec.mathcore.MathArgs.call;
import static com.ralrotec.mathcore.MathArgs.entry;
import static com.ralrotec.mathcore.MathArgs.list;
import static com.ralrotec.mathcore.MathArgs.real;
import static org.junit.Assert.assertEquals;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.mcfoundation.MCObject;

import org.junit.Test;

/** 1-Var Stats, regressions and distributions through the builtins initialize() registers. */
public class StatisticsTest {

    /** 1-Var Stats (oneVarStatsFunction). */
    @Test
    public void oneVarStatsOfOneToFour() {
        // The mean of 1..4 is 2.5. The squared deviations sum to 5, so Sx = √(5/3) ≈ 1.2910. The
        // median is the average of 2 and 3.
        MCObject stats = call(BuiltinFunctionTable.oneVarStatsFunction, list(1, 2, 3, 4));
        assertEquals(2.5, entry(stats, "x\u0305"), 1e-12);
        assertEquals(1.2910, entry(stats, "Sx"), 1e-4);
        assertEquals(4.0, entry(stats, "n"), 0.0);
        assertEquals(2.5, entry(stats, "Med"), 1e-12);
    }

    /** LinReg(ax+b) (linRegAxbFunction). */
    @Test
    public void linearRegressionAxPlusB() {
        // The points lie on y = 2x exactly, so a = 2, b = 0 and r = 1.
        MCObject fit = call(BuiltinFunctionTable.linRegAxbFunction, list(1, 2, 3), list(2, 4, 6));
        assertEquals(2.0, entry(fit, "a"), 1e-12);
        assertEquals(0.0, entry(fit, "b"), 1e-12);
        assertEquals(1.0, entry(fit, "r"), 1e-12);
    }

    /** LinReg(a+bx) (linRegAbxFunction) swaps the coefficients of the same fit. */
    @Test
    public void linearRegressionAPlusBx() {
        // The points lie on y = 1 + 2x. In this form, a is the intercept and b is the slope.
        MCObject fit = call(BuiltinFunctionTable.linRegAbxFunction, list(1, 2, 3), list(3, 5, 7));
        assertEquals(1.0, entry(fit, "a"), 1e-12);
        assertEquals(2.0, entry(fit, "b"), 1e-12);
    }

    /** QuadReg (quadRegFunction): y = x² + 1. */
    @Test
    public void quadraticRegression() {
        // 0, 1, 2, 3 map to 1, 2, 5, 10, which are the points of x² + 1.
        MCObject fit = call(BuiltinFunctionTable.quadRegFunction, list(0, 1, 2, 3), list(1, 2, 5, 10));
        assertEquals(1.0, entry(fit, "a"), 1e-9);
        assertEquals(0.0, entry(fit, "b"), 1e-9);
        assertEquals(1.0, entry(fit, "c"), 1e-9);
    }

    /** ExpReg (expRegFunction): y = 2·3^x. */
    @Test
    public void exponentialRegression() {
        // 2·3^x for x = 0 to 3 gives 2, 6, 18, 54.
        MCObject fit = call(BuiltinFunctionTable.expRegFunction, list(0, 1, 2, 3), list(2, 6, 18, 54));
        assertEquals(2.0, entry(fit, "a"), 1e-9);
        assertEquals(3.0, entry(fit, "b"), 1e-9);
    }

    @Test
    public void regressionRejectsListsOfDifferentLength() {
        // Three x values against two y values give a dimension mismatch.
        assertEquals(ErrorCondition.TI_ERROR_DIM_MISMATCH, MathArgs.status(call(BuiltinFunctionTable.linRegAxbFunction, list(1, 2, 3), list(2, 4))));
    }

    /** normalcdf (normalCdfFunction), binompdf (binomPdfFunction), invNorm (invNormFunction). */
    @Test
    public void distributions() {
        // The area within one standard deviation of the standard normal is about 0.6827.
        assertEquals(0.6827, call(BuiltinFunctionTable.normalCdfFunction, real(-1), real(1), real(0), real(1)).Number.getRealPart(), 1e-4);
        // C(10,5)/2^10 = 252/1024 = 0.24609375.
        assertEquals(0.24609375, call(BuiltinFunctionTable.binomPdfFunction, real(10), real(0.5), real(5)).Number.getRealPart(), 1e-12);
        // The standard normal's 0.975 quantile is about 1.959964.
        assertEquals(1.959964, call(BuiltinFunctionTable.invNormFunction, real(0.975)).Number.getRealPart(), 1e-6);
    }
}
