package com.ralrotec.mathcore;

import static com.ralrotec.mathcore.MathArgs.real;
import static org.junit.Assert.assertEquals;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.cfoundation.Complex;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mcfoundation.MCObject;

import org.junit.Test;

/** Operators and functions on reals and complex numbers, as the core's operator tables hold them. */
public class ArithmeticTest {

    @Test
    public void addsAndMultipliesRealsAndComplexNumbers() {
        MCObject product = MathOperations.multiplyOperator.apply(real(3), real(4));
        assertEquals(14.0, MathOperations.addOperator.apply(real(2), product).Number.getRealPart(), 0.0);

        MCObject z = MathOperations.multiplyOperator.apply(MCObject.fromRealImag(2, 1), MCObject.fromRealImag(2, -1));
        assertEquals(5.0, z.Number.getRealPart(), 1e-12);
        assertEquals(0.0, z.Number.getImaginaryPart(), 1e-12);
    }

    /** The power operator (registered for ^) keeps odd roots of negative bases real. */
    @Test
    public void powerOperatorGivesRealOddRootOfNegativeBase() {
        assertEquals(1024.0, MathOperations.complexLogOperator.apply(real(2), real(10)).Number.getRealPart(), 0.0);
        MCObject root = MathOperations.complexLogOperator.apply(real(-8), real(1.0 / 3.0));
        assertEquals(ErrorCondition.TI_SUCCESS, MathArgs.status(root));
        assertEquals(-2.0, root.Number.getRealPart(), 1e-12);
        assertEquals(0.0, root.Number.getImaginaryPart(), 0.0);
    }

    /** (-1)^-0.5 is exactly -i: the rounding residue in the real part is dropped. */
    @Test
    public void complexPowerSnapsToPureImaginary() {
        Result.ComplexResult r = MathFunctions.complexPower(new Complex(-1, 0), new Complex(-0.5, 0));
        assertEquals(0.0, r.getReal(), 0.0);
        assertEquals(-1.0, r.getImaginary(), 1e-15);
    }

    @Test
    public void squareRootOfNegativeIsImaginary() {
        Result.ComplexResult r = MathFunctions.complexSqrt(new Complex(-4, 0));
        assertEquals(0.0, r.getReal(), 0.0);
        assertEquals(2.0, r.getImaginary(), 1e-15);
    }

    /** logBASE(value, base) and log with the base first are the two unregistered log operators. */
    @Test
    public void logarithmToABase() {
        assertEquals(3.0, MathOperations.complexPowerOperator.apply(real(8), real(2)).Number.getRealPart(), 1e-12);
        assertEquals(4.0, MathOperations.complexPowerReversedOperator.apply(real(3), real(81)).Number.getRealPart(), 1e-12);
    }

    @Test
    public void cubeRootAndCube() {
        assertEquals(-3.0, MathEvaluator.transform(new Complex(-27, 0)).getReal(), 1e-12);
        Result.ComplexResult cube = MathEvaluator.evaluate(new Complex(2, 1));
        assertEquals(2.0, cube.getReal(), 1e-12);
        assertEquals(11.0, cube.getImaginary(), 1e-12);
    }
}
