/*
 * Computes the gamma function and its natural logarithm for doubles by two independent methods.
 * lanczosGamma uses the Lanczos series and handles arguments below 0.5 through the reflection
 * formula. logGammaCore reads the IEEE-754 bit pattern through highBits and lowBits and picks a
 * range-specific approximation. Those ranges are: tiny arguments, several sub-intervals below 2, a
 * reduction from [2, 8) to a fractional part, an asymptotic series, and a plain formula for huge
 * values. gamma and logGamma only delegate.
 */
package com.ralrotec.cfoundation;

public abstract class GammaFunctions {
    /** Lanczos coefficients */
    private static final double[] LANCZOS = {
            0.9999999999998099,
            676.5203681218851,
            -1259.1392167224028,
            771.3234287776531,
            -176.6150291621406,
            12.507343278686905,
            -0.13857109526572012,
            9.984369578019572e-06,
            1.5056327351493116e-07};

    /**
     * Gamma function by the Lanczos approximation, using the reflection formula for x < 0.5.
     * Returns positive infinity where the approximation yields NaN.
     */
    public static double lanczosGamma(double x) {
        // The coefficient table is fitted for g = 7, so changing g without replacing every
        // coefficient breaks the approximation.
        double g = 7;
        //Lanczos g value
        int n = LANCZOS.length;
        // number of coefficients, used to compute sum

        if (x < 0.5d) {
            // Reflection Γ(x)Γ(1−x) = π / sin(πx); the recursive argument 1 − x is above 0.5, so
            // it recurses only once, e.g. 0.25 calls lanczosGamma(0.75).
            return Math.PI / (Math.sin(Math.PI * x) * lanczosGamma(1 - x));
        } else {
            // compute the sum
            double sum = LANCZOS[0];
            // The series evaluates Γ(z + 1), so shifting by one makes the result Γ of the original
            // x.
            x -= 1.0;
            double pape = x + g +  0.5d;
            for (int i = 1; i < n; i++) {
                sum += LANCZOS[i] / (x + i);
            }
            double rtvl = Math.sqrt(2 * Math.PI) *  Math.pow(pape, x + 0.5d) * Math.exp(-pape) * sum;
            // For x near 800 the power overflows to infinity while exp(−pape) underflows to 0, and
            // infinity times 0 is NaN, reported as positive infinity.
            return Double.isNaN(rtvl) ? Double.POSITIVE_INFINITY :  rtvl;
        }
    }

    /**
     * returns  the high 32 bits
     * of the double argument.
     * @param d the double value
     * @return the high order 32 bits.
     */
    private static final int highBits(final double d) {
        // The arithmetic shift and int cast keep the upper word, holding the sign, the exponent
        // and the top mantissa bits.
        return (int)(Double.doubleToLongBits(d) >> 32);
    }

    /**
     * returns the low 32 bits
     * of the double argument.
     * @param d the double value
     * @return the low 32 bits
     */
    private static final int lowBits(final double d) {
        // The int cast keeps only the low 32 mantissa bits.
        return (int)Double.doubleToLongBits(d);
    }

    /**
     * Natural logarithm of the gamma function for positive arguments.
     * Returns NaN for zero and negative arguments and positive infinity for infinite or NaN arguments.
     */
    static final double logGammaCore(double x) {
        int hx = highBits(x);
        int lx = lowBits(x);
        // Masking the sign bit lets the magnitude be compared through ix while hx still carries
        // the sign.
        int ix = 0x7fffffff & hx;

        // infinity or NaN
        if (ix >= 0x7ff00000) {
            // Because the sign is masked, negative infinity also lands here.
            return Double.POSITIVE_INFINITY;
        }
        // (ix | lx) != 0 rejects both zeros and hx >= 0 rejects negative values; both fall to the
        // NaN return.
        if ((ix | lx) != 0 && hx >= 0) {
            // x < 2^-70
            if (ix < 0x3b900000) {
                // Here Γ(x) is close to 1/x, so log Γ(x) ≈ −log x.
                return -Math.log(x);
            }
            double result = 0.0;
            // logGamma(1) and logGamma(2) are 0
            if ((ix - 0x3ff00000 | lx) != 0 && (lx | ix - 0x40000000) != 0) {
                double product = 1.0;
                if (ix < 0x40000000) {
                    // x < 2: choose the approximation for the sub-interval
                    int interval = 1;
                    if (ix <= 0x3feccccc) {
                        // Below the first threshold, log Γ(x) = log Γ(x + 1) − log x, so the
                        // shifts below mirror the ones in the upper branch by exactly one and
                        // reuse the same polynomials.
                        result = -Math.log(x);
                        if (ix < 0x3fe76944) {
                            if (ix >= 0x3fcda661) {
                                x -= 0.46163214496836225;
                            } else {
                                interval = 2;
                            }
                        } else {
                            x = 1.0 - x;
                            interval = 0;
                        }
                    } else if (ix < 0x3ffbb4c3) {
                        if (ix >= 0x3ff3b4c4) {
                            x -= 1.4616321449683622;
                        } else {
                            x -= 1.0;
                            interval = 2;
                        }
                    } else {
                        x = 2.0 - x;
                        interval = 0;
                    }
                    // Interval 0 uses a polynomial in the distance to 1 or 2, interval 1 a
                    // polynomial around the shifted point, and interval 2 a rational function of x
                    // or x − 1.
                    switch (interval) {
                        case 0:
                            {
                                double z = x * x;
                                result += (((((2.5214456545125733e-05 * z + 0.00022086279071390839) * z
                                        + 0.0011927076318336207) * z + 0.007385550860814029) * z + 0.06735230105312927)
                                        * z + 0.07721566490153287) * x + z * (((((4.4864094961891516e-05 * z
                                        + 0.00010801156724758394) * z + 0.0005100697921535113) * z
                                        + 0.0028905138367341563) * z + 0.020580808432516733) * z + 0.3224670334241136)
                                        - x * 0.5;
                                break;
                            }
                        case 1:
                            {
                                double z = x * x;
                                double w = z * x;
                                result += z * ((((0.00031563207090362595 * w + -0.0014034646998923284) * w
                                        + 0.006100538702462913) * w + -0.032788541075985965) * w + 0.48383612272381005)
                                        - (-3.638676997039505e-18 - w * ((((-0.00031275416837512086 * w
                                        + 0.000881081882437654) * w + -0.0036845201678113826) * w
                                        + 0.01797067508118204) * w + -0.1475877229945939 + x
                                        * ((((0.0003355291926355191 * w + -0.0005385953053567405) * w
                                        + 0.0022596478090061247) * w + -0.010314224129834144) * w
                                        + 0.06462494023913339))) + -0.12148629053584961;
                                break;
                            }
                        case 2:
                            result += x * -0.5 + (((((0.013381091853678766 * x + 0.22896372806469245) * x
                                    + 0.9777175279633727) * x + 1.4549225013723477) * x + 0.6328270640250934) * x
                                    + -0.07721566490153287) * x / (((((0.003217092422824239 * x + 0.10422264559336913)
                                    * x + 0.7692851504566728) * x + 2.128489763798934) * x + 2.4559779371304113) * x
                                    + 1.0);
                            break;
                        default:
                            break;
                    }
                } else if (ix < 0x40200000) {
                    // 2 <= x < 8: approximation on the fractional part plus the log of the remaining factors
                    int whole = (int) x;
                    double fraction = x - whole;
                    result = 0.5 * fraction + ((((((3.194753265841009e-05 * fraction + 0.0018402845140733772) * fraction
                            + 0.02664227030336386) * fraction + 0.14635047265246445) * fraction + 0.325778796408931)
                            * fraction + 0.21498241596060885) * fraction + -0.07721566490153287) * fraction
                            / ((((((7.326684307446256e-06 * fraction + 0.0007779424963818936) * fraction
                            + 0.01864591917156529) * fraction + 0.17193386563280308) * fraction + 0.7219355475671381)
                            * fraction + 1.3920053346762105) * fraction + 1.0);
                    // The cases fall through without break, each multiplying in one factor. For x
                    // = 5.5, product is 4.5·3.5, and case 3 adds log(4.5·3.5·2.5), since Γ(5.5) =
                    // 4.5·3.5·2.5·Γ(2.5); whole 2 needs no factor.
                    switch (whole) {
                        case 7:
                            product = 1.0 * (6.0 + fraction);
                        case 6:
                            product *= 5.0 + fraction;
                        case 5:
                            product *= 4.0 + fraction;
                        case 4:
                            product *= 3.0 + fraction;
                        case 3:
                            result += Math.log(product * (fraction + 2.0));
                            break;
                        default:
                            break;
                    }
                } else if (ix < 0x43900000) {
                    // 8 <= x < 2^58: asymptotic series
                    double log = Math.log(x);
                    double t = 1.0 / x;
                    double w = t * t;
                    result = (x - 0.5) * (log - 1.0) + (t * (w * ((((-0.0016309293409657527 * w
                            + 0.0008363399189962821) * w + -0.00059518755745034) * w + 0.0007936505586430196) * w
                            + -0.0027777777772877554) + 0.08333333333333297) + 0.4189385332046727);
                } else {
                    // Above 2^58 everything except x(log x − 1) is negligible in double precision.
                    result = x * (Math.log(x) - 1.0);
                }
            }
            return result;
        }
        // Reached for ±0 and for negative arguments.
        return Double.NaN;
    }// END logGammaCore

    public static double gamma(double x) {
        // Unlike logGamma, this also accepts negative arguments; log(gamma(x)) and logGamma(x) can
        // differ slightly because they use different approximations.
        return lanczosGamma(x);
    }

    public static double logGamma(double x) {
        return logGammaCore(x);
    }

}
