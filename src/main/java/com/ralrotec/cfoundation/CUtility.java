/*
 * Gathers the calculator's shared data holders, enums and static numeric helpers. CalendarDate,
 * Token, EvalState, GraphSettings, the two matrices and ViewWindow are plain holders with public
 * fields. ErrorCondition turns the integer error codes kept in EvalState and the Result classes
 * back into enum constants through fromValue. The helpers build on one another: isValidDate uses
 * isIntegerInRange, which uses isInteger, and hasOverflow applies isOverflow to both parts of a
 * Complex. addComplex adds part by part through addWithPrecision, which uses clampToPrecision to
 * round near-cancellations to zero.
 */
package com.ralrotec.cfoundation;

public class CUtility {
    /**
     * Day, month and year are plain ints with no validation of their own; the no-argument
     * constructor sets all three to 0, which isValidDate rejects.
     */
    public static class CalendarDate implements Cloneable {

        public int day;
        public int month;
        public int year;

        public CalendarDate() {
            set(0,0,0);
        }

        public void set(int day, int month, int year)
        {
            this.day = day;
            this.month = month;
            this.year = year;
        }

        /**
         * Because the class implements Cloneable, Object.clone produces a new instance holding the
         * same three int values, so changing the copy leaves this one untouched.
         */
        public CalendarDate copy() {
            CalendarDate f;
            try {
                f = (CalendarDate)super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                f = null;
            }
            return f;
        }

        /**
         * Delegates to copy, so clone and copy return the same kind of independent instance.
         */
        public Object clone() {
            return copy();
        }
    }

    public static class Token {
        public int type;
        public int flags;
        public String name;
        public double lower;
        public double upper;
    }

    /**
     * Holds an array of Token entries, a position into it, a double value and an int error code;
     * getErrorCondition maps the code through ErrorCondition.fromValue, so an unknown code reads
     * as TI_ERROR_OTHER.
     */
    public static class EvalState {
        public Token[] entries;
        public int position;
        public double value;
        public int errorCode;

        public ErrorCondition getErrorCondition()
        {
            return ErrorCondition.fromValue(errorCode);
        }
    }

    public static class StringArrayResult {
        public String[] values;
        public int start;
        public int count;
    }

    public static class GraphSettings {
        public String title;
        public String xLabel;
        public String yLabel;
        public String units;
        public String format;
        public String fontName;
        public double xMin;
        public double xMax;
        public double yMin;
        public double yMax;
        public double xStep;
        public double yStep;
        public double thetaStep;
    }

    /**
     * Square matrix: size is both the row and the column count. The constructor allocates a
     * size-by-size array whose entries start at 0.0, and a negative size makes that allocation
     * throw NegativeArraySizeException.
     */
    public static class RealMatrix {

        public int size; // Rows = Columns = size
        public double data[][];

        public RealMatrix(int size) {
            this.size = size;
            data = new double[size][size];
        }

    }

    /**
     * Every cell starts as the shared Complex.ZERO instance. Complex has only final fields and a
     * cell is changed by assigning a new object, so a change made through one cell cannot show up
     * in another.
     */
    public static class ComplexMatrix {
        public long size; // Rows = Columns = size
        public Complex data[][];

        public ComplexMatrix(int size)
        {
            this.size = size;
            data = new Complex[size][size];

            for(int i=0;i<size;i++)
            {
                for(int j=0;j<size;j++)
                {
                    data[i][j] = Complex.ZERO;
                }
            }
        }
    }

    public static class ViewWindow {

        public double xMin;
        public double xMax;
        public double yMin;
        public double yMax;
        public double xScale;
        public double yScale;
        public double thetaMin;
        public double thetaMax;
    }

    public interface ComplexArrayFunction {
        Result.RealResult evaluate(Object context, String[] vars,
                                   Complex[] vals, Object resolver);
    }

    public interface ScalarFunction {
        Result.RealResult evaluate(Object context, String name,
                                   double value, Object info);

        /**
         * Forwards its arguments to evaluate unchanged, so an implementation only has to supply
         * evaluate.
         */
        default Result.RealResult evaluateAt(Object context, String name, double value, Object info) {
            return evaluate(context, name, value, info);
        }
    }

    public interface Marker {

    }

    public enum CompareValue {
        TI_SMALLER(-1),
        TI_EQUAL(0),
        TI_BIGGER(1),
        TI_DIFF(2);
        private int intValue;
        CompareValue(int val) {
            intValue = val;
        }
    };

    /**
     * Codes run from 0 through 24 in declaration order, so the number getValue returns equals each
     * constant's ordinal.
     */
    public enum MAT_VEC_ERROR {

        ERROR_NONE(0), /*!< No error.                                          */
        UNINITIALIZED(1), /*!< Matrix/vector is uninitialized.                */
        INDEX_OUT_OF_RANGE(2),
        DIMENSION_ERROR(3),
        DIVIDE_BY_ZERO(4), /*!< Divide by zero.                                 */
        MATRIX_NOT_SQUARE(5), /*!< The matrix must be a square.                     */
        DETERMINANT_ZERO(6), /*!< The determinant must not be zero.                */
        NOT_SUPPORTED_VECTOR_SIZE(7),
        INVALID_TYPE(8), /*!< Matrix/vector has invalid type.                       */
        MATRIX_TOO_LARGE(9), /*!< The matrix is too large.                         */
        POW_MATRIX_CANT_DIAG(10),
        POW_VECTOR_NOT_FITSIZE(11),
        POW_MATRIX_NOT_FITSIZE(12),
        POW_LOG_FAIL(13),
        POW_OF_2_MATRIX(14),
        LOG_OF_MAT_VAL(15),
        NROOT_ZERO(16),
        FXCALL_FUNCT_NOT_SUPPORTED(17),
        FXCALL_MATRIX_NOT_SQUARE(18),
        FXCALL_MATRIX_CANT_DIAG(19),
        EIGEN_FAILD(20),
        UNKNOWERROR(21),
        CRAMER_NO_SOL(22), /*!< There is no solution of the system of matrix     */
        CRAMER_INDETERMINATE(23), /*!< System has infinite number of solutions.          */
        EIGEN_COMPLEX(24); /*!< Matrix have complex eigenvalues.                          */

        private int intValue;

        private MAT_VEC_ERROR(int val) {
            intValue = val;
        }

        public int getValue() {
            return intValue;
        }
    }

    /**
     * Codes 0 through 39 are declared in order, so each value equals its ordinal, and fromValue
     * depends on that. TI_ERROR_OTHER breaks the sequence with 100 and is the last constant.
     */
    public enum ErrorCondition {
        TI_SUCCESS(0),
        TI_ERROR_ARCHIED(1),
        TI_ERROR_ARCHIED_FULL(2),
        TI_ERROR_ARGUMENT(3),
        TI_ERROR_BAD_ADDRESS(4),
        TI_ERROR_BAD_GUESS(5),
        TI_ERROR_BOUND(6),
        TI_ERROR_BREAK(7),
        TI_ERROR_DATA_TYPE(8),
        TI_ERROR_DATE(9),
        TI_ERROR_DIM_MISMATCH(10),
        TI_ERROR_DIVIDE_BY_0(11),
        TI_ERROR_DOMAIN(12),
        TI_ERROR_DUPLICATE(13),
        TI_ERROR_EXPIRED(14),
        TI_ERROR_ID_NOT_FOUND(15),
        TI_ERROR_ILLEGAL_NEST(16),
        TI_ERROR_INCREMENT(17),
        TI_ERROR_INVALID(18),
        TI_ERROR_INVALID_DIM(19),
        TI_ERROR_INTERATIONS(20),
        TI_ERROR_LABEL(21),
        TI_ERROR_MEMORY(22),
        TI_ERROR_MODE(23),
        TI_ERROR_NONREAL_ANS(24),
        TI_ERROR_OVERFLOW(25),
        TI_ERROR_SINGULAR_MAT(26),
        TI_ERROR_SINGULARITY(27),
        TI_ERROR_STAT(28),
        TI_ERROR_STAT_PLOT(29),
        TI_ERROR_SYNTAX(30),
        TI_ERROR_TOL_NOT_MET(31),
        TI_ERROR_UNDEFINED(32),
        TI_ERROR_VALIDATION(33),
        TI_ERROR_VARIABLE(34),
        TI_ERROR_VERSION(35),
        TI_ERROR_WINDOW_RANGE(36),
        TI_ERROR_ZOOM(37),
        TI_ERROR_NO_SIGN_CHNG(38),
        TI_ERROR_UNKNOWN(39),
        TI_ERROR_OTHER(100);

        private int Value;

        private ErrorCondition(int val) {
            this.Value = val;
        }

        public int getValue() {
            return this.Value;
        }

        public int code() {
            return this.Value;
        }

        /**
         * Example: 11 indexes values()[11], which is TI_ERROR_DIVIDE_BY_0. 100 matches
         * TI_ERROR_OTHER directly, and -1, 40 or 99 fall through to TI_ERROR_OTHER.
         */
        public static ErrorCondition fromValue(int val)
        {
            if(val == ErrorCondition.TI_ERROR_OTHER.getValue())
                return ErrorCondition.TI_ERROR_OTHER;
            // The bound length - 1 leaves out the final constant, TI_ERROR_OTHER, so only indices
            // 0 through 39 are looked up by ordinal.
            if(val >= 0 && val < ErrorCondition.values().length - 1)
                return ErrorCondition.values()[val];

            return ErrorCondition.TI_ERROR_OTHER;
        }
    }

    /**
     * Bounds are inclusive: 3.0 in [1, 3] passes, while 2.5 fails because it is not whole. NaN
     * fails isInteger and is therefore rejected.
     */
    public static boolean isIntegerInRange(double value, double lower, double upper) {
        if (!CUtility.isInteger(value)) {
            return false;
        }
        if (value < lower) {
            return false;
        }
        if (value > upper) {
            return false;
        }
        return true;
    }

    /**
     * Inclusive on both ends. A NaN value passes, because both of its comparisons are false.
     */
    public static boolean isInRange(double value, double lower, double upper) {
        if (value < lower) {
            return false;
        }
        if (value > upper) {
            return false;
        }
        return true;
    }

    public static boolean isValidDate(CUtility.CalendarDate date) {
        int dayLimit;
        if ((date.month == 4) || (date.month == 6)
                || (date.month == 9) || (date.month == 11)) {
            dayLimit = 30;
        } else if (date.month == 2) {
            // Gregorian leap rule: 2000 (divisible by 400) and 2024 give 29, and 2023 gives 28.
            dayLimit = ((date.year % 400 == 0 || ((date.year % 4 == 0)
                    && (date.year % 100 != 0)))) ? 29 : 28;
        } else {
            dayLimit = 31;
        }
        // The day limit is worked out from the month before the month itself is checked. An
        // out-of-range month such as 13 therefore gets 31 days and is rejected here. Years are
        // limited to 1950 through 2049 inclusive.
        if (!CUtility.isIntegerInRange(date.year, 1950, 2049)
                || !CUtility.isIntegerInRange(date.month, 1, 12)
                || !CUtility.isIntegerInRange(date.day, 1, dayLimit))  {
            return false;
        }
        return true;
    }

    /**
     * value % 1.0 keeps the sign of value, so -3.0 gives -0.0, which compares equal to 0.0 and
     * counts as an integer, while -2.5 gives -0.5. For NaN or an infinity the remainder is NaN, so
     * neither counts as an integer.
     */
    public static boolean isInteger(double value) {
        double floorPart = value % 1.0;
        if (floorPart == 0.0) {
            return true;
        }
        return false;
    }

    /**
     * Zero is checked first and reported as no overflow. Otherwise NaN counts as overflow, and so
     * does either infinity, since only infinities lie beyond plus or minus Double.MAX_VALUE.
     */
    public static boolean isOverflow(double a) {
        if (a == 0.0) {
            return false;
        }
        if (Double.isNaN(a)
                || (a > Double.MAX_VALUE)
                || (a < -Double.MAX_VALUE)) {
            return true;
        }
        return false;
    }

    /**
     * True when either the real or the imaginary part is NaN or infinite.
     */
    public static boolean hasOverflow(Complex z) {
        if (isOverflow(z.getRealPart()) ||
                isOverflow(z.getImaginaryPart())) {
            return true;
        }
        return false;
    }

    /**
     * Real numbers are compared by absolute value, so -5 counts as bigger than 1. If either
     * magnitude is NaN every comparison fails and TI_EQUAL is returned.
     */
    public static CUtility.CompareValue compareMagnitude(Complex t, Complex s) {
        double aMag, bMag;
        // Moduli are compared when either number has a nonzero imaginary part;
        // otherwise the absolute real parts are compared.
        if ((t.getImaginaryPart() != 0.0)
                && (t.getImaginaryPart() != 0.0)
                || (s.getImaginaryPart() != 0.0)
                && (s.getImaginaryPart() != 0.0)) {
            aMag = t.abs();
            bMag = s.abs();
        } else {
            aMag = Math.abs(t.getRealPart());
            bMag = Math.abs(s.getRealPart());
        }
        if (aMag < bMag) {
            return CUtility.CompareValue.TI_SMALLER;
        } else if (aMag > bMag) {
            return CUtility.CompareValue.TI_BIGGER;
        }
        return CUtility.CompareValue.TI_EQUAL;
    }

    /**
     * Treats value as cancellation noise when it lies more than 14 decades below base. With base 2
     * (operands near 100), a result of 1e-13 has log10 -13, and 2 - (-13) = 15 > 14, so 0.0 is
     * returned. Zero skips the test and is returned as it is, and a NaN value fails the comparison
     * and is returned unchanged.
     */
    public static double clampToPrecision(double value, double base) {
        double v1 = Math.log10(Math.abs(value));
        if ((value != 0) && ((base - v1) > 14)) {
            return 0.0;
        }
        return value;
    }

    /**
     * Each operand's base is log10 of its magnitude, or 0 for a zero operand, and the smaller base
     * is the reference. Example: 100 + (-99.9999999999999) has both bases near 2 and a sum near
     * 1e-13, which becomes 0.0. 1 + 1e-20 keeps its sum because the reference base is -20.
     */
    public static double addWithPrecision(double a, double b) {
        double baseA = 0.0;
        if (a != 0) {
            baseA = Math.log10(Math.abs(a));
        }

        double baseB = 0.0;
        if (b != 0) {
            baseB = Math.log10(Math.abs(b));
        }
        return clampToPrecision(a + b, Math.min(baseA, baseB));
    }

    /**
     * Real and imaginary sums are clamped separately, so (100 + 1i) + (-99.9999999999999 + 1i)
     * gives 0 + 2i.
     */
    public static Complex addComplex(Complex c1, Complex c2) {
        double r = addWithPrecision(c1.getRealPart(), c2.getRealPart());
        double i = addWithPrecision(c1.getImaginaryPart(), c2.getImaginaryPart());
        return new Complex(r, i);
    }
}
