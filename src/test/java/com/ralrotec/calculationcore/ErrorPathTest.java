/*
 * Robolectric tests of how the core reports failures. A runtime error arrives on the ResultValue's
 * error and text after formatResult. A syntax error or a token outside the allowed set is already
 * recorded on the Expression that createContext returns, before evaluate is called.
 */
package com.ralrotec.calculationcore;

import static org.junit.Assert.assertEquals;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Errors reach the screen as the result's error and text. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest {

    private final TokenEvaluator core = new TokenEvaluator();

    @Test
    public void divisionByZero() {
        // CoreRun.run asserts only that parsing succeeded, so it returns the failed evaluation
        // unchanged.
        CObject.ResultValue r = CoreRun.run(core, "1/0");
        assertEquals(ErrorCondition.TI_ERROR_DIVIDE_BY_0, r.error);
        assertEquals("DIVIDE BY 0", r.text);
    }

    @Test
    public void incompleteExpressionIsSyntaxError() {
        // createContext is called directly because CoreRun.run would fail on its own parse
        // assertion.
        CObject.Expression e = core.createContext(new CObject.Editor("2+"), null);
        assertEquals(ErrorCondition.TI_ERROR_SYNTAX, e.getErrorState().error);
    }

    /** The restricted core accepts only its whitelist of tokens; det( is not on it. */
    @Test
    public void restrictedCoreRejectsTokensOffItsList() {
        // Only this instance is switched. The plain expression is still accepted, while the det(
        // input fails with TI_ERROR_VERSION.
        core.highPrecision = true;
        assertEquals(ErrorCondition.TI_SUCCESS, core.createContext(new CObject.Editor("2+3*4"), null).getErrorState().error);
        CObject.Expression e = core.createContext(new CObject.Editor("det([[1,2][3,4]])"), null);
        assertEquals(ErrorCondition.TI_ERROR_VERSION, e.getErrorState().error);
    }
}
