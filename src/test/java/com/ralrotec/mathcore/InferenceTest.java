/*
 * Calls the Z-Test and TInterval builtins through MathArgs.call and reads named entries from the
 * dictionaries they return. The z statistic and each alternative's P-value are stored under
 * separate keys.
 */
package com.ralrotec.mathcore;

import static com.ralrotec.mathcore.MathArgs.call;
import static com.ralrotec.mathcore.MathArgs.entry;
import static com.ralrotec.mathcore.MathArgs.list;
import static com.ralrotec.mathcore.MathArgs.real;
import static org.junit.Assert.assertEquals;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;
import com.ralrotec.mcfoundation.MCObject;

import org.junit.Test;

/** Hypothesis tests and intervals, with the arguments StatGraphCommands passes. */
public class InferenceTest {

    /** Z-Test(μ0=5, σ=2, x̄=6, n=16): z = 2; each alternative's P-value under its symbol. */
    @Test
    public void zTestFromStatistics() {
        // z = (6 − 5) / (2/√16) = 1/0.5 = 2. The two-sided P-value is about 0.0455; the two
        // one-sided tails are 0.02275 and 0.97725, which sum to 1.
        MCObject r = call(BuiltinFunctionTable.zTestFunction, real(5), real(2), real(6), real(16));
        assertEquals(2.0, entry(r, "z"), 1e-12);
        assertEquals(0.0455, entry(r, "\u2260"), 1e-4);
        assertEquals(0.02275, entry(r, ">"), 1e-5);
        assertEquals(0.97725, entry(r, "<"), 1e-5);
    }

    @Test
    public void zTestRejectsNonPositiveSigma() {
        // A σ of 0 gives a domain error instead of a dictionary.
        assertEquals(ErrorCondition.TI_ERROR_DOMAIN, MathArgs.status(call(BuiltinFunctionTable.zTestFunction, real(5), real(0), real(6), real(16))));
    }

    /** TInterval(list, freq, C) of {1..5}: 3 ± 2.776·1.5811/√5. */
    @Test
    public void tIntervalFromData() {
        // For {1..5}, the mean is 3 and Sx = √2.5 ≈ 1.581139. The margin 2.776·1.5811/√5 ≈ 1.963
        // gives the bounds 1.036757 and 4.963243.
        MCObject r = call(BuiltinFunctionTable.tIntervalFunction, list(1, 2, 3, 4, 5), real(1), real(0.95));
        assertEquals(1.036757, entry(r, "lower"), 1e-6);
        assertEquals(4.963243, entry(r, "upper"), 1e-6);
        assertEquals(1.581139, entry(r, "Sx"), 1e-6);
    }
}
