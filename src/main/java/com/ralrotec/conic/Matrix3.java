package com.ralrotec.conic;

import android.util.MutableDouble;

import java.io.Closeable;

/**
 * Class Matrix
 * A 3x3 matrix stored row by row, used for the quadratic forms of conic sections.
 */
public class Matrix3 implements Closeable {

    /**
     * Row-major storage: row r and column c are at index r * 3 + c.
     */
    public double[] elements = new double[9];

    /**
     * Coefficients of a00·x² + a10·xy + a11·y² + a20·x + a21·y + a22. Mixed terms are halved into
     * both symmetric slots; for x² + y² - 1 call (1, 0, 1, 0, 0, -1).
     */
    public Matrix3(double a00, double a10, double a11, double a20, double a21, double a22) {
        elements[0] = a00;
        elements[1] = elements[3] = a10 / 2.0;
        elements[2] = elements[6] = a20 / 2.0;
        elements[4] = a11;
        elements[5] = elements[7] = a21 / 2.0;
        elements[8] = a22;
    }

    public Matrix3(Matrix3 toCopy) {
        for (int index = 0; index < 9; ++index) {
            elements[index] = toCopy.elements[index];
        }
    }

    /**
     * data must hold at least 9 values, in row-major order.
     */
    public Matrix3(double[] data) {
        for (int index = 0; index < 9; ++index) {
            elements[index] = data[index];
        }
    }

    /**
     * determinant
     * Find the determinant of a 3x3 matrix
     *
     * @return determinant
     */
    public final double determinant() {
        // Cofactor expansion along the first row.
        return elements[0] * elements[4] * elements[8] - elements[0] * elements[5] * elements[7]
                - elements[1] * elements[3] * elements[8] + elements[1] * elements[5] * elements[6]
                + elements[2] * elements[3] * elements[7] - elements[2] * elements[4] * elements[6];
    }

    /**
     * Find  top left minor of a 3x3 matrix
     *
     * @return minor
     */
    public final double topLeftMinor() {
        // The three minors are the principal 2x2 minors on rows/columns {0,1}, {1,2} and {0,2};
        // their sum is the middle term of the characteristic polynomial.
        return elements[0] * elements[4] - elements[1] * elements[3];
    }

    /**
     * Find  bottom right minor of a 3x3 matrix
     *
     * @return minor
     */
    public final double bottomRightMinor() {
        return elements[8] * elements[4] - elements[5] * elements[7];
    }

    /**
     * Find  outer minor of a 3x3 matrix
     *
     * @return minor
     */
    public final double outerMinor() {
        return elements[0] * elements[8] - elements[2] * elements[6];
    }

    /**
     * Find  trace of a 3x3 matrix
     * sum of diagonal elements
     *
     * @return trace
     */
    public final double trace() {
        return elements[0] + elements[4] + elements[8];
    }

    /**
     * Find  inverse of a 3x3 matrix
     *
     * @return Matrix3  inverse
     */
    public final Matrix3 inverse() {
        // No singular check: a zero determinant gives infinite or NaN entries.
        double deter = determinant();
        // Transposed cofactors divided by the determinant.
        double[] m3_inverse = {(elements[4] * elements[8] - elements[5] * elements[7]) / deter,
                (elements[2] * elements[7] - elements[1] * elements[8]) / deter,
                (elements[1] * elements[5] - elements[2] * elements[4]) / deter,
                (elements[5] * elements[6] - elements[3] * elements[8]) / deter,
                (elements[0] * elements[8] - elements[2] * elements[6]) / deter,
                (elements[2] * elements[3] - elements[0] * elements[5]) / deter,
                (elements[3] * elements[7] - elements[4] * elements[6]) / deter,
                (elements[1] * elements[6] - elements[0] * elements[7]) / deter,
                (elements[0] * elements[4] - elements[1] * elements[3]) / deter};

        return new Matrix3(m3_inverse);
    }

    /**
     * multiply
     * multiply 3x3 matrix
     *
     * @return product Matrix3
     */
    public final Matrix3 multiply(Matrix3 multiplier) {
        // Computes this × multiplier. Like the other operations, it returns a new matrix and
        // leaves both operands unchanged.
        double[] matrix3 = {
                elements[0] * multiplier.elements[0] + elements[1] * multiplier.elements[3] + elements[2] * multiplier.elements[6],
                elements[0] * multiplier.elements[1] + elements[1] * multiplier.elements[4] + elements[2] * multiplier.elements[7],
                elements[0] * multiplier.elements[2] + elements[1] * multiplier.elements[5] + elements[2] * multiplier.elements[8],

                elements[3] * multiplier.elements[0] + elements[4] * multiplier.elements[3] + elements[5] * multiplier.elements[6],
                elements[3] * multiplier.elements[1] + elements[4] * multiplier.elements[4] + elements[5] * multiplier.elements[7],
                elements[3] * multiplier.elements[2] + elements[4] * multiplier.elements[5] + elements[5] * multiplier.elements[8],

                elements[6] * multiplier.elements[0] + elements[7] * multiplier.elements[3] + elements[8] * multiplier.elements[6],
                elements[6] * multiplier.elements[1] + elements[7] * multiplier.elements[4] + elements[8] * multiplier.elements[7],
                elements[6] * multiplier.elements[2] + elements[7] * multiplier.elements[5] + elements[8] * multiplier.elements[8]};

        return new Matrix3(matrix3);
    }

    /**
     * scale
     * scale 3x3 matrix
     *
     * @return scaled Matrix3
     */
    public final Matrix3 scale(double factor) {
        double[] matrix3 = {elements[0] * factor, elements[1] * factor, elements[2] * factor,
                elements[3] * factor, elements[4] * factor, elements[5] * factor,
                elements[6] * factor, elements[7] * factor, factor * elements[8]};

        return new Matrix3(matrix3);
    }

    /**
     * add
     * add 3x3 matrix
     *
     * @return sum Matrix3
     */
    public final Matrix3 add(Matrix3 addend) {
        double[] Matrix3 = {elements[0] + addend.elements[0], elements[1] + addend.elements[1], elements[2] + addend.elements[2],
                elements[3] + addend.elements[3], elements[4] + addend.elements[4],
                elements[5] + addend.elements[5],
                elements[6] + addend.elements[6],
                elements[7] + addend.elements[7],
                elements[8] + addend.elements[8]};

        return new Matrix3(Matrix3);
    }

    /**
     * negate 3x3 matrix
     *
     * @return negated Matrix3
     */
    public final Matrix3 negate() {
        double[] Matrix3 = {-elements[0],
                -elements[1],
                -elements[2],
                -elements[3],
                -elements[4],
                -elements[5],
                -elements[6],
                -elements[7],
                -elements[8]};

        return new Matrix3(Matrix3);
    }

    /**
     * find the rank of 3x3 matrix
     *
     * @return rank 0 to 3
     */
    public final int rank() {
        // Exact comparisons: a nearly singular matrix counts as rank 3.
        if (determinant() != 0.0) {
            return 3;
        }
        //all 2x2 minors vanish: rank is 1 or 0
        if (elements[4] * elements[8] == elements[5] * elements[7] && elements[3] * elements[8] == elements[5] * elements[6]
                && elements[3] * elements[7] == elements[4] * elements[6]
                && elements[1] * elements[8] == elements[2] * elements[7] && elements[0] * elements[8] == elements[2] * elements[6]
                && elements[0] * elements[7] == elements[1] * elements[6]
                && elements[1] * elements[5] == elements[2] * elements[4] && elements[5] * elements[0] == elements[3] * elements[2]
                && elements[4] * elements[0] == elements[3] * elements[1]) {
            //rank is 1 if any value is non-zero
            for (int u = 0; u < 9; ++u) {
                if (elements[u] != 0.0)
                    return 1;
            }
            // all zero values determine rank is 0
            return 0;
        }
        //rank is 2
        return 2;
    }

    /**
     * Splits a degenerate conic into a pair of lines.  Unless the matrix has rank 1, a
     * skew-symmetric correction built from the adjugate is added first; then the row and the
     * column through the largest entry are taken as the two lines.
     *
     * @param xyz receives the row through the largest entry
     * @param rpq receives the column through the largest entry
     */
    public final void principalAxes(double[] xyz, double[] rpq) {
        // Works on a copy, so this matrix is never modified.
        Matrix3 zero = new Matrix3(this.elements);
        if (rank() != 1) {
            // For a symmetric line pair, the negated adjugate is p·pᵀ, with p the intersection
            // point of the lines. Its diagonal holds the squares of p's components, and the
            // largest one gives the best-conditioned division.
            Matrix3 r = adjugate().negate();
            //largest diagonal entry of the negated adjugate
            double m1 = r.elements[0];
            int maxpos;
            if (Math.abs(r.elements[4]) > Math.abs(m1)) {
                m1 = r.elements[4];
                maxpos = 1;
            } else {
                maxpos = 0;
            }
            if (Math.abs(r.elements[8]) > Math.abs(m1)) {
                m1 = r.elements[8];
                maxpos = 2;
            }
            // A negative diagonal means the line pair is complex; xyz and rpq are then left
            // untouched.
            if (m1 < 0.0) {
                //no real line pair
                return;
            }
            double sqrt = Math.sqrt(m1);
            //intersection point of the two lines
            double px = r.elements[maxpos] / sqrt;
            // Column maxpos divided by the root of its diagonal entry gives p up to sign.
            double py = r.elements[maxpos + 3] / sqrt;
            double pz = r.elements[maxpos + 6] / sqrt;
            //add the cross-product matrix of the point
            zero.elements[0] += 0.0;
            // Adding the skew-symmetric matrix of p leaves the diagonal unchanged. For a real pair
            // the sum has rank 1, so its rows are multiples of one line and its columns of the
            // other.
            zero.elements[1] += pz;
            zero.elements[2] += -py;
            zero.elements[3] += -pz;
            zero.elements[4] += 0.0;
            zero.elements[5] += px;
            zero.elements[6] += py;
            zero.elements[7] += -px;
            zero.elements[8] += 0.0;
        }

        //search for the entry with the largest magnitude
        double big = Math.abs(zero.elements[0]);
        int best = 0;
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                double value = Math.abs(zero.elements[j * 3 + i]);
                // The strict comparison keeps the first entry found on ties; best starts at index
                // 0.
                if (big < value) {
                    best = i * 3 + j;
                    big = value;
                }
            }
        }

        // This gives row = best mod 3 and column = best div 3. For best = 5: row 2 (elements 6..8)
        // and column 1 (elements 1, 4, 7).
        int initq = best + 1;
        int p = (int) Math.floor((initq - 1) / 3.0) + 1;
        int col = p - 1;
        int rowStart = (initq - (p - 1) * 3 - 1) * 3;
        xyz[0] = zero.elements[rowStart];
        xyz[1] = zero.elements[rowStart + 1];
        xyz[2] = zero.elements[rowStart + 2];
        rpq[0] = zero.elements[col];
        rpq[1] = zero.elements[col + 3];
        rpq[2] = zero.elements[col + 6];
    }

    /**
     * Intersects the line l with this conic.
     *
     * @return true if two real intersection points were stored in p1 and p2
     */
    public final boolean lineIntersections(double[] l, double[] p1, double[] p2) {
        double x0, y0, z0, dx, dy, dz, a, b, c;

        // a point on the line and its direction
        if (l[0] == 0.0 && l[1] == 0.0) {
            // With l0 = l1 = 0 the line is z = 0, spanned by the points at infinity (1,0,0) and
            // (0,1,0).
            x0 = 1.0;
            y0 = 0.0;
            z0 = 0.0;
            dx = 0.0;
            dy = 1.0;
        } else {
            // (-l1, l0) runs along the line.
            dx = -l[1];
            dy = l[0];
            // The larger of l0 and l1 becomes z0, so the base point stays finite; (-l2, 0, l0)
            // satisfies l0·x + l2·z = 0.
            if (Math.abs(l[0]) < Math.abs(l[1])) {
                x0 = 0.0;
                y0 = -l[2];
                z0 = l[1];
            } else {
                x0 = -l[2];
                y0 = 0.0;
                z0 = l[0];
            }
        }

        //p = p0 + s * d        quadratic in s
        dz = 0.0;

        //conic
        a = (elements[0] * x0 + elements[3] * y0 + elements[6] * z0) * x0
                + (elements[1] * x0 + elements[4] * y0 + elements[7] * z0) * y0
                + (elements[2] * x0 + elements[5] * y0 + elements[8] * z0) * z0;
        // dz is zero, so the direction is a point at infinity. The quadratic in s is a + 2b·s +
        // c·s² for p0 + s·d.
        c = (elements[0] * dx + elements[3] * dy + elements[6] * dz) * dx
                + (elements[1] * dx + elements[4] * dy + elements[7] * dz) * dy
                + (elements[2] * dx + elements[5] * dy + elements[8] * dz) * dz;
        b = (elements[0] * x0 + elements[3] * y0 + elements[6] * z0) * dx
                + (elements[1] * x0 + elements[4] * y0 + elements[7] * z0) * dy
                + (elements[2] * x0 + elements[5] * y0 + elements[8] * z0) * dz;

        //now solve for s
        MutableDouble s1 = new MutableDouble(0.0);
        MutableDouble s2 = new MutableDouble(0.0);
        MutableDouble imag1 = new MutableDouble(0.0);
        MutableDouble imag2 = new MutableDouble(0.0);
        // A single root yields p1 equal to p2, the tangent case. A complex pair is accepted only
        // with near-zero imaginary parts, and both points then use the shared real part. If c is
        // zero, nothing is stored.
        if (RootSolver.solveQuadraticComplex(c, 2.0 * b, a, s1, imag1, s2, imag2) > 0
                && Math.abs(imag1.value) < 1e-05 && Math.abs(imag2.value) < 1e-05) {
            p1[0] = x0 + s1.value * dx;
            p1[1] = y0 + s1.value * dy;
            p1[2] = z0 + s1.value * dz;
            p2[0] = x0 + s2.value * dx;
            p2[1] = y0 + s2.value * dy;
            p2[2] = z0 + s2.value * dz;
            return true;
        } else {
            //no real line intersections
            return false;
        }
    }

    /**
     * adjugate of a symmetric 3x3 matrix
     *
     * @return adjugate Matrix3
     */
    public final Matrix3 adjugate() {
        // Reads only the upper triangle, so the input is taken as symmetric. For diag(1, 1, -1)
        // the result is diag(-1, -1, 1).
        double a = elements[0];
        double b = elements[1];
        double c = elements[2];
        double d = elements[4];
        double e = elements[5];
        double f = elements[8];

        double[] adjugate = {d * f - e * e,
                -b * f + e * c,
                b * e - d * c,
                -b * f + e * c,
                f * a - c * c,
                -a * e + c * b,
                b * e - d * c,
                -a * e + c * b,
                a * d - b * b};

        return new Matrix3(adjugate);
    }

    /**
     * Nothing to release; the body is empty.
     */
    @Override
    public final void close() {
    }
}
