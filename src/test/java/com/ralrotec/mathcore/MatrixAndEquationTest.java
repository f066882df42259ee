/*
 * Tests matrix builtins and MatrixOperations.inverse on small matrices with hand-checked results.
 * Polynomial roots are checked in ascending order. The MathEvaluator solver, integral, derivative,
 * minimum and sum are driven by lambdas standing in for the expression the core would evaluate.
 * Matrix results are read by flat row-major index through cell.
 */
package com.ralrotec.mathcore;

import static com.ralrotec.mathcore.MathArgs.call;
import static com.ralrotec.mathcore.MathArgs.element;
import static com.ralrotec.mathcore.MathArgs.matrix;
import static com.ralrotec.mathcore.MathArgs.real;
import static org.junit.Assert.assertEquals;

import android.util.MutableDouble;

import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCObject;

import org.junit.Test;

/** Matrices, polynomial roots and the numeric solver, integral, extremum and derivative. */
public class MatrixAndEquationTest {

    /**
     * index counts across rows, so in a 2×3 matrix, index 5 is row 2, column 3.
     */
    private static double cell(MCObject m, int index) {
        return ((MCObject.MCMatrix) m).getElements().get(index).Number.getRealPart();
    }

    /** det( is registered to detFunction, which computes the determinant. */
    @Test
    public void determinantInverseAndRref() {
        // The determinant is 1·4 − 2·3 = −2.
        MCObject.MCMatrix m = matrix(2, 2, 1, 2, 3, 4);
        assertEquals(-2.0, call(BuiltinFunctionTable.detFunction, m).Number.getRealPart(), 1e-12);
        // The determinant is (−1)·1 − 1·0 = −1.
        assertEquals(-1.0, call(BuiltinFunctionTable.detFunction, matrix(2, 2, -1, 1, 0, 1)).Number.getRealPart(), 1e-12);

        // The inverse is (1/−2)·[[4,−2],[−3,1]] = [[−2,1],[1.5,−0.5]], read at flat indices 0 to
        // 3.
        MCObject inverse = MatrixOperations.inverse(m);
        assertEquals(-2.0, cell(inverse, 0), 1e-12);
        assertEquals(1.0, cell(inverse, 1), 1e-12);
        assertEquals(1.5, cell(inverse, 2), 1e-12);
        assertEquals(-0.5, cell(inverse, 3), 1e-12);

        // This is x + 2y = 5 and 3x + 4y = 11. The rref is [[1,0,1],[0,1,2]], so index 2 holds x =
        // 1 and index 5 holds y = 2.
        MCObject rref = call(BuiltinFunctionTable.rrefFunction, matrix(2, 3, 1, 2, 5, 3, 4, 11));
        assertEquals(1.0, cell(rref, 0), 1e-12);
        assertEquals(0.0, cell(rref, 1), 1e-12);
        assertEquals(1.0, cell(rref, 2), 1e-12);
        assertEquals(2.0, cell(rref, 5), 1e-12);
    }

    /** polySolve( (polynomialRoots): coefficients from the highest power, roots ascending. */
    @Test
    public void polynomialRoots() {
        // x² − 5x + 6 = (x − 2)(x − 3).
        MCObject quadratic = call(BuiltinFunctionTable.polynomialRoots, real(1), real(-5), real(6));
        assertEquals(2.0, element(quadratic, 0), 1e-12);
        assertEquals(3.0, element(quadratic, 1), 1e-12);

        // (x − 1)(x − 2)(x − 3) expands to x³ − 6x² + 11x − 6. All three roots must come back with
        // an exactly zero imaginary part.
        MCObject cubic = call(BuiltinFunctionTable.polynomialRoots, real(1), real(-6), real(11), real(-6));
        assertEquals(3, ((MCObject.MCList) cubic).getList().size());
        for (int i = 0; i < 3; i++) {
            assertEquals(i + 1.0, element(cubic, i), 1e-10);
            assertEquals(0.0, ((MCObject.MCList) cubic).getList().get(i).Number.getImaginaryPart(), 0.0);
        }
    }

    /**
     * x² − 5x + 6 has roots 2 and 3, its vertex at 2.5, and slope 2x − 5. The tests below rely on
     * these values.
     */
    private static final CUtility.ScalarFunction QUADRATIC = (context, var, x, info) ->
            new Result.RealResult(x * x - 5 * x + 6, ErrorCondition.TI_SUCCESS);

    /** solve( finds the root nearest its guess; no sign change anywhere is reported. */
    @Test
    public void solveFromAGuess() {
        // From guess 0 the nearest root is 2, and from guess 10 it is 3. The bounds ±1e307 leave
        // the search almost unbounded.
        assertEquals(2.0, MathEvaluator.solve(QUADRATIC, null, "x", 0, -1e307, 1e307).getValue(), 1e-12);
        assertEquals(3.0, MathEvaluator.solve(QUADRATIC, null, "x", 10, -1e307, 1e307).getValue(), 1e-12);
        // x² + 1 is positive everywhere, so there is no sign change to find.
        CUtility.ScalarFunction positive = (c, v, x, i) -> new Result.RealResult(x * x + 1, ErrorCondition.TI_SUCCESS);
        assertEquals(ErrorCondition.TI_ERROR_NO_SIGN_CHNG, MathEvaluator.solve(positive, null, "x", 0, -1e307, 1e307).getErrorCondition());
    }

    /** fnInt, nDeriv, fMin and Σ over the expression the core hands in. */
    @Test
    public void calculus() {
        CUtility.ScalarFunction sine = (c, v, x, i) -> new Result.RealResult(Math.sin(x), ErrorCondition.TI_SUCCESS);
        // The integral of sin from 0 to π is 2.
        assertEquals(2.0, MathEvaluator.integrate(sine, null, "x", 0, Math.PI).getValue(), 1e-10);
        // The slope at x = 1 is 2·1 − 5 = −3.
        assertEquals(-3.0, MathEvaluator.derivative(QUADRATIC, null, "x", new MutableDouble(1)).getValue(), 1e-9);
        assertEquals(2.5, MathEvaluator.minimum(QUADRATIC, null, "x", -10, 10).getValue(), 1e-7);
        // f(1) + f(2) + f(3) = 2 + 0 + 0 = 2. The result is checked with zero tolerance.
        assertEquals(2.0, MathEvaluator.sum(QUADRATIC, null, "x", new MutableDouble(1), new MutableDouble(3)).getValue(), 0.0);
    }
}
