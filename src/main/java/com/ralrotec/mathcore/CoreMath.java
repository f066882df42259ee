/*
 * Calculator-style rounding, integer-part, number-theory, comparison and bit-shift operations that
 * report each outcome as a Result holding a value and a CUtility.ErrorCondition instead of
 * throwing. Most methods start from a NaN-valued result marked TI_SUCCESS and then either set a
 * value or replace the condition when an input is outside the accepted domain, so callers must
 * check the condition before trusting the value. The complex variants run the real operation on
 * the imaginary part first and then the real part, and stop at the first failure. The static
 * function-object fields wrap several of these methods as MCFunctions interfaces so they can be
 * passed around and applied as values.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfunction.MCFunctions;

abstract public class CoreMath {

    /**
     * Each field is a stateless adapter that forwards to the static method of the matching name,
     * so a caller holding only an MCFunctions interface can apply the operation; truncate,
     * fraction, floor, ceiling and sign go through their complex forms.
     */
    public static MCFunctions.ComplexUnaryFunction truncate = new MCFunctions.ComplexUnaryFunction() {
        @Override
        public Result.ComplexResult applyComplexUnary(Complex value) {
            return CoreMath.truncateComplex(value);
        }
    };

    public static MCFunctions.ComplexUnaryFunction fraction = new MCFunctions.ComplexUnaryFunction() {
        @Override
        public Result.ComplexResult applyComplexUnary(Complex value) {
            return CoreMath.fractionComplex(value);
        }
    };

    public static MCFunctions.ComplexUnaryFunction floor = new MCFunctions.ComplexUnaryFunction() {
        @Override
        public Result.ComplexResult applyComplexUnary(Complex value) {
            return CoreMath.floorComplex(value);
        }
    };

    /**
     * The binary adapters forward both doubles unchanged, so domain checks and error conditions
     * come entirely from the static methods they call.
     */
    public static MCFunctions.RealBinaryFunction lcm = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double a, double b) {
            return CoreMath.lcm(a, b);
        }
    };

    public static MCFunctions.RealBinaryFunction gcd = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double a, double b) {
            return CoreMath.gcd(a, b);
        }
    };

    public static MCFunctions.RealBinaryFunction mod = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double a, double b) {
            return CoreMath.mod(a, b);
        }
    };

    public static MCFunctions.RealBinaryFunction intDivide = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double a, double b) {
            return CoreMath.intDivide(a, b);
        }
    };

    public static MCFunctions.ComplexUnaryFunction ceiling = new MCFunctions.ComplexUnaryFunction() {
        @Override
        public Result.ComplexResult applyComplexUnary(Complex value) {
            return CoreMath.ceilingComplex(value);
        }
    };

    public static MCFunctions.ComplexUnaryFunction sign = new MCFunctions.ComplexUnaryFunction() {
        @Override
        public Result.ComplexResult applyComplexUnary(Complex value) {
            return CoreMath.sign(value);
        }
    };

    public static MCFunctions.RealBinaryFunction hypot = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double a, double b) {
            return CoreMath.hypot(a, b);
        }
    };

    public static MCFunctions.RealBinaryFunction bitShift = new MCFunctions.RealBinaryFunction() {
        @Override
        public Result.RealResult applyRealBinary(double data, double shift) {
            return CoreMath.bitShift(data, shift);
        }
    };

    /**
     * Fixed at 9 decimal places, which is inside the 0..12 range that roundDecimals accepts, so
     * the result always comes from the rounding branch.
     */
    public static Result.RealResult round(double value) {
        return roundDecimals(value, 9);
    }

    /**
     * Rounds half upward by scaling, adding 0.5 and flooring, e.g. 1.25 at one place gives 12.5 +
     * 0.5 = 13, so 1.3, while -1.25 gives -12.5 + 0.5 = -12, so -1.2; halves therefore move toward
     * positive infinity, not away from zero.
     */
    public static Result.RealResult roundDecimals(double value, double decimalPlaces) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        // Any decimalPlaces value that CUtility.isIntegerInRange rejects for 0..12 leaves the NaN
        // value in place and reports a domain error.
        if (!CUtility.isIntegerInRange(decimalPlaces, 0, 12)) {
            result.setCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else {
            double pow10 = Math.pow(10, decimalPlaces);
            result.setValue(Math.floor(value * pow10 + 0.5) / pow10);
        }
        return result;
    }

    public static Result.ComplexResult roundComplex(Complex value) {
        return roundComplexDecimals(value, 9);
    }

    /**
     * Rounds both parts independently with roundDecimals at the same number of places; the range
     * check here means the per-part calls get a count they accept.
     */
    public static Result.ComplexResult roundComplexDecimals(Complex value, double decimalPlaces) {
        Result.MutableComplexResult result = new Result.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        if (!CUtility.isIntegerInRange(decimalPlaces, 0, 12)) {
            result.setCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else {
            // The imaginary part is rounded first, and a failure there skips the real part
            // entirely and leaves the value as Complex.NAN.
            Result.RealResult imaginary = roundDecimals(value.getImaginary(), decimalPlaces);
            if (imaginary.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setCondition(imaginary.getCondition());
            } else {
                Result.RealResult real = roundDecimals(value.getReal(), decimalPlaces);
                if (real.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                    result.setCondition(real.getCondition());
                } else {
                    result.setValue(new Complex(real.getValue(), imaginary.getValue()));
                }
            }
        }
        return result;
    }

    /**
     * The cast to long drops the fractional part toward zero, so -2.7 becomes -2 and 2.7 becomes
     * 2; by Java's cast rules NaN becomes 0 and values beyond the long range clamp to its limits.
     */
    public static Result.RealResult truncate(double value) {
        return new Result.RealResult((long) value, CUtility.ErrorCondition.TI_SUCCESS);
    }

    /**
     * Same two-step pattern as roundComplexDecimals, but copies the error code rather than the
     * condition from the first failing part.
     */
    public static Result.ComplexResult truncateComplex(Complex value) {
        Result.MutableComplexResult result = new Result.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        Result.RealResult imaginary = truncate(value.getImaginary());
        if (imaginary.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(imaginary.getErrorCode());
        } else {
            Result.RealResult real = truncate(value.getReal());
            if (real.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setErrorCode(real.getErrorCode());
            } else {
                result.setValue(new Complex(real.getValue(), imaginary.getValue()));
            }
        }
        return result;
    }

    /**
     * Java's % keeps the sign of the dividend, so -2.75 gives -0.75 and 2.75 gives 0.75; the
     * integer part removed matches truncate, not floor.
     */
    public static Result.RealResult fraction(double value) {
        return new Result.RealResult(value % 1, CUtility.ErrorCondition.TI_SUCCESS);
    }

    public static Result.ComplexResult fractionComplex(Complex value) {
        Result.MutableComplexResult result = new Result.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        Result.RealResult imaginary = fraction(value.getImaginary());
        if (imaginary.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(imaginary.getErrorCode());
        } else {
            Result.RealResult real = fraction(value.getReal());
            if (real.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setErrorCode(real.getErrorCode());
            } else {
                result.setValue(new Complex(real.getValue(), imaginary.getValue()));
            }
        }
        return result;
    }

    /**
     * Math.floor moves toward negative infinity, so -2.5 gives -3; no error condition is ever set.
     */
    public static Result.RealResult floor(double value) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        result.setValue(Math.floor(value));
        return result;
    }

    /**
     * The imaginary part is floored first, then the real part, and both are combined into a new
     * Complex.
     */
    public static Result.ComplexResult floorComplex(Complex value) {
        Result.MutableComplexResult result = new Result.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        Result.RealResult imaginary = floor(value.getImaginary());
        if (imaginary.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(imaginary.getErrorCode());
        } else {
            Result.RealResult real = floor(value.getReal());
            if (real.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setErrorCode(real.getErrorCode());
            } else {
                result.setValue(new Complex(real.getValue(), imaginary.getValue()));
            }
        }
        return result;
    }

    /**
     * When both imaginary parts are zero the plain real values are compared, and on a tie a is
     * returned; otherwise each argument's magnitude is taken from the real part of
     * ComplexFunctions.absolute.
     */
    public static Result.ComplexResult min(Complex a, Complex b) {
        Result.MutableComplexResult result = new Result.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);

        // Either zero test accepts both signed zeros, since -0.0 == 0.0 is true in Java.
        if ((a.getImaginary() == 0.0 || a.getImaginary() == -0.0) && (b.getImaginary() == 0.0 || b.getImaginary() == -0.0)) {
            double min = a.getReal() > b.getReal() ? b.getReal() : a.getReal();
            result.setValue(new Complex(min, 0.0));
            return result;
        }

        // Complex arguments are compared by magnitude
        Result.ComplexResult aAbs = ComplexFunctions.absolute(a);
        if (aAbs.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(aAbs.getErrorCode());
        } else {
            Result.ComplexResult bAbs = ComplexFunctions.absolute(b);
            if (bAbs.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setErrorCode(bAbs.getErrorCode());
            } else {
                // b is the default, so equal magnitudes return b; for example min(3+4i, 6)
                // compares 5 with 6 and returns 3+4i, because 3+4i has a nonzero imaginary part.
                result.setValue(b);
                if (aAbs.getValue().getReal() < bAbs.getValue().getReal()) {
                    result.setValue(a);
                }
            }
        }
        return result;
    }

    /**
     * Mirror of min: real pairs return the larger real, with a kept on a tie; otherwise the
     * argument with the larger magnitude is returned.
     */
    public static Result.ComplexResult max(Complex a, Complex b) {
        Result.MutableComplexResult result = new Result.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);

        if ((a.getImaginary() == 0.0 || a.getImaginary() == -0.0) && (b.getImaginary() == 0.0 || b.getImaginary() == -0.0)) {
            double max = a.getReal() > b.getReal() ? a.getReal() : b.getReal();
            result.setValue(new Complex(max, 0.0));
            return result;
        }

        // Complex arguments are compared by magnitude
        Result.ComplexResult aAbs = ComplexFunctions.absolute(a);
        if (aAbs.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(aAbs.getErrorCode());
        } else {
            Result.ComplexResult bAbs = ComplexFunctions.absolute(b);
            if (bAbs.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setErrorCode(bAbs.getErrorCode());
            } else {
                // a is the default here, so equal magnitudes return a, the opposite tie choice to
                // min.
                result.setValue(a);
                if (bAbs.getValue().getReal() > aAbs.getValue().getReal()) {
                    result.setValue(b);
                }
            }
        }
        return result;
    }

    /**
     * Computes a * b / gcd(a, b), e.g. 4 and 6 give gcd 2, so 24 / 2 = 12; equal inputs
     * short-circuit to a, which also makes lcm(0, 0) return 0.
     */
    public static Result.RealResult lcm(double a, double b) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        // Both arguments must pass CUtility.isIntegerInRange for 0..1e12, otherwise the result is
        // a domain error with a NaN value.
        if (!CUtility.isIntegerInRange(a, 0, 1e12) || !CUtility.isIntegerInRange(b, 0, 1e12)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else if (a == b) {
            result.setValue(a);
        } else {
            Result.RealResult gcd = gcd(a, b);
            if (gcd.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setErrorCode(gcd.getErrorCode());
            } else if (gcd.getValue() == 0) {
                result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
            } else {
                result.setValue(a * b / gcd.getValue());
            }
        }
        return result;
    }

    /**
     * Equal inputs or a zero b return a, and a zero a returns b, so gcd(0, 7) is 7; other pairs go
     * through the Euclid loop on long copies.
     */
    public static Result.RealResult gcd(double a, double b) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (!CUtility.isIntegerInRange(a, 0, 1e12) || !CUtility.isIntegerInRange(b, 0, 1e12)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else if (a == b || b == 0) {
            result.setValue(a);
        } else if (a == 0) {
            result.setValue(b);
        } else {
            // Euclid's algorithm
            long m = (long) a;
            long n = (long) b;
            long temp;
            // Trace for 12 and 18: m=12, n=18 gives m=6, n=12, then m=0, n=6, so the result is 6;
            // the loop ends when the remainder reaches zero and n holds the divisor.
            while (m != 0) {
                temp = m;
                m = n % m;
                n = temp;
            }
            result.setValue(n);
        }
        return result;
    }

    /**
     * Returns the integer remainder of a divided by b, e.g. 17 and 5 give 2.
     */
    public static Result.RealResult mod(double a, double b) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        // The zero-divisor check runs before the domain checks, so b = 0 reports divide-by-zero
        // even when a is not an integer or out of range.
        if (b == 0) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        } else if (!CUtility.isInRange(a, 0, 1e14) || !CUtility.isInRange(b, 0, 1e14)
                || !CUtility.isInteger(a) || !CUtility.isInteger(b)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else {
            long m = (long) a;
            long n = (long) b;
            result.setValue(m % n);
        }
        return result;
    }

    /**
     * Same guards and order as mod, but returns the truncated long quotient, e.g. 17 and 5 give 3.
     */
    public static Result.RealResult intDivide(double a, double b) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        if (b == 0) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        } else if (!CUtility.isInRange(a, 0, 1e14) || !CUtility.isInRange(b, 0, 1e14)
                || !CUtility.isInteger(a) || !CUtility.isInteger(b)) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else {
            long m = (long) a;
            long n = (long) b;
            result.setValue(m / n);
        }
        return result;
    }

    /**
     * Math.ceil moves toward positive infinity, so -2.5 gives -2 and 2.1 gives 3; no error
     * condition is ever set.
     */
    public static Result.RealResult ceiling(double value) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        result.setValue(Math.ceil(value));
        return result;
    }

    /**
     * The imaginary part is raised to its ceiling first, then the real part, and both are put into
     * one Complex.
     */
    public static Result.ComplexResult ceilingComplex(Complex value) {
        Result.MutableComplexResult result = new Result.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        Result.RealResult imaginary = ceiling(value.getImaginary());
        if (imaginary.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
            result.setErrorCode(imaginary.getErrorCode());
        } else {
            Result.RealResult real = ceiling(value.getReal());
            if (real.getCondition() != CUtility.ErrorCondition.TI_SUCCESS) {
                result.setErrorCode(real.getErrorCode());
            } else {
                result.setValue(new Complex(real.getValue(), imaginary.getValue()));
            }
        }
        return result;
    }

    /**
     * Only real values are accepted; a nonzero imaginary part gives a data-type error, otherwise
     * the result is the Complex -1, 0 or 1 with a zero imaginary part.
     */
    public static Result.ComplexResult sign(Complex value) {
        Result.MutableComplexResult result = new Result.MutableComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_SUCCESS);
        if (value.getImaginary() != 0 || value.getImaginary() != 0) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        } else {
            // Both signed zeros compare equal to 0, so -0.0 yields 0 rather than -1.
            if (value.getReal() == 0) {
                result.setValue(new Complex(0, 0));
            } else if (value.getReal() < 0) {
                result.setValue(new Complex(-1, 0));
            } else {
                result.setValue(new Complex(1, 0));
            }
        }
        return result;
    }

    /**
     * Squares both sides and takes the square root, e.g. 3 and 4 give 5; there is no range check
     * and no error condition.
     */
    public static Result.RealResult hypot(double a, double b) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        result.setValue(Math.sqrt(a * a + b * b));
        return result;
    }

    /**
     * Shifts the int form of aValue by the int form of bValue; each cast truncates toward zero, so
     * a shift of 1.9 acts as 1.
     */
    public static Result.RealResult bitShift(double aValue, double bValue) {
        Result.MutableRealResult result = new Result.MutableRealResult(Double.NaN, CUtility.ErrorCondition.TI_SUCCESS);
        // Shift counts of magnitude 32 or more are a domain error.
        if (bValue >= 32 || bValue <= -32) {
            result.setErrorCondition(CUtility.ErrorCondition.TI_ERROR_DOMAIN);
        } else {
            int a = (int) aValue;
            int b = (int) bValue;
            // Negative counts shift left, positive counts shift right (unsigned)
            if (bValue == 0) {
                result.setValue(aValue);
            } else if (bValue < 0) {
                // A left shift by the negated count, e.g. 1 with a shift of -3 gives 1 << 3 = 8.
                result.setValue(a << -b);
            } else {
                // >>> fills with zeros, so negative data turns large and positive, e.g. -8 shifted
                // by 1 gives 2147483644.
                result.setValue(a >>> b);
            }
        }
        return result;
    }

}
