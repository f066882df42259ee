/*
 * Gathers unary complex operations, each a static method that returns a ComplexResult pairing a
 * new Complex with an error condition. Each method is also exposed through a static
 * ComplexUnaryFunction field whose applyComplexUnary forwards to it. The methods keep no state and
 * share nothing; each reads the argument's parts, modulus or angle. Both squareRoot and copy
 * reject input for which isReal() holds, returning NAN with TI_ERROR_DATA_TYPE. Only squareRoot
 * passes its value through CoreMath.roundComplex and passes on that call's error code.
 */
package com.ralrotec.mathcore;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.Complex;

public abstract class ComplexFunctions {

	/**
	 * Each field wraps the static method of the same name, so a caller holding a
	 * ComplexUnaryFunction runs the same code as a direct call, and renaming a method means
	 * updating its wrapper.
	 */
	public static com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction identity = new com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction() {

        @Override
        public com.ralrotec.cfoundation.Result.ComplexResult applyComplexUnary(Complex arg) {
            return identity(arg);
        }
    };
    public static com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction realPart = new com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction() {

        @Override
        public com.ralrotec.cfoundation.Result.ComplexResult applyComplexUnary(Complex arg) {
            return realPart(arg);
        }
    };
    public static com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction imagPart = new com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction() {

        @Override
        public com.ralrotec.cfoundation.Result.ComplexResult applyComplexUnary(Complex arg) {
            return imagPart(arg);
        }
    };
    public static com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction toRealValue = new com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction() {

        @Override
        public com.ralrotec.cfoundation.Result.ComplexResult applyComplexUnary(Complex arg) {
            return toRealValue(arg);
        }
    };
    public static com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction absolute = new com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction() {

        @Override
        public com.ralrotec.cfoundation.Result.ComplexResult applyComplexUnary(Complex arg) {
            return absolute(arg);
        }
    };
    public static com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction squareRoot = new com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction() {

        @Override
        public com.ralrotec.cfoundation.Result.ComplexResult applyComplexUnary(Complex arg) {
            return squareRoot(arg);
        }
    };
    public static com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction copy = new com.ralrotec.mcfunction.MCFunctions.ComplexUnaryFunction() {

        @Override
        public com.ralrotec.cfoundation.Result.ComplexResult applyComplexUnary(Complex arg) {
            return copy(arg);
        }
    };

    public static com.ralrotec.cfoundation.Result.ComplexResult identity(Complex arg) {
        // Returns the conjugate of the argument rather than the argument unchanged, always with
        // TI_SUCCESS.
        return new com.ralrotec.cfoundation.Result.ComplexResult(arg.conjugate(), CUtility.ErrorCondition.TI_SUCCESS);
    }

    public static com.ralrotec.cfoundation.Result.ComplexResult realPart(Complex arg) {
        // The real part is kept and the imaginary part is set to zero, so 3+4i yields 3+0i.
        return new com.ralrotec.cfoundation.Result.ComplexResult(new Complex(arg.getRealPart(), 0.0D), CUtility.ErrorCondition.TI_SUCCESS);
    }

    public static com.ralrotec.cfoundation.Result.ComplexResult imagPart(Complex arg) {
        // The imaginary part is moved into the real slot, so 3+4i yields 4+0i.
        return new com.ralrotec.cfoundation.Result.ComplexResult(new Complex(arg.getImaginaryPart(), 0.0D), CUtility.ErrorCondition.TI_SUCCESS);
    }

    public static com.ralrotec.cfoundation.Result.ComplexResult toRealValue(Complex arg) {
        // Wraps the value of arg(), the argument's angle, in a Complex built from a single value;
        // this method has no error path.
        return new com.ralrotec.cfoundation.Result.ComplexResult(new Complex(arg.arg()), CUtility.ErrorCondition.TI_SUCCESS);
    }

    public static com.ralrotec.cfoundation.Result.ComplexResult absolute(Complex arg) {
        // Real input takes Math.abs of the real part, so -2 gives 2; any other input uses the
        // modulus from abs() with a zero imaginary part.
        if(arg.isReal())
            return new com.ralrotec.cfoundation.Result.ComplexResult(new Complex(Math.abs(arg.getRealPart())), CUtility.ErrorCondition.TI_SUCCESS);
        else
            return new com.ralrotec.cfoundation.Result.ComplexResult(new Complex(arg.abs(), 0.0D), CUtility.ErrorCondition.TI_SUCCESS);
    }

    public static com.ralrotec.cfoundation.Result.ComplexResult squareRoot(Complex arg) {
        // Real input is refused before any computation is done.
        if(arg.isReal())
            return new com.ralrotec.cfoundation.Result.ComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        // The real and imaginary parts are handed to Complex.polar in that order, and the result
        // is then rounded; the rounding step can report an error.
        com.ralrotec.cfoundation.Result.ComplexResult result = CoreMath.roundComplex(Complex.polar(arg.getRealPart(), arg.getImaginaryPart()));
        // On failure the rounded value is dropped and NAN is returned with the error code from
        // rounding.
        if(result.getErrorCondition() == CUtility.ErrorCondition.TI_SUCCESS)
            return result;
        else
            return new com.ralrotec.cfoundation.Result.ComplexResult(Complex.NAN, result.getErrorCode());
    }

    public static com.ralrotec.cfoundation.Result.ComplexResult copy(Complex arg) {
        if(arg.isReal()) {
            return new com.ralrotec.cfoundation.Result.ComplexResult(Complex.NAN, CUtility.ErrorCondition.TI_ERROR_DATA_TYPE);
        } else {
            // The modulus goes into the first component of the new Complex and the angle into the
            // second, so the result carries the polar form of the input.
            double modulus = arg.abs();
            double angle = arg.arg();
            return new com.ralrotec.cfoundation.Result.ComplexResult(new Complex(modulus, angle), CUtility.ErrorCondition.TI_SUCCESS);
        }
    }

}
