/*
 * Robolectric tests that type home-screen expressions into a TokenEvaluator and compare the
 * formatted text from CoreRun.text. Two tests need the Infinity core. They swap the static
 * VersionControl.activeCore, build their own TokenEvaluator after the swap, and restore the saved
 * value in finally, so later tests in the same JVM see the original setting.
 */
package com.ralrotec.calculationcore;

import static com.ralrotec.calculationcore.CoreRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrotec.cfoundation.VersionControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Expressions typed on the home screen, through the core's dispatch tables. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {

    private final TokenEvaluator core = new TokenEvaluator();

    @Test
    public void arithmeticAndComplexNumbers() {
        // Multiplication binds first: 3·4 = 12, plus 2 gives 14.
        assertEquals("14", text(core, "2+3*4"));
        // U+2212 is the subtraction token; '-' is negation.
        assertEquals("5 + 5i", text(core, "(1+2i)(3\u2212i)"));
    }

    /** MOD, as the Base-N and Calculator keys insert it, binds like × and ÷. */
    @Test
    public void modGivesTheRemainder() {
        // 27 = 6·4 + 3. In the next line, 27 MOD 4 = 3, times 2 is 6, plus 2 is 8.
        assertEquals("3", text(core, "27 MOD 4"));
        assertEquals("8", text(core, "2+27 MOD 4*2"));
        // Both arguments are beyond the int range. The result is shown with spaces between digit
        // groups.
        assertEquals("3 000 000 000", text(core, "gcd(3000000000,6000000000)"));
    }

    @Test
    public void degreeModeCommandAppliesToTrigonometry() {
        // The command's own output is ignored. Only the mode it leaves on the core matters.
        text(core, "Degree");
        assertEquals("0.5", text(core, "sin(30)"));
    }

    @Test
    public void integralOfSquare() {
        // The integral of X² from 0 to 3 is 3³/3 = 9.
        assertEquals("9", text(core, "fnInt(X^2,X,0,3)"));
    }

    @Test
    public void storedVariableIsReadBack() {
        // The store shows the stored value itself. The next line reads A back and doubles it.
        assertEquals("5", text(core, "5\u2192A"));
        assertEquals("10", text(core, "A*2"));
    }

    /** r∠θ in Degree mode converts its angle on a copy: the variable keeps its value. */
    @Test
    public void polarFormLeavesItsAngleVariable() {
        VersionControl.CoreType saved = VersionControl.activeCore;
        VersionControl.activeCore = VersionControl.CoreType.CoreInfinity;
        try {
            TokenEvaluator infinity = new TokenEvaluator();
            text(infinity, "Degree");
            text(infinity, "90\u2192A");
            // The same polar expression must give the same text twice, which fails if the first
            // run changed A. The next line checks A directly.
            assertEquals(text(infinity, "1\u2220A"), text(infinity, "1\u2220A"));
            assertEquals("90", text(infinity, "A"));
        } finally {
            VersionControl.activeCore = saved;
        }
    }

    @Test
    public void formatConversions() {
        // 255 is FF in hexadecimal, and 0.75 reduces to 3/4.
        assertEquals("FF", text(core, "255\u2023HEX"));
        assertEquals("3 / 4", text(core, "0.75\u2023Frac"));
    }

    @Test
    public void equationSolverGivesBothRoots() {
        VersionControl.CoreType saved = VersionControl.activeCore;
        VersionControl.activeCore = VersionControl.CoreType.CoreInfinity;
        try {
            TokenEvaluator infinity = new TokenEvaluator();
            // The x in the equation is written with a hair space on each side. The equation x² −
            // 5x + 6 = 0 has roots 2 and 3.
            String x = "\u200ax\u200a";
            String roots = text(infinity, x + "^2\u22125" + x + "+6 = 0");
            assertTrue(roots, roots.contains("X1 = 2, X2 = 3"));
        } finally {
            VersionControl.activeCore = saved;
        }
    }
}
