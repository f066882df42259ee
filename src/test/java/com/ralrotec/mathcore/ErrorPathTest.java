/*
 * Feeds operators inputs they must refuse and converts the Status of each result to an
 * ErrorCondition through MathArgs.status. Each test checks that error code, not a value.
 */
package com.ralrotec.mathcore;

import static com.ralrotec.mathcore.MathArgs.list;
import static com.ralrotec.mathcore.MathArgs.matrix;
import static com.ralrotec.mathcore.MathArgs.real;
import static com.ralrotec.mathcore.MathArgs.status;
import static org.junit.Assert.assertEquals;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;

import org.junit.Test;

/** The error conditions the operators hand back instead of a value. */
public class ErrorPathTest {

    @Test
    public void zeroToANegativePowerIsADomainError() {
        // complexLogOperator is the power operator (see ArithmeticTest). 0 to the power -1 is
        // reported as a domain error, not as division by zero.
        assertEquals(ErrorCondition.TI_ERROR_DOMAIN, status(MathOperations.complexLogOperator.apply(real(0), real(-1))));
    }

    @Test
    public void divisionByZero() {
        assertEquals(ErrorCondition.TI_ERROR_DIVIDE_BY_0, status(MathOperations.divideOperator.apply(real(1), real(0))));
    }

    @Test
    public void dimensionMismatch() {
        // Lists of two and three elements do not match, and neither do a 2×2 and a 3×3 matrix.
        assertEquals(ErrorCondition.TI_ERROR_DIM_MISMATCH, status(MathOperations.addOperator.apply(list(1, 2), list(1, 2, 3))));
        assertEquals(ErrorCondition.TI_ERROR_DIM_MISMATCH,
                status(MathOperations.multiplyOperator.apply(matrix(2, 2, 1, 2, 3, 4), matrix(3, 3, 1, 0, 0, 0, 1, 0, 0, 0, 1))));
    }

    @Test
    public void singularMatrixHasNoInverse() {
        // The rows 1,2 and 2,4 are proportional, so the determinant is 1·4 − 2·2 = 0.
        assertEquals(ErrorCondition.TI_ERROR_SINGULAR_MAT, status(MatrixOperations.inverse(matrix(2, 2, 1, 2, 2, 4))));
    }
}
