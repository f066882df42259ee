package com.ralrotec.calculationcore;

import static org.junit.Assert.assertEquals;

import com.ralrotec.cfoundation.CUtility.ErrorCondition;

/** Drives the core the way the calculator screen does: createContext, evaluate, formatResult. */
final class CoreRun {
    private CoreRun() {}

    static CObject.ResultValue run(TokenEvaluator core, String input) {
        CObject.Expression e = core.createContext(new CObject.Editor(input), null);
        assertEquals(input, ErrorCondition.TI_SUCCESS, e.getErrorState().error);
        CObject.ResultValue r = core.evaluate(e, null);
        core.formatResult(r);
        return r;
    }

    /** The displayed text of a successful evaluation. */
    static String text(TokenEvaluator core, String input) {
        CObject.ResultValue r = run(core, input);
        assertEquals(input, ErrorCondition.TI_SUCCESS, r.error);
        return r.text;
    }

    /** The real value of a successful evaluation. */
    static double value(TokenEvaluator core, String input) {
        CObject.ResultValue r = run(core, input);
        assertEquals(input, ErrorCondition.TI_SUCCESS, r.error);
        return r.getValue().Number.getReal();
    }
}
