/*
 * Robolectric tests that run single expressions through a TokenEvaluator with CoreRun's text and
 * value helpers. They cover statistics, distributions, matrices, strings, chemistry, matrix
 * builtins and angle marks. Mode commands such as Degree stay in force on the core for the calls
 * after them.
 */
package com.ralrotec.calculationcore;

import static com.ralrotec.calculationcore.CoreRun.text;
import static com.ralrotec.calculationcore.CoreRun.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Builtins reached through the registrations of CalculationCoreBase.initialize(). */
@RunWith(RobolectricTestRunner.class)
public class BuiltinFunctionsTest {

    private final TokenEvaluator core = new TokenEvaluator();

    @Test
    public void statisticsCommands() {
        // Only the start of the output is checked. The mean of 1, 2, 3 and 4 is 10/4 = 2.5.
        String stats = text(core, "\u200a1-Var Stats {1,2,3,4}");
        assertTrue(stats, stats.startsWith("x\u0305 = 2.5,"));
        String fit = text(core, "LinReg(ax+b) {1,2,3},{2,4,6}");
        // The points lie exactly on y = 2x, so the slope is 2 and the intercept is 0.
        assertTrue(fit, fit.startsWith("a = 2, b = 0,"));
    }

    @Test
    public void distributionMatrixStringAndChemistry() {
        assertEquals(0.682689492137, value(core, "normalcdf(-1,1,0,1)"), 1e-12);
        // Matrix rows are written [1,2][3,4] with no comma between them. The determinant is 1·4 −
        // 2·3 = −2.
        assertEquals("-2", text(core, "det([[1,2][3,4]])"));
        assertEquals("5", text(core, "length(\"HELLO\")"));
        assertEquals("55.845", text(core, "chem_AtomMass(26)"));
    }

    /** Registrations that named the wrong body: abs, identity, Fill, transpose, cross/dot. */
    @Test
    public void mendedRegistrations() {
        assertEquals("3", text(core, "abs(-3)"));
        assertEquals("[[1,0],[0,1]]", text(core, "identity(2)"));
        assertEquals("[[1,3],[2,4]]", text(core, "[[1,2][3,4]]\u1d40"));
        assertEquals("[[7,7],[7,7]]", text(core, "Fill(7,[[1,2][3,4]])"));
        // The cross product of (1,0,0) and (0,1,0) is (0,0,1). The dot product below is 1·4 + 2·5
        // + 3·6 = 32.
        assertEquals("[[0,0,1]]", text(core, "[[1,0,0]]\u2715[[0,1,0]]"));
        assertEquals("32", text(core, "[[1,2,3]]\u2022[[4,5,6]]"));
    }

    /** ° converts degrees outside DEG, ʳ converts radians outside RAD. */
    @Test
    public void angleMarks() {
        text(core, "Degree");
        // In Degree mode ʳ marks radians, so this is sin of 1 radian, about 0.8414709848.
        assertEquals(0.841470984808, value(core, "sin(1\u02b3)"), 1e-12);
        text(core, "Radian");
        // In Radian mode ° converts 30 degrees to π/6, whose sine is 0.5.
        assertEquals(0.5, value(core, "sin((30)\u00b0)"), 1e-12);
    }
}
