package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;

import com.ralrotec.mathcore.MathOperations;
import com.ralrotec.mcfoundation.MCObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Number formatting and rounding through the JNI library, as MainActivity.bindNativeHooks installs
 * them: PrintGDouble as MCObject's formatter and FixNumberDouble as MathOperations' rounder. They
 * must give what the built-in Java paths they replace give. Robolectric hosts it like the screen
 * tests, so that the library is loaded by the same class loader as theirs (a JVM loads it once).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeFormattingTest {

    private MathOperations.Rounder savedRounder;
    private MCObject.NumberFormatter savedFormatter;
    private boolean savedRoundResults;

    @Before
    public void bindNativeHooks() {
        savedRounder = MathOperations.rounder;
        savedFormatter = MCObject.numberFormatter;
        savedRoundResults = MathOperations.roundResults;
        MathOperations.roundResults = true;
        MainActivity.bindNativeHooks();
    }

    @After
    public void restoreHooks() {
        MathOperations.rounder = savedRounder;
        MCObject.numberFormatter = savedFormatter;
        MathOperations.roundResults = savedRoundResults;
    }

    @Test
    public void nativeRounderTrimsSumsToTheLargerOperand() {
        // 100.1 + 0.2 is 100.30000000000001 in doubles: kept to 15 - 2 decimals it is 100.3.
        assertEquals(100.3, MathOperations.addRounded(100.1, 0.2), 0.0);
        assertEquals(100.1, MathOperations.subtractRounded(100.3, 0.2), 0.0);
        // Operands below 10 are left as summed, and cancellation noise snaps to 0 before rounding.
        assertEquals(0.1 + 0.2, MathOperations.addRounded(0.1, 0.2), 0.0);
        assertEquals(0.0, MathOperations.subtractRounded(0.1 + 0.2, 0.3), 0.0);

        double[][] pairs = {{123.4, -0.0000000001}, {5e9, 0.3}, {2e10, 0.7}, {-47.25, 3.1}, {999.99, 0.011}};
        for (double[] p : pairs) {
            double sum = MathOperations.addRounded(p[0], p[1]);
            double difference = MathOperations.subtractRounded(p[0], p[1]);
            MathOperations.rounder = null;
            assertEquals(MathOperations.addRounded(p[0], p[1]), sum, 0.0);
            assertEquals(MathOperations.subtractRounded(p[0], p[1]), difference, 0.0);
            MainActivity.bindNativeHooks();
        }
    }

    @Test
    public void nativeFormatterIsPercentGWithTrailingZerosDropped() {
        assertEquals("0.3", MCObject.formatNumber(0.1 + 0.2, 12));
        assertEquals("14", MCObject.formatNumber(14.0, 12));
        assertEquals("1.5E+20", MCObject.formatNumber(1.5e20, 12));
        assertEquals("0.333333", MCObject.formatNumber(1.0 / 3.0, 6));
        assertEquals("100000", MCObject.formatNumber(100000.0, 12));
        // Fraction parts are whole numbers, formatted to 18 digits.
        assertEquals("1234", MCObject.formatNumber(1234.0, 18));

        double[] values = {0.0001, 0.00001, -2.5, 123456789012345.0, 1.0 / 7.0, 6.02214076e23, -1e-300, 0.0};
        for (double value : values) {
            for (int digits : new int[]{3, 12}) {
                String formatted = MCObject.formatNumber(value, digits);
                MCObject.numberFormatter = null;
                assertEquals(value + " to " + digits, MCObject.formatNumber(value, digits), formatted);
                MainActivity.bindNativeHooks();
            }
        }
    }
}
