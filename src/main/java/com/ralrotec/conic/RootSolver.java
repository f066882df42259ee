package com.ralrotec.conic;

import android.util.MutableDouble;

import com.ralrotec.cfoundation.PointD;

import java.util.LinkedList;

/**
 * Class Roots
 * A collection of static root-solver functions and a conic intersection routine.
 */
public class RootSolver {

    public static String blank = new String(new char[128]);

    /**
     * Finds the roots of a cubic equation ax^3 + bx^2 + cx + d = 0.  One real root is found
     * directly (with trigonometric functions when there are three real roots), the remaining
     * roots come from the deflated quadratic.  When d is zero, x = 0 is taken as the first root.
     *
     * @param a    coefficient of the cubic term.
     * @param b    coefficient of the quadratic term.
     * @param c    coefficient of the linear term.
     * @param d    constant term.
     * @param root receives one real root.
     * @param r1   real part of root 1.
     * @param i1   imaginary part of root 1, or zero.
     * @param r2   real part of root 2.
     * @param i2   imaginary part of root 2, or zero.
     * @return number of roots, with repeated real roots counted once
     */
    public static int solveCubic(double a,
                                 double b,
                                 double c,
                                 double d,
                                 MutableDouble root,
                                 MutableDouble r1,
                                 MutableDouble i1,
                                 MutableDouble r2,
                                 MutableDouble i2) {
        double threeA, q, g, scale, gg;
        int nroots;

        // Every output starts at zero, so a slot that no branch fills reads as zero and imaginary
        // parts stay zero for real roots.
        i2.value = 0.0;
        i1.value = 0.0;
        r2.value = 0.0;
        r1.value = 0.0;
        root.value = 0.0;

        threeA = a * 3.0;
        // q = b^2 - 3ac decides the branch. For x^3 - 3x + 1: q = 9 and g = -27 / (2 * 27) = -0.5,
        // so three real roots are found by the trig formula.
        q = b * b - threeA * c;

        // -0.0 compares equal to 0.0 in Java, so this amounts to d != 0.
        if (d != 0.0 && d != -0.0) {
            if (q != 0.0 && q != -0.0) {
                // g is normalised by 2 * |q|^(3/2), so |g| <= 1 together with q > 0 means three
                // real roots.
                g = (9.0 * a * b * c - b * 2.0 * b * b - a * 27.0 * a * d)
                        / (Math.sqrt(Math.abs(q * q * q)) * 2.0);
            } else {
                g = 0.0;
            }

            if (q > 0.0) {

                // if |g| <= 1, compute three roots directly with trig functions
                if (Math.abs(g) <= 1.0) {
                    // 2.0943951023931957 is 2 * pi / 3
                    root.value = (Math.sqrt(q) * 2.0 * Math.cos(Math.acos(g) / 3.0) - b) / threeA;
                    // The other two roots are offset by ±2π/3 in angle. For x^3 - 3x + 1 the roots
                    // are 2cos(40°), 2cos(160°) and 2cos(280°).
                    r1.value = (Math.sqrt(q) * 2.0 * Math.cos(Math.acos(g) / 3.0 - 2.0943951023931957) - b) / threeA;
                    r2.value = (Math.sqrt(q) * 2.0 * Math.cos(Math.acos(g) / 3.0 + 2.0943951023931957) - b) / threeA;
                    nroots = 3;
                } else {

                    // if |g| > 1, one real root by real cube roots
                    scale = Math.sqrt(q) * Math.abs(g) / (threeA * g);
                    double absG = Math.abs(g);
                    gg = g * g - 1.0;
                    // Math.pow returns NaN for a negative base with exponent 1/3, so each cube
                    // root is taken of the magnitude and its sign is restored.
                    root.value = scale * ((absG + Math.sqrt(gg) >= 0.0
                            ? Math.pow(Math.abs(g) + Math.sqrt(gg), 1.0 / 3.0)
                            : Math.pow(Math.abs(Math.abs(g) + Math.sqrt(gg)), 1.0 / 3.0) * -1.0)
                            + (Math.abs(g) - Math.sqrt(gg) >= 0.0
                            ? Math.pow(Math.abs(g) - Math.sqrt(gg), 1.0 / 3.0)
                            : Math.pow(Math.abs(Math.abs(g) - Math.sqrt(gg)), 1.0 / 3.0) * -1.0)) - b / threeA;
                    nroots = 1;
                }
            } else {
                // With q < 0 there is exactly one real root; gg = g^2 + 1 is always positive, so
                // its square root is defined.
                if (q != 0.0 && q != -0.0) {
                    scale = Math.sqrt(Math.abs(q)) / threeA;
                    gg = g * g + 1.0;
                    root.value = scale * ((Math.sqrt(gg) + g >= 0.0
                            ? Math.pow(Math.sqrt(gg) + g, 1.0 / 3.0)
                            : Math.pow(Math.abs(Math.sqrt(gg) + g), 1.0 / 3.0) * -1.0)
                            + (g - Math.sqrt(gg) >= 0.0
                            ? Math.pow(g - Math.sqrt(gg), 1.0 / 3.0)
                            : Math.pow(Math.abs(g - Math.sqrt(gg)), 1.0 / 3.0) * -1.0)) - b / threeA;
                } else {
                    // q == 0
                    double t = b * b * b - a * 27.0 * a * d;
                    root.value = (-b + (t >= 0.0 ? Math.pow(t, 1.0 / 3.0)
                            : Math.pow(Math.abs(t), 1.0 / 3.0) * -1.0)) / threeA;
                }
                nroots = 1;
            }

            // deflate by the real root and solve the remaining quadratic
            if (nroots == 1) {
                // Synthetic division by (x - root). For x^3 - 6x^2 + 11x - 6 with root 1:
                // deflatedB = -5 and the constant term is 11 - 5 = 6, leaving x^2 - 5x + 6.
                double deflatedB = b + root.value * a;
                nroots += solveQuadraticComplex(a, deflatedB, c + root.value * deflatedB, r1, i1, r2, i2);
            }

            // merge repeated real roots
            if (i1.value != 0.0) {
                // A complex pair cannot repeat a real root, so the count stands: 1 + 2 = 3.
                return nroots;
            }
            // A count of 2 here means the quadratic gave a double root; if that root equals the
            // first one, all roots coincide.
            if (nroots != 3) {
                if (nroots == 2 && r1.value == root.value) {
                    return 1;
                }
                return nroots;
            }
            // Roots are merged only when exactly equal; nearly equal values stay separate.
            if (r2.value == root.value || r2.value == r1.value) {
                nroots = 2;
            }
            if (r1.value != root.value) {
                return nroots;
            }
            // r1 equals root and r2 repeats one of them, so all three values coincide.
            if (nroots != 3) {
                return 1;
            }
            // r1 only repeats root, so the distinct value moves into r1 and the two remaining
            // roots are reported.
            r1.value = r2.value;
            r2.value = root.value;
        } else {
            // d == 0: x = 0 is a root, the rest come from the quadratic
            nroots = solveQuadraticComplex(a, b, c, r1, i1, r2, i2) + 1;

            // merge repeated real roots
            if (i1.value != 0.0) {
                return nroots;
            }
            if (nroots != 3) {
                // A zero r1 means the quadratic's double root is the same as the x = 0 root.
                if (nroots == 2 && (r1.value == 0.0 || r1.value == -0.0)) {
                    return 1;
                }
                return nroots;
            }
            if (r2.value == 0.0 || r2.value == -0.0) {
                nroots = 2;
            }
            if (r1.value != 0.0 && r1.value != -0.0) {
                return nroots;
            }
            if (nroots != 3) {
                return 1;
            }
            r1.value = r2.value;
            r2.value = 0.0;
        }
        // Reached only after reordering: r1 holds the distinct root and r2 repeats the first.
        return 2;
    }

    // Converts homogeneous points pairwise to 2D points, skipping a pair
    // when one of its points is at infinity.
    public static LinkedList<PointD> collectPoints(double[] l1, double[] l2, double[] l3, double[] l4) {
        LinkedList<PointD> cPoints = new LinkedList<>();
        // A zero third coordinate is a point at infinity. Pairs are kept or dropped together, so
        // the list holds 0, 2 or 4 points; (2, 4, 2) becomes (1, 2).
        if (l1[2] != 0.0 && l2[2] != 0.0) {
            cPoints.addLast(new PointD(l1[0] / l1[2], l1[1] / l1[2]));
            cPoints.addLast(new PointD(l2[0] / l2[2], l2[1] / l2[2]));
        }
        if (l3[2] != 0.0 && l4[2] != 0.0) {
            cPoints.addLast(new PointD(l3[0] / l3[2], l3[1] / l3[2]));
            cPoints.addLast(new PointD(l4[0] / l4[2], l4[1] / l4[2]));
        }
        return cPoints;

    }

    // Input  _m1 and _m2 are 3x3 homogeneous matrices
    // representing conic sections Q1 and Q2.
    // Output are the 2D intersection points of Q1 and Q2.
    public static LinkedList<PointD> intersectConics(Matrix3 _m1, Matrix3 _m2) {
        // inverse() divides by the determinant, so _m2 must be non-degenerate.
        Matrix3 M2inv = _m2.inverse().negate();
        Matrix3 A = _m1.multiply(M2inv);
        // a..d give det(A - λI) for A = -M1·M2^-1. Its roots λ make M1 + λ·M2 singular, which is
        // the degenerate conic of the pencil used below.
        double a = -1;
        double b = A.trace();
        double c = -A.topLeftMinor() - A.outerMinor() - A.bottomRightMinor();
        double d = A.determinant();
        double l1 = 0, l2 = 0, l3 = 0;
        MutableDouble D = new MutableDouble(0.0);
        MutableDouble nc1 = new MutableDouble(0.0);
        MutableDouble nc2 = new MutableDouble(0.0);
        MutableDouble lc1 = new MutableDouble(0.0);
        MutableDouble lc2 = new MutableDouble(0.0);
        RootSolver.solveCubic(a, b, c, d, D, nc1, nc2, lc1, lc2);
        // solveCubic fills root, r1, i1, r2, i2 in that order, so l2/l3 are the real and imaginary
        // parts of the second root and l4/l5 those of the third.
        l1 = D.value;
        l2 = nc1.value;
        l3 = nc2.value;
        double l4 = lc1.value;
        double l5 = lc2.value;

        double[] l1l2l3 = {0, 0, 0};
        double[] l4l5l6 = {0, 0, 0};

        // line pair of the degenerate conic in the pencil
        Matrix3 Sum = _m1.add(_m2.scale(l1));
        // l4l5l6 receives the row and l1l2l3 the column of the line pair. Both stay all zero when
        // principalAxes finds no real pair.
        Sum.principalAxes(l4l5l6, l1l2l3);

        // no lines found: try the next root if it is real
        if (l1l2l3[0] == 0 && l1l2l3[1] == 0 && l1l2l3[2] == 0) {
            // The second root is used only if its imaginary part is below 1e-05, that is, if it is
            // effectively real.
            if (Math.abs(l3) < .00001) {
                Sum = _m1.add(_m2.scale(l2));
                Sum.principalAxes(l4l5l6, l1l2l3);
            }
        }

        if (l1l2l3[0] == 0 && l1l2l3[1] == 0 && l1l2l3[2] == 0) {
            if (Math.abs(l5) < .00001) {
                Sum = _m1.add(_m2.scale(l4));
                Sum.principalAxes(l4l5l6, l1l2l3);
            }
        }

        double[] p1 = {0, 0, 0};
        double[] p2 = {0, 0, 0};
        double[] p3 = {0, 0, 0};
        double[] p4 = {0, 0, 0};

        // The return value is not checked. A failed intersection leaves the points at zero, and
        // collectPoints then drops them through their zero third coordinate.
        _m1.lineIntersections(l1l2l3, p1, p2);
        _m1.lineIntersections(l4l5l6, p3, p4);

        LinkedList<PointD> points = RootSolver.collectPoints(p1, p2, p3, p4);
        return points;

    }

    /**
     * Finds the real roots of a quadratic equation.  If a is zero the linear equation is solved.
     *
     * @param a     coefficient of the quadratic term.
     * @param b     coefficient linear term.
     * @param c     coefficient of constant term.
     * @param root1 receives the smaller real root.
     * @param root2 receives the larger real root.
     * @return 0- no real roots
     * 1- one real root
     * 2- two real roots
     */
    public static int solveQuadratic(double a, double b, double c, MutableDouble root1, MutableDouble root2) {
        double discriminant;
        double loot1;
        double loot2;

        //if not a quadratic
        if (a == 0.0) {
            //if not a linear function
            if (b == 0.0) {
                // Neither a nor b is set: no equation to solve, and the outputs are left
                // untouched.
                return 0;
            }
            // In the linear case both outputs get the same root.
            loot1 = -c / b;
            loot2 = loot1;
            root1.value = loot1;
            root2.value = loot2;
            return 1;
        }

        discriminant = b * b - 4.0 * a * c;

        //zero roots if a coefficient is infinite
        if ((Math.abs(a) > Double.MAX_VALUE) || (Math.abs(b) > Double.MAX_VALUE) || (Math.abs(c) > Double.MAX_VALUE))
            return 0;
        else if ((a == 0.0) || (a == -0.0))
            return 0;

        //no real roots
        if (discriminant < 0.0) {
            return 0;
        } else if (discriminant == 0.0) {
            // one real root
            root1.value = -b / (a * 2.0);
            root2.value = root1.value;
            return 1;

        } else if (discriminant > 0.0) {
            // two real roots
            loot1 = (-b - Math.sqrt(discriminant)) / (a * 2.0);
            loot2 = (-b + Math.sqrt(discriminant)) / (a * 2.0);
            //store the smaller value in root1
            if (loot1 < loot2) {
                // The order holds for either sign of a. For a = -1, b = 0, c = 4: loot1 = 2 and
                // loot2 = -2, so root1 becomes -2.
                root1.value = loot1;
                root2.value = loot2;
            } else
            //swap values if needed
            {
                root1.value = loot2;
                root2.value = loot1;
            }
            //return two roots
            return 2;
        }
        // Reached only when the discriminant is NaN, because all three comparisons are false then.
        return 0;
    }

    // Roots of a quadratic, complex ones included.  Only the imaginary parts are
    // reset first; the real parts are left as they were when 0 is returned.
    public static int solveQuadraticComplex(double a, double b, double c, MutableDouble r1, MutableDouble i1, MutableDouble r2, MutableDouble i2) {
        double discriminant = b * b - 4.0 * a * c;

        // The real outputs are not reset, so callers reading them after a 0 return see their old
        // values.
        i1.value = 0.0;
        i2.value = 0.0;

        // no roots if a coefficient is infinite or the equation is not quadratic
        if ((Math.abs(a) > Double.MAX_VALUE) || (Math.abs(b) > Double.MAX_VALUE) || (Math.abs(c) > Double.MAX_VALUE))
            return 0;
        else if ((a == 0.0) || (a == -0.0))
            return 0;

        if (discriminant < 0) {
            //two complex roots
            r1.value = r2.value = -b / (a * 2.0);
            // i1 and i2 have opposite signs, forming the conjugate pair; which one is negative
            // depends on the sign of a.
            i1.value = -Math.sqrt(-discriminant) / (a * 2.0);
            i2.value = Math.sqrt(-discriminant) / (a * 2.0);

            //remove negative zeros
            if (r1.value == -0.0)
                r1.value = 0.0;
            // -0.0 == 0.0 is true in Java, so each test matches either zero and stores +0.0.
            if (r2.value == -0.0)
                r2.value = 0.0;

            return 2;

        } else if (discriminant == 0.0) {
            //one real root
            r1.value = r2.value = -b / (a * 2.0);

            //remove negative zeros
            if (r1.value == -0.0)
                r1.value = 0.0;
            if (r2.value == -0.0)
                r2.value = 0.0;

            return 1;

        } else if (discriminant > 0.0) {
            //two real roots
            r1.value = (-b - Math.sqrt(discriminant)) / (a * 2.0);
            r2.value = (-b + Math.sqrt(discriminant)) / (a * 2.0);
            // The two real roots are not sorted: r1 is the smaller only when a > 0.
            return 2;
        }
        return 0;
    }

}
