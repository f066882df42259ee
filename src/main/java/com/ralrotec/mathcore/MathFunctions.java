/*
 * Real, complex and list math functions, plus clock-based date and time helpers, that report each
 * result as a value paired with a CUtility.ErrorCondition status. Scalar functions return a
 * RealResult or ComplexResult. List functions fill a new MCList one element at a time and stop at
 * the first failing element. Complex entry points often check whether the argument is real and
 * then reuse the real versions. complexPower builds on realPower, which uses findFraction and
 * reduceFraction to decide whether a negative base raised to a non-integer exponent has a real
 * value.
 */
package com.ralrotec.mathcore;

import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_ERROR_DATA_TYPE;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_ERROR_DIM_MISMATCH;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_ERROR_DOMAIN;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS;
import static com.ralrotec.cfoundation.CUtility.ErrorCondition.TI_SUCCESS;

import android.util.MutableDouble;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.MathUtils;
import com.ralrotec.cfoundation.Result.ComplexResult;
import com.ralrotec.cfoundation.Result.MutableComplexResult;
import com.ralrotec.cfoundation.Result.MutableRealResult;
import com.ralrotec.cfoundation.Result.RealResult;
import com.ralrotec.mcfunction.MCFunctions.RealBinaryFunction;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.mcfoundation.MCObject.MCList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Holds only static members, so it is used through the class name and never instantiated.
 */
public abstract class MathFunctions {

    // Function objects for the two-argument functions below.
    public static RealBinaryFunction realPartOfFunction = new RealBinaryFunction() {
        @Override
        public RealResult applyRealBinary(double x, double y) {
            // Each wrapper forwards its two doubles unchanged, so any caller that takes a
            // RealBinaryFunction can use these helpers.
            return MathFunctions.realPartOf(x, y);
        }
    };
    public static RealBinaryFunction imagPartOfFunction = new RealBinaryFunction() {
        @Override
        public RealResult applyRealBinary(double x, double y) {
            return MathFunctions.imagPartOf(x, y);
        }
    };
    public static RealBinaryFunction cosineScaledFunction = new RealBinaryFunction() {
        @Override
        public RealResult applyRealBinary(double x, double y) {
            return MathFunctions.cosineScaled(x, y);
        }
    };
    public static RealBinaryFunction sineScaledFunction = new RealBinaryFunction() {
        @Override
        public RealResult applyRealBinary(double x, double y) {
            return MathFunctions.sineScaled(x, y);
        }
    };

    /**
     * Treats centre and edge as the real and imaginary parts of one complex value and returns its
     * real part after passing it through ComplexFunctions.copy.
     */
    public static RealResult realPartOf(double centre, double edge) {
        // A zero imaginary part means the value is already real, so the copy step is skipped and
        // centre is returned as is.
        if (edge == 0) {
            return new RealResult(centre, TI_SUCCESS);
        }
        Complex complex = new Complex(centre, edge);
        // A non-success status from the copy is passed on with NaN as the value, so callers only
        // need to check the status.
        ComplexResult result = ComplexFunctions.copy(complex);
        if (result.status() != TI_SUCCESS) {
            return new RealResult(Double.NaN, result.statusCode());
        }
        return new RealResult(result.real(), TI_SUCCESS);
    }

    /**
     * Works like realPartOf but returns the imaginary part, which is 0 when edge is 0.
     */
    public static RealResult imagPartOf(double centre, double edge) {
        if (edge == 0) {
            return new RealResult(0, TI_SUCCESS);
        }
        Complex complex = new Complex(centre, edge);
        ComplexResult result = ComplexFunctions.copy(complex);
        if (result.status() != TI_SUCCESS) {
            return new RealResult(Double.NaN, result.statusCode());
        }
        return new RealResult(result.imag(), TI_SUCCESS);
    }

    /**
     * Returns x times the cosine of y, with the product passed through CoreMath.round. A failing
     * round gives NaN with its status code; otherwise the rounded value is returned with success.
     */
    public static RealResult cosineScaled(double x, double y) {
        RealResult cosine = CoreMath.round(x * Math.cos(y));
        if (cosine.status() != TI_SUCCESS) {
            return new RealResult(Double.NaN, cosine.statusCode());
        }
        return new RealResult(cosine.value(), TI_SUCCESS);
    }

    public static RealResult sineScaled(double x, double y) {
        RealResult sine = CoreMath.round(x * Math.sin(y));
        if (sine.status() != TI_SUCCESS) {
            return new RealResult(Double.NaN, sine.statusCode());
        }
        return new RealResult(sine.value(), TI_SUCCESS);
    }

    /**
     * Inputs beyond the magnitude bound give a domain error instead of a value.
     */
    public static RealResult sine(double x) {
        if (Math.abs(x) > 3.1415926535897933E18) {
            return new RealResult(Double.NaN, TI_ERROR_DOMAIN);
        }
        // Java's % keeps the sign of the dividend, so the remainder lies strictly between -2π and
        // 2π. For example, -7.0 gives about -0.717.
        double reduced = x % (2.0 * Math.PI);
        // Math.sin(Math.PI) is about 1.22e-16, so remainders exactly equal to 0 or ±π are forced
        // to an exact 0. Only inputs whose remainder lands on these exact doubles are affected.
        if (reduced == 0 || reduced == Math.PI || reduced == -Math.PI) return new RealResult(0, TI_SUCCESS);
        return new RealResult(Math.sin(reduced), TI_SUCCESS);
    }

    /**
     * the cosine of a real number x in radians
     */
    public static RealResult cosine(double x) {
        if (Math.abs(x) > 3.1415926535897933E18) {
            return new RealResult(Double.NaN, TI_ERROR_DOMAIN);
        }
        double reduced = x % (2.0 * Math.PI);
        // Remainders exactly at ±π/2 or ±3π/2 return an exact 0 in place of the tiny nonzero value
        // Math.cos gives there.
        if (reduced == Math.PI / 2 || reduced == -Math.PI / 2 || reduced == 3 * Math.PI / 2 || reduced == -3 * Math.PI / 2)
            return new RealResult(0, TI_SUCCESS);
        return new RealResult(Math.cos(reduced), TI_SUCCESS);
    }

    /**
     * the tangent of a real number x in radians
     */
    public static RealResult tangent(double x) {
        // Uses the same magnitude bound and the same 2π reduction as sine and cosine.
        if (Math.abs(x) > 3.1415926535897933E18) {
            return new RealResult(Double.NaN, TI_ERROR_DOMAIN);
        }
        double reduced = x % (2.0 * Math.PI);
        // An exact remainder of 0 or π gives 0.
        if (reduced == 0 || reduced == Math.PI) return new RealResult(0, TI_SUCCESS);
        // Exact odd multiples of π/2 are poles of the tangent and are reported as domain errors.
        // Remainders that are only close to them pass through to Math.tan and can give very large
        // values.
        if (Math.abs(reduced) == Math.PI / 2 || Math.abs(reduced) == 3 * Math.PI / 2)
            return new RealResult(Double.NaN, TI_ERROR_DOMAIN);
        return new RealResult(Math.tan(reduced), TI_SUCCESS);
    }

    /**
     * Compute the hyperbolic sine for a real number
     */
    public static RealResult hyperbolicSine(double x) {
        // There is no overflow check here: large arguments such as 1000 give Math.sinh's infinity
        // with a success status. The same applies to hyperbolicCosine.
        return new RealResult(Math.sinh(x), TI_SUCCESS);
    }

    /**
     * Compute the hyperbolic cosine for a real number
     */
    public static RealResult hyperbolicCosine(double x) {
        return new RealResult(Math.cosh(x), TI_SUCCESS);
    }

    /**
     * Compute the hyperbolic tangent for a real number
     */
    public static RealResult hyperbolicTangent(double x) {
        return new RealResult(Math.tanh(x), TI_SUCCESS);
    }

    /**
     * Compute the arc sine for a real number between -1<=x<=1
     */
    public static RealResult arcSine(double x) {
        // A NaN argument fails both comparisons, so it reaches Math.asin and comes back as NaN
        // with success. The same applies to arcCosine.
        if (x < -1 || x > 1) {
            return new RealResult(Double.NaN, TI_ERROR_DOMAIN);
        }
        return new RealResult(Math.asin(x), TI_SUCCESS);
    }

    /**
     * Compute the arc cosine for a real number between -1<=x<=1
     */
    public static RealResult arcCosine(double x) {
        if (x < -1 || x > 1) {
            return new RealResult(Double.NaN, TI_ERROR_DOMAIN);
        }
        return new RealResult(Math.acos(x), TI_SUCCESS);
    }

    /**
     * the arc tangent of real number x
     */
    public static RealResult arcTangent(double x) {
        return new RealResult(Math.atan(x), TI_SUCCESS);
    }

    /**
     * The inverse hyperbolic sine
     */
    public static RealResult gammaValue(double x) {
        // Every real argument is accepted. The result comes straight from MathUtils.asinh.
        return new RealResult(MathUtils.asinh(x), TI_SUCCESS);
    }

    /**
     * The inverse hyperbolic cosine
     */
    public static RealResult logGamma(double x) {
        // Arguments below 1 are rejected with a domain error before MathUtils.acosh is called, so
        // 1 is the smallest value accepted.
        if (x < 1) {
            return new RealResult(Double.NaN, TI_ERROR_DOMAIN);
        }
        return new RealResult(MathUtils.acosh(x), TI_SUCCESS);
    }

    /**
     * The inverse hyperbolic tangent for -1<=x<=1
     */
    public static RealResult invertedSeries(double x) {
        // The endpoints ±1 are accepted and passed on to MathUtils.atanh.
        if (x < -1 || x > 1) {
            return new RealResult(Double.NaN, TI_ERROR_DOMAIN);
        }
        return new RealResult(MathUtils.atanh(x), TI_SUCCESS);
    }

    public static RealResult powerOfTwo(double x) {
        // Passes 2.0 as the first argument and x as the second to MathEvaluator.realRoot, and
        // returns its result unchanged.
        return MathEvaluator.realRoot(2.0, x);
    }

    public static ComplexResult complexSqrt(Complex c) {
        // For a negative real input, the root is built directly as 0 + i·√|r|, so the real part is
        // exactly 0. For example, -4 gives 0 + 2i.
        if (c.isReal() && c.real() < 0) {
            return new ComplexResult(new Complex(0, Math.sqrt(-c.real())), TI_SUCCESS);
        }
        return new ComplexResult(c.sqrt(), TI_SUCCESS);
    }

    /**
     * Compute the square of a real number
     */
    public static RealResult square(double r) {
        return new RealResult(r * r, TI_SUCCESS);
    }

    public static ComplexResult complexSquare(Complex c) {
        // The two tests are equivalent. Both fail for an imaginary part of +0.0 or -0.0, so any
        // zero imaginary part takes the real path.
        if (c.imag() != 0 && -c.imag() != 0) {
            return new ComplexResult(c.multiply(c), TI_SUCCESS);
        }

        // Squaring only the real part keeps the result exactly real. For example, 3 + 0i gives 9 +
        // 0i.
        RealResult result = square(c.real());
        return new ComplexResult(new Complex(result.value(), 0), TI_SUCCESS);
    }


    /**
     * creates a list with the square of each element from the given list
     */
    public static MCObject squareList(MCObject.MCList list) {
        // The result list is created before validation, so errors are reported through its Status
        // field and it is never null.
        MCObject.MCList mcList = new MCList();

        // An empty input list is a dimension error, and the returned list stays empty.
        if (list.items().size() <= 0) {
            mcList.Status = TI_ERROR_DIM_MISMATCH.code();
            return mcList;
        }
        // On the first failure, the list is returned with that status and still holds the squares
        // computed before it.
        for (MCObject element : list.items()) {
            ComplexResult complexResult = complexSquare(element.Number);
            if (complexResult.status() != TI_SUCCESS) {
                mcList.Status = complexResult.statusCode();
                return mcList;
            }
            mcList.items().add(MCObject.fromComplex(complexResult.value()));
        }
        mcList.Status = TI_SUCCESS.code();
        return mcList;
    }

    /**
     * the exponential function
     */
    public static RealResult exp(double r_in1) {
        // As with the hyperbolic functions, overflow gives infinity with a success status.
        return new RealResult(Math.exp(r_in1), TI_SUCCESS);
    }

    /**
     * returns the exponential function of a complex argument
     */
    public static ComplexResult complexExp(Complex complex) {
        // A nonzero imaginary part needs the full complex exponential. Otherwise the real exp is
        // used, so the result has an exact zero imaginary part.
        if (complex.imag() != 0 && -complex.imag() != 0) {
            return new ComplexResult(complex.exp(), TI_SUCCESS);
        }
        RealResult result = exp(complex.real());
        if (result.status() != TI_SUCCESS) {
            return new ComplexResult(Complex.NAN, result.statusCode());
        }
        return new ComplexResult(new Complex(result.value(), 0), TI_SUCCESS);
    }

    public static RealResult ln(double r) {
        // Zero and negative arguments get different error codes: domain error for 0, non-real
        // answer for negatives.
        if (r == 0) {
            return new RealResult(Double.NaN, TI_ERROR_DOMAIN);
        }
        if (r < 0) {
            return new RealResult(Double.NaN, TI_ERROR_NONREAL_ANS);
        }
        return new RealResult(Math.log(r), TI_SUCCESS);
    }

    public static ComplexResult complexLn(Complex complex) {
        // Unlike ln, there is no zero or sign check here, and the status is always success.
        return new ComplexResult(complex.log(), TI_SUCCESS);
    }

    public static MCObject logList(MCObject.MCList list) {
        MCObject.MCList mcList = new MCList();

        // Same empty-list rule and element loop as squareList.
        if (list.items().size() <= 0) {
            mcList.Status = TI_ERROR_DIM_MISMATCH.code();
            return mcList;
        }
        // complexLn always reports success, so a non-empty list is converted element for element.
        for (MCObject element : list.items()) {
            ComplexResult complexResult = complexLn(element.Number);
            if (complexResult.status() != TI_SUCCESS) {
                mcList.Status = complexResult.statusCode();
                return mcList;
            }
            mcList.items().add(MCObject.fromComplex(complexResult.value()));
        }
        mcList.Status = TI_SUCCESS.code();
        return mcList;
    }

    public static ComplexResult complexScaledLog(Complex z) {
        // Zero is rejected before Complex.log10 is called.
        if (z.isZero()) {
            return new ComplexResult(Complex.NAN, TI_ERROR_DOMAIN);
        }
        return new ComplexResult(z.log10(), TI_SUCCESS);
    }

    /**
     * Day of the week (1 to 7) of the given date.
     */
    public static RealResult dayOfWeek(double year, double month, double day) {
        // Starts as NaN with success; every failure path only changes the condition, so errors
        // keep NaN as the value.
        MutableRealResult result = new MutableRealResult(Double.NaN, TI_SUCCESS);

        // Year, month and day must all be whole numbers. The year must be in 1..1E14 and the month
        // in 1..12, and the day must be positive; the upper limit for the day is checked below.
        if (CUtility.isInteger(year) && !(year <= 0.0) && !(year > 1E14)
                && CUtility.isInteger(month) && !(month <= 0.0) && !(month > 12.0)
                && CUtility.isInteger(day) && !(day <= 0.0)) {
            int monthNumber = (int) month;
            int monthIndex = monthNumber - 1;
            int daysInMonth = (new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31})[monthIndex];
            int yearNumber = (int) year;
            // Gregorian leap rule: 2000 is a leap year, while 1900 is not, because it is divisible
            // by 100 but not by 400.
            boolean leapYear = yearNumber % 4 == 0 && yearNumber % 100 != 0 || yearNumber % 400 == 0;

            // February allows 29 days only in a leap year. Any day beyond the month's length is a
            // domain error.
            if (day > (monthNumber == 2 && leapYear ? 29 : daysInMonth)) {
                result.setCondition(TI_ERROR_DOMAIN);
                return result;
            }

            int dayNumber = (int) day;
            // month offsets of the day-of-week formula
            int[] monthOffsets = {0, 3, 2, 5, 0, 3, 5, 1, 4, 6, 2, 4};

            // January and February are counted as part of the previous year, so that year's leap
            // day falls before them in the formula.
            if (monthNumber < 3) {
                yearNumber--;
            }
            // The sum is taken modulo 7 and shifted to 1..7. For example, 2000-01-01 uses year
            // 1999: 499 + 1999 − 19 + 4 + 0 + 1 = 2484, and 2484 % 7 = 6, which gives 7.
            result.setValue((double) ((yearNumber / 4 + yearNumber - yearNumber / 100 + yearNumber / 400
                    + monthOffsets[monthIndex] + dayNumber) % 7 + 1));
            return result;
        }
        result.setCondition(TI_ERROR_DOMAIN);
        return result;
    }

    /**
     * the current date as a list {year, month, day}
     */
    public static MCObject.MCList currentDate() {
        MCObject.MCList list = new MCList();
        // A new GregorianCalendar holds the current time in the default time zone, so the date
        // depends on the device clock and zone.
        Calendar calendar = new GregorianCalendar();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months count from zero
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);
        list.items().add(MCObject.fromReal((double) year));
        list.items().add(MCObject.fromReal((double) month));
        list.items().add(MCObject.fromReal((double) day));
        return list;
    }

    /**
     * the current time as a list {hour, minute, second}
     */
    public static MCObject.MCList currentTime() {
        MCObject.MCList list = new MCList();
        Calendar calendar = new GregorianCalendar();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        list.items().add(MCObject.fromReal((double) hour));
        list.items().add(MCObject.fromReal((double) minute));
        list.items().add(MCObject.fromReal((double) second));
        return list;
    }

    /**
     * splits a number of seconds into a list {days, hours, minutes, seconds}
     */
    public static MCObject splitSeconds(double seconds) {
        // Only non-negative whole numbers are split. Anything else returns a status object instead
        // of a list.
        if (!(seconds < 0.0) && CUtility.isInteger(seconds)) {
            MCObject.MCList list = new MCList();
            // Each field is floored from the total and then limited to its own range. For example,
            // 90061 seconds gives 1 day, 25 % 24 = 1 hour, 1501 % 60 = 1 minute and 1 second.
            list.items().add(MCObject.fromReal(Math.floor(seconds / 86400.0)));
            list.items().add(MCObject.fromReal(Math.floor(seconds / 3600.0) % 24.0));
            list.items().add(MCObject.fromReal(Math.floor(seconds / 60.0) % 60.0));
            list.items().add(MCObject.fromReal(seconds % 60.0));
            return list;
        }
        return MCObject.fromStatus(TI_ERROR_DOMAIN.code());
    }

    /**
     * the current date as a string in format 1, 2 or 3
     */
    public static MCObject formattedDate(double format) {
        Calendar instance = GregorianCalendar.getInstance();
        // Format codes must match exactly: 1 is month/day/year, 2 is day/month/year and 3 is
        // year/month/day. Any other number is a domain error.
        if (format == 1.0) {
            String text = new SimpleDateFormat("MM/dd/yyyy").format(instance.getTime());
            return new MCObject.MCString(text);
        }
        if (format == 2.0) {
            String text = new SimpleDateFormat("dd/MM/yyyy").format(instance.getTime());
            return new MCObject.MCString(text);
        }
        if (format == 3.0) {
            String text = new SimpleDateFormat("yyyy/MM/dd").format(instance.getTime());
            return new MCObject.MCString(text);
        }
        return MCObject.fromError(TI_ERROR_DOMAIN);
    }

    /**
     * the current time as a string in 24 or 12 hour format
     */
    public static MCObject formattedTime(double format) {
        // Only 24 (two-digit 24-hour clock) and 12 (12-hour clock with an AM/PM marker) are
        // accepted. Both use the default locale.
        Calendar calendar = new GregorianCalendar();
        if (format == 24.0) {
            String text = new SimpleDateFormat("HH:mm").format(calendar.getTime());
            return new MCObject.MCString(text);
        }
        if (format == 12.0) {
            String text = new SimpleDateFormat("hh:mm a").format(calendar.getTime());
            return new MCObject.MCString(text);
        }
        return MCObject.fromError(TI_ERROR_DOMAIN);
    }

    public static RealResult scaledPowerOfTen(double u, double v) {
        // Computes u·10^v. Because the base 10 is positive, realPower takes its Math.pow branch.
        // For example, (3, 2) gives 300.
        RealResult power = realPower(10, v);
        if (power.status() != TI_SUCCESS) {
            return new RealResult(Double.NaN, power.status());
        }
        return new RealResult(u * power.value(), TI_SUCCESS);
    }

    public static ComplexResult complexPowerOfTen(Complex complex) {
        // Real inputs go through realPower and are wrapped by the ComplexResult constructor that
        // takes a RealResult.
        if (complex.isReal()) {
            RealResult realResult = realPower(10, complex.real());
            return new ComplexResult(realResult);
        }
        // A non-real exponent uses the general complex power with base 10 + 0i.
        return complexPower(new Complex(10), complex);
    }

    public static RealResult reciprocal(double r) {
        if (r == 0) {
            return new RealResult(Double.NaN, TI_ERROR_DIVIDE_BY_0);
        }
        // A nonzero r reaches realPower with exponent -1. For a negative r, realPower's
        // integer-exponent check applies, so -4 gives -0.25.
        return realPower(r, -1);
    }

    /**
     * Compute for the reciprocal of a complex number z
     */
    public static ComplexResult complexReciprocal(Complex z) {
        // Real inputs reuse reciprocal, so a real zero gets the divide-by-zero status.
        if (z.isReal()) {
            RealResult reciprocal = reciprocal(z.real());
            if (reciprocal.status() != TI_SUCCESS) {
                return new ComplexResult(Complex.NAN, reciprocal.statusCode());
            }
            return new ComplexResult(reciprocal);
        }

        if (z.isZero()) {
            return new ComplexResult(Complex.NAN, TI_ERROR_DIVIDE_BY_0);
        }

        // Non-real, nonzero values are raised to the power -1 by complexPower.
        return complexPower(z, new Complex(-1));
    }

    /**
     * creates a list with the reciprocal of each element from the given list
     */
    public static MCObject reciprocalList(MCObject.MCList list) {
        MCObject.MCList mcList = new MCList();

        // Unlike squareList, errors here are returned as standalone error or status objects, not
        // as a list with its Status set.
        if (list.items().size() <= 0) {
            return MCObject.fromError(TI_ERROR_DIM_MISMATCH);
        }
        // The first failing element ends the loop, and the partly built list is discarded.
        for (MCObject element : list.items()) {
            ComplexResult complexReciprocal = complexReciprocal(element.Number);
            if (complexReciprocal.status() != TI_SUCCESS) {
                return MCObject.fromStatus(complexReciprocal.statusCode());
            }
            mcList.items().add(MCObject.fromComplex(complexReciprocal.value()));
        }
        mcList.Status = TI_SUCCESS.code();
        return mcList;
    }

    /**
     * Raises each element of the list to the power z
     */
    public static MCObject powerList(MCObject.MCList list, Complex z) {
        MCObject.MCList mcList = new MCList();
        boolean complex = false;

        if (list.items().size() <= 0) {
            mcList.Status = TI_ERROR_DIM_MISMATCH.code();
            return mcList;
        }
        // Scans every element first. A single numeric non-real element sends the whole list
        // through the complex path.
        for (MCObject element : list.items()) {
            if (element.isNumeric()) {
                if (!element.isReal()) {
                    complex = true;
                    break;
                }
            }
        }

        // Real elements with a real exponent use realPower, so a negative base with a fractional
        // exponent reports a non-real answer instead of a complex value.
        if (!complex) {
            if (z.imag() == 0) {

                for (MCObject element : list.items()) {

                    // For example, element -8 with exponent 2 gives 64. Element -2 with exponent
                    // 0.5 stops the list with the non-real status.
                    RealResult realPower = realPower(element.Number.real(), z.real());
                    if (realPower.status() != TI_SUCCESS) {
                        mcList.Status = realPower.statusCode();
                        return mcList;
                    }
                    mcList.items().add(MCObject.fromReal(realPower.value())); // add real result
                }
                mcList.Status = TI_SUCCESS.code();
                return mcList;
            }
        }

        // Reached when any element or the exponent is non-real. Each element is raised through
        // complexPower.
        for (MCObject element : list.items()) {

            ComplexResult complexPower = complexPower(element.Number, z);
            if (complexPower.status() != TI_SUCCESS) {
                mcList.Status = complexPower.statusCode();
                return mcList;
            }
            mcList.items().add(MCObject.fromComplex(complexPower.value()));
        }
        mcList.Status = TI_SUCCESS.code();
        return mcList;
    }

    /**
     * Compute for the power of a real number raised to another real number
     */
    public static RealResult realPower(double x, double y) {
        // The value starts as 0 with success. Each branch overwrites the value or the condition as
        // needed.
        MutableRealResult result = new MutableRealResult(0, TI_SUCCESS);

        // A positive base can go straight to Math.pow for any exponent.
        if (x > 0) {
            result.setValue(Math.pow(x, y));
            return result;
        }

        // Zero to a non-positive power is a domain error, and the value is left at 0. Zero to a
        // positive power is 0.
        if (x == 0) {
            if (y <= 0) {
                result.setCondition(TI_ERROR_DOMAIN);
                result.setValue(x);
                return result;
            }
            if (y > 0) {
                result.setValue(0);
                return result;
            }
        }

        // Any negative base to the power 0 is 1.
        if (x < 0) {
            if (y == 0) {
                result.setValue(1);
                return result;
            }

            // (int) truncates toward zero, so ny and ny + 1 are the two nearest integers for a
            // positive non-integer y.
            int ny = (int) y;
            MutableDouble num = new MutableDouble(0.0);
            MutableDouble den  = new MutableDouble(0.0);
            // Looks for a simple fraction num/den equal to y. A zero return means none was found.
            int hasfraction = fractionFromDouble(y, num, den);
            int ld = (int) den.value;

            // Exponents within 1e-13 of an integer use an exact integer power. For example,
            // 2.9999999999999996 fails the first test against 2 and is treated as 3 by the second.
            if (Math.abs(y - ny) <= 1e-13) {
                result.setValue(Math.pow(x, ny));
            } else if (Math.abs(y - (ny + 1)) <= 1e-13) {
                result.setValue(Math.pow(x, ny + 1.0));
            } else {
                // a negative base needs an exponent with an odd denominator
                if (hasfraction == 0 || (ld & 1) == 0) {
                    // An even denominator, such as 0.5 = 1/2, has no real root for a negative
                    // base. The same status is used when no fraction was found.
                    result.setCondition(TI_ERROR_NONREAL_ANS);
                    return result;
                }
                // With an odd denominator, the root of |x| is negated and then raised to the
                // numerator. For example, -8 to the power 1/3 gives -(8^(1/3))^1, about -2. For
                // -1/3 the numerator is -1, which gives about -0.5.
                result.setValue(
                        Math.pow(
                                -Math.pow(
                                        -x,
                                        1 / den.value),
                                num.value));
            }
        }
        return result;
    }

    /**
     * Compute for the power of a complex number raised to another complex number
     */
    public static ComplexResult complexPower(Complex z, Complex w) {
        // The value starts as Complex.NAN with success. Each branch below sets the value or the
        // condition before returning.
        MutableComplexResult complexResult = new MutableComplexResult(Complex.NAN, TI_SUCCESS);

        // if both are real, try the real power first
        if (z.isReal() && w.isReal()) {
            // For two real operands, a domain error or a success from realPower is final. The
            // non-real status continues below so that, for example, a negative base to the power
            // 0.5 can get a complex answer.
            RealResult realResult = realPower(z.real(), w.real());

            if (realResult.status() == TI_ERROR_DOMAIN) {
                complexResult.setCondition(realResult.status());
                return complexResult;
            } else if (realResult.status() == TI_SUCCESS) {
                complexResult.setValue(new Complex(realResult.value(), 0));
                return complexResult;
            }
            // any other status falls through to the complex computation
        }

        // For a pure imaginary base bi and an integer n, bⁿ·iⁿ is built exactly, with i to the
        // power n repeating every four steps. This avoids rounding noise in the unused component.
        if (z.isPureImaginary() && w.isInteger()) {
            long nreal = (long)w.real();
            RealResult result1 = realPower(z.imag(), w.real());

            // For even n, the sign depends on n/2: n = 2 gives -b², and n = 4 gives b⁴.
            if (Math.abs(nreal) % 2 == 0) {
                if (Math.abs(nreal / 2) % 2 == 0) {
                    // z contains only imaginary numbers and the exponent is even
                    complexResult.setValue(new Complex(result1.value(), 0));
                } else {
                    complexResult.setValue(new Complex(-result1.value(), 0));
                }
            } else {
                // For odd n, the sign depends on (n−1)/2. For example, (2i)³ has (3−1)/2 = 1,
                // which gives -8i. For n = -1, Java division gives -1, whose absolute value 1
                // gives -0.5i for 2i.
                if (Math.abs((nreal - 1) / 2) % 2 == 0) {
                    //  z contains only imaginary numbers and the exponent is odd
                    complexResult.setValue(new Complex(0, result1.value()));
                } else {
                    // z contains only imaginary numbers and the exponent is odd
                    complexResult.setValue(new Complex(0, -result1.value()));
                }
            }
            return complexResult;
        }

        // An exponent of exactly 0.5 + 0i is sent to complexSqrt, which gives an exact 0 real part
        // for negative real bases.
        if (w.real() == .5 && Math.abs(w.imag()) == 0) {
            // the square root of the complex argument
            return complexSqrt(z);
        }

        // Every other case uses the general complex power.
        complexResult.setValue(z.power(w));

        // For base e and a pure imaginary exponent, it checks whether the exponent is an integer
        // multiple of π.
        if (z.real() == Math.E && Math.abs(z.imag()) == 0 && Math.abs(w.real()) == 0) {
            // The integer test below compares the quotient exactly, so it only succeeds when
            // imag/π is a whole number as a double. For example, w = iπ gives quotient 1.0.
            double quotient = w.imag() / Math.PI;

            // only for imaginary exponents of moderate size
            if (Math.abs(w.imag()) <= 1e8) {
                // check if quotient is integer
                if ((int) (Math.abs(quotient) + 1e-10) == Math.abs(quotient)) {
                    // check if pow is almost 0
                    if (Math.abs(complexResult.imag()) <= 1e-14) {
                        // return 0
                        complexResult.setValue(new Complex(complexResult.real(), 0));
                    }
                }
            }
        }

        // check the error
        Complex p = new Complex(0, complexResult.imag()).log()
                .divide(z.log());
        // The ratio of the result's real part to z's real part is used as a size measure. When z's
        // real part is at or below 1e-99 in magnitude, the fixed value 1e-99 is used instead.
        double  error = (Math.abs(z.real()) > 1e-99)
                ? Math.abs(complexResult.real() / z.real()) : 1e-99;

        // When p compares equal to w and the real part is small relative to z's, the real part is
        // dropped and only the imaginary part is kept.
        if (p.equals(w) && error < 1e-7) {
            // return the nearest imaginary number
            complexResult.setValue(new Complex(0, complexResult.imag()));
        }

        return complexResult;
    }

    /**
     * Raises w to the power 1/z
     */
    public static ComplexResult complexDivide(Complex z, Complex w) {
        // For example, z = 2 and w = 9 give 9 to the power 0.5, which takes realPower's
        // positive-base path and returns 3.
        return MathFunctions.complexPower(w, new Complex(1).divide(z));
    }

    /**
     * creates a list with the products of the matching elements of two real lists
     */
    public static MCObject dotProduct(MCObject.MCList list1, MCObject.MCList list2) {
        // Despite the name, this builds a list of element-wise products, not a single sum. For
        // example, {1,2} and {3,4} give {3,8}.
        MCObject.MCList mcList = new MCList();

        // Empty lists and lists of different lengths both give a dimension error.
        if (list1.items().size() <= 0 || list2.items().size() != list1.items().size()) {
            mcList.Status = TI_ERROR_DIM_MISMATCH.code();
            return mcList;
        }

        // All pairs are validated before any product is computed, so a type error never leaves a
        // partly filled list.
        for (int k = 0; k < list1.items().size(); k++) {
            MCObject obj1 = list1.items().get(k);
            MCObject obj2 = list2.items().get(k);

            if ((obj1.isNumeric() && !obj1.isReal())
                    || (obj2.isNumeric() && !obj2.isReal())) {
                mcList.Status = TI_ERROR_DATA_TYPE.code();
                return mcList;
            }
        }
        for (int k = 0; k < list1.items().size(); k++) {
            MCObject obj1 = list1.items().get(k);
            MCObject obj2 = list2.items().get(k);

            // Only real parts are multiplied. The first pass has already rejected numeric non-real
            // elements.
            double dot = obj1.Number.real() * obj2.Number.real();
            mcList.items().add(MCObject.fromReal(dot)); // add the real result
        }
        mcList.Status = TI_SUCCESS.code();
        return mcList;
    }

    /**
     * Find a simple fraction close to a given value.
     */
    public static int fractionFromDouble(double x, MutableDouble num, MutableDouble den) {
        // Returns 1 and fills num and den when a fraction is found. Returns 0 otherwise, in which
        // case num and den may be left as they were.
        return findFraction(x, num, den);
    }

    public static int findFraction(double x, MutableDouble num, MutableDouble den) {

        // The search works on |x|. The sign is put back on the numerator by reduceFraction, and
        // only when the fraction is accepted.
        int negate_result = 0;

        if (x < 0.0) {
            negate_result = 1;
            x = -x;
        }

        // Value too large to fractionalize reasonably.
        if (x > 2.147483647E09) {
            return 0;
        }

        // Whole numbers return 0, since they have no fractional part to express.
        if (x == (int) x) {
            return 0;
        }

        // Do nothing with very small numbers.
        if (x < 0.00000000000001) {
            return 0;
        }

        // Calculate the number of digits before the decimal point.
        double temp = (int) x;
        // Counts the digits before the decimal point. Larger values get a looser tolerance.
        int numDigits = 1;

        while (temp >= 10) {
            numDigits++;
            temp /= 10.0;
        }

        // The tolerance is 10^-(15−digits). For example, 0.4 has 1 digit, giving 1e-14, and 123.25
        // has 3 digits, giving 1e-12.
        double maxError = scaledPowerOfTen(1.0, -(15 - numDigits)).value();

        double fracPart = x - (int) x;

        // Maybe this isn't as precise as we'd like.
        if (Math.abs(fracPart - maxError) < 0.000000000001) {
            return 0;
        }

        // For values below 1, each numerator from 1 to 100 is tried; the loop variable newDen
        // holds the numerator. The candidate denominator oneOverX is accepted when it is within
        // 1e-7 of an integer.
        if (x < 1) {
            // 1 / x < 100 - Let's look for integer / (1 / x).
            double oneOverX = 0.0;
            double newDen = 1;

            while (newDen <= 100) {
                // For example, x = 0.4 gives 2.5 for numerator 1, which is rejected, and 5.0 for
                // numerator 2, which is accepted as 2/5.
                oneOverX = newDen / x;
                double compare = x - newDen / oneOverX;

                if (Math.abs(compare) <= maxError) {
                    double oneOverXFraction = oneOverX - (long) oneOverX;

                    // May be exact, or simple reciprocal.
                    if (Math.abs(oneOverXFraction) <= 0.0000001 || Math.abs(1.0 - oneOverXFraction) <= 0.0000001) {
                        num.value = newDen;
                        // Adding 1e-7 before truncating makes a value just below an integer round
                        // up to it.
                        den.value = (long) (oneOverX + 0.0000001);
                        return reduceFraction(num, den, x, 1, false, 0, negate_result);
                    }
                }

                newDen += 1.0;
            }
        } else if (fracPart < 1) {
            // x is at least 1 - so try and find a simple
            // fraction of the form integer / power of 10.
            double multiple10 = 1.0;

            // For values of 1 or more, the fractional part is tried over denominators 1, 10, 100
            // and so on up to 100000.
            while (multiple10 <= 100000.0) {
                double scaled = multiple10 * fracPart;
                int numerator = (int) scaled;

                // For example, for x = 2.75 the tries are 0/1 and 7/10, both rejected, then
                // 75/100, which is accepted. reduceFraction then turns this into 11/4.
                if (Math.abs(numerator / multiple10 - fracPart) <= maxError) {
                    num.value = (long) scaled;
                    den.value = (long) multiple10;
                    return reduceFraction(num, den, x, 1, true, 0, negate_result);
                }

                multiple10 *= 10.0;
            }
        } else if (x < 1000000000.0) {
            // x is between 1 and 1 billion - so try and
            // find simple fraction of form integer * 10
            double newDen = 10.0;

            while (newDen <= 100) {
                double scaled = x * newDen;

                if (scaled == (long) x) {
                    num.value = scaled;
                    den.value = newDen;
                    return reduceFraction(num, den, x, 0, true, 0, negate_result);
                }

                newDen *= 10.0;
            }
        }

        // Check for very small fractions with magnitude < 10^-5
        if (fracPart < 0.00001) {
            // Fractional parts below 1e-5 are not searched further.
            return 0;
        }

        // Narrow the bounds 0/1 and 1/1 by their mediants until one is close enough.
        // Stop searching if the fraction becomes excessively large.
        double lowDen = 1.0;
        // Starts from the bounds 0/1 and 1/1. Each mediant replaces the bound on its side of
        // fracPart, so the bounds close in on fracPart.
        double lowNum = 0.0;
        double highDen = 1.0;
        double highNum = 1.0;

        while (true) {
            double mediantNum = lowNum + highNum;
            double mediantDen = lowDen + highDen;
            double mediant = mediantNum / mediantDen;

            // Gives up once numerator times denominator exceeds 1e10. This also ensures the loop
            // ends.
            if (mediantNum * mediantDen > 1E10) {
                return 0;
            }

            // Found a hit.
            if (Math.abs(fracPart - mediant) <= maxError) {
                num.value = mediantNum;
                den.value = mediantDen;
                return reduceFraction(num, den, x, 1, false, 0, negate_result);
            }

            // For example, fracPart 1/7 from x = 8/7 moves the high bound through 1/2, 1/3 and so
            // on down to 1/7, which matches within 1e-14. reduceFraction then gives 8/7.
            if (fracPart < mediant) {
                highDen = mediantDen;
                highNum = mediantNum;
            } else {
                lowDen = mediantDen;
                lowNum = mediantNum;
            }
        }
    }

    // Reduce a fraction or mixed fraction.
    private static int reduceFraction(MutableDouble num, MutableDouble den,
                                      double x, int isValid,
                                      boolean numberRange0To100, int maxDigits,
                                      int negate_number) {

        // Returns 0 for any numerator or denominator above 2.147483647E09, so the later long and
        // int conversions stay in range.
        if (num.value > 2.147483647E09 || den.value > 2.147483647E09) {
            return 0;
        }

        // Something fishy about this number, if num equals den!
        if (num.value == den.value) {
            // Equal numerator and denominator would describe a whole number, so such a fraction is
            // refused.
            return 0;
        }

        //  Mixed fraction - add on the integer part multiplied by the denominator.
        if (x > 1.0) {
            // For x above 1, num/den holds only the fractional part, so integral·den + num gives
            // the improper numerator.
            long integral = (long) x;

            // Numerator too large.
            if (num.value > 2.147483647E09) {
                return 0;
            }

            long lnum = (long) (integral * den.value + num.value);
            long lden = (long) den.value;
            // The gcd of the fractional numerator and the denominator also divides integral·den +
            // num. For example, 2·100 + 75 = 275 over 100 with gcd 25 gives 11/4.
            long ldiv = gcd((long) num.value, (long) den.value);

            num.value = lnum / ldiv;
            den.value = lden / ldiv;
        }

        int numLen = 0;
        int denLen = 0;

        if (isValid != 0) {
            // Callers passing numberRange0To100 as true get a limit of 12 total digits; others get
            // 9. Every caller here passes maxDigits as 0, so the limit is always one of these two.
            int maxLen = (numberRange0To100) ? 12 : 9;

            if (maxDigits == 0 || maxDigits <= 9) {
                maxDigits = maxLen;
            }

            // Counts the decimal digits of the numerator and of the denominator. Their sum must
            // fit the limit, and each part must have 9 digits or fewer.
            long n = (long) num.value;
            long d = (long) den.value;
            long l = 0L;

            while (n > 0) {
                l += 1;
                n /= 10;
                numLen += 1;
            }

            while (d > 0) {
                l += 1;
                d /= 10;
                denLen += 1;
            }

            if (l > maxDigits || numLen > 9 || denLen > 9) {
                return 0;
            }

            // The sign removed at the start of findFraction is put back on the numerator only
            // after all checks pass.
            if (negate_number == 1) {
                num.value = -num.value;
            }
        }

        return isValid;
    }

    // The greatest common divisor (GCD) or highest common factor (HCF) of two
    // integers is the largest integer that divides both numbers without a remainder.
    public static long gcd(long a, long b) {
        // Euclid's algorithm by repeated remainders. For example, (75, 100) becomes (100, 75),
        // then (75, 25), then (25, 0), giving 25.
        long r;

        // When b is 0 the loop does not run and a is returned. A zero numerator therefore gives
        // the denominator as the divisor.
        while (b != 0) {
            r = a;
            a = b;
            b = r % a;
        }

        return a;
    }

}
