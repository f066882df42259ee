/*
 * Robolectric tests that run stored and resource programs with the "Prgm" command on a
 * TokenEvaluator. The Prgm call itself evaluates to "Done". Screen output is captured through a
 * CalcEventListener registered before each test, which keeps only result records. It formats each
 * one with the same core and appends its text, so output lists the displayed values in order.
 */
package com.ralrotec.calculationcore;

import static com.ralrotec.calculationcore.CoreRun.text;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Programs run by the core's program executor, their output collected as the screen gets it. */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    private final TokenEvaluator core = new TokenEvaluator();
    private final ArrayList<String> output = new ArrayList<>();

    @Before
    public void listen() {
        // Gives the core the application context it reads resources through, which
        // quadraticSolverProgram relies on.
        core.context = RuntimeEnvironment.getApplication();
        core.setListener(new CalculationCoreBase.CalcEventListener() {
            public void onProgramStarted(CObject.IndexedExpression entry, CalculationCoreBase caller) {}
            public void onOutput(CalculationCoreBase.OutputRecord record, CalculationCoreBase caller) {
                // Records of any other output type are dropped.
                if (record.outputType == CalculationCoreBase.PCOutputType.PCOutputResult) {
                    // text is filled in by formatResult, the same step CoreRun takes before
                    // reading it.
                    core.formatResult(record.result);
                    output.add(record.result.text);
                }
            }
            public void onInputFinished(CObject.IndexedExpression entry, CalculationCoreBase caller) {}
            public void onMenuFinished(CObject.IndexedExpression entry, CalculationCoreBase caller) {}
            public void onProgramFinished(CObject.IndexedExpression entry, CalculationCoreBase caller) {}
        });
    }

    @Test
    public void forLoopDisplaysEachValue() {
        core.setHistoryEntry(new CObject.Editor("PROGRAM:LOOP\n:For(I,1,3):Disp I:End"), "LOOP", "");
        assertEquals("Done", text(core, "Prgm LOOP"));
        assertEquals(Arrays.asList("1", "2", "3"), output);
    }

    /** The quadratic solver is a raw resource; Prompt reads A, B and C from queued input. */
    @Test
    public void quadraticSolverProgram() {
        for (String input : new String[] {"1", "-5", "6"}) {
            // Inputs are queued before the program starts and taken in order, so A = 1, B = −5 and
            // C = 6. The equation X² − 5X + 6 = 0 prints X1 = 3 and then X2 = 2.
            core.queueInput(new CalculationCoreBase.CallFrame(new CObject.Editor(input)));
        }
        assertEquals("Done", text(core, "Prgm QUAD_SOLVER"));
        assertEquals(Arrays.asList("AX\u00b2+BX+C=0", "X1=", "3", "X2=", "2"), output);
    }
}
