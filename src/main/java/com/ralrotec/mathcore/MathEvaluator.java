package com.ralrotec.mathcore;

import android.util.MutableDouble;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.CUtility.ScalarFunction;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;

import java.util.ArrayList;

/**
 * Numeric analysis of an expression in one variable: solve, fnInt, Σ, Π, fMin, fMax and nDeriv.
 * Each routine samples the expression only through the ScalarFunction the caller hands in (context
 * object, variable name, value) and returns the value with an error code. The first sample that
 * fails ends the routine with that sample's error.
 */
public abstract class MathEvaluator {

    /**
     * Element type of the core's mathOperations table; the same shape as
     * MathOperations.BinaryOperation.
     */
    public interface Operation extends MathOperations.BinaryOperation {
    }

    private static Result.RealResult success(double value) {
        return new Result.RealResult(value, ErrorCondition.TI_SUCCESS);
    }

    private static Result.RealResult failure(int code) {
        return new Result.RealResult(Double.NaN, code);
    }

    private static boolean usable(Result.RealResult r) {
        return r.getErrorCode() == ErrorCondition.TI_SUCCESS.getValue() && !Double.isNaN(r.getValue()) && !Double.isInfinite(r.getValue());
    }

    // ==================== solve ====================

    /**
     * A root of the expression in [lower, upper], searched from guess. Newton steps from the guess
     * come first; a sign change met on the way, or found by stepping outward from the guess in
     * growing steps, is then closed in by Brent's method. No root found is TI_ERROR_NO_SIGN_CHNG.
     */
    public static Result.RealResult solve(ScalarFunction f, Object context, String var, double guess, double lower, double upper) {
        if (lower > upper) {
            double t = lower;
            lower = upper;
            upper = t;
        }
        double x = Math.min(Math.max(guess, lower), upper);
        Result.RealResult fx = f.evaluate(context, var, x, null);
        if (fx.getErrorCode() == ErrorCondition.TI_SUCCESS.getValue() && fx.getValue() == 0.0)
            return success(x);
        double y0 = Math.abs(fx.getValue());

        // Newton steps with a central-difference slope
        for (int i = 0; i < 100 && usable(fx); i++) {
            double y = fx.getValue();
            double h = 1e-7 * Math.max(Math.abs(x), 1e-3);
            Result.RealResult fp = f.evaluate(context, var, x + h, null);
            Result.RealResult fm = f.evaluate(context, var, x - h, null);
            if (!usable(fp) || !usable(fm)) break;
            double slope = (fp.getValue() - fm.getValue()) / (2.0 * h);
            if (slope == 0.0 || Double.isNaN(slope) || Double.isInfinite(slope)) break;
            double xn = Math.min(Math.max(x - y / slope, lower), upper);
            Result.RealResult fn = f.evaluate(context, var, xn, null);
            if (!usable(fn)) break;
            double yn = fn.getValue();
            if (yn == 0.0) return success(xn);
            if ((y < 0.0) != (yn < 0.0)) return brent(f, context, var, x, y, xn, yn);
            if (Math.abs(xn - x) <= 1e-12 * Math.max(Math.abs(xn), 1e-12)) {
                if (Math.abs(yn) <= 1e-10 * Math.max(y0, 1.0)) return success(xn);
                break;
            }
            if (xn == x) break;
            x = xn;
            fx = fn;
        }

        // Outward search for a sign change around the guess
        double x0 = Math.min(Math.max(guess, lower), upper);
        Result.RealResult f0 = f.evaluate(context, var, x0, null);
        double leftX = x0, rightX = x0;
        double leftY = usable(f0) ? f0.getValue() : Double.NaN, rightY = leftY;
        int lastError = f0.getErrorCode();
        double step = 1e-3 * Math.max(Math.abs(x0), 1.0);
        while (x0 - step >= lower || x0 + step <= upper) {
            if (x0 + step <= upper) {
                double xr = x0 + step;
                Result.RealResult r = f.evaluate(context, var, xr, null);
                if (usable(r)) {
                    if (r.getValue() == 0.0) return success(xr);
                    if (!Double.isNaN(rightY) && (rightY < 0.0) != (r.getValue() < 0.0))
                        return brent(f, context, var, rightX, rightY, xr, r.getValue());
                    rightX = xr;
                    rightY = r.getValue();
                } else {
                    lastError = r.getErrorCode();
                }
            }
            if (x0 - step >= lower) {
                double xl = x0 - step;
                Result.RealResult r = f.evaluate(context, var, xl, null);
                if (usable(r)) {
                    if (r.getValue() == 0.0) return success(xl);
                    if (!Double.isNaN(leftY) && (leftY < 0.0) != (r.getValue() < 0.0))
                        return brent(f, context, var, xl, r.getValue(), leftX, leftY);
                    leftX = xl;
                    leftY = r.getValue();
                } else {
                    lastError = r.getErrorCode();
                }
            }
            step *= 2.0;
        }
        // Nothing usable was ever sampled: report the expression's own error.
        if (Double.isNaN(leftY) && Double.isNaN(rightY) && lastError != ErrorCondition.TI_SUCCESS.getValue())
            return failure(lastError);
        return failure(ErrorCondition.TI_ERROR_NO_SIGN_CHNG.getValue());
    }

    /**
     * The same search, for callers whose bounds are strict limits of the variable.
     */
    public static Result.RealResult solveBounded(ScalarFunction f, Object context, String var, double guess, double lower, double upper) {
        return solve(f, context, var, guess, lower, upper);
    }

    // Brent's method on a bracket [a, b] whose ends have opposite signs.
    private static Result.RealResult brent(ScalarFunction f, Object context, String var, double a, double fa, double b, double fb) {
        double c = a, fc = fa, d = b - a, e = d;
        for (int i = 0; i < 200; i++) {
            if ((fb > 0.0) == (fc > 0.0)) {
                c = a;
                fc = fa;
                d = b - a;
                e = d;
            }
            if (Math.abs(fc) < Math.abs(fb)) {
                a = b; b = c; c = a;
                fa = fb; fb = fc; fc = fa;
            }
            double tol = 2.0 * 2.2e-16 * Math.abs(b) + 1e-300;
            double m = 0.5 * (c - b);
            if (Math.abs(m) <= tol || fb == 0.0) return success(b);
            if (Math.abs(e) >= tol && Math.abs(fa) > Math.abs(fb)) {
                double s = fb / fa, p, q;
                if (a == c) {
                    p = 2.0 * m * s;
                    q = 1.0 - s;
                } else {
                    double r = fb / fc;
                    q = fa / fc;
                    p = s * (2.0 * m * q * (q - r) - (b - a) * (r - 1.0));
                    q = (q - 1.0) * (r - 1.0) * (s - 1.0);
                }
                if (p > 0.0) q = -q; else p = -p;
                if (2.0 * p < Math.min(3.0 * m * q - Math.abs(tol * q), Math.abs(e * q))) {
                    e = d;
                    d = p / q;
                } else {
                    d = m;
                    e = m;
                }
            } else {
                d = m;
                e = m;
            }
            a = b;
            fa = fb;
            b += Math.abs(d) > tol ? d : (m > 0.0 ? tol : -tol);
            Result.RealResult r = f.evaluate(context, var, b, null);
            if (r.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) return failure(r.getErrorCode());
            fb = r.getValue();
        }
        return success(b);
    }

    // ==================== fnInt ====================

    private static final double[] KRONROD_X = {0.991455371120812639, 0.949107912342758525, 0.864864423359769073,
            0.741531185599394440, 0.586087235467691130, 0.405845151377397167, 0.207784955007898468, 0.0};
    private static final double[] KRONROD_W = {0.022935322010529225, 0.063092092629978553, 0.104790010322250184,
            0.140653259715525919, 0.169004726639267903, 0.190350578064785410, 0.204432940075298892, 0.209482141084727828};
    private static final double[] GAUSS_W = {0.129484966168869693, 0.279705391489276668, 0.381830050505118945, 0.417959183673469388};

    /**
     * ∫ of the expression from a to b by adaptive 15-point Gauss-Kronrod quadrature. Bounds in
     * either order; an interval that cannot be brought within tolerance is TI_ERROR_TOL_NOT_MET.
     */
    public static Result.RealResult integrate(ScalarFunction f, Object context, String var, double a, double b) {
        if (a == b) return success(0.0);
        int[] error = {ErrorCondition.TI_SUCCESS.getValue()};
        double whole = kronrod(f, context, var, a, b, error, null);
        if (error[0] != ErrorCondition.TI_SUCCESS.getValue()) return failure(error[0]);
        double value = adaptive(f, context, var, a, b, whole, 0, error);
        if (error[0] != ErrorCondition.TI_SUCCESS.getValue()) return failure(error[0]);
        return success(value);
    }

    private static double adaptive(ScalarFunction f, Object context, String var, double a, double b, double estimate, int depth, int[] error) {
        double[] err = new double[1];
        double value = kronrod(f, context, var, a, b, error, err);
        if (error[0] != ErrorCondition.TI_SUCCESS.getValue()) return Double.NaN;
        if (err[0] <= Math.max(1e-12 * Math.abs(value), 1e-14 * Math.abs(estimate)) || err[0] == 0.0)
            return value;
        if (depth >= 40) {
            // Accept a piece that is still within the calculator's displayed precision.
            if (err[0] > 1e-5 * Math.max(Math.abs(estimate), 1e-10)) error[0] = ErrorCondition.TI_ERROR_TOL_NOT_MET.getValue();
            return value;
        }
        double m = 0.5 * (a + b);
        double left = adaptive(f, context, var, a, m, estimate, depth + 1, error);
        if (error[0] != ErrorCondition.TI_SUCCESS.getValue()) return Double.NaN;
        return left + adaptive(f, context, var, m, b, estimate, depth + 1, error);
    }

    private static double kronrod(ScalarFunction f, Object context, String var, double a, double b, int[] error, double[] err) {
        double center = 0.5 * (a + b), half = 0.5 * (b - a);
        double kronrod = 0.0, gauss = 0.0;
        for (int i = 0; i < 8; i++) {
            int n = (i == 7) ? 1 : 2;
            for (int s = 0; s < n; s++) {
                double x = center + (s == 0 ? 1 : -1) * half * KRONROD_X[i];
                Result.RealResult r = f.evaluate(context, var, x, null);
                if (r.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) {
                    error[0] = r.getErrorCode();
                    return Double.NaN;
                }
                kronrod += KRONROD_W[i] * r.getValue();
                // the Gauss nodes are the odd-indexed Kronrod nodes, the centre included
                if (i % 2 == 1) gauss += GAUSS_W[i / 2] * r.getValue();
            }
        }
        if (err != null) err[0] = Math.abs((kronrod - gauss) * half);
        return kronrod * half;
    }

    /**
     * The core's integrate(expression, variable, a, b, ...) form.
     */
    public static Result.RealResult evaluate(ScalarFunction f, Object context, String var, double a, double b) {
        return integrate(f, context, var, a, b);
    }

    // ==================== Σ and Π ====================

    /**
     * Σ of the expression for the variable stepping by 1 from the first bound while it does not
     * pass the second; an empty range gives 0.
     */
    public static Result.RealResult sum(ScalarFunction f, Object context, String var, MutableDouble from, MutableDouble to) {
        double total = 0.0;
        for (double i = from.value; i <= to.value; i += 1.0) {
            Result.RealResult r = f.evaluate(context, var, i, null);
            if (r.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) return failure(r.getErrorCode());
            total += r.getValue();
        }
        return success(total);
    }

    /**
     * Π over the same range; an empty range gives 1.
     */
    public static Result.RealResult product(ScalarFunction f, Object context, String var, MutableDouble from, MutableDouble to) {
        double total = 1.0;
        for (double i = from.value; i <= to.value; i += 1.0) {
            Result.RealResult r = f.evaluate(context, var, i, null);
            if (r.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) return failure(r.getErrorCode());
            total *= r.getValue();
        }
        return success(total);
    }

    // ==================== fMin and fMax ====================

    public static Result.RealResult minimum(ScalarFunction f, Object context, String var, double a, double b) {
        return minimumWithTolerance(f, context, var, a, b, 1e-9);
    }

    public static Result.RealResult maximum(ScalarFunction f, Object context, String var, double a, double b) {
        return maximumWithTolerance(f, context, var, a, b, 1e-9);
    }

    /**
     * The x in [a, b] where the expression is smallest, by Brent's golden-section and parabolic
     * search to within the tolerance; an end point wins when its value is no larger.
     */
    public static Result.RealResult minimumWithTolerance(ScalarFunction f, Object context, String var, double a, double b, double tolerance) {
        return extremum(f, context, var, a, b, tolerance, 1.0);
    }

    public static Result.RealResult maximumWithTolerance(ScalarFunction f, Object context, String var, double a, double b, double tolerance) {
        return extremum(f, context, var, a, b, tolerance, -1.0);
    }

    // sign 1 finds the minimum of f, sign -1 the minimum of -f
    private static Result.RealResult extremum(ScalarFunction f, Object context, String var, double a, double b, double tolerance, double sign) {
        if (a > b) {
            double t = a;
            a = b;
            b = t;
        }
        final double golden = 0.3819660112501051;
        double lo = a, hi = b;
        double x = lo + golden * (hi - lo), w = x, v = x;
        Result.RealResult r = f.evaluate(context, var, x, null);
        if (r.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) return failure(r.getErrorCode());
        double fx = sign * r.getValue(), fw = fx, fv = fx;
        double d = 0.0, e = 0.0;
        for (int i = 0; i < 500; i++) {
            double m = 0.5 * (lo + hi);
            double tol1 = 1.5e-8 * Math.abs(x) + tolerance / 3.0, tol2 = 2.0 * tol1;
            if (Math.abs(x - m) <= tol2 - 0.5 * (hi - lo)) break;
            boolean goldenStep = true;
            if (Math.abs(e) > tol1) {
                double rr = (x - w) * (fx - fv);
                double q = (x - v) * (fx - fw);
                double p = (x - v) * q - (x - w) * rr;
                q = 2.0 * (q - rr);
                if (q > 0.0) p = -p; else q = -q;
                double etemp = e;
                e = d;
                if (Math.abs(p) < Math.abs(0.5 * q * etemp) && p > q * (lo - x) && p < q * (hi - x)) {
                    d = p / q;
                    double u = x + d;
                    if (u - lo < tol2 || hi - u < tol2) d = (m >= x) ? tol1 : -tol1;
                    goldenStep = false;
                }
            }
            if (goldenStep) {
                e = (x >= m) ? lo - x : hi - x;
                d = golden * e;
            }
            double u = (Math.abs(d) >= tol1) ? x + d : x + (d > 0.0 ? tol1 : -tol1);
            r = f.evaluate(context, var, u, null);
            if (r.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) return failure(r.getErrorCode());
            double fu = sign * r.getValue();
            if (fu <= fx) {
                if (u >= x) lo = x; else hi = x;
                v = w; fv = fw;
                w = x; fw = fx;
                x = u; fx = fu;
            } else {
                if (u < x) lo = u; else hi = u;
                if (fu <= fw || w == x) {
                    v = w; fv = fw;
                    w = u; fw = fu;
                } else if (fu <= fv || v == x || v == w) {
                    v = u; fv = fu;
                }
            }
        }
        for (double end : new double[]{a, b}) {
            r = f.evaluate(context, var, end, null);
            if (usable(r) && sign * r.getValue() <= fx) {
                x = end;
                fx = sign * r.getValue();
            }
        }
        return success(x);
    }

    // ==================== nDeriv ====================

    public static Result.RealResult derivative(ScalarFunction f, Object context, String var, MutableDouble x) {
        return derivativeWithStep(f, context, var, x, 0.001);
    }

    /**
     * Symmetric difference quotient (f(x+h) - f(x-h)) / 2h; a step of 0 is a domain error.
     */
    public static Result.RealResult derivativeWithStep(ScalarFunction f, Object context, String var, MutableDouble x, double h) {
        if (h == 0.0) return failure(ErrorCondition.TI_ERROR_DOMAIN.getValue());
        Result.RealResult fp = f.evaluate(context, var, x.value + h, null);
        if (fp.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) return failure(fp.getErrorCode());
        Result.RealResult fm = f.evaluate(context, var, x.value - h, null);
        if (fm.getErrorCode() != ErrorCondition.TI_SUCCESS.getValue()) return failure(fm.getErrorCode());
        return success((fp.getValue() - fm.getValue()) / (2.0 * h));
    }

    /**
     * The expression at x.
     */
    public static Result.RealResult evaluateAt(ScalarFunction f, Object context, String var, MutableDouble x) {
        return f.evaluate(context, var, x.value, null);
    }

    // ==================== complex helpers ====================

    /**
     * ∛z: the real cube root for a real z, otherwise the principal root.
     */
    public static Result.ComplexResult transform(Complex z) {
        if (z.isReal())
            return new Result.ComplexResult(new Complex(Math.cbrt(z.getRealPart()), 0.0), ErrorCondition.TI_SUCCESS);
        return MathFunctions.complexPower(z, new Complex(1.0 / 3.0, 0.0));
    }

    /**
     * z³.
     */
    public static Result.ComplexResult evaluate(Complex z) {
        return new Result.ComplexResult(z.multiply(z).multiply(z), ErrorCondition.TI_SUCCESS);
    }

    /**
     * Logarithm of value to the given base. A zero or non-finite argument is a domain error and a
     * base of 1 a division by zero.
     */
    public static Result.ComplexResult power(Complex value, Complex base) {
        if (value.isZero() || base.isZero())
            return new Result.ComplexResult(Complex.NAN, ErrorCondition.TI_ERROR_DOMAIN);
        if (base.isReal() && base.getRealPart() == 1.0)
            return new Result.ComplexResult(Complex.NAN, ErrorCondition.TI_ERROR_DIVIDE_BY_0);
        if (value.isReal() && base.isReal() && value.getRealPart() > 0.0 && base.getRealPart() > 0.0)
            return new Result.ComplexResult(new Complex(Math.log(value.getRealPart()) / Math.log(base.getRealPart()), 0.0), ErrorCondition.TI_SUCCESS);
        return new Result.ComplexResult(value.log().divide(base.log()), ErrorCondition.TI_SUCCESS);
    }

    /**
     * The n-th real root of x, x^(1/n); a negative x has one only for odd n.
     */
    public static Result.RealResult realRoot(double n, double x) {
        if (n == 0.0) return failure(ErrorCondition.TI_ERROR_DOMAIN.getValue());
        return MathFunctions.realPower(x, 1.0 / n);
    }

    // ==================== polynomial roots ====================

    /**
     * All roots of the polynomial whose real coefficients are given from the highest power down.
     * Degree 1 and 2 are solved by formula; higher degrees by simultaneous (Aberth) iteration,
     * each root then polished by Newton steps. A constant polynomial is a domain error.
     */
    public static Result.ComplexListResult solvePolynomial(ArrayList<Double> coefficients) {
        ArrayList<Complex> roots = new ArrayList<>();
        int first = 0, last = coefficients.size() - 1;
        while (first <= last && coefficients.get(first) == 0.0) first++;
        // zero constant terms are roots at 0
        while (last > first && coefficients.get(last) == 0.0) {
            roots.add(new Complex(0.0, 0.0));
            last--;
        }
        int degree = last - first;
        if (first > last || (degree < 1 && roots.isEmpty()))
            return new Result.ComplexListResult(roots, ErrorCondition.TI_ERROR_DOMAIN);
        double[] c = new double[degree + 1];
        for (int i = 0; i <= degree; i++) c[i] = coefficients.get(first + i) / coefficients.get(first);

        if (degree == 1) {
            roots.add(new Complex(-c[1], 0.0));
        } else if (degree == 2) {
            double disc = c[1] * c[1] - 4.0 * c[2];
            if (disc >= 0.0) {
                double q = -0.5 * (c[1] + Math.copySign(Math.sqrt(disc), c[1]));
                roots.add(new Complex(q, 0.0));
                roots.add(new Complex(q == 0.0 ? 0.0 : c[2] / q, 0.0));
            } else {
                double s = Math.sqrt(-disc) / 2.0;
                roots.add(new Complex(-c[1] / 2.0, -s));
                roots.add(new Complex(-c[1] / 2.0, s));
            }
        } else if (degree > 2) {
            double radius = 0.0;
            for (int i = 1; i <= degree; i++) radius = Math.max(radius, Math.abs(c[i]));
            radius = 1.0 + radius;
            Complex[] z = new Complex[degree];
            for (int k = 0; k < degree; k++)
                z[k] = Complex.polar(0.5 * radius, 2.0 * Math.PI * k / degree + 0.4);
            for (int iter = 0; iter < 1000; iter++) {
                double change = 0.0;
                for (int k = 0; k < degree; k++) {
                    Complex[] pd = evaluatePolynomial(c, z[k]);
                    if (pd[0].abs() == 0.0) continue;
                    Complex ratio = pd[0].divide(pd[1]);
                    Complex sum = Complex.ZERO;
                    for (int j = 0; j < degree; j++)
                        if (j != k) sum = sum.add(Complex.ONE.divide(z[k].subtract(z[j])));
                    Complex step = ratio.divide(Complex.ONE.subtract(ratio.multiply(sum)));
                    z[k] = z[k].subtract(step);
                    change = Math.max(change, step.abs() / Math.max(z[k].abs(), 1e-300));
                }
                if (change < 1e-15) break;
            }
            for (int k = 0; k < degree; k++) {
                Complex r = z[k];
                for (int n = 0; n < 5; n++) {
                    Complex[] pd = evaluatePolynomial(c, r);
                    if (pd[0].abs() == 0.0 || pd[1].abs() == 0.0) break;
                    r = r.subtract(pd[0].divide(pd[1]));
                }
                // an imaginary part at rounding level belongs to a real root
                if (Math.abs(r.getImaginaryPart()) <= 1e-10 * Math.max(1.0, Math.abs(r.getRealPart())))
                    r = new Complex(r.getRealPart(), 0.0);
                roots.add(r);
            }
        }
        return new Result.ComplexListResult(roots, ErrorCondition.TI_SUCCESS);
    }

    // p(z) and p'(z) by Horner's rule, coefficients from the highest power down
    private static Complex[] evaluatePolynomial(double[] c, Complex z) {
        Complex p = new Complex(c[0], 0.0), d = Complex.ZERO;
        for (int i = 1; i < c.length; i++) {
            d = d.multiply(z).add(p);
            p = p.multiply(z).add(new Complex(c[i], 0.0));
        }
        return new Complex[]{p, d};
    }
}
