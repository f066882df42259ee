package com.ralrotec.cfoundation;

import java.io.Serializable;

public class Complex implements Serializable {

    /**
     * Process-wide switch for abs(). When true, the parts are squared directly, so a magnitude
     * above about 1.3e154 gives infinity.
     */
    public static boolean useHypot = false;

    public static final Complex NAN =
            new Complex(Double.NaN, Double.NaN);

    public static final Complex INFINITY =
            new Complex(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY);

    public static final Complex ONE = new Complex(1, 0);

    public static final Complex ZERO = new Complex(0, 0);

    /**
     * The square root of -1. A number representing "0.0 + 1.0i"
     */
    public static final Complex I = new Complex(0.0, 1.0);

    private static final long serialVersionUID = -6195664516687396620L;

    private final double real;
    private final double imaginary;
    /**
     * Not serialized; see readResolve.
     */
    private final transient boolean nan;
    private final transient boolean infinite;

    public Complex()
    {
        this(0, 0);
    }

    public Complex(double real)
    {
        this(real, 0);
    }

    public Complex(double real, double imaginary) {
        this.real = real;
        this.imaginary = imaginary;

        // NaN wins over infinity: (NaN, infinity) has nan true and infinite false.
        this.nan = Double.isNaN(real) || Double.isNaN(imaginary);
        this.infinite = !this.nan &&
                (Double.isInfinite(real) || Double.isInfinite(imaginary));
    }

    public Complex(Complex obj) {
        this(obj.real, obj.imaginary);
    }

    /**
     * r and theta are not normalised; a negative r gives the point on the opposite ray.
     */
    public static Complex polar(double r, double theta) {
        double a = r * Math.cos(theta);
        double b = r * Math.sin(theta);
        return new Complex(a, b);
    }

    /**
     * Access the imaginary part.
     *
     * @return the imaginary part.
     */
    public double getImaginary() {
        return imaginary;
    }

    /**
     * Access the imaginary part.
     *
     * @return the imaginary part.
     */
    public double getImaginaryPart() {
        return imaginary;
    }

    /**
     * Access the real part.
     *
     * @return the real part.
     */
    public double getReal() {
        return real;
    }

    /**
     * Access the real part.
     *
     * @return the real part.
     */
    public double getRealPart() {
        return real;
    }

    // Other names the math library uses for the real and imaginary parts.
    public double real() { return real; }
    public double imag() { return imaginary; }
    public double doubleValue() { return real; }
    public double toDouble() { return real; }
    public double realValue() { return real; }
    public double getValue() { return real; }

    /**
     * Checks whether either the real or imaginary part of this complex number
     * takes an infinite value (either Double.POSITIVE_INFINITY or
     * Double.NEGATIVE_INFINITY) and neither part is NaN.
     *
     * @return true if one or both parts of this complex number are infinite and
     *         neither part is NaN.
     */
    public boolean isInfinite() {
        return this.infinite;
    }

    /**
     * Only the imaginary part is checked, so a NaN real part still counts as real when the
     * imaginary part is 0.
     */
    public boolean isReal() {
        if (this.imaginary == 0.0) {
            return true;
        }
        return false;
    }

    public boolean isPureImaginary() {
        if ((this.real == 0.0) && (this.imaginary != 0.0)) {
            return true;
        }
        return false;
    }

    public boolean isZero() {
        if (this.real == 0.0 && this.imaginary == 0.0) {
            return true;
        }
        return false;
    }

    /**
     * A NaN real part fails the cast comparison, since NaN equals nothing.
     */
    public boolean isInteger() {
        if ((long)(this.getRealPart()) == this.getRealPart()) {
            if (this.getImaginaryPart() == 0.0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // All NaN values share one hash, matching equals, which treats any two NaN numbers as
        // equal.
        if (nan) {
            return 7;
        }
        return 37 * (17 * Double.valueOf(imaginary).hashCode() +
                Double.valueOf(real).hashCode());
    }

    /**
     * The result lies in [-pi, pi], measured from the positive real axis.
     */
    public double arg() {
        double theta;
        theta = Math.atan2(imaginary, real);
        return theta;
    }

    /**
     * Computes log(z) / log(10). log(10) is real, so both parts are divided by about 2.3026.
     */
    public Complex log10() {
        if (nan) {
            return NAN;
        }
        Complex c10 = new Complex(10.0);
        return this.log().divide(c10.log());
    }

    /**
     * Return the absolute value of this complex number.
     * <p>
     * Returns <code>NaN</code> if either real or imaginary part is NaN and
     * <code>Double.POSITIVE_INFINITY</code> if neither part is NaN, but at
     * least one part is infinite.
     *
     * @return the absolute value.
     */
    public double abs() {
        if (nan) {
            return Double.NaN;
        }
        if (isInfinite()) {
            return Double.POSITIVE_INFINITY;
        }
        if (useHypot) {
            double x = getRealPart();
            double y = getImaginaryPart();
            return Math.sqrt(x * x + y * y);
        }
        // Divides by the larger part first so the squared ratio stays at most 1 and cannot
        // overflow. Example: 3 + 4i gives q = 0.75 and 4 * sqrt(1.5625) = 5.
        if (Math.abs(real) < Math.abs(imaginary)) {
            if (imaginary == 0.0) {
                return Math.abs(real);
            }
            double q = real / imaginary;
            return Math.abs(imaginary) * Math.sqrt(1 + q * q);
        } else {
            if (real == 0.0) {
                return Math.abs(imaginary);
            }
            double q = imaginary / real;
            return Math.abs(real) * Math.sqrt(1 + q * q);
        }
    }

    /**
     * Return the sum of this complex number and the given complex number.
     * <p>
     * Returns {@link #NAN} if <code>rhs</code> is null or if either this or
     * <code>rhs</code> has a NaN value in either part.
     *
     * @param rhs the other complex number
     * @return the complex number sum
     */
    public Complex add(Complex rhs) {
        if (rhs == null) {
            return NAN;
        }
        if (nan || rhs.nan) {
            return NAN;
        }

        return create(real + rhs.getReal(),
                imaginary + rhs.getImaginary());
    }

    /**
     * Adds to the real part only; the imaginary part is unchanged.
     */
    public Complex add(double rhs ){
        if (nan || Double.isNaN(rhs)) {
            return NAN;
        }

        return create(real + rhs,
                imaginary);
    }

    public Complex conjugate() {
        if (nan) {
            return NAN;
        }
        return create(real, -imaginary);
    }

    /**
     * Return the quotient of this complex number and the given complex number.
     * <p>
     * Returns {@link #NAN} if <code>rhs</code> is null, zero, or either number
     * has a NaN part, and {@link #ZERO} if <code>rhs</code> is infinite and
     * this number is not. Otherwise the quotient is computed by scaling with
     * the ratio of the smaller to the larger part of <code>rhs</code>.
     *
     * @param rhs the other complex number
     * @return the complex quotient
     */
    public Complex divide(Complex rhs) {
        if (rhs == null) {
            return NAN;
        }
        if (nan || rhs.nan) {
            return NAN;
        }

        double c = rhs.getReal();
        double d = rhs.getImaginary();
        // Division by exact zero gives NAN rather than an infinite result.
        if (c == 0.0 && d == 0.0) {
            return NAN;
        }
        // When both numbers are infinite this check is skipped and the formula below runs.
        if (rhs.isInfinite() && !this.isInfinite()) {
            return ZERO;
        }
        Complex result;
        // Scales by the ratio of the smaller to the larger part of rhs, which keeps c*c + d*d from
        // overflowing. Example: (1 + 2i) / (3 + 4i) gives q = 0.75, denominator 6.25 and result
        // 0.44 + 0.08i.
        if (Math.abs(c) < Math.abs(d)) {
            double q = c / d;
            double denominator = c * q + d;
            result = create((real * q + imaginary) / denominator,
                    (imaginary * q - real) / denominator);
        } else {
            double q = d / c;
            double denominator = d * q + c;
            result = create((imaginary * q + real) / denominator,
                    (imaginary - real * q) / denominator);
        }
        return result;
    }

    /**
     * Returns true if, and only if, {@code o} is a {@code Complex} with the
     * same {@code real} and {@code imaginary} parts as this.
     * <p>
     * Returns false if {@code o} is null or not an instance of {@code Complex}.
     * If {@code o} has a NaN part, returns whether this number has a NaN part.
     * </p>
     *
     * @param o {@code Object} to test for equality with this instance
     * @return true if the objects are equal, false if object is not an instance
     * of {@code Complex}, is null, or not equal to this instance
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Complex) {
            Complex c = (Complex) o;
            if (c.nan) {
                return nan;
            } else {
                return MathUtils.safeEquals(real, c.real) &&
                        MathUtils.safeEquals(imaginary, c.imaginary);
            }
        }
        return false;
    }

    /**
     * Return the product of this complex number and the given complex number.
     * <p>
     * Returns {@link #NAN} if <code>rhs</code> is null or either number has a
     * NaN part, and {@link #INFINITY} if any part is infinite; otherwise uses
     * the definitional formula:
     * <p>
     * {@code (a + bi)(c + di) = (ac - bd) + (ad + bc)i }
     * </p>
     *
     * @param rhs the other complex number
     * @return the complex number product
     */
    public Complex multiply(Complex rhs) {
        if (rhs == null) {
            return NAN;
        }
        if (nan || rhs.nan) {
            return NAN;
        }
        // Any infinite part in either factor gives INFINITY, even when the other factor is zero.
        if (Double.isInfinite(real) || Double.isInfinite(imaginary) ||
                Double.isInfinite(rhs.real) || Double.isInfinite(rhs.imaginary)) {
            return INFINITY;
        }
        return create(real * rhs.real - imaginary * rhs.imaginary,
                real * rhs.imaginary + imaginary * rhs.real);
    }

    /**
     * k converts to double exactly, and an int can be neither NaN nor infinite, so no check on k
     * is needed.
     */
    public Complex scaleByInt(int k)
    {
        if (nan) {
            return NAN;
        }
        if (Double.isInfinite(this.real) ||
                Double.isInfinite(this.imaginary))
        {
            return Complex.INFINITY;
        }
        return create(this.real*(double)k, this.imaginary*(double)k);
    }

    public Complex scale(double k)
    {
        if (nan || Double.isNaN(k)) {
            return NAN;
        }
        if (Double.isInfinite(this.real) ||
                Double.isInfinite(this.imaginary) ||
                Double.isInfinite(k))
        {
            return Complex.INFINITY;
        }
        return create(this.real*k, this.imaginary*k);
    }

    public Complex negate() {
        if (nan) {
            return NAN;
        }

        return create(-real, -imaginary);
    }

    public Complex subtract(Complex rhs) {
        if (rhs == null) {
            return NAN;
        }
        if (nan || rhs.nan) {
            return NAN;
        }

        return create(real - rhs.getReal(),
                imaginary - rhs.getImaginary());
    }

    public Complex exp() {
        if (nan) {
            return NAN;
        }

        double expReal = Math.exp(real);
        return create(expReal * Math.cos(imaginary),
                expReal * Math.sin(imaginary));
    }

    /**
     * Principal branch: the imaginary part lies in [-pi, pi]. Zero gives a real part of negative
     * infinity.
     */
    public Complex log() {
        if (nan) {
            return NAN;
        }

        return create(Math.log(abs()),
                Math.atan2(imaginary, real));
    }

    /**
     * Computed as exp(x * log(this)). A zero base has an infinite log, so multiply returns
     * INFINITY before exp runs.
     */
    public Complex power(Complex x) {
        if (x == null) {
            return NAN;
        }
        return this.log().multiply(x).exp();
    }

    public Complex sqrt()
    {
        if (nan) {
            return NAN;
        }
        if (this.real == 0.0 &&
                this.imaginary == 0.0)
        {
            return create(0.0, 0.0);
        }

        // t is sqrt((|a| + |z|) / 2); the other part comes from dividing the imaginary part by 2t.
        // Example: 3 + 4i gives t = 2 and 2 + i; -4 gives t = 2 and 2i.
        double t = Math.sqrt((Math.abs(this.real) + this.abs()) / 2.0);
        if (this.real >= 0)
        {
            return create(t, this.imaginary / (2.0 * t));
        }
        else
        {
            // The sign of the result's imaginary part follows the input's, negative zero included,
            // so -4 - 0i maps to -2i.
            return create(Math.abs(this.imaginary) / (2.0 * t),
                    Math.copySign(1.0, this.imaginary) * t);
        }

    }

    /**
     * Every arithmetic result is built here, so a subclass overriding it controls the returned
     * type.
     */
    protected Complex create(double real,
                             double imaginary) {
        return new Complex(real, imaginary);
    }

    /**
     * Deserialization leaves the final transient fields at false; rebuilding through create
     * recomputes nan and infinite.
     */
    protected final Object readResolve() {
        return create(getReal(), getImaginary());
    }

    @Override
    public String toString() {
        return "(" + real + ", " + imaginary + ")";
    }
}
