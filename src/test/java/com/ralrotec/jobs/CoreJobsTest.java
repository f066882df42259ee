package com.ralrotec.jobs;

import static com.ralrotec.calculatorplus.CalculatorHost.alertMessage;
import static com.ralrotec.calculatorplus.CalculatorHost.last;
import static com.ralrotec.calculatorplus.CalculatorHost.ti84;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.calculatorplus.CalculatorHost;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.listview.MathTableView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The calculator's core jobs, tapped as a user would on the TI-84 keypad or the Infinity keypad:
 * built-in functions, editing the input, reusing the history, result formats, variables and
 * memory, angles, complex numbers, strings and dictionaries, reset, and saving across a restart.
 * CalculatorScreensTest already covers 2+3×4, 1÷0, MODE→Degree sin(30), a MATH insert and the lite
 * prompt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CoreJobsTest {

    @After
    public void restoreBuild() {
        VersionControl.isPurchased = false;
    }

    private static String errorMessage(CUtility.ErrorCondition error) {
        return TokenEvaluator.errorToString(error);
    }

    /** An arrow key of the TI keypad, held for holdMs of app time. */
    private static void arrow(CalculatorHost host, int id, long holdMs) throws InterruptedException {
        host.touch(host.fragment().staticKeyboard.findViewById(id), 0.5f, 0.5f, holdMs);
    }

    /** The topmost view on screen showing label, for a long press. */
    private static View shown(View view, String label) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = shown(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // Built-in functions from the MATH menu, templates filled with the arrow keys.
    @Test
    public void builtInFunctionsFromTheMathMenu() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("MATH", "fnInt(", "X,TΦn", "X²");
        arrow(ti, R.id.btnRight, 0);
        ti.tapAll("X,TΦn");
        arrow(ti, R.id.btnRight, 0);
        ti.tapAll("0");
        arrow(ti, R.id.btnRight, 0);
        ti.tapAll("3", "Enter");
        assertEquals("= 9", last(ti.history()));

        ti.tapAll("5", "MATH", "PROB", "nCr", "2", "Enter");
        assertEquals("= 10", last(ti.history()));
        ti.tapAll("3", "MATH", "MATH", "ˣ√", "2", "7", "Enter");
        assertEquals("= 3", last(ti.history()));

        // A template left with empty slots is refused.
        ti.tapAll("MATH", "fnInt(", "X,TΦn", "Enter");
        assertEquals(errorMessage(CUtility.ErrorCondition.TI_ERROR_SYNTAX), alertMessage());
    }

    // Jobs 1, 9 and 24 behind the restricted core: only its whitelist evaluates.
    @Test
    public void restrictedCoreOffersTheUpgradeForWhatItLacks() throws InterruptedException {
        VersionControl.isPurchased = true;
        CalculatorHost ti = ti84();
        String prompt = "UPGRADE To PRO Version\n" + errorMessage(CUtility.ErrorCondition.TI_ERROR_VERSION);
        ti.tapAll("MATH", "nDeriv(", "X,TΦn", "X²");
        arrow(ti, R.id.btnRight, 0);
        ti.tapAll("X,TΦn");
        arrow(ti, R.id.btnRight, 0);
        ti.tapAll("3", "Enter");
        assertTrue(alertMessage().startsWith(prompt));
        ti.tapAll("Cancel", "CLEAR", "MATH", "CMPLX", "conj(", "2", "Enter");
        assertTrue(alertMessage().startsWith(prompt));
        ti.tapAll("Cancel", "CLEAR", "APPS", "Tools", "length(", "Enter");
        assertTrue(alertMessage().startsWith(prompt));

        ti.tapAll("Cancel", "CLEAR", "4", "MATH", "PROB", "!", "Enter");
        assertEquals("= 24", last(ti.history()));
    }

    // Editing keys on the TI keypad, the alpha pad, function hints; Del on the Infinity keypad.
    @Test
    public void editingKeysChangeTheInputAtTheCaret() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("1", "2", "3", "4", "5", "6");
        // Held for 600 ms the arrow repeats three times after its first step.
        arrow(ti, R.id.btnLeft, 600);
        ti.tapAll("9");
        assertEquals("129456", ti.input()); // overwrite is the start mode
        ti.tapAll("2ND", "Ins", "7");
        assertEquals("1297456", ti.input());
        ti.tapAll("DEL");
        assertEquals("129756", ti.input());
        ti.tapAll("Undo");
        assertEquals("1297456", ti.input());
        ti.tapAll("2ND", "Redo");
        assertEquals("129756", ti.input());
        ti.tapAll("CLEAR");
        assertEquals("", ti.input());

        View pad = ti.fragment().calculatorView.alphaContainer;
        ti.tapAll("X,TΦn", "ALPHA", "A");
        assertEquals("XA", ti.input());
        assertFalse(pad.isShown());
        ti.tapAll("2ND", "Lock", "B", "C");
        assertEquals("XABC", ti.input());
        assertTrue(pad.isShown());
        ti.tapAll("Close", "ALPHA", "M");
        assertEquals("XABCM", ti.input());
        assertFalse(pad.isShown());
        ti.tapAll("CLEAR");

        // The hint sits over the caret, which a drawn screen places.
        View window = ti.activity.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        ti.tapAll("MATH", "NUM", "gcd(");
        assertTrue(CalculatorHost.texts(ti.topWindow()).contains("gcd(a,b)"));

        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "2", "+", "3", "Del");
        assertEquals("2+", infinity.input());
    }

    // Entry recalls earlier inputs, a tapped result is inserted; HIS gives the history room.
    @Test
    public void historyEntriesAndResultsAreReused() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("2ND", "Enter");
        assertEquals("", ti.input()); // nothing to recall yet

        ti.tapAll("2", "+", "3", "×", "4", "Enter", "5", "Enter", "2ND", "Enter");
        assertEquals("5", ti.input());
        ti.tapAll("2ND", "Enter");
        assertEquals("2+3✱4", ti.input());
        ti.tapAll("+", "1", "Enter");
        assertEquals("= 15", last(ti.history()));

        MathTableView history = ti.fragment().mainDisplay.historyView;
        ti.tapAll("2");
        ti.touch(history.findCellView(0, 1), 0.5f, 0.5f, 50);
        assertEquals("214", ti.input());

        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close");
        View keypad = infinity.fragment().slideKeyboard;
        infinity.tapAll("HIS");
        assertTrue(keypad.getTranslationY() > 0);
        infinity.tapAll("HIS");
        assertEquals(0f, keypad.getTranslationY(), 1f);
    }

    // Job 4: ►Frac, ►Un/d and ►Dec on the TI; the Infinity "#⇋½" key cycles the last result.
    @Test
    public void resultFormatsConvertTheResult() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll(".", "7", "5", "MATH", "‣Frac", "Enter");
        assertEquals("= n/d(3,4)", last(ti.history()));
        ti.tapAll("7", "÷", "4", "MATH", "FRAC", "‣Un/d", "Enter");
        assertTrue(last(ti.history()), last(ti.history()).matches("= Un/d\\W\\(1,3,4\\)"));
        ti.tapAll("1", "÷", "3", "MATH", "FRAC", "‣Dec", "Enter");
        assertEquals("= 0.333 333 333 333", last(ti.history()));
        // π has no fraction: it stays a decimal.
        ti.tapAll("2ND", "π", "MATH", "FRAC", "‣Frac", "Enter");
        assertEquals("= 3.141 592 653 59", last(ti.history()));

        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "0", ".", "7", "5", "Equal", "#⇋½");
        assertEquals("= n/d(3,4)", last(infinity.history()));
        infinity.tapAll("#⇋½");
        assertEquals("= 0° 45' 0\"", last(infinity.history()));
        infinity.tapAll("#⇋½");
        assertEquals("= 0.75", last(infinity.history()));
    }

    // STO→, RCL, VARS and DelVar on the TI; Save To, MA and M+ on the Infinity keypad.
    @Test
    public void variablesAreStoredRecalledAndDeleted() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("5", "STO➧", "ALPHA", "A", "Enter", "ALPHA", "A", "×", "2", "Enter");
        assertEquals("= 10", last(ti.history()));
        ti.tapAll("2ND", "RCL", "ALPHA", "A");
        assertEquals("5", ti.input());
        ti.tapAll("CLEAR", "VARS", "Variables…");
        assertTrue(CalculatorHost.texts(ti.topWindow()).contains("A = 5"));
        ti.tapAll("A = 5", "+", "1", "Enter");
        assertEquals("= 6", last(ti.history()));
        ti.tapAll("2ND", "MEM", "DelVar", "ALPHA", "A", "Enter", "ALPHA", "A", "Enter");
        assertEquals("= 0", last(ti.history()));
        // Only a variable takes a value.
        ti.tapAll("5", "STO➧", "2", "Enter");
        assertEquals(errorMessage(CUtility.ErrorCondition.TI_ERROR_SYNTAX), alertMessage());
        ti.tapAll("OK");

        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "5", "Shift ▴", "Save To", "Shift ▴", "MA", "Shift ▴", "MA", "×", "2", "Equal");
        assertEquals("= 10", last(infinity.history()));
        // A long press gives a key's second function too.
        infinity.tapAll("7");
        infinity.touch(shown(infinity.topWindow(), "0"), 0.5f, 0.5f, 800);
        infinity.touch(shown(infinity.topWindow(), "8"), 0.5f, 0.5f, 800);
        infinity.touch(shown(infinity.topWindow(), "8"), 0.5f, 0.5f, 800);
        infinity.tapAll("×", "2", "Equal");
        assertEquals("= 14", last(infinity.history()));

        infinity.tapAll("3", "Shift ▴", "M+", "4", "Shift ▴", "M+");
        MathTableView history = infinity.fragment().mainDisplay.historyView;
        assertTrue(history.getCell(history.getCellCount() - 1).Header.startsWith("\u200aM+"));
        assertEquals(7.0, infinity.fragment().calculationCore.getVariable("\u200aM\u200a").getValue().Number.getReal(), 0.0);
    }

    // The Angle menu's marks and conversions; the Infinity DEG key.
    @Test
    public void angleMenuMarksAndConvertsAngles() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("Sin", "3", "0", "2ND", "Angle", "°", ")", "Enter");
        assertEquals("= 0.5", last(ti.history()));
        ti.tapAll("1", ".", "5", "2ND", "Angle", "‣DMS", "Enter");
        assertEquals("= 1° 30' 0\"", last(ti.history()));
        ti.tapAll("2ND", "Angle", "DMS(", "1", ",", "3", "0", ",", "0", ")", "Enter");
        assertEquals("= 1.5", last(ti.history()));
        ti.tapAll("2ND", "Angle", "R‣Pr(", "3", ",", "4", ")", "Enter");
        assertEquals("= 5", last(ti.history()));
        ti.tapAll("2ND", "Angle", "R‣Pr(", "3", ")", "Enter");
        assertEquals(errorMessage(CUtility.ErrorCondition.TI_ERROR_ARGUMENT), alertMessage());
        ti.tapAll("OK");

        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close");
        assertTrue(infinity.turnPage(true));
        infinity.tapAll("DEG");
        assertTrue(infinity.turnPage(false));
        infinity.tapAll("Sin", "3", "0", ")", "Equal");
        assertEquals("= 0.5", last(infinity.history()));
    }

    // Complex numbers on the TI (Real and a+bi modes) and in the Infinity Complex mode.
    @Test
    public void complexNumbersInBothCores() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("(", "1", "+", "2", "2ND", "i", ")", "(", "3", "–", "2ND", "i", ")", "Enter");
        assertEquals("= 5 + 5i", last(ti.history()));
        ti.tapAll("MATH", "CMPLX", "conj(", "3", "+", "4", "2ND", "i", ")", "Enter");
        assertEquals("= 3 − 4i", last(ti.history()));
        ti.tapAll("2ND", "√", "(–)", "4", "Enter");
        assertEquals(errorMessage(CUtility.ErrorCondition.TI_ERROR_NONREAL_ANS), alertMessage());
        ti.tapAll("OK", "CLEAR", "MODE", "a+bi", "Close", "2ND", "√", "(–)", "4", "Enter");
        assertEquals("= 2i", last(ti.history()));

        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "MainMenu", "Complex", "1", "+", "2", "𝒊", "Equal");
        assertEquals("= 1 + 2i", last(infinity.history()));
        infinity.tapAll("𝒊⇋∠");
        assertEquals("= 2.236 067 977 5 ∠ 1.107 148 717 79", last(infinity.history()));
    }

    // Strings through APPS Tools, a statistics dictionary shown and read by key.
    @Test
    public void stringsAndDictionaries() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("APPS", "Tools", "length(", "2ND", "Lock", "\"", "H", "E", "L", "L", "O", "\"", "Close", ")", "Enter");
        assertEquals("= 5", last(ti.history()));

        ti.tapAll("STAT", "CALC", "1-Var Stats", "2ND", "{", "1", ",", "2", ",", "3", ",", "4", "2ND", "}", "Enter");
        List<String> shown = CalculatorHost.texts(ti.topWindow());
        assertTrue(shown.toString(), shown.contains("1-Var Stats"));
        ti.tapAll("Enter"); // picks the first entry, x̄
        assertEquals("2.5", ti.input());
        // The key "n" is typed in small letters (⇧).
        ti.tapAll("CLEAR", "2ND", "Catalog", "V", "ValueforKey(", "2ND", "Ans", ",",
                "2ND", "Lock", "\"", "⇧", "N", "\"", "Close", ")", "Enter");
        assertEquals("= 4", last(ti.history()));

        ti.tapAll("APPS", "Tools", "length(", "5", ")", "Enter");
        assertEquals(errorMessage(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE), alertMessage());
    }

    // MEM's commands, and Reset Data from the settings, which holds after the restart.
    @Test
    public void memoryCommandsAndResetData() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("2", "+", "3", "Enter", "2ND", "MEM", "Clear Entries", "Enter");
        assertFalse(ti.history().contains("2+3"));
        ti.tapAll("2ND", "{", "1", ",", "2", "2ND", "}", "STO➧", "2ND", "L1", "Enter",
                "2ND", "MEM", "Clear All Lists", "Enter", "2ND", "L1", "Enter");
        assertEquals("= {}", last(ti.history()));
        ti.tapAll("5", "STO➧", "ALPHA", "A", "Enter", "2ND", "MEM", "Reset All RAM", "Enter", "ALPHA", "A", "Enter");
        assertEquals("= 0", last(ti.history()));
        // Reset Default and Reset Data restart the app (its second launch shows the screen-offset
        // panel again).
        ti.tapAll("MODE", "Degree", "Close", "2ND", "MEM", "Reset Default", "Enter", "Close", "Sin", "3", "0", ")", "Enter");
        assertEquals("= -0.988 031 624 093", last(ti.history()));

        ti.tapAll("7", "STO➧", "ALPHA", "B", "Enter", "MODE", "Degree", "Reset Data", "Yes");
        assertTrue(ti.history().isEmpty());
        ti.tapAll("ALPHA", "B", "Enter", "Sin", "3", "0", ")", "Enter");
        assertEquals("= 0", ti.history().get(1));
        assertEquals("= -0.988 031 624 093", last(ti.history()));
    }

    // What the user left (history, variables, settings) is there after a restart.
    @Test
    public void stateIsSavedAndRestoredAcrossARestart() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("5", "STO➧", "ALPHA", "A", "Enter", "MODE", "Degree", "Close", "2", "+", "3", "Enter");
        ti.restart();
        assertEquals("2+3", ti.history().get(2));
        // The restored rows are on screen, not only in the table.
        assertEquals(4, ti.fragment().mainDisplay.historyView.getListView().getChildCount());
        ti.tapAll("Close", "ALPHA", "A", "×", "2", "Enter", "Sin", "3", "0", ")", "Enter");
        List<String> rows = ti.history();
        assertEquals("= 10", rows.get(rows.size() - 3));
        assertEquals("= 0.5", last(rows));
    }
}
