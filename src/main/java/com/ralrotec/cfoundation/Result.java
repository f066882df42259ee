/*
 * Pairs a computed value with an integer error code so that one call can return both.
 * ComplexResult, RealResult, TextResult and ComplexListResult each hold one kind of value plus the
 * code, and read the code back as a CUtility.ErrorCondition through fromValue. The Mutable
 * subclasses add setters that write their parents' protected fields, so a caller can fill in a
 * result step by step. Their copy and clone still return the parent type without setters. Every
 * copy is shallow: the new result refers to the same Complex, String or list as the original.
 */
package com.ralrotec.cfoundation;

import java.util.ArrayList;

/**
 * Root type with no members; BaseResult is the common parent of every concrete result below.
 */
public abstract class Result {

    public static abstract class BaseResult extends Result {}

    /**
     * Setters change this instance in place. setErrorCondition and setCondition both store the
     * enum's numeric value, so either one reads back the same way through getErrorCode.
     */
    public static class MutableComplexResult extends ComplexResult {
        public MutableComplexResult(Complex value, CUtility.ErrorCondition errorCondition) {
            super(value, errorCondition);
        }

        public MutableComplexResult(ComplexResult complexResult) {
            super(complexResult.value, complexResult.errorCode);
        }

        /**
         * Returns a plain ComplexResult built from the current value and code, so later setter
         * calls on this object do not reach the copy.
         */
        public ComplexResult copy() {
            return super.copy();
        }

        public Object clone() {
            return copy();
        }

        public  void setValue(Complex value) {
            super.value = value;
        }

        public  void setErrorCode(int errorCode) {
            super.errorCode = errorCode;
        }

        public  void setErrorCondition(CUtility.ErrorCondition errorCondition) {
            super.errorCode = errorCondition.getValue();
        }

        public  void setCondition(CUtility.ErrorCondition condition) {
            super.errorCode = condition.getValue();
        }
    }

    /**
     * Same pattern for doubles: setStatus is another route to setErrorCode, and the RealResult
     * constructor turns an existing result into a mutable one with the same value and code.
     */
    public static class MutableRealResult extends RealResult{
        public MutableRealResult(double value, int errorCode) {
            super(value, errorCode);
        }

        public MutableRealResult(double value, CUtility.ErrorCondition errorCondition) {
            super(value, errorCondition);
        }

        public MutableRealResult(RealResult result) {
            super(result.value, result.errorCode);
        }

        /**
         * The copy is a RealResult without setters that holds the current value and code.
         */
        public RealResult copy() {
            return super.copy();
        }

        public Object clone() {
            return copy();
        }

        public void setValue(double value) {
            super.value = value;
        }

        public void setErrorCode(int errorCode) {
            super.errorCode = errorCode;
        }

        public void setStatus(int errorCode) {
            setErrorCode(errorCode);
        }

        public void setErrorCondition(CUtility.ErrorCondition errorCondition) {
            super.errorCode = errorCondition.getValue();
        }

        public void setCondition(CUtility.ErrorCondition errorCondition) {
            super.errorCode = errorCondition.getValue();
        }
    }

    public static class ComplexResult extends BaseResult implements Cloneable{

        protected Complex value;
        protected int errorCode;

        public ComplexResult(Complex value, int errorCode) {
            this.value = value;
            this.errorCode = errorCode;
        }

        public ComplexResult(Complex value, CUtility.ErrorCondition errorCondition) {
            this.value = value;
            this.errorCode = errorCondition.getValue();
        }

        /**
         * Converts a real result into a complex one with a zero imaginary part and the same code,
         * so value 2.5 with code 11 becomes (2.5, 0.0) with code 11.
         */
        public ComplexResult(RealResult realResult) {
            this.value = new Complex(realResult.getValue());
            this.errorCode = realResult.getErrorCode();
        }

        public ComplexResult copy() {
            return new ComplexResult(this.value, this.errorCode);
        }

        public Object clone() {
            return copy();
        }

        public Complex getValue() {
            return value;
        }

        /**
         * getReal and getImaginary dereference value, so they need a non-null Complex.
         */
        public double getReal() {
            return value.getRealPart();
        }

        public double getImaginary() {
            return value.getImaginaryPart();
        }
        public int getErrorCode() {
            return errorCode;
        }

        public CUtility.ErrorCondition getErrorCondition() {
            return CUtility.ErrorCondition.fromValue(errorCode);
        }

        // Other names the math library uses for the accessors above.
        public Complex value() { return getValue(); }
        public double real() { return getReal(); }
        public double imag() { return getImaginary(); }
        public int statusCode() { return getErrorCode(); }
        public CUtility.ErrorCondition status() { return getErrorCondition(); }
        public CUtility.ErrorCondition getCondition() { return getErrorCondition(); }

        /**
         * Values are compared with Complex.equals through objectsEqual, which also counts two null
         * values as equal, and the codes must match exactly. The instanceof test lets a
         * MutableComplexResult equal a ComplexResult with the same contents.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof ComplexResult)) {
                return false;
            }
            return objectsEqual(((ComplexResult)o).value, this.value) &&
                    this.errorCode == ((ComplexResult)o).errorCode;
        }

        private static boolean objectsEqual(Object a, Object b) {
            return (a == b) || (a != null && a.equals(b));
        }

        @Override
        public int hashCode() {
            // XORs the Complex hash with the code, so value must be non-null when the result is
            // hashed.
            int valueHash = value.hashCode();
            return valueHash ^ this.errorCode;
        }

        @Override
        public String toString() {
            // Example: value (1.0, 2.0) with code 0 prints as {(1.0, 2.0), 0}, using
            // Complex.toString.
            return "{" + value + ", " + String.valueOf(errorCode) + "}";
        }

    }

    public static class ComplexListResult extends BaseResult implements Cloneable{

        protected ArrayList<Complex> values;
        protected int errorCode;

        public ComplexListResult(ArrayList<Complex> values, int errorCode) {
            // The list passed in is stored as given rather than copied, so later changes to it
            // show through this result.
            this.values = values;
            this.errorCode = errorCode;
        }

        public ComplexListResult(ArrayList<Complex> values, CUtility.ErrorCondition errorCondition) {
            this.values = values;
            this.errorCode = errorCondition.getValue();
        }

        /**
         * Starts with an empty list and code TI_SUCCESS (0).
         */
        public ComplexListResult() {
            this.values = new ArrayList<Complex>();
            this.errorCode = CUtility.ErrorCondition.TI_SUCCESS.getValue();
        }

        /**
         * The copy holds the same ArrayList instance, so adding to one result's list changes the
         * other's as well.
         */
        public ComplexListResult copy() {
            return new ComplexListResult(this.values, this.errorCode);
        }

        public Object clone() {
            return copy();
        }

        public ArrayList<Complex> getValues() {
            return values;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public CUtility.ErrorCondition getErrorCondition() {
            return CUtility.ErrorCondition.fromValue(errorCode);
        }

        @Override
        public int hashCode() {
            // The hash depends on the list contents and the code; values must be non-null here.
            return values.hashCode() ^ this.errorCode;
        }

        @Override
        public String toString() {
            return "{" + values + ", " + String.valueOf(errorCode) + "}";
        }

    }

    public static class RealResult extends BaseResult implements Cloneable{

        protected double value;
        protected int errorCode;

        public RealResult(double value, int errorCode) {
            this.value = value;
            this.errorCode = errorCode;
        }

        public RealResult(double value, CUtility.ErrorCondition errorCondition) {
            this.value = value;
            this.errorCode = errorCondition.getValue();
        }

        public RealResult copy() {
            return new RealResult(this.value, this.errorCode);
        }

        public Object clone() {
            return copy();
        }

        public double getValue() {
            return value;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public CUtility.ErrorCondition getErrorCondition() {
            return CUtility.ErrorCondition.fromValue(errorCode);
        }

        // Other names the math library uses for the accessors above.
        public double value() { return getValue(); }
        public int statusCode() { return getErrorCode(); }
        public CUtility.ErrorCondition status() { return getErrorCondition(); }
        public CUtility.ErrorCondition getCondition() { return getErrorCondition(); }
        public int getError() { return getErrorCode(); }
        public int getStatus() { return getErrorCode(); }

        /**
         * Double.compare makes NaN equal to NaN and tells 0.0 apart from -0.0, which matches
         * Double.hashCode below. So {NaN, 32} equals another {NaN, 32}, but {0.0, 0} does not
         * equal {-0.0, 0}.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof RealResult)) {
                return false;
            }
            return Double.compare(this.value, ((RealResult)o).value) == 0 &&
                    this.errorCode == ((RealResult)o).errorCode;
        }

        @Override
        public int hashCode() {
            int valueHash = Double.valueOf(value).hashCode();
            return valueHash ^ this.errorCode;
        }

        @Override
        public String toString() {
            return "{" + String.valueOf(value) + ", " + String.valueOf(errorCode) + "}";
        }

    }

    public static class TextResult extends BaseResult implements Cloneable{

        protected String text;
        protected int errorCode;

        public TextResult(String text, int errorCode) {
            this.text = text;
            this.errorCode = errorCode;
        }

        public TextResult(String text, CUtility.ErrorCondition errorCondition) {
            // Delegates to the int constructor with the enum's numeric value.
            this(text, errorCondition.getValue());
        }

        public TextResult copy() {
            return new TextResult(this.text, this.errorCode);
        }

        public Object clone() {
            return copy();
        }

        public String getText() {
            return text;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public CUtility.ErrorCondition getErrorCondition() {
            return CUtility.ErrorCondition.fromValue(errorCode);
        }

        // Other names the math library uses for the accessors above.
        public String getValue() { return getText(); }
        public int getError() { return getErrorCode(); }

        /**
         * Text is compared with String.equals through objectsEqual, with two null texts counting
         * as equal, and the codes must match.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof TextResult)) {
                return false;
            }
            TextResult result = ((TextResult)o);
            return objectsEqual(result.text, this.text) &&
                    this.errorCode == result.errorCode;
        }

        private static boolean objectsEqual(Object a, Object b) {
            return (a == b) || (a != null && a.equals(b));
        }

        @Override
        public int hashCode() {
            // Dereferences text, so hashing needs a non-null text.
            int textHash = text.hashCode();
            return textHash ^ this.errorCode;
        }

        @Override
        public String toString() {
            // String concatenation prints a null text as null, for example {null, 30}.
            return "{" + text + ", " + String.valueOf(errorCode) + "}";
        }
    }
}
