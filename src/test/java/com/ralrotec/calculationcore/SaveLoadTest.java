/*
 * A Robolectric round trip. One TokenEvaluator stores a variable, a decimal setting and a program,
 * then writes them through the application context with saveCode, saveCoreData and saveConfig. A
 * second evaluator loads config and data from the same context and must show the same state.
 */
package com.ralrotec.calculationcore;

import static com.ralrotec.calculationcore.CoreRun.text;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What one core saves, a new core reads back. */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

    @Test
    public void newCoreReadsBackVariablesProgramsAndSettings() {
        Context context = RuntimeEnvironment.getApplication();
        TokenEvaluator old = new TokenEvaluator();
        old.context = context;
        text(old, "5\u2192A");
        // Three decimal places is why the read-back values below appear as "5.000" and "7.000".
        old.decimalPlaces = 3;
        old.setHistoryEntry(new CObject.Editor("PROGRAM:SEVEN\n:7\u2192B"), "SEVEN", "");
        old.saveCode("SEVEN");
        old.saveCoreData(context);
        old.saveConfig(context);

        TokenEvaluator core = new TokenEvaluator();
        core.context = context;
        // Config is loaded before core data, the same order the old core saved them in.
        core.loadConfig(context);
        core.loadCoreData(context);
        assertEquals(3, core.decimalPlaces);
        assertEquals("5.000", text(core, "A"));
        // The first history entry's "Name" value is the saved program's name.
        assertEquals("SEVEN", core.getHistory().get(0).get("Name"));
        // Running the reloaded program stores 7 into B.
        text(core, "Prgm SEVEN");
        assertEquals("7.000", text(core, "B"));
    }
}
