/*
 * Each test starts a calculator through ti84() or start(), taps labels as a user would, and
 * asserts on what CalculatorHost reads back: the history rows, the input line, the texts in the
 * top window or the showing alert. The VersionControl flags that gate features are static, so they
 * outlive a test unless reset. The lite test sets one of them before starting the activity so that
 * the gate is in force from launch.
 */
package com.ralrotec.calculatorplus;

import static com.ralrotec.calculatorplus.CalculatorHost.alert;
import static com.ralrotec.calculatorplus.CalculatorHost.last;
import static com.ralrotec.calculatorplus.CalculatorHost.ti84;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/**
 * MainActivity as a user meets it: the calculator with its keypad, keys tapped by their labels, the
 * history, the settings, a menu and the upgrade prompt of a gated build.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CalculatorScreensTest {

    @After
    public void restoreBuild() {
        // Both gating flags are cleared after every test, so a lite setting cannot carry into the
        // next test in the same process.
        VersionControl.liteVersion = false;
        VersionControl.isPurchased = false;
    }

    @Test
    public void eachCoreStartsWithItsKeypad() throws InterruptedException {
        CalculatorHost ti = ti84();
        assertTrue(ti.fragment().calculatorView.isShown());
        assertTrue(ti.fragment().staticKeyboard.isShown());
        // The TI-84 core builds only the static keypad, and the slide keypad field stays null; the
        // Infinity check below expects the reverse.
        assertNull(ti.fragment().slideKeyboard);
        assertTrue(CalculatorHost.texts(ti.topWindow()).contains("Enter"));

        // start(true) sets both the default and active core to Infinity before building a second
        // MainActivity within the same test.
        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close");
        assertTrue(infinity.fragment().slideKeyboard.isShown());
        assertNull(infinity.fragment().staticKeyboard);
        assertTrue(CalculatorHost.texts(infinity.topWindow()).contains("Equal"));
    }

    @Test
    public void typedExpressionGivesAHistoryRowWithItsResult() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("2", "+", "3", "×", "4", "Enter");
        assertEquals("= 14", last(ti.history()));
        // After Enter the expression moves into history, and the input line is left empty.
        assertEquals("", ti.input());

        // The Infinity keypad's Equal is one of the handlers registered for that core alone.
        CalculatorHost infinity = CalculatorHost.start(true);
        infinity.tapAll("Close", "2", "+", "3", "×", "4", "Equal");
        assertEquals("= 14", last(infinity.history()));
    }

    @Test
    public void divisionByZeroShowsTheCoresError() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("1", "÷", "0", "Enter");
        AlertDialog dialog = alert();
        assertEquals("ERROR", shadowOf(dialog).getTitle().toString());
        assertEquals(TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_DIVIDE_BY_0), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void degreeModeFromTheSettingsChangesSine() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("Sin", "3", "0", ")", "Enter");
        // The mode starts in radians, so 30 is 30 radians. The result is shown with its digits in
        // groups of three separated by spaces.
        assertEquals("= -0.988 031 624 093", last(ti.history()));

        ti.tapAll("MODE", "Degree", "Close");
        ti.tapAll("Sin", "3", "0", ")", "Enter");
        // After MODE, Degree and Close, the same keys compute sin 30° = 0.5.
        assertEquals("= 0.5", last(ti.history()));
    }

    @Test
    public void mathMenuItemIsInsertedAtTheCaret() throws InterruptedException {
        CalculatorHost ti = ti84();
        ti.tapAll("8", "MATH");
        assertTrue(CalculatorHost.texts(ti.topWindow()).contains("fnInt("));
        ti.tapAll("³√(");
        // The 8 typed first stays before the caret, so the cube-root item is inserted after it.
        assertTrue(ti.input(), ti.input().startsWith("8³√("));
    }

    @Test
    public void liteBuildGatesWhatItDoesNotOffer() throws InterruptedException {
        VersionControl.liteVersion = true;
        CalculatorHost ti = ti84();
        ti.tapAll("MATH", "fMin(");
        // A gated item shows an alert whose message begins with the upgrade header and the core's
        // version error text, and nothing reaches the input line.
        String prompt = shadowOf(alert()).getMessage().toString();
        assertTrue(prompt, prompt.startsWith("UPGRADE To PRO Version\n" + TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION)));
        assertEquals("", ti.input());

        // Cancel dismisses the prompt, and an item the lite build does offer is still inserted
        // normally.
        ti.tapAll("Cancel", "MATH", "³√(");
        assertTrue(ti.input(), ti.input().startsWith("³√("));
    }
}
