/*
 * Solves 2×2 and 3×3 linear systems by Cramer's rule and quadratics and cubics in closed form. It
 * also provides number helpers for degree–minute–second splitting, fraction recovery, Miller–Rabin
 * primality and next-prime search. The function-based solvers probe a caller's function at a few
 * integer points and rebuild the coefficients of the assumed linear or polynomial form. They clean
 * those coefficients with roundSignificant and toFraction, solve, then confirm each answer with
 * short Newton runs and with the fixed samplePoints. Settings and results are static: angleMode,
 * roundingMode and fractionDigits steer the math wrappers, domainError flags failures, and core
 * routines write determinants and discriminants into whichever SolverState the static state field
 * holds.
 */
package com.ralrotec.mathcore;

import android.util.MutableDouble;
import android.util.MutableInt;

import com.ralrotec.cfoundation.CUtility.ComplexArrayFunction;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CUtility.ScalarFunction;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result.RealResult;

/**
 * All members are static, so the mode settings, the error flag and the state field are shared by
 * every caller of every method here.
 */
public class EquationSolver {
    /**
     * toFraction reads this as its digit limit when it is above 9, and sets it to 0 on entry.
     */
    public static int fractionDigits;
    /**
     * Angle unit used by cosine and arcCosine: 0 converts with 180 per half turn (degrees), 2 with
     * 200 per half turn, and any other value passes radians through unchanged; solveCubic sets 1
     * for its trigonometric branch and restores the old value afterwards.
     */
    protected static int    angleMode;
    /**
     * When non-zero, squareRoot, absolute, cosine, arcCosine, log10 and power pass their results
     * through roundSignificant; when exactly 1, the linear solvers also round their solutions.
     */
    protected static int    roundingMode;
    /**
     * Set to 1 on a singular system, a zero or oversized leading quadratic coefficient, an
     * out-of-range cosine argument or a power domain failure; power clears it to 0 at its start.
     */
    protected static int    domainError;
    /**
     * Result sink for the core solvers: the Full wrappers replace it with a fresh object, and the
     * function solvers point it at the caller's outState before they call solveLinear2,
     * solveLinear3, solveQuadratic or solveCubic.
     */
    protected static SolverState state = new SolverState();
    /**
     * Each base is tried in turn by isProbablePrime, and one base that shows n composite is enough
     * to reject it.
     */
    public static final long[] millerRabinBases = {2, 3, 5, 7, 11, 13, 17};
    public static final long millerRabinBaseCount = millerRabinBases.length;
    /**
     * Thirty fixed probe inputs used by the verification loops: solveLinear2Complex walks them as
     * overlapping pairs, solveLinear3Complex as overlapping triples, solveFunctionCubic uses all
     * 30 and solveFunctionQuadratic the first 20 or all 30.
     */
    public static final double[] samplePoints = {-97, -95, -93, -91, -84, -52, -42, -30, -17, -12, -10, -8, -7, -2, 0, 2, 3, 4, 10, 12, 15, 19, 21, 30, 84, 88, 91, 93, 95, 97};
    public static final int samplePointCount = samplePoints.length;

    // ------------------------------------------------------------------
    // gcd
    public static long gcd(long a, long b) {
        // Euclid's algorithm by repeated remainder; for (12, 18) the pairs go (18, 12), (12, 6),
        // (6, 0) and 6 is returned. gcd(0, 0) returns 0, and with negative inputs the sign follows
        // Java's remainder.
        while (b != 0) {
            long tmp = a % b;
            a  = b;
            b  = tmp;
        }
        return a;
    }

    /**
     * Builds mantissa × 10^exponent, so scientific(1.0, -13) gives 1e-13.
     */
    public static double scientific(double mantissa, double exponent) {
        return mantissa * Math.pow(10.0, exponent);
    }

    /**
     * Splits |value| into whole degrees, whole minutes and fractional seconds and returns 1. It
     * returns 0 without touching the outputs when the magnitude exceeds the int range, since the
     * parts are formed by int casts. Example: 12.5125 gives 12, then 0.5125 × 60 = 30.75 gives 30
     * minutes, then 0.75 × 60 gives 45 seconds.
     */
    public static int toDms(double value, MutableDouble degrees, MutableDouble minutes, MutableDouble seconds) {
        double absVal = Math.abs(value);
        if (absVal > 2147483647.0)
            return 0;
        // The cast truncates toward zero; absVal is non-negative here, so this is the floor.
        degrees.value = (int)absVal;
        absVal = (absVal - degrees.value) * 60.0;
        minutes.value = (int)absVal;
        seconds.value = (absVal - minutes.value) * 60.0;
        // Seconds within 5e-6 of 60 are carried into minutes so the output never shows 59.99999
        // seconds; minutes are whole numbers, so the test against 59.2 fires only when the carry
        // has made them 60, which then carries into degrees.
        if (seconds.value > 59.999995) {
            minutes.value += 1;
            seconds.value = 0;
            if (minutes.value > 59.2) {
                degrees.value += 1;
                minutes.value = 0;
            }
        }
        // Only degrees carry the sign; minutes and seconds stay non-negative.
        if (value < 0)
            degrees.value = -degrees.value;
        return 1;
    }

    // ------------------------------------------------------------------
    // toFraction
    public static int toFraction(double value, MutableDouble outNum, MutableDouble outDen) {
        // Returns 1 and writes a numerator and denominator when a non-integer value matches a
        // fraction with at most 9 digits on each side, else 0. On a 0 result the outputs may still
        // have been written. Three direct searches are tried by magnitude, then a mediant search,
        // then the fraction is made improper, sign-corrected and size-checked.
        int savedFractionDigits = fractionDigits;
        fractionDigits = 0;
        boolean negative = false;
        if (value < 0) {
            value    = -value;
            negative = true;
        }

        // Values beyond the int range, exact integers and values below 1e-14 have no fraction to
        // report.
        if (value > 2147483647.0)
            return 0;
        int intPart = (int)value;
        if (value == intPart)
            return 0;
        if (value < 1e-14)
            return 0;

        // digits1 counts the decimal digits of the integer part, e.g. 123 gives 3.
        int digits1 = 1;
        for (double tmp = intPart; tmp >= 10; tmp /= 10)
            digits1++;

        // The match tolerance loosens as the integer part grows, since a double carries only about
        // 15 significant digits: 2.75 gives 1e-14 and 123.4 gives 1e-12.
        double error = scientific(1.0, -(15 - digits1));
        double fracPart = value - intPart;
        if (Math.abs(fracPart - error) < 1e-12)
            return 0;

        boolean isDecimal = false;
        boolean found      = false;
        // set when one of the direct searches produced a candidate
        boolean matched    = false;

        // For values below 1 each numerator d from 1 to 100 implies denominator d/value. The test
        // on the next line holds up to rounding for any d, so the whole-number test on rep
        // decides. Counting d up from 1 finds the smallest numerator first, which leaves the
        // fraction in lowest terms, e.g. 0.375 fails at d = 1 (2.67) and d = 2 (5.33) and matches
        // at d = 3 with 8.
        if (value < 1.0) {
            for (double d = 1.0; d <= 100.0; d += 1.0) {
                double rep = d / value;
                if (Math.abs(value - (d / rep)) <= error) {
                    double diff  = rep - (long)rep;
                    if (Math.abs(diff) > 1e-7 && Math.abs(1.0 - diff) > 1e-7)
                        continue;
                    outNum.value  = (long)d;
                    // Adding 1e-7 before truncating keeps a rep such as 7.99999999 from becoming
                    // 7.
                    outDen.value  = (long)(rep + 1e-7);
                    found      = true;
                    matched    = true;
                    break;
                }
            }
        } else if (fracPart < 1.0) {
            // Scales the fractional part by 1, 10, up to 100000 and takes the first power at which
            // truncation loses nothing within the tolerance. For 2.75 the fraction 0.75 fails at 1
            // and at 10 (7.5 truncates to 7) and matches at 100 as 75/100.
            for (double pow10 = 1.0; pow10 <= 100000.0; pow10 *= 10.0) {
                double scaled = fracPart * pow10;
                int    part   = (int)scaled;
                if (Math.abs(part / pow10 - fracPart) <= error) {
                    isDecimal = true;
                    outNum.value = (long)scaled;
                    outDen.value = (long)pow10;
                    found     = true;
                    matched   = true;
                    break;
                }
            }
        } else if (value < 1e9) {
            for (double pow10 = 10.0; pow10 <= 100.0; pow10 *= 10.0) {
                double scaled = value * pow10;
                if (scaled == (long)value) {
                    isDecimal = true;
                    found     = false;
                    matched   = true;
                    outNum.value = scaled;
                    outDen.value = pow10;
                    break;
                }
            }
        }

        // With no direct match, fractional parts under 1e-5 are rejected before the mediant
        // search.
        if (!matched) {
            if (fracPart < 1e-5)
                return 0;

            // Stern-Brocot search for the fractional part
            double a = 0, b = 1, c = 1, e = 1;
            while (true) {
                double numerator   = a + b;
                double denominator = c + e;
                double candidate   = numerator / denominator;
                // Stops once numerator × denominator passes 1e10, which bounds both the number of
                // steps and the size of the fraction.
                if (numerator * denominator > 1e10)
                    return 0;
                if (Math.abs(fracPart - candidate) <= error) {
                    outNum.value = numerator;
                    outDen.value = denominator;
                    found = true;
                    break;
                }
                if (fracPart < candidate) {
                    b = numerator;
                    e = denominator;
                } else {
                    c = denominator;
                    a = numerator;
                }
            }
        }

        if (outNum.value > 2147483647.0 || outDen.value > 2147483647.0)
            return 0;
        // A numerator equal to its denominator stands for a whole number, which is not reported as
        // a fraction.
        if (outNum.value == outDen.value)
            return 0;

        // Folds the whole part in to make an improper fraction. Any common divisor of the
        // fractional numerator and denominator also divides whole × den + num, so one gcd reduces
        // both. For 2.75: 2 × 100 + 75 = 275 over 100, gcd(75, 100) = 25, giving 11/4.
        if (value > 1.0) {
            long whole    = (long)value;
            if (outNum.value > 2147483647.0)
                return 0;
            long combinedNum = (long)(whole * outDen.value + outNum.value);
            long combinedDen = (long)outDen.value;
            long g           = gcd((long)outNum.value, (long)outDen.value);
            outNum.value     = combinedNum / g;
            outDen.value     = combinedDen / g;
        }

        if (found) {
            // Decimal matches may use 12 digits in all, others 9, or the saved fractionDigits when
            // it is above 9. In every case each side is capped at 9 digits; 11/4 uses 3 digits and
            // passes.
            int limit      = isDecimal ? 12 : 9;
            if (savedFractionDigits != 0 && savedFractionDigits > 9)
                limit = savedFractionDigits;

            long totalDigits = 0;
            long numCopy     = (long)outNum.value;
            long denCopy     = (long)outDen.value;
            int nd = 0;
            while (numCopy > 0) {
                numCopy /= 10;
                totalDigits++;
                nd++;
            }
            int dd = 0;
            while (denCopy > 0) {
                denCopy /= 10;
                totalDigits++;
                dd++;
            }

            // The sign removed at the start is restored on the numerator only, and only for an
            // accepted fraction.
            if (totalDigits > limit || nd > 9 || dd > 9) {
                found = false;
            } else if (negative == true) {
                outNum.value = -outNum.value;
            }
        }

        return found ? 1 : 0;
    }

    /**
     * Determinant of the rows passed in: degree 2 reads only the first two entries of row0 and
     * row1 and ignores row2. Degree 3 applies the rule of Sarrus, and any other degree returns 0.
     * Example for degree 2 with {1, 2} and {3, 4}: 1·4 − 2·3 = −2.
     */
    public static double determinant(double[] row0, double[] row1, double[] row2, int degree) {
        double det = 0.0;
        if (degree == 2)
            det = row0[0] * row1[1] - row0[1] * row1[0];
        if (degree == 3)
            det = row0[0] * row1[1] * row2[2]
                + row1[0] * row2[1] * row0[2]
                + row2[0] * row0[1] * row1[2]
                - row0[0] * row2[1] * row1[2]
                - row1[0] * row0[1] * row2[2]
                - row2[0] * row1[1] * row0[2];
        return det;
    }

    // ------------------------------------------------------------------
    // solveLinear2
    public static int solveLinear2(double[] eq0, double[] eq1,
                                   MutableDouble outX, MutableDouble outY) {
        // Each equation array holds {x coefficient, y coefficient, constant} for ax + by = c. A, B
        // and Ainv gather the x, y and constant columns. Cramer's rule then gives x = det(C,
        // B)/det(A, B) and y = det(A, C)/det(A, B); the degree-2 determinant ignores its third
        // argument, so B fills that slot.
        double[] A     = {0.0, 0.0};
        double[] B     = {0.0, 0.0};
        double[] Ainv  = {0.0, 0.0};
        double[] det   = {0.0, 0.0};

        A[0] = eq0[0]; A[1] = eq1[0];
        B[0] = eq0[1]; B[1] = eq1[1];
        Ainv[0] = eq0[2]; Ainv[1] = eq1[2];

        double mainDet = determinant(A, B, B, 2);
        det[0]         = determinant(Ainv, B, B, 2);
        det[1]         = determinant(A, Ainv, B, 2);

        // Example x + y = 3, x − y = 1: mainDet = 1·(−1) − 1·1 = −2, det[0] = 3·(−1) − 1·1 = −4
        // and det[1] = 1·1 − 1·3 = −2, so x = 2 and y = 1. The division happens before the
        // singular check, so a zero determinant leaves infinite or NaN outputs.
        outX.value = det[0] / mainDet;
        outY.value = det[1] / mainDet;

        if (roundingMode == 1) {
            outX.value = roundSignificant(outX.value);
            outY.value = roundSignificant(outY.value);
        }

        // The determinants are stored in whichever object the static state field holds at the time
        // of the call.
        state.det1 = mainDet;
        state.det2 = det[0];
        state.det3 = det[1];

        // Java's == treats 0.0 and −0.0 as equal, so either signed zero counts as singular.
        if (mainDet == 0.0 || mainDet == -0.0) {
            domainError = 1;
            return 0;
        }
        return 1;
    }

    /**
     * Replaces the shared state with a fresh object, records the coefficients as m11..m23 and
     * stores the 1/0 result and the two solutions in it, so the returned object also carries the
     * determinants written by solveLinear2.
     */
    public static SolverState solveLinear2Full(double[] eq0, double[] eq1) {
        state = new SolverState();
        state.reset();
        state.m11 = eq0[0];
        state.m12 = eq0[1];
        state.m13 = eq0[2];
        state.m21 = eq1[0];
        state.m22 = eq1[1];
        state.m23 = eq1[2];

        MutableDouble outX = new MutableDouble(0.0);
        MutableDouble outY = new MutableDouble(0.0);
        state.resultType = solveLinear2(eq0, eq1, outX, outY);
        state.solution1  = outX.value;
        state.solution2  = outY.value;
        return state;
    }

    /**
     * Treats f with obj and with extra as two functions of x and y assumed to be linear. It reads
     * each function's constant and slopes by probing (0,0), (1,0) and (0,1), and solves the system
     * with each constant moved to the right-hand side. It checks the answer with Newton runs and
     * sample points. Returns 1 when confirmed, −1 when the sample check finds the functions are
     * not linear, and 0 otherwise, with errorCode set on an evaluation failure.
     */
    public static int solveLinear2Complex(ComplexArrayFunction f, Object obj,
                                          Object extra, String name, String name2,
                                          SolverState outState) {
        double[] eq0      = {0.0, 0.0, 0.0};
        double[] eq1      = {0.0, 0.0, 0.0};
        // Every call below passes the two values under these names, x in slot 0 and y in slot 1.
        String[]  names    = {"\u200ax\u200a", "\u200ay\u200a"};
        Complex[] values   = {new Complex(0.0, 0.0), new Complex(0.0, 0.0)};
        MutableDouble outX = new MutableDouble(0.0);
        MutableDouble outY = new MutableDouble(0.0);
        MutableDouble outNum = new MutableDouble(0.0);
        MutableDouble outDen = new MutableDouble(0.0);

        // Aliasing the static state to outState makes solveLinear2 write its determinants into the
        // caller's object.
        state = outState;
        state.reset();

        values[0] = new Complex(0.0, 0.0);
        values[1] = new Complex(0.0, 0.0);
        RealResult result   = f.evaluate(obj, names, values, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }

        double rawConst0 = result.getValue();
        // f(1,0) − f(0,0) is the x slope of the first function; each probe restores the slot it
        // changed so the next probe starts from the origin.
        values[0] = new Complex(1.0, 0.0);
        result     = f.evaluate(obj, names, values, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeX0 = result.getValue() - rawConst0;

        values[0] = new Complex(0.0, 0.0);
        values[1] = new Complex(1.0, 0.0);
        result     = f.evaluate(obj, names, values, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeY0 = result.getValue() - rawConst0;

        // The second function's probes start from (0,0) again: slot 0 was zeroed before the
        // previous probe and slot 1 is zeroed here.
        values[1] = new Complex(0.0, 0.0);
        result     = f.evaluate(extra, names, values, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double rawConst1 = result.getValue();

        values[0] = new Complex(1.0, 0.0);
        result     = f.evaluate(extra, names, values, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeX1 = result.getValue() - rawConst1;

        values[0] = new Complex(0.0, 0.0);
        values[1] = new Complex(1.0, 0.0);
        result     = f.evaluate(extra, names, values, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeY1 = result.getValue() - rawConst1;

        // roundSignificant snaps probe noise to 13 significant digits, e.g. 2.9999999999999996
        // becomes 3. toFraction then replaces values such as 0.3333333333333 with the exact
        // quotient 1/3.
        double coefA = roundSignificant(slopeX0);
        double coefB = roundSignificant(slopeX1);
        double coefC = roundSignificant(slopeY0);
        double coefD = roundSignificant(slopeY1);
        double coefE = roundSignificant(rawConst0);
        double coefF = roundSignificant(rawConst1);

        if (toFraction(coefA, outNum, outDen) == 1) coefA = outNum.value / outDen.value;
        if (toFraction(coefB, outNum, outDen) == 1) coefB = outNum.value / outDen.value;
        if (toFraction(coefC, outNum, outDen) == 1) coefC = outNum.value / outDen.value;
        if (toFraction(coefD, outNum, outDen) == 1) coefD = outNum.value / outDen.value;
        if (toFraction(coefE, outNum, outDen) == 1) coefE = outNum.value / outDen.value;
        if (toFraction(coefF, outNum, outDen) == 1) coefF = outNum.value / outDen.value;

        // conditioning of the first equation
        double absA = absolute(coefA);
        if (absA < 1e-6) { absA = 1.0; coefA = 0; }
        double absC = absolute(coefC);
        if (absC < 1e-6) { coefC = 0; absC = 1.0; }
        double max0 = absC > absA ? absC : absA;
        double min0 = absC < absA ? absC : absA;
        double absE = absolute(coefE);
        if (absE == 0.0) absE = 1.0;
        double ratio0 = (absE > max0 ? absE : max0) / (absE < min0 ? absE : min0);

        // conditioning of the second equation
        double absB = absolute(coefB);
        if (absB < 1e-6) { absB = 1.0; coefB = 0; }
        double absD = absolute(coefD);
        if (absD < 1e-6) { coefD = 0; absD = 1.0; }
        double max1 = absD > absB ? absD : absB;
        double min1 = absD < absB ? absD : absB;
        double absF = absolute(coefF);
        if (absF == 0.0) absF = 1.0;
        double ratio1 = (absF > max1 ? absF : max1) / (absF < min1 ? absF : min1);

        int result0;
        // A spread above 1e12 in either equation is treated as too ill-conditioned to solve, and
        // the result stays 0.
        if ((ratio1 > ratio0 ? ratio1 : ratio0) > 1e12) {
            result0 = 0;
        } else {
            // The functions are read as ax + cy + e = 0, so the negated constant becomes the
            // right-hand side.
            eq0[0] = coefA; eq0[1] = coefC; eq0[2] = -coefE;
            eq1[0] = coefB; eq1[1] = coefD; eq1[2] = -coefF;

            state.m11 = coefA;  state.m12 = coefC;  state.m13 = -coefE;
            state.m21 = coefB;  state.m22 = coefD;  state.m23 = -coefF;

            result0 = solveLinear2(eq0, eq1, outX, outY);
            // Results below 1e-13 in magnitude are flushed to exactly zero.
            if (absolute(outX.value) < 1e-13) outX.value = 0.0;
            if (absolute(outY.value) < 1e-13) outY.value = 0.0;
        }

        // Starting Newton at the solution, on each function in x only, should leave x in place. A
        // move of more than 0.1% of x (1e-8 when x is zero) rejects the solution. When an
        // equation's x coefficient is zero, Newton cannot move x, so x itself is used.
        // newtonSolveComplex puts x back into values[0], which basePt reads below.
        if (result0 == 1) {
            values[0] = new Complex(outX.value, 0.0);
            values[1] = new Complex(outY.value, 0.0);

            double cx1 = (coefA != 0.0 && coefA != -0.0)
                ? newtonSolveComplex(f, obj, names, values, 0.0)
                : values[0].getRealPart();

            double cy1 = (coefB != 0.0 && coefB != -0.0)
                ? newtonSolveComplex(f, extra, names, values, 0.0)
                : values[0].getRealPart();

            double basePt = values[0].getRealPart();
            double eps  = absolute(basePt * 0.001);
            if (eps < 1e-305) eps = 1e-8;

            if (absolute(cx1 - basePt) < eps
                    && absolute(cy1 - basePt) < eps) {
                state.resultType = 1;
                state.solution1  = outX.value;
                state.solution2  = outY.value;
                result0         = 1;
            } else {
                result0 = 0;
            }
        }
        // Cross-check over 29 overlapping pairs of sample points. Newton is asked to reach the
        // linear model's value starting from the pair's x, and a truly linear function lands back
        // on x. The Newton run is made for the first 19 pairs, and for the rest only when flags[0]
        // or flags[1] is set; reset() clears both flags. Any miss returns −1.
        if (result0 == 1) {
            // cross-check the linear model against the functions at sample points
            int i = 0;
            while (i < 29) {
                values[0] = new Complex(samplePoints[i], 0.0);
                values[1] = new Complex(samplePoints[i + 1], 0.0);

                outX.value = values[0].getRealPart() * coefA + values[1].getRealPart() * coefC + coefE;
                outY.value = coefB * values[0].getRealPart() + values[1].getRealPart() * coefD + coefF;

                double sampleX;
                if (state.flags[0] != 0 || i < 19) {
                    if (coefA != 0.0 && coefA != -0.0) {
                        sampleX = newtonSolveComplex(f, obj, names, values, outX.value);
                    } else {
                        sampleX = values[0].getRealPart();
                    }
                } else {
                    sampleX = values[0].getRealPart();
                }
                double sampleY;
                if (state.flags[1] != 0 || i < 19) {
                    if (coefB != 0.0 && coefB != -0.0) {
                        sampleY = newtonSolveComplex(f, extra, names, values, outY.value);
                    } else {
                        sampleY = values[0].getRealPart();
                    }
                } else {
                    sampleY = values[0].getRealPart();
                }

                double tolerance = absolute(values[0].getRealPart() * 0.001);
                if (tolerance < 1e-305) tolerance = 1e-8;

                if (absolute(sampleX - values[0].getRealPart()) > tolerance
                        || absolute(sampleY - values[0].getRealPart()) > tolerance) {
                    state.resultType = -1;
                    return -1;
                }
                i++;
            }
        }

        return result0;
    }

    /**
     * Three-variable Cramer's rule: each row is {x, y, z coefficient, constant}. A, B and Zmat
     * collect the coefficient columns and Ainv the constants, and each numerator determinant swaps
     * the constants into one column. Unlike solveLinear2, a determinant with magnitude up to
     * 1e-305 counts as singular.
     */
    public static int solveLinear3(double[] row0, double[] row1, double[] row2,
                                   MutableDouble outX, MutableDouble outY, MutableDouble outZ) {
        double[] A     = {0.0, 0.0, 0.0};
        double[] B     = {0.0, 0.0, 0.0};
        double[] Zmat  = {0.0, 0.0, 0.0};
        double[] Ainv  = {0.0, 0.0, 0.0};
        double[] det   = {0.0, 0.0, 0.0};

        A[0] = row0[0]; A[1] = row1[0]; A[2] = row2[0];
        B[0] = row0[1]; B[1] = row1[1]; B[2] = row2[1];
        Zmat[0] = row0[2]; Zmat[1] = row1[2]; Zmat[2] = row2[2];
        Ainv[0] = row0[3]; Ainv[1] = row1[3]; Ainv[2] = row2[3];

        double mainDet = determinant(A, B, Zmat, 3);
        det[0] = determinant(Ainv, B, Zmat, 3);
        det[1] = determinant(A, Ainv, Zmat, 3);
        det[2] = determinant(A, B, Ainv, 3);

        outX.value = det[0] / mainDet;
        outY.value = det[1] / mainDet;
        outZ.value = det[2] / mainDet;

        if (roundingMode == 1) {
            outX.value = roundSignificant(outX.value);
            outY.value = roundSignificant(outY.value);
            outZ.value = roundSignificant(outZ.value);
        }

        state.det1 = mainDet;
        state.det2 = det[0];
        state.det3 = det[1];
        state.det4 = det[2];

        if (absolute(mainDet) <= 1e-305) {
            domainError = 1;
            return 0;
        }
        return 1;
    }

    /**
     * Fresh-state wrapper for solveLinear3 that records the twelve inputs as m11..m34, the 1/0
     * result, the three solutions and, through solveLinear3, the four determinants.
     */
    public static SolverState solveLinear3Full(double[] row0, double[] row1, double[] row2) {
        state = new SolverState();
        state.reset();
        state.m11 = row0[0]; state.m12 = row0[1]; state.m13 = row0[2]; state.m14 = row0[3];
        state.m21 = row1[0]; state.m22 = row1[1]; state.m23 = row1[2]; state.m24 = row1[3];
        state.m31 = row2[0]; state.m32 = row2[1]; state.m33 = row2[2]; state.m34 = row2[3];

        MutableDouble outX = new MutableDouble(0.0);
        MutableDouble outY = new MutableDouble(0.0);
        MutableDouble outZ = new MutableDouble(0.0);
        state.resultType = solveLinear3(row0, row1, row2, outX, outY, outZ);
        state.solution1  = outX.value;
        state.solution2  = outY.value;
        state.solution3  = outZ.value;
        return state;
    }

    /**
     * Three-function version of solveLinear2Complex. Each of obj, extra and extra2 is probed at
     * the origin and at the three unit points, and the caller's three names are passed for x, y
     * and z. The resulting system goes through the same conditioning, Newton and sample-point
     * checks, and return codes mean the same: 1 confirmed, −1 not linear, 0 otherwise.
     */
    public static int solveLinear3Complex(ComplexArrayFunction f, Object obj, Object extra,
                                          Object extra2, String name, String name2, String name3,
                                          SolverState outState) {
        double[] row0     = {0.0, 0.0, 0.0, 0.0};
        double[] row1     = {0.0, 0.0, 0.0, 0.0};
        double[] row2     = {0.0, 0.0, 0.0, 0.0};
        String[]  names   = {name, name2, name3};
        Complex[] points  = {Complex.ZERO, Complex.ZERO, Complex.ZERO};
        MutableDouble outX = new MutableDouble(0.0);
        MutableDouble outY = new MutableDouble(0.0);
        MutableDouble outZ = new MutableDouble(0.0);
        MutableDouble outNum = new MutableDouble(0.0);
        MutableDouble outDen = new MutableDouble(0.0);

        state = outState;
        state.reset();

        // Slots start at zero because each function's first probe at the origin gives its constant
        // term.
        points[0] = Complex.ZERO;
        points[1] = Complex.ZERO;
        points[2] = Complex.ZERO;

        RealResult result   = f.evaluate(obj, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double base0 = result.getValue();

        points[0] = new Complex(1.0, 0.0);
        result     = f.evaluate(obj, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeX0 = result.getValue() - base0;

        points[0] = new Complex(0.0, 0.0);
        points[1] = new Complex(1.0, 0.0);
        result     = f.evaluate(obj, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeY0 = result.getValue() - base0;

        // Every probe clears the slot set by the previous one before setting its own, so exactly
        // one variable is 1 at a time.
        points[1] = new Complex(0.0, 0.0);
        points[2] = new Complex(1.0, 0.0);
        result     = f.evaluate(obj, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeZ0 = result.getValue() - base0;

        points[2] = new Complex(0.0, 0.0);
        result     = f.evaluate(extra, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double base1 = result.getValue();

        points[0] = new Complex(1.0, 0.0);
        result     = f.evaluate(extra, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeX1 = result.getValue() - base1;

        points[0] = new Complex(0.0, 0.0);
        points[1] = new Complex(1.0, 0.0);
        result     = f.evaluate(extra, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeY1 = result.getValue() - base1;

        points[1] = new Complex(0.0, 0.0);
        points[2] = new Complex(1.0, 0.0);
        result     = f.evaluate(extra, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeZ1 = result.getValue() - base1;

        points[2] = new Complex(0.0, 0.0);
        result     = f.evaluate(extra2, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double base2 = result.getValue();

        points[0] = new Complex(1.0, 0.0);
        result     = f.evaluate(extra2, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeX2 = result.getValue() - base2;

        points[0] = new Complex(0.0, 0.0);
        points[1] = new Complex(1.0, 0.0);
        result     = f.evaluate(extra2, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeY2 = result.getValue() - base2;

        points[1] = new Complex(0.0, 0.0);
        points[2] = new Complex(1.0, 0.0);
        result     = f.evaluate(extra2, names, points, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double slopeZ2 = result.getValue() - base2;

        double coefX0 = roundSignificant(slopeX0);
        double coefX1 = roundSignificant(slopeX1);
        double coefX2 = roundSignificant(slopeX2);
        double coefY0 = roundSignificant(slopeY0);
        double coefY1 = roundSignificant(slopeY1);
        double coefY2 = roundSignificant(slopeY2);
        double coefZ0 = roundSignificant(slopeZ0);
        double coefZ1 = roundSignificant(slopeZ1);
        double coefZ2 = roundSignificant(slopeZ2);
        double rhs0 = roundSignificant(base0);
        double rhs1 = roundSignificant(base1);
        double rhs2 = roundSignificant(base2);

        if (toFraction(coefX0, outNum, outDen) == 1) coefX0 = outNum.value / outDen.value;
        if (toFraction(coefX1, outNum, outDen) == 1) coefX1 = outNum.value / outDen.value;
        if (toFraction(coefX2, outNum, outDen) == 1) coefX2 = outNum.value / outDen.value;
        if (toFraction(coefY0, outNum, outDen) == 1) coefY0 = outNum.value / outDen.value;
        if (toFraction(coefY1, outNum, outDen) == 1) coefY1 = outNum.value / outDen.value;
        if (toFraction(coefY2, outNum, outDen) == 1) coefY2 = outNum.value / outDen.value;
        if (toFraction(coefZ0, outNum, outDen) == 1) coefZ0 = outNum.value / outDen.value;
        if (toFraction(coefZ1, outNum, outDen) == 1) coefZ1 = outNum.value / outDen.value;
        if (toFraction(coefZ2, outNum, outDen) == 1) coefZ2 = outNum.value / outDen.value;
        if (toFraction(rhs0, outNum, outDen) == 1) rhs0 = outNum.value / outDen.value;
        if (toFraction(rhs1, outNum, outDen) == 1) rhs1 = outNum.value / outDen.value;
        if (toFraction(rhs2, outNum, outDen) == 1) rhs2 = outNum.value / outDen.value;

        // conditioning of the first equation
        double absX0 = absolute(coefX0);
        if (absX0 < 1e-6) { coefX0 = 0.0; absX0 = 1.0; }
        double absY0 = absolute(coefY0);
        if (absY0 < 1e-6) { coefY0 = 0.0; absY0 = 1.0; }
        double max0 = absY0 > absX0 ? absY0 : absX0;
        double min0 = absY0 < absX0 ? absY0 : absX0;
        double absZ0 = absolute(coefZ0);
        if (absZ0 < 1e-6) { coefZ0 = 0.0; absZ0 = 1.0; }
        if (absZ0 > max0) max0 = absZ0;
        if (absZ0 < min0) min0 = absZ0;
        double absRhs0 = absolute(rhs0);
        if (absRhs0 == 0.0) absRhs0 = 1.0;
        double ratio0 = (absRhs0 > max0 ? absRhs0 : max0) / (absRhs0 < min0 ? absRhs0 : min0);

        // conditioning of the second equation
        double absX1 = absolute(coefX1);
        if (absX1 < 1e-6) { absX1 = 1.0; coefX1 = 0.0; }
        double absY1 = absolute(coefY1);
        if (absY1 < 1e-6) { coefY1 = 0.0; absY1 = 1.0; }
        double max1 = absY1 > absX1 ? absY1 : absX1;
        double min1 = absY1 < absX1 ? absY1 : absX1;
        double absZ1 = absolute(coefZ1);
        if (absZ1 < 1e-6) { coefZ1 = 0.0; absZ1 = 1.0; }
        if (absZ1 > max1) max1 = absZ1;
        if (absZ1 < min1) min1 = absZ1;
        double absRhs1 = absolute(rhs1);
        if (absRhs1 == 0.0) absRhs1 = 1.0;
        double ratio1 = (absRhs1 > max1 ? absRhs1 : max1) / (absRhs1 < min1 ? absRhs1 : min1);
        // ratio1 becomes the larger of the first two ratios, so the test below compares the
        // largest of all three against 1e12.
        if (!(ratio1 > ratio0)) ratio1 = ratio0;

        // conditioning of the third equation
        double absX2 = absolute(coefX2);
        if (absX2 < 1e-6) { absX2 = 1.0; coefX2 = 0.0; }
        double absY2 = absolute(coefY2);
        if (absY2 < 1e-6) { coefY2 = 0.0; absY2 = 1.0; }
        double max2 = absY2 > absX2 ? absY2 : absX2;
        double min2 = absY2 < absX2 ? absY2 : absX2;
        double absZ2 = absolute(coefZ2);
        if (absZ2 < 1e-6) { coefZ2 = 0.0; absZ2 = 1.0; }
        if (absZ2 > max2) max2 = absZ2;
        if (absZ2 < min2) min2 = absZ2;
        double absRhs2 = absolute(rhs2);
        if (absRhs2 == 0.0) absRhs2 = 1.0;
        double ratio2 = (absRhs2 > max2 ? absRhs2 : max2) / (absRhs2 < min2 ? absRhs2 : min2);

        int result0;
        if ((ratio2 > ratio1 ? ratio2 : ratio1) > 1e12) {
            result0 = 0;
        } else {
            row0[0] = coefX0; row0[1] = coefY0; row0[2] = coefZ0; row0[3] = -rhs0;
            row1[0] = coefX1; row1[1] = coefY1; row1[2] = coefZ1; row1[3] = -rhs1;
            row2[0] = coefX2; row2[1] = coefY2; row2[2] = coefZ2; row2[3] = -rhs2;

            state.m11 = coefX0;  state.m12 = coefY0;  state.m13 = coefZ0;  state.m14 = -rhs0;
            state.m21 = coefX1;  state.m22 = coefY1;  state.m23 = coefZ1;  state.m24 = -rhs1;
            state.m31 = coefX2;  state.m32 = coefY2;  state.m33 = coefZ2;  state.m34 = -rhs2;

            result0 = solveLinear3(row0, row1, row2, outX, outY, outZ);
            if (absolute(outX.value) < 1e-13) outX.value = 0.0;
            if (absolute(outY.value) < 1e-13) outY.value = 0.0;
            if (absolute(outZ.value) < 1e-13) outZ.value = 0.0;
        }

        if (result0 == 1) {
            points[0] = new Complex(outX.value, 0.0);
            points[1] = new Complex(outY.value, 0.0);
            points[2] = new Complex(outZ.value, 0.0);

            // Each equation is Newton-checked in x only, skipped when its x coefficient is zero.
            // All three must keep x within 0.1% (or 1e-8) of the solution.
            double cx1 = (coefX0 != 0.0 && coefX0 != -0.0)
                ? newtonSolveComplex(f, obj, names, points, 0.0)
                : points[0].getRealPart();

            double cy1 = (coefX1 != 0.0 && coefX1 != -0.0)
                ? newtonSolveComplex(f, extra, names, points, 0.0)
                : points[0].getRealPart();

            double cz1 = (coefX2 != 0.0 && coefX2 != -0.0)
                ? newtonSolveComplex(f, extra2, names, points, 0.0)
                : points[0].getRealPart();

            double basePt = points[0].getRealPart();
            double tolerance = absolute(basePt * 0.001);
            if (tolerance < 1e-305) tolerance = 1e-8;

            if (absolute(cx1 - basePt) < tolerance
                    && absolute(cy1 - basePt) < tolerance
                    && absolute(cz1 - basePt) < tolerance) {
                state.resultType = 1;
                state.solution1  = outX.value;
                state.solution2  = outY.value;
                state.solution3  = outZ.value;
                result0         = 1;
            } else {
                result0 = 0;
            }
        }

        // Cross-check over 28 overlapping triples; the last triple uses sample points 27, 28 and
        // 29. flags[0] to flags[2] extend the Newton runs beyond the first 19 triples, and any
        // miss returns −1.
        if (result0 == 1) {
            // cross-check the linear model against the functions at sample points
            int i = 0;
            while (i < 28) {
                points[0] = new Complex(samplePoints[i], 0.0);
                points[1] = new Complex(samplePoints[i + 1], 0.0);
                points[2] = new Complex(samplePoints[i + 2], 0.0);

                outX.value = points[0].getRealPart() * coefX0
                           + points[1].getRealPart() * coefY0
                           + points[2].getRealPart() * coefZ0
                           + rhs0;
                outY.value = coefX1 * points[0].getRealPart()
                           + coefY1 * points[1].getRealPart()
                           + points[2].getRealPart() * coefZ1
                           + rhs1;
                outZ.value = coefX2 * points[0].getRealPart()
                           + points[1].getRealPart() * coefY2
                           + points[2].getRealPart() * coefZ2
                           + rhs2;

                double sampleZ2;
                if (outState.flags[0] != 0 || i < 19) {
                    if (coefX0 != 0.0 && coefX0 != -0.0) {
                        sampleZ2 = newtonSolveComplex(f, obj, names, points, outX.value);
                    } else {
                        sampleZ2 = points[0].getRealPart();
                    }
                } else {
                    sampleZ2 = points[0].getRealPart();
                }
                double sampleZ3;
                if (outState.flags[1] != 0 || i < 19) {
                    if (coefX1 != 0.0 && coefX1 != -0.0) {
                        sampleZ3 = newtonSolveComplex(f, extra, names, points, outY.value);
                    } else {
                        sampleZ3 = points[0].getRealPart();
                    }
                } else {
                    sampleZ3 = points[0].getRealPart();
                }
                double sampleZ4;
                if (outState.flags[2] != 0 || i < 19) {
                    if (coefX2 != 0.0 && coefX2 != -0.0) {
                        sampleZ4 = newtonSolveComplex(f, extra2, names, points, outZ.value);
                    } else {
                        sampleZ4 = points[0].getRealPart();
                    }
                } else {
                    sampleZ4 = points[0].getRealPart();
                }

                double tolerance2 = absolute(points[0].getRealPart() * 0.001);
                if (tolerance2 < 1e-305) tolerance2 = 1e-8;

                if (absolute(sampleZ2 - points[0].getRealPart()) > tolerance2
                        || absolute(sampleZ3 - points[0].getRealPart()) > tolerance2
                        || absolute(sampleZ4 - points[0].getRealPart()) > tolerance2) {
                    result0 = -1;
                    state.resultType = -1;
                    return result0;
                }
                i++;
            }
        }

        return result0;
    }

    /**
     * Solves ax³ + bx² + cx + d = 0 and returns how many distinct roots it keeps. Real roots go to
     * root1..root3 and the imaginary parts of root2 and root3 go to imag1 and imag2. result0 is 3a
     * and result3 is b² − 3ac. cosArg is (9abc − 2b³ − 27a²d)/(2·|b² − 3ac|^1.5), and its size
     * picks the trigonometric, single-real-root or deflation path. A zero d instead splits off the
     * root x = 0.
     */
    public static int solveCubic(double a, double b, double c, double d,
                                  MutableDouble root1, MutableDouble root2, MutableDouble imag1,
                                  MutableDouble root3, MutableDouble imag2) {
        int     savedAngleMode = angleMode;
        imag2.value = 0.0;
        imag1.value = 0.0;
        root3.value = 0.0;
        root2.value = 0.0;
        root1.value = 0.0;
        double bSquared = b * b;
        double result0 = a * 3.0;
        double result3 = bSquared - result0 * c;
        double cosArg;
        int rc;

        if (d != 0.0 && d != -0.0) {
            if (result3 != 0.0 && result3 != -0.0) {
                cosArg = (9.0 * a * b * c - b * 2.0 * b * b - a * 27.0 * a * d)
                   / (squareRoot(absolute(result3 * result3 * result3)) * 2.0);
            } else {
                cosArg = 0.0;
            }
            state.discriminant = result3;
            state.auxiliary    = cosArg;
            // Positive result3 with |cosArg| ≤ 1 gives three real roots (2√result3·cos(θ/3 −
            // k·2π/3) − b)/3a with θ = arccos(cosArg). For (x−1)(x−2)(x−3): result3 = 36 − 33 = 3
            // and cosArg = (−594 + 432 + 162)/… = 0. θ/3 is then π/6, and the three roots come out
            // as 3, 2 and 1.
            if (result3 > 0.0) {
                if (absolute(cosArg) <= 1.0) {
                    // trigonometric form, evaluated in radians
                    angleMode = 1;
                    root1.value = (squareRoot(result3) * 2.0 * cosine(arcCosine(cosArg) / 3.0) - b) / result0;
                    root2.value = (squareRoot(result3) * 2.0 * cosine(arcCosine(cosArg) / 3.0 - 2.0943951023931957) - b) / result0;
                    root3.value = (squareRoot(result3) * 2.0 * cosine(arcCosine(cosArg) / 3.0 + 2.0943951023931957) - b) / result0;
                    angleMode = savedAngleMode;
                    rc = 3;
                } else {
                    root1.value = (squareRoot(result3) * absolute(cosArg) / (result0 * cosArg))
                                * (power(absolute(cosArg) + squareRoot(cosArg * cosArg - 1.0), 0.3333333333333333)
                                 + power(absolute(cosArg) - squareRoot(cosArg * cosArg - 1.0), 0.3333333333333333)) - b / result0;
                    rc = 1;
                }
            } else {
                // Negative result3 gives one real root from cube roots of √(cosArg² + 1) ± cosArg.
                // When result3 is zero the root is (−b + ∛(b³ − 27a²d))/3a. power takes real cube
                // roots of negative numbers because 1/3 has an odd denominator.
                if (result3 != 0.0 && result3 != -0.0) {
                    root1.value = (squareRoot(absolute(result3)) / result0)
                                * (power(squareRoot(cosArg * cosArg + 1.0) + cosArg, 0.3333333333333333)
                                 + power(cosArg - squareRoot(cosArg * cosArg + 1.0), 0.3333333333333333)) - b / result0;
                } else {
                    root1.value = (-b + power(bSquared * b - a * 27.0 * a * d, 0.3333333333333333)) / result0;
                }
                rc = 1;
            }
            // Divides out the real root r: the cubic equals (x − r)(ax² + (b + ar)x + c + r(b +
            // ar)). The quadratic's count is added, making 3 for two more roots, 2 for a double
            // root, or 1 when solveQuadratic fails.
            if (rc == 1) {
                // deflate by the real root and solve the remaining quadratic
                double result4 = b + root1.value * a;
                rc += solveQuadratic(a, result4, c + root1.value * result4, root2, imag1, root3, imag2);
            }
            // With real roots, equal values are merged so the count reflects distinct roots. A
            // duplicate first pair moves root3 into root2 and keeps root1's value in root3.
            if (imag1.value == 0.0) {
                if (rc == 3) {
                    if (root3.value == root1.value || root3.value == root2.value)
                        rc = 2;
                    if (root2.value == root1.value) {
                        if (rc == 3) {
                            root2.value = root3.value;
                            root3.value = root1.value;
                            rc = 2;
                        } else {
                            rc = 1;
                        }
                    }
                } else if (rc == 2 && root2.value == root1.value) {
                    rc = 1;
                }
            }
        } else {
            // zero constant term: x = 0 is a root
            rc = solveQuadratic(a, b, c, root2, imag1, root3, imag2) + 1;
            cosArg = 0.0;
            // Roots equal to zero repeat the root already held in root1, so they lower the count,
            // and root3 is shifted into root2 when root2 was the zero.
            if (imag1.value == 0.0) {
                if (rc != 3) {
                    if (rc == 2 && (root2.value == 0.0 || root2.value == -0.0))
                        rc = 1;
                } else {
                    if (root3.value == 0.0 || root3.value == -0.0)
                        rc = 2;
                    if (root2.value == 0.0 || root2.value == -0.0) {
                        if (rc != 3) {
                            rc = 1;
                        } else {
                            root2.value = root3.value;
                            root3.value = 0.0;
                            rc = 2;
                        }
                    }
                }
            }
        }

        // Both paths leave result3 and cosArg in the shared state, overwriting the values stored
        // earlier in the d ≠ 0 path with the same numbers.
        state.discriminant = result3;
        state.auxiliary = cosArg;
        return rc;
    }

    /**
     * Fresh-state wrapper for solveCubic: root1..root3 hold the real parts, and root5 and root6
     * hold the imaginary parts of root2 and root3.
     */
    public static SolverState solveCubicFull(double a, double b, double c, double d) {
        state = new SolverState();
        state.reset();
        state.coeffA = a;
        state.coeffB = b;
        state.coeffC = c;
        state.coeffD = d;

        MutableDouble r1 = new MutableDouble(0.0);
        MutableDouble r2 = new MutableDouble(0.0);
        MutableDouble im1 = new MutableDouble(0.0);
        MutableDouble r3 = new MutableDouble(0.0);
        MutableDouble im2 = new MutableDouble(0.0);
        state.resultType = solveCubic(a, b, c, d, r1, r2, im1, r3, im2);
        state.root1 = r1.value;
        state.root2 = r2.value;
        state.root5 = im1.value;
        state.root3 = r3.value;
        state.root6 = im2.value;
        return state;
    }

    /**
     * Solves ax² + bx + c = 0. It returns 2 for two distinct real roots or a complex pair and 1
     * for a double root. It returns 0 with domainError set when a is zero or a coefficient's
     * magnitude exceeds the largest double, and 0 when the discriminant is NaN, since none of the
     * three branches then match. Example x² − 3x + 2: discriminant 1, roots (3 − 1)/2 = 1 and (3 +
     * 1)/2 = 2.
     */
    public static int solveQuadratic(double a, double b, double c,
                                      MutableDouble root0, MutableDouble imag0,
                                      MutableDouble root1, MutableDouble imag1) {
        double determinant = b * b - 4.0 * a * c;
        imag0.value = 0.0;
        imag1.value = 0.0;
        if (absolute(a) > Double.MAX_VALUE || absolute(b) > Double.MAX_VALUE || absolute(c) > Double.MAX_VALUE) {
            domainError = 1;
            return 0;
        }
        if (a == 0.0 || a == -0.0) {
            domainError = 1;
            return 0;
        }

        // The discriminant goes into whichever object the static state holds, so the caller sets
        // that field first.
        state.discriminant = determinant;
        // A negative discriminant gives the conjugate pair −b/2a ∓ i√(−disc)/2a; imag0 gets the
        // first sign and imag1 the second.
        if (determinant < 0.0) {
            double twoA = a * 2.0;
            root0.value = -b / twoA;
            root1.value = root0.value;
            imag0.value = -squareRoot(-determinant) / twoA;
            imag1.value  = squareRoot(-determinant) / twoA;
            // 0.0 == −0.0 is true in Java, so this rewrites a negative zero real part as positive
            // zero.
            if (root0.value == -0.0) root0.value = 0.0;
            if (root1.value == -0.0) root1.value = 0.0;
            return 2;
        } else if (determinant == 0.0) {
            double twoA = a * 2.0;
            root0.value = -b / twoA;
            root1.value = root0.value;
            if (root0.value == -0.0) root0.value = 0.0;
            if (root1.value == -0.0) root1.value = 0.0;
            return 1;
        } else if (determinant > 0.0) {
            double negB  = -b;
            double twoA  = a * 2.0;
            // With a > 0, root0 is the smaller root; with a < 0 the order is reversed.
            root0.value = (negB - squareRoot(determinant)) / twoA;
            root1.value = (negB + squareRoot(determinant)) / twoA;
            return 2;
        }
        return 0;
    }

    /**
     * Fresh-state wrapper for solveQuadratic: root4 and root5 hold the imaginary parts of root1
     * and root2.
     */
    public static SolverState solveQuadraticFull(double a, double b, double c) {
        state = new SolverState();
        state.reset();
        state.coeffA = a;
        state.coeffB = b;
        state.coeffC = c;

        MutableDouble r1 = new MutableDouble(0.0);
        MutableDouble r2 = new MutableDouble(0.0);
        MutableDouble im1 = new MutableDouble(0.0);
        MutableDouble im2 = new MutableDouble(0.0);
        state.resultType = solveQuadratic(a, b, c, r1, im1, r2, im2);
        state.root1 = r1.value;
        state.root4 = im1.value;
        state.root2 = r2.value;
        state.root5 = im2.value;
        return state;
    }

    /**
     * Treats f as a cubic in one variable and rebuilds its coefficients from f(0) to f(3). It
     * solves the cubic and confirms each root with a Newton run started from it. A positive result
     * is the number of confirmed roots, and −1 or −2 record only partly confirmed sets. A positive
     * count is negated when the sample points show f is not this cubic.
     */
    public static int solveFunctionCubic(ScalarFunction f, Object obj, String name,
                                          SolverState outState) {
        MutableDouble root1 = new MutableDouble(0.0);
        MutableDouble root2 = new MutableDouble(0.0);
        MutableDouble root3 = new MutableDouble(0.0);
        MutableDouble imag2 = new MutableDouble(0.0);
        MutableDouble imag3 = new MutableDouble(0.0);
        MutableDouble residual = new MutableDouble(0.0);
        MutableDouble rx = new MutableDouble(0.0);
        MutableDouble ry = new MutableDouble(0.0);

        state = outState;
        state.reset();

        RealResult result = f.evaluate(obj, name, 0.0, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double a3 = result.getValue();

        result = f.evaluate(obj, name, 1.0, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double b3  = result.getValue() - a3;

        result = f.evaluate(obj, name, 2.0, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double c3  = result.getValue() - a3;

        result = f.evaluate(obj, name, 3.0, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        // coefficients recovered from finite differences at x = 0..3
        double d3    = result.getValue() - a3 - c3 - b3;
        // For p = Ax³ + Bx² + Cx + D: b3 = A + B + C, c3 = 8A + 4B + 2C, d3 = 18A + 4B and e3 = 6A
        // + 2B. So A = (d3 − 2e3)/6, B = (3e3 − d3)/2 and C = b3 − A − B. For x³ − 6x² + 11x − 6,
        // f(0..3) = −6, 0, 0, 0, giving b3 = 6, c3 = 6, d3 = −6, e3 = −6 and so 1, −6, 11, −6.
        double e3  = c3 - b3 * 2.0;
        double cubicTerm = (d3 - e3 * 2.0) / 6.0;
        double quadraticTerm = (e3 * 3.0 - d3) / 2.0;
        double coefA = roundSignificant(cubicTerm);
        double coefB = roundSignificant(quadraticTerm);
        double coefC = roundSignificant(b3 - cubicTerm - quadraticTerm);
        double coefD = roundSignificant(a3);

        if (toFraction(coefA, rx, ry) == 1) coefA = rx.value / ry.value;
        if (toFraction(coefB, rx, ry) == 1) coefB = rx.value / ry.value;
        if (toFraction(coefC, rx, ry) == 1) coefC = rx.value / ry.value;
        if (toFraction(coefD, rx, ry) == 1) coefD = rx.value / ry.value;

        // residual is only scratch space here: it tracks min and max coefficient magnitudes, with
        // near-zero coefficients zeroed and counted as 1 and a zero constant counted as 1.
        residual.value = absolute(coefA);
        if (residual.value < 1e-6) { residual.value = 1.0; coefA = 0.0; }
        double minAbs = residual.value;

        residual.value = absolute(coefB);
        if (residual.value < 1e-6) { residual.value = 1.0; coefB = 0.0; }
        double maxAbs = residual.value > minAbs ? residual.value : minAbs;
        if (residual.value < minAbs) minAbs = residual.value;

        residual.value = absolute(coefC);
        if (residual.value < 1e-6) { residual.value = 1.0; coefC = 0.0; }
        if (residual.value > maxAbs) maxAbs = residual.value;
        if (residual.value < minAbs) minAbs = residual.value;

        residual.value = absolute(coefD);
        if (residual.value == 0.0) residual.value = 1.0;
        double maxCond = residual.value > maxAbs ? residual.value : maxAbs;
        double minCond = residual.value < minAbs ? residual.value : minAbs;

        residual.value = absolute(coefA);
        int rc;
        // A leading coefficient below 1e-6 means f is not a true cubic, and a spread above 1e12 is
        // too ill-conditioned, so no roots are sought.
        if (residual.value < 1e-6 || (maxCond / minCond) > 1e12) {
            rc = 0;
        } else {
            outState.coeffA = coefA;
            outState.coeffB = coefB;
            outState.coeffC = coefC;
            outState.coeffD  = coefD;

            rc = solveCubic(coefA, coefB, coefC, coefD, root1, root2, imag2, root3, imag3);
            if (absolute(root1.value) < 1e-13) root1.value = 0.0;
            if (absolute(root2.value) < 1e-13) root2.value = 0.0;
            if (absolute(root3.value) < 1e-13) root3.value = 0.0;
        }

        if (rc <= 0) {
            ;
        } else if (rc == 1) {
            // A root is confirmed when Newton on f, started there, stays within 0.1% of it (1e-8
            // at zero).
            double steps = newtonSolve(f, obj, name, root1.value, 0.0);
            double diff = absolute(root1.value * 0.001);
            if (diff < 1e-305) diff = 1e-8;
            if (absolute(root1.value - steps) < diff) {
                outState.resultType = 1;
                outState.root1 = root1.value;
                rc = 1;
            } else {
                rc = 0;
            }
        } else if (rc == 2) {
            // A double root reported as 2: −1 means one of the two is confirmed and stored in
            // root1, and 2 means both are confirmed.
            double steps = newtonSolve(f, obj, name, root1.value, 0.0);
            double diff = absolute(root1.value * 0.001);
            if (diff < 1e-305) diff = 1e-8;
            if (absolute(root1.value - steps) < diff) {
                outState.resultType = -1;
                outState.root1 = root1.value;
                rc = -1;
            } else {
                rc = 0;
            }
            steps = newtonSolve(f, obj, name, root2.value, 0.0);
            diff = absolute(root2.value * 0.001);
            if (diff < 1e-305) diff = 1e-8;
            if (absolute(root2.value - steps) < diff) {
                if (rc == -1) {
                    outState.resultType = 2;
                    outState.root2 = root2.value;
                    rc = 2;
                } else if (rc == 0) {
                    outState.resultType = -1;
                    outState.root1 = root2.value;
                    rc = -1;
                }
            }
        } else if (rc == 3) {
            // Three-root case: confirmed real roots are packed into root1, root2 and root3 in
            // order, with rc going 0 → −1 → −2 → 3. For a complex pair only the real root is
            // Newton-checked; if it is confirmed, the pair is stored as given and rc becomes 3.
            double r1new = newtonSolve(f, obj, name, root1.value, 0.0);
            double diff1 = absolute(root1.value * 0.001);
            if (diff1 < 1e-305) diff1 = 1e-8;
            if (absolute(root1.value - r1new) < diff1) {
                outState.resultType = -1;
                outState.root1 = root1.value;
                rc = -1;
            } else {
                rc = 0;
            }
            if (imag2.value == 0.0) {
                double r2new = newtonSolve(f, obj, name, root2.value, 0.0);
                double diff2 = absolute(root2.value * 0.001);
                if (diff2 < 1e-305) diff2 = 1e-8;
                if (absolute(root2.value - r2new) < diff2) {
                    if (rc == -1) {
                        outState.resultType = -2;
                        outState.root2 = root2.value;
                        rc = -2;
                    } else if (rc == 0) {
                        outState.resultType = -1;
                        outState.root1 = root2.value;
                        rc = -1;
                    }
                }
                double r3new = newtonSolve(f, obj, name, root3.value, 0.0);
                double diff3 = absolute(root3.value * 0.001);
                if (diff3 < 1e-305) diff3 = 1e-8;
                if (absolute(root3.value - r3new) < diff3) {
                    if (rc != -2) {
                        if (rc == -1) {
                            outState.resultType = -2;
                            outState.root2 = root3.value;
                            rc = -2;
                        } else if (rc == 0) {
                            outState.resultType = -1;
                            outState.root1 = root3.value;
                            rc = -1;
                        }
                    } else {
                        outState.resultType = 3;
                        outState.root3 = root3.value;
                        rc = 3;
                    }
                }
            } else if (rc == -1) {
                outState.resultType = 3;
                outState.root2 = root2.value;
                outState.root5 = imag2.value;
                outState.root3 = root3.value;
                outState.root6 = imag3.value;
                rc = 3;
            }
        }

        // Negative partial results skip this check. At each of the 30 sample points, Newton is
        // asked to reach the rebuilt cubic's value starting there. If f really is that cubic, x
        // stays put; a move beyond 0.1% negates both rc and resultType.
        if (rc > 0) {
            int variantFlag = outState.variantFlag;
            int goodEnough = 0;
            while (goodEnough < 30) {
                root1.value = samplePoints[goodEnough];
                double auxEval = coefA * root1.value * root1.value * root1.value + root1.value * coefB * root1.value + root1.value * coefC + coefD;
                double newton = newtonSolve(f, obj, name, root1.value, auxEval);
                double diff = absolute(root1.value - newton);
                double statEps = absolute(root1.value * 0.001);
                if (statEps < 1e-305) statEps = 1e-8;
                if (diff > statEps) {
                    rc = -rc;
                    outState.resultType = -outState.resultType;
                    return rc;
                }
                goodEnough++;
            }
            return rc;
        }

        return rc;
    }

    /**
     * Quadratic counterpart of solveFunctionCubic. It rebuilds coefficients from f(0), f(1) and
     * f(2), solves, confirms real roots by Newton and passes a complex pair without Newton. It
     * then checks sample points, negating rc and resultType when f does not match.
     */
    public static int solveFunctionQuadratic(ScalarFunction f, Object obj, String name,
                                              SolverState outState) {
        MutableDouble r1 = new MutableDouble(0.0);
        MutableDouble im1 = new MutableDouble(0.0);
        MutableDouble r2 = new MutableDouble(0.0);
        MutableDouble im2 = new MutableDouble(0.0);
        MutableDouble rx = new MutableDouble(0.0);
        MutableDouble ry = new MutableDouble(0.0);

        state = outState;
        state.reset();

        RealResult result = f.evaluate(obj, name, 0.0, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double a3 = result.getValue();

        result = f.evaluate(obj, name, 1.0, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        double b3  = result.getValue() - a3;

        result = f.evaluate(obj, name, 2.0, null);
        if (result.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
            outState.errorCode = result.getErrorCode();
            return 0;
        }
        // For p = Ax² + Bx + C: b3 = A + B and c3 = (4A + 2B)/2 = 2A + B, so A = c3 − b3 and B =
        // b3 − A. For 2x² − 3x + 1, f(0..2) = 1, 0, 3 gives b3 = −1, c3 = 1, A = 2 and B = −3.
        double c3  = (result.getValue() - a3) / 2.0;
        double quadraticTerm = c3 - b3;
        double coefA  = roundSignificant(quadraticTerm);
        double coefB  = roundSignificant(b3 - quadraticTerm);
        double coefC  = roundSignificant(a3);

        if (toFraction(coefA, rx, ry) == 1) coefA = rx.value / ry.value;
        if (toFraction(coefB, rx, ry) == 1) coefB = rx.value / ry.value;
        if (toFraction(coefC, rx, ry) == 1) coefC = rx.value / ry.value;

        double minAbs = absolute(coefA);
        // absConst stays 1 when the constant is zero, so a zero constant never becomes the divisor
        // of the spread.
        double absConst = 1.0;
        if (minAbs < 1e-6) { minAbs = 1.0; coefA = 0.0; }
        double absB = absolute(coefB);
        if (absB < 1e-6) { absB = 1.0; coefB = 0.0; }
        double maxAbs = absB > minAbs ? absB : minAbs;
        if (absB < minAbs) minAbs = absB;
        double absC = absolute(coefC);
        if (absC != 0.0) absConst = absC;
        double maxCond = absConst > maxAbs ? absConst : maxAbs;
        double minCond = absConst < minAbs ? absConst : minAbs;

        int rc;
        if (absolute(coefA) < 1e-6 || (maxCond / minCond) > 1e12) {
            rc = 0;
        } else {
            outState.coeffA = coefA;
            outState.coeffB = coefB;
            outState.coeffC = coefC;

            rc = solveQuadratic(coefA, coefB, coefC, r1, im1, r2, im2);
            if (absolute(r1.value)  < 1e-13) r1.value = 0.0;
            if (absolute(r2.value)  < 1e-13) r2.value = 0.0;
        }

        if (rc > 0) {
            if (rc == 1) {
                double r1a = newtonSolve(f, obj, name, r1.value, 0.0);
                double eps = absolute(r1.value * 0.001);
                if (eps < 1e-305) eps = 1e-8;
                if (absolute(r1.value - r1a) < eps) {
                    outState.resultType = 1;
                    outState.root1 = r1.value;
                    outState.root4  = 0.0;
                    rc = 1;
                } else {
                    rc = 0;
                }
            } else if (rc == 2) {
                // Real pair: −1 records one confirmed root in root1, and 2 means both are
                // confirmed. A complex pair is stored directly with its imaginary parts in root4
                // and root5.
                if (im1.value == 0.0) {
                    double r1a = newtonSolve(f, obj, name, r1.value, 0.0);
                    double eps = absolute(r1.value * 0.001);
                    if (eps < 1e-305) eps = 1e-8;
                    if (absolute(r1.value - r1a) < eps) {
                        outState.resultType = -1;
                        outState.root1 = r1.value;
                        outState.root4  = 0.0;
                        rc = -1;
                    } else {
                        rc = 0;
                    }
                    double r2new = newtonSolve(f, obj, name, r2.value, 0.0);
                    eps = absolute(r2.value * 0.001);
                    if (eps < 1e-305) eps = 1e-8;
                    if (absolute(r2.value - r2new) < eps) {
                        if (rc != -1) {
                            if (rc == 0) {
                                outState.resultType = -1;
                                outState.root1 = r2.value;
                                outState.root4  = 0.0;
                                rc = -1;
                            }
                        } else {
                            outState.resultType = 2;
                            outState.root2 = r2.value;
                            outState.root5  = 0.0;
                            rc = 2;
                        }
                    }
                } else {
                    outState.resultType = 2;
                    outState.root1 = r1.value;
                    outState.root4  = im1.value;
                    outState.root2 = r2.value;
                    outState.root5  = im2.value;
                    rc = 2;
                }
            }
        }

        if (rc > 0) {
            // reset() at the top clears variantFlag, and while it is zero only the first 20 sample
            // points are tried.
            int sampleCount = (outState.variantFlag == 0) ? 20 : 30;
            int i = 0;
            while (i < sampleCount) {
                r1.value = samplePoints[i];
                double auxEval = r1.value * coefA * r1.value + r1.value * coefB + coefC;
                double newton = newtonSolve(f, obj, name, r1.value, auxEval);
                double diff = absolute(r1.value - newton);
                double statEps = absolute(r1.value * 0.001);
                if (statEps < 1e-305) statEps = 1e-8;
                if (diff > statEps) {
                    rc = -rc;
                    outState.resultType = -outState.resultType;
                    return rc;
                }
                i++;
            }
            return rc;
        }

        return rc;
    }

    public static double numericalDerivative(ScalarFunction f, Object obj, String var, double x,
                                              MutableInt outError, double h, boolean absolute, MutableInt innerError) {
        // Finite-difference derivative of f at x. The step h defaults to 1e-8 and grows with |x|
        // beyond 1e5, and a second step absHx serves as fallback. With all four neighbour points
        // valid it uses the five-point central formula (8f(x+h) − 8f(x−h) + f(x−2h) −
        // f(x+2h))/12h, which gives 2 for x² at x = 1. Otherwise it falls back to the other step
        // and one-sided formulas.
        if (h == 0.0) h = 1.0E-8;
        if (Math.abs(x) > 1.0E5) h *= Math.abs(x);

        double absHx = 4.10125E-8;
        if (Math.abs(x) > 1.0E5) absHx = 4.10125E-8 * Math.abs(x);

        // for tiny non-zero x the steps are scaled relative to x
        double h2 = !absolute && Math.abs(x) < 1.0E-5 && x != 0.0 && Math.abs(x) * h * 100.0 != 0.0
                ? Math.abs(x) * h * 100.0 : h;
        if (!absolute && Math.abs(x) < 1.0E-5 && x != 0.0 && Math.abs(x) * absHx * 100.0 != 0.0)
            absHx = Math.abs(x) * absHx * 100.0;

        RealResult result0Obj = f.evaluate(obj, var, x, null);
        double fx = result0Obj.getValue();
        outError.value = result0Obj.getErrorCode();

        // If f(x) itself fails, x is returned and outError holds that error code.
        if (outError.value != ErrorCondition.TI_SUCCESS.getValue())
            return x;

        double xp = x + h2;
        RealResult fxpObj = f.evaluate(obj, var, xp, null);
        double fxp = fxpObj.getValue();
        int errXp = fxpObj.getErrorCode();

        RealResult fxp2Obj = f.evaluate(obj, var, xp + h2, null);
        double fxp2 = fxp2Obj.getValue();
        int errXp2 = fxp2Obj.getErrorCode();

        double xm = x - h2;
        RealResult fxmObj = f.evaluate(obj, var, xm, null);
        double fxm = fxmObj.getValue();
        int errXm = fxmObj.getErrorCode();

        RealResult fxm2Obj = f.evaluate(obj, var, xm - h2, null);
        double fxm2 = fxm2Obj.getValue();
        int errXm2 = fxm2Obj.getErrorCode();

        // One-sided formulas are prepared in advance: three-point forward and backward, and
        // two-point forward and backward, for use when some neighbours fail.
        double threeFx = 3.0 * fx;
        double twoH = 2.0 * h2;
        double backward2 = (threeFx - fxm * 4.0 + fxm2) / twoH;
        double derivative = (4.0 * fxp - fxp2 - threeFx) / twoH;
        double backward = (fx - fxm) / h2;
        double forward = (fxp - fx) / h2;

        int forwardErr = errXp2 + errXp;
        int totalErr = forwardErr + errXm + errXm2;
        int backwardErr = errXm2 + errXm;

        // innerError receives the sum of the four neighbour error codes, and a zero sum is read as
        // all four succeeding.
        if (innerError != null) innerError.value = totalErr;

        if (totalErr == 0) {
            derivative = (fxp * 8.0 - fxm * 8.0 + fxm2 - fxp2) / (h2 * 12.0);
        } else {
            double xap = x + absHx;
            RealResult fapObj = f.evaluate(obj, var, xap, null);
            double fap = fapObj.getValue();
            int errAp = fapObj.getErrorCode();

            RealResult fap2Obj = f.evaluate(obj, var, xap + absHx, null);
            double fap2 = fap2Obj.getValue();
            int errAp2 = fap2Obj.getErrorCode();

            double xam = x - absHx;
            RealResult famObj = f.evaluate(obj, var, xam, null);
            double fam = famObj.getValue();
            int errAm = famObj.getErrorCode();

            RealResult fam2Obj = f.evaluate(obj, var, xam - absHx, null);
            double fam2 = fam2Obj.getValue();

            if (errAp + errAp2 + errAm + fam2Obj.getErrorCode() == 0) {
                derivative = (fap * 8.0 - fam * 8.0 + fam2 - fap2) / (absHx * 12.0);
            } else if (forwardErr != 0) {
                if (backwardErr == 0) {
                    derivative = backward2;
                } else if (errXp == 0) {
                    derivative = forward;
                } else if (errXm == 0) {
                    derivative = backward;
                } else {
                    if (outError != null) outError.value = 2;
                    derivative = x;
                }
            }
        }
        return derivative;
    }

    public static double complexDerivative(ComplexArrayFunction f, Object obj, String[] var,
                                            Complex[] x, MutableInt outError) {
        // Same scheme as numericalDerivative, but with the fixed steps 1e-8 and 4.10125e-8 applied
        // to the real part of x[0]. x[0] is overwritten for each probe and set back to its real
        // starting value before a normal return. The divisors are 12 times each step.
        double xvalue = x[0].getRealPart();

        RealResult result0Obj = f.evaluate(obj, var, x, null);
        double fx = result0Obj.getValue();

        // On a failing f(x), x[0]'s real part is returned without touching outError.
        if (result0Obj.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue())
            return x[0].getRealPart();

        double xp = xvalue + 1.0E-8;
        x[0] = new Complex(xp, 0.0);
        RealResult fxpObj = f.evaluate(obj, var, x, null);
        double fxp = fxpObj.getValue();
        int errXp = fxpObj.getErrorCode();

        x[0] = new Complex(xp + 1.0E-8, 0.0);
        RealResult fxp2Obj = f.evaluate(obj, var, x, null);
        double fxp2 = fxp2Obj.getValue();
        int errXp2 = fxp2Obj.getErrorCode();

        double xm = xvalue - 1.0E-8;
        x[0] = new Complex(xm, 0.0);
        RealResult fxmObj = f.evaluate(obj, var, x, null);
        double fxm = fxmObj.getValue();
        int errXm = fxmObj.getErrorCode();

        x[0] = new Complex(xm - 1.0E-8, 0.0);
        RealResult fxm2Obj = f.evaluate(obj, var, x, null);
        double fxm2 = fxm2Obj.getValue();
        int errXm2 = fxm2Obj.getErrorCode();

        double threeFx = 3.0 * fx;
        double derivative1 = (threeFx - fxm * 4.0 + fxm2) / 2.0E-8;
        double derivative2 = (4.0 * fxp - fxp2 - threeFx) / 2.0E-8;
        double formula1h = (fx - fxm) / 1.0E-8;
        double formula1p = (fxp - fx) / 1.0E-8;

        int forwardErr = errXp + errXp2;
        int backwardErr = errXm2 + errXm;

        // All four neighbours valid: five-point formula, with 1.2000000000000002e-7 = 12 × 1e-8.
        if (forwardErr + errXm + errXm2 == 0) {
            derivative1 = (fxp * 8.0 - fxm * 8.0 + fxm2 - fxp2) / 1.2000000000000002E-7;
        } else {
            double xap = xvalue + 4.10125E-8;
            x[0] = new Complex(xap, 0.0);
            RealResult fapObj = f.evaluate(obj, var, x, null);
            double fap = fapObj.getValue();
            int errAp = fapObj.getErrorCode();

            x[0] = new Complex(xap + 4.10125E-8, 0.0);
            RealResult fap2Obj = f.evaluate(obj, var, x, null);
            double fap2 = fap2Obj.getValue();
            int errAp2 = fap2Obj.getErrorCode();

            double xam = xvalue - 4.10125E-8;
            x[0] = new Complex(xam, 0.0);
            RealResult famObj = f.evaluate(obj, var, x, null);
            double fam = famObj.getValue();
            int errAm = famObj.getErrorCode();

            x[0] = new Complex(xam - 4.10125E-8, 0.0);
            RealResult fam2Obj = f.evaluate(obj, var, x, null);
            double fam2 = fam2Obj.getValue();
            int errAm2 = fam2Obj.getErrorCode();

            // Fallback order: five-point with the wider step, three-point forward if both forward
            // points work, and the kept three-point backward if only forward failed. Then come
            // two-point forward and two-point backward. In the last case the first failing
            // wider-step code goes to outError, and the real part left in x[0] is returned.
            if (errAp + errAp2 + errAm + errAm2 == 0) {
                derivative1 = (fap * 8.0 - fam * 8.0 + fam2 - fap2) / 4.9215E-7;
            } else if (forwardErr == 0) {
                derivative1 = derivative2;
            } else if (backwardErr != 0) {
                if (errXp == 0) {
                    derivative1 = formula1p;
                } else if (errXm == 0) {
                    derivative1 = formula1h;
                } else {
                    if (errAp != ErrorCondition.TI_SUCCESS.getValue()) {
                        outError.value = errAp;
                    } else if (errAp2 != ErrorCondition.TI_SUCCESS.getValue()) {
                        outError.value = errAp2;
                    } else if (errAm != ErrorCondition.TI_SUCCESS.getValue()) {
                        outError.value = errAm;
                    } else if (errAm2 != ErrorCondition.TI_SUCCESS.getValue()) {
                        outError.value = errAm2;
                    }
                    derivative1 = x[0].getRealPart();
                }
            }
        }

        x[0] = new Complex(xvalue, 0.0);
        return derivative1;
    }

    /**
     * Up to five Newton steps on f(x) − value from x; callers accept a root when the returned x
     * stays near where it started. An evaluation or derivative failure returns start + 10.02.
     * Example for x² − 4 from 3: 3 − 5/6 ≈ 2.1667, then ≈ 2.0064, approaching 2.
     */
    public static double newtonSolve(ScalarFunction f, Object obj, String name, double x, double value) {
        double x0;
        double x_new;
        int iter;
        MutableInt err = new MutableInt(ErrorCondition.TI_SUCCESS.getValue());

        x0 = x;

        for (iter = 0; iter < 5.0; iter++) {
            double y2;
            err.value = ErrorCondition.TI_SUCCESS.getValue();
            RealResult resultXObj = f.evaluate(obj, name, x, null);
            double y1 = resultXObj.getValue() - value;
            // A residual below 1e-8 of |value| is treated as exactly met, so x stops moving once
            // the target is reached.
            if (absolute(y1) < absolute(value) * 1e-8)
                y1 = 0.0;

            if (resultXObj.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
                x = x0 + 10.02;
                break;
            }

            err.value = ErrorCondition.TI_SUCCESS.getValue();
            y2 = numericalDerivative(f, obj, name, x, err, 0.0, false, null);
            if (err.value != ErrorCondition.TI_SUCCESS.getValue()) {
                x = x0 + 10.02;
                break;
            }

            x_new = x - y1 / y2;
            // A non-finite step, e.g. from a zero derivative, ends the run. x is kept when y1 is
            // below 1e-13 and replaced by start + 10.02 otherwise.
            if (isNotFinite(x_new) == 1) {
                if (!(y1 < 1.0E-13))
                    x = x0 + 10.02;
                break;
            }

            x = x_new;
        }

        return x;
    }

    /**
     * newtonSolve for the real part of x[0] with the other variables held fixed. It returns the
     * final estimate and writes the starting value back into x[0], which callers rely on when they
     * read x[0] afterwards.
     */
    public static double newtonSolveComplex(ComplexArrayFunction f, Object obj, String[] var,
                                             Complex[] x, double value) {
        double x0, x_new, px;
        int iter;
        x0 = x[0].getRealPart();
        MutableInt err = new MutableInt(ErrorCondition.TI_SUCCESS.getValue());

        for (iter = 0; iter < 5.0; iter++) {
            double y2;
            err.value = ErrorCondition.TI_SUCCESS.getValue();
            RealResult resultXObj = f.evaluate(obj, var, x, null);
            double y1 = resultXObj.getValue() - value;
            if (absolute(y1) < absolute(value) * 1e-8)
                y1 = 0.0;

            if (resultXObj.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
                x[0] = new Complex(x0 + 10.02, 0);
                break;
            }

            err.value = ErrorCondition.TI_SUCCESS.getValue();
            y2 = complexDerivative(f, obj, var, x, err);
            if (err.value != ErrorCondition.TI_SUCCESS.getValue()) {
                x[0] = new Complex(x0 + 10.02, 0);
                break;
            }

            x_new = x[0].getRealPart() - y1 / y2;
            if (isNotFinite(x_new) == 1) {
                if (!(y1 < 1.0E-13))
                    x[0] = new Complex(x0 + 10.02, 0);
                break;
            }

            x[0] = new Complex(x_new, 0);
        }

        px = x[0].getRealPart();
        x[0] = new Complex(x0, 0);
        return px;
    }

    // ------------------------------------------------------------------
    // Miller-Rabin
    public static boolean isProbablePrime(long n) {
        // Miller–Rabin test. n ≤ 50 goes to trial division, perfect squares and even numbers are
        // rejected, and n − 1 is written as d·2^r. For n = 91, 90 = 45·2 so r = 1, and 2^45 mod 91
        // = 57. That is neither 1 nor 90, with no squarings left, so 91 is reported composite.
        long d = n - 1;
        long r = 0;
        if (n <= 50)
            return isPrimeTrial(n);
        double sqrtN = Math.sqrt(n);
        // A whole square root below 1e9 means n is a perfect square and hence composite.
        if (sqrtN < 1.0E9 && sqrtN == (long)sqrtN)
            return false;
        while (d % 2 == 0) {
            d /= 2;
            r++;
        }
        // r = 0 means n − 1 is odd, so n is even and above 50.
        if (r == 0)
            return false;
        long a = 0;
        long x;
        while (a < millerRabinBaseCount) {
            x = modPow(millerRabinBases[(int)a], d, n);
            // When a^d is neither 1 nor n − 1, up to r − 1 squarings must reach n − 1. Reaching 1
            // first, or never reaching n − 1, proves n composite.
            if (x != 1 && x != n - 1) {
                long i = 1;
                while (i < r) {
                    x = x * x % n;
                    if (x == 1) {
                        return false;
                    }
                    if (x == n - 1)
                        break;
                    i++;
                }
                if (x != n - 1)
                    return false;
            }
            a++;
        }
        return true;
    }

    /**
     * Right-to-left binary exponentiation, reducing after every product. For 3^5 mod 7: result 3,
     * base 2; base 4; result 12 mod 7 = 5, which matches 243 mod 7.
     */
    public static long modPow(long base, long exp, long mod) {
        long result = 1;
        while (exp != 0) {
            long bit = exp % 2;
            exp /= 2;
            if (bit == 1)
                result = result * base % mod;
            base = base * base % mod;
        }
        return result;
    }

    /**
     * Delegates to isProbablePrime, so small inputs get trial division and larger ones
     * Miller–Rabin.
     */
    public static boolean isPrime(long n) {
        return isProbablePrime(n);
    }

    public static boolean isPrimeTrial(long n) {
        // Trial division by every integer from 2 up to ⌊√n⌋ + 1. Values below 2 are not prime and
        // 2 and 3 are. Above 6, only n ≡ ±1 (mod 6) can be prime, which rejects most candidates
        // before the loop.
        long limit = (long)Math.sqrt(n) + 1;
        long i = 2;
        if (n < 2)
            return false;
        if (n == 2 || n == 3)
            return true;
        if (n > 6 && ((n + 1) % 6 != 0 && (n - 1) % 6 != 0))
            return false;
        while (i <= limit) {
            if (n % i == 0)
                return false;
            i++;
        }
        return true;
    }

    // ------------------------------------------------------------------
    public static double squareRoot(double value) {
        double result = Math.sqrt(value);
        // When roundingMode is non-zero the root is snapped by roundSignificant, and so is every
        // result of these wrappers.
        if (roundingMode != 0)
            result = roundSignificant(result);
        return result;
    }

    /**
     * Absolute value, snapped by roundSignificant in rounding mode; most magnitude tests in the
     * solvers go through it.
     */
    public static double absolute(double value) {
        double result = Math.abs(value);
        if (roundingMode != 0)
            result = roundSignificant(result);
        return result;
    }

    /**
     * Converts the angle to radians per angleMode and reduces it by one full turn. Angles past
     * 314159265.35897934 in magnitude set domainError and are returned unchanged. Residues of
     * exactly ±π/2 and ±3π/2 return 0, where Math.cos would give a tiny non-zero value.
     */
    public static double cosine(double angle) {
        if (angleMode == 0) {
            angle = angle * 3.141592653589793 / 180.0;
        } else if (angleMode == 2) {
            angle = angle * 3.141592653589793 / 200.0;
        }
        if (absolute(angle) > 314159265.35897934) {
            domainError = 1;
            return angle;
        }
        double reduced = angle % 6.283185307179586;
        if (reduced == 1.5707963267948966 || reduced == 4.71238898038469) {
            return 0.0;
        } else if (reduced == -1.5707963267948966 || reduced == -4.71238898038469) {
            return 0.0;
        } else {
            double result = Math.cos(reduced);
            if (roundingMode != 0)
                result = roundSignificant(result);
            return result;
        }
    }

    /**
     * Math.acos yields radians, which are converted to degrees or to the 200-per-half-turn unit
     * per angleMode.
     */
    public static double arcCosine(double value) {
        double result = Math.acos(value);
        if (angleMode == 0) {
            result = result * 180.0 / 3.141592653589793;
        } else if (angleMode == 2) {
            result = result * 200.0 / 3.141592653589793;
        }
        if (roundingMode != 0)
            result = roundSignificant(result);
        return result;
    }

    public static double log10(double value) {
        double result = Math.log10(value);
        if (roundingMode != 0)
            result = roundSignificant(result);
        return result;
    }

    /**
     * Real power with domain checks. A positive base uses Math.pow. A zero base needs a positive
     * exponent, otherwise domainError is set and the base returned. A negative base takes an
     * integer power when the exponent is within 1e-13 of a whole number, or a real odd root when
     * toFraction finds an odd denominator. Example: (−8)^(2/3) goes through toFraction's 2/3, then
     * ∛8 ≈ 2, then (−2)² = 4.
     */
    public static double power(double base, double exponent) {
        MutableDouble tempNum = new MutableDouble(0.0);
        MutableDouble tempDen = new MutableDouble(0.0);
        domainError = 0;
        if (roundingMode != 0)
            exponent = roundSignificant(exponent);
        double result = base > 0.0 ? Math.pow(base, exponent) : 0.0;
        if ((base == 0.0 || base == -0.0) && exponent <= 0.0) {
            domainError = 1;
            return base;
        }
        if ((base == 0.0 || base == -0.0) && exponent > 0.0)
            result = 0.0;
        // An even denominator, or no fraction found, has no real result, so domainError is set and
        // the base returned.
        if (base < -0.0) {
            int isFrac;
            if (exponent == 0.0 || exponent == -0.0)
                return 1.0;
            int intExponent = (int)exponent;
            isFrac = toFraction(exponent, tempNum, tempDen);
            int denom_int = (int)tempDen.value;
            if (absolute(exponent - intExponent) <= 1e-13) {
                result = Math.pow(base, intExponent);
            } else if (absolute(exponent - (intExponent + 1)) <= 1e-13) {
                result = Math.pow(base, intExponent + 1.0);
            } else if (isFrac == 0 || denom_int % 2 == 0) {
                domainError = 1;
                return base;
            } else {
                // odd root of a negative base
                result = Math.pow(-base, 1.0 / tempDen.value);
                result = Math.pow(-result, tempNum.value);
            }
        }
        if (roundingMode != 0)
            result = roundSignificant(result);
        return result;
    }

    /**
     * Keeps 13 digits after the leading one. The value is normalised into [1, 10) by its power of
     * ten, 0.09 of the last kept unit is added, and the result is truncated. The rounded value is
     * used when it is not below the normalised one or lies within 1e-14 of it. NaN, infinities and
     * zero return 0.
     */
    public static double roundSignificant(double value) {
        double result = 0.0;
        int oldRounding = roundingMode;
        int isNan = isNotFinite(value);
        if (isNan == 1)
            return 0.0;
        if (value != 0.0) {
            int isNegative = 0;
            // Rounding mode is switched off so the log10 and power calls below don't round their
            // own results and feed back into this method. It is restored before returning.
            roundingMode = 0;
            if (value < 0.0) {
                value = -value;
                isNegative = 1;
            }
            double power = log10(value);
            // Gives the floor of the logarithm, e.g. 0.05 has log10 ≈ −1.3 and gets −2, giving
            // normalised 5.
            int intPart = power >= 0.0 ? (int)Math.floor(power) : -(int)Math.ceil(-power);
            double noise = power(10,  intPart);
            double normalized = value / noise;
            // For 2.9999999999999996: 29999999999999.996 + 0.09 floors to 3e13, so rounded is 3.0.
            // That is not below the normalised value, so 3 is used.
            double rounded = Math.floor(normalized * 1e13 + 0.09) / 1e13;
            if (!(rounded < normalized) || !((normalized - rounded) > 1e-14)) {
                value = scientific(rounded, intPart);
            }
            result = isNegative != 0 ? -value : value;
            roundingMode = oldRounding;
        }
        return result;
    }

    /**
     * Returns 1 for NaN, the only double unequal to itself, and for ±infinity, the only values
     * beyond ±MAX_VALUE, else 0.
     */
    public static int isNotFinite(double value) {
        if (value != value) return 1;
        if (value > Double.MAX_VALUE || value < -Double.MAX_VALUE) return 1;
        return 0;
    }

    // ------------------------------------------------------------------
    // nextPrime
    public static double nextPrime(double d, MutableInt errCode) {
        // Finds the nearest integer above d whose magnitude is prime, returned with d's sign, so
        // negative inputs move toward zero. Magnitudes of 1e9 or more give 0 with a domain error.
        // Example: nextPrime(8) = 11 and nextPrime(−10) = −7.
        if (errCode != null) {
            errCode.value = ErrorCondition.TI_SUCCESS.getValue();
        }
        if (Math.abs(d) >= 1.0E9) {
            if (errCode != null)
                errCode.value = ErrorCondition.TI_ERROR_DOMAIN.getValue();
            return 0.0;
        }
        long input = (long)d;
        long sign;
        long i;
        // Inputs from −20 to 20 scan the next 40 integers by trial division on the magnitude, e.g.
        // −1 passes 0 and 1 and returns 2.
        if (-20 <= input && input <= 20) {
            i = input + 1;
            while (i <= input + 40) {
                if (isPrimeTrial(Math.abs(i)))
                    return i;
                i++;
            }
        }
        i = 0;
        // Negative input is searched on its magnitude, rounded up when d has a fraction (−25.5
        // searches from 26), with blocks counting down.
        if (input < 0) {
            input = -input;
            if (Math.abs(d) > input)
                input += 1;
            sign = -1;
        } else {
            sign = 1;
        }
        // candidates are of the form 6k - 1 and 6k + 1
        long block = input / 6;
        long rem = input % 6;
        if (rem == 0) {
            long candidate = block * 6 + sign * 1;
            if (isPrime(candidate))
                return sign * candidate;
            block += sign;
        } else if (rem < 5 && sign > 0) {
            block += sign;
        } else if (rem == 5 && sign > 0) {
            block += sign;
        }
        while (i < 100) {
            long base = block * 6;
            long offset = sign * 1;
            long lower = base - offset;
            // lower is 6k − 1 going up (6k + 1 going down) and must differ from the input itself.
            // For input 29 the 29 of block 5 is skipped and 31 returned.
            if (isPrime(lower) && lower != input)
                return sign * lower;
            long upper = base + offset;
            if (isPrime(upper))
                return sign * upper;
            block += sign;
            i++;
        }
        // No prime within 100 blocks gives 0 with a domain error.
        if (errCode != null)
            errCode.value = ErrorCondition.TI_ERROR_DOMAIN.getValue();
        return 0.0;
    }

    // ------------------------------------------------------------------
    public static class SolverState {
        /**
         * Shared input and output record of the solvers. errorCode holds the failing evaluation
         * code, and resultType the signed root or solution count. m11..m34 hold the system rows
         * and det1..det4 the main and Cramer determinants. solution1..3 hold x, y and z,
         * coeffA..coeffD the polynomial coefficients, and root1..3 the real parts. The quadratic
         * puts imaginary parts in root4 and root5 and the cubic in root5 and root6.
         */
        public int errorCode;
        /**
         * Zero limits solveFunctionQuadratic's sample check to 20 points; any other value uses all
         * 30.
         */
        public int variantFlag;
        /**
         * Entries 0 to 2 extend the linear cross-checks' Newton runs beyond the first 19 sample
         * groups for the matching equation.
         */
        public int[] flags;
        public double[] auxValues;
        public int resultType;
        public int rootCount;
        public double root6;
        public double root5;
        public double root4;
        public double root3;
        public double root2;
        public double root1;
        /**
         * solveCubic stores its cosine argument here and b² − 3ac in discriminant; solveQuadratic
         * stores its discriminant in discriminant.
         */
        public double auxiliary;
        public double discriminant;
        public double coeffD;
        public double coeffC;
        public double coeffB;
        public double coeffA;
        public double solution3;
        public double solution2;
        public double solution1;
        public double det4;
        public double det3;
        public double det2;
        public double det1;
        public double m34;
        public double m33;
        public double m32;
        public double m31;
        public double m24;
        public double m23;
        public double m22;
        public double m21;
        public double m14;
        public double m13;
        public double m12;
        public double m11;

        /**
         * Starts with every number zeroed, no auxValues and a four-slot flags array.
         */
        public SolverState() {
            this.auxValues = null;
            this.resultType = 0;
            this.rootCount = 0;
            this.root6 = 0.0;
            this.root5 = 0.0;
            this.root4 = 0.0;
            this.root3 = 0.0;
            this.root2 = 0.0;
            this.root1 = 0.0;
            this.auxiliary = 0.0;
            this.discriminant = 0.0;
            this.coeffD = 0.0;
            this.coeffC = 0.0;
            this.coeffB = 0.0;
            this.coeffA = 0.0;
            this.solution3 = 0.0;
            this.solution2 = 0.0;
            this.solution1 = 0.0;
            this.det4 = 0.0;
            this.det3 = 0.0;
            this.det2 = 0.0;
            this.det1 = 0.0;
            this.m34 = 0.0;
            this.m33 = 0.0;
            this.m32 = 0.0;
            this.m31 = 0.0;
            this.m24 = 0.0;
            this.m23 = 0.0;
            this.m22 = 0.0;
            this.m21 = 0.0;
            this.m14 = 0.0;
            this.m13 = 0.0;
            this.m12 = 0.0;
            this.m11 = 0.0;
            this.errorCode = 0;
            this.variantFlag = 0;
            this.flags = new int[]{0, 0, 0, 0};
        }

        /**
         * Gives the object the same values as a new instance, including a fresh flags array, so
         * the function solvers start from a clean record even when the caller reuses one.
         */
        public void reset() {
            this.errorCode = 0;
            this.variantFlag = 0;
            this.flags = new int[]{0, 0, 0, 0};
            this.auxValues = null;
            this.resultType = 0;
            this.rootCount = 0;
            this.root6 = 0.0;
            this.root5 = 0.0;
            this.root4 = 0.0;
            this.root3 = 0.0;
            this.root2 = 0.0;
            this.root1 = 0.0;
            this.auxiliary = 0.0;
            this.discriminant = 0.0;
            this.coeffD = 0.0;
            this.coeffC = 0.0;
            this.coeffB = 0.0;
            this.coeffA = 0.0;
            this.solution3 = 0.0;
            this.solution2 = 0.0;
            this.solution1 = 0.0;
            this.det4 = 0.0;
            this.det3 = 0.0;
            this.det2 = 0.0;
            this.det1 = 0.0;
            this.m34 = 0.0;
            this.m33 = 0.0;
            this.m32 = 0.0;
            this.m31 = 0.0;
            this.m24 = 0.0;
            this.m23 = 0.0;
            this.m22 = 0.0;
            this.m21 = 0.0;
            this.m14 = 0.0;
            this.m13 = 0.0;
            this.m12 = 0.0;
            this.m11 = 0.0;
        }
    }
}
