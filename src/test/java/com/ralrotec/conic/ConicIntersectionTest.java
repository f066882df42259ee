/*
 * Checks conic intersection and the polynomial root solver. Two circles are built from the six
 * coefficients passed to setCoefficients and intersected, and RootSolver returns its roots through
 * MutableDouble out-parameters with the root count as its result.
 */
package com.ralrotec.conic;

import static org.junit.Assert.assertEquals;

import android.util.MutableDouble;

import com.ralrotec.cfoundation.PointD;

import java.util.LinkedList;

import org.junit.Test;

public class ConicIntersectionTest {

    @Test
    public void twoCirclesMeetAtTwoPoints() {
        Conic circle = new Conic();
        circle.setCoefficients(1, 0, 1, 0, 0, -4);          // x² + y² = 4
        Conic shifted = new Conic();
        shifted.setCoefficients(1, 0, 1, -4, 0, 0);         // (x − 2)² + y² = 4
        assertEquals(EConicType.EConicType_CIRCLE, circle.type);

        // Subtracting the equations gives 4x − 4 = 0, so x = 1 and y² = 3; checking y² accepts (1,
        // √3) and (1, −√3) in either order.
        LinkedList<PointD> points = circle.intersect(shifted);
        assertEquals(2, points.size());
        for (PointD p : points) {
            assertEquals(1.0, p.xCoord, 1e-9);
            assertEquals(3.0, p.yCoord * p.yCoord, 1e-9);
        }
    }

    @Test
    public void solvesQuadraticAndCubic() {
        MutableDouble r1 = new MutableDouble(0), r2 = new MutableDouble(0);
        // The roots 2 and 3 are checked by their sum 5 and product 6, so either may come back in
        // r1.
        assertEquals(2, RootSolver.solveQuadratic(1, -5, 6, r1, r2));
        assertEquals(5.0, r1.value + r2.value, 1e-12);
        assertEquals(6.0, r1.value * r2.value, 1e-12);
        // x³ − 3x² + 3x − 2 = (x − 2)(x² − x + 1): q = b² − 3ac is 0, one real root.
        MutableDouble root = new MutableDouble(0), i1 = new MutableDouble(0), i2 = new MutableDouble(0);
        RootSolver.solveCubic(1, -3, 3, -2, root, r1, i1, r2, i2);
        assertEquals(2.0, root.value, 1e-9);
    }
}
