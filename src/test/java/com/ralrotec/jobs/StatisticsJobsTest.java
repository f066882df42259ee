package com.ralrotec.jobs;

import static com.ralrotec.calculatorplus.CalculatorHost.alertMessage;
import static com.ralrotec.calculatorplus.CalculatorHost.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.calculatorplus.CalculatorHost;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.gridview.MathEditorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * The statistics jobs tapped as a user would: list statistics (the TI list editor and STAT CALC;
 * the Infinity SingleVar mode), regressions (the Infinity Regression mode), tests and intervals
 * (the Test menu), distributions (the Dist menu; the Infinity CDF key) and matrices (the TI
 * matrix editor; the Infinity matrix pad). The rules themselves are tested in mathcore and
 * calculationcore; the lite build's upgrade prompt in CalculatorScreensTest (matrices [C]–[J] and
 * the regressions take the same path there).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class StatisticsJobsTest {

    /** A launch of the app, past the screen-offset panel of its first two launches. */
    private static CalculatorHost start(boolean infinity) throws InterruptedException {
        CalculatorHost host = CalculatorHost.start(infinity);
        if (CalculatorHost.texts(host.topWindow()).contains("Top offset")) {
            host.tapAll("Close");
        }
        return host;
    }

    private static List<String> screen(CalculatorHost host) {
        return CalculatorHost.texts(host.topWindow());
    }

    /** The cells of a statistics grid, row by row, after its column titles. */
    private static List<String> cells(MathEditorView grid, String lastTitle) {
        List<String> texts = CalculatorHost.texts(grid);
        int from = texts.indexOf(lastTitle) + 1;
        int to = from;
        while (to < texts.size() && !texts.get(to).endsWith("=")) {
            to++;
        }
        return texts.subList(from, to);
    }

    // Values typed into the TI list editor give 1-Var Stats from STAT CALC; in the
    // Infinity SingleVar mode Xi+ enters each value into L₁ with frequency 1 in L₂, the statistics
    // document shows the summary and sorts, and DEL and Clear take values out again.
    @Test
    public void listStatisticsFromTheListEditorAndTheSingleVarMode() throws InterruptedException {
        CalculatorHost ti = start(false);
        ti.tapAll("STAT", "Edit...", "1", "Enter", "2", "Enter", "3", "Enter", "4", "Enter", "2ND", "Quit");
        ti.tapAll("STAT", "CALC", "1-Var Stats", "2ND", "L1", "Enter");
        String stats = last(ti.history());
        assertTrue(stats, stats.startsWith("= x̅ = 2.5, Σx = 10, Σx² = 30, Sx = 1.29099444874, σx = 1.11803398875, n = 4"));

        CalculatorHost infinity = start(true);
        infinity.tapAll("MainMenu", "Statistics", "1-Var Stats");
        infinity.tapAll("1", "Xi+", "2", "Xi+", "3", "Xi+", "4", "Xi+");
        MathEditorView grid = infinity.fragment().calculatorView.statEditorView;
        assertEquals(Arrays.asList("1", "1", "2", "1", "3", "1", "4", "1"), cells(grid, "Freq"));

        infinity.tapAll("Menu 3");
        assertTrue(screen(infinity).toString(), screen(infinity).containsAll(Arrays.asList("\u2006n\u2006 = 4", "\u2006x̅\u2006 = 2.5", "\u2006Σx\u2006 = 10")));
        infinity.tapAll("Data", "Sort Val", "Sort Val");
        assertEquals(Arrays.asList("4", "1", "3", "1", "2", "1", "1", "1"), cells(infinity.fragment().statEditor, "Freq"));

        infinity.tapAll("Close", "Up", "DEL");
        assertEquals(Arrays.asList("4", "1", "3", "1", "2", "1"), cells(grid, "Freq"));
        infinity.tapAll("Clear", "Clear STAT Data");
        assertEquals(Arrays.asList(), cells(grid, "Freq"));
    }

    // A regression from STAT CALC (the logistic fit, seeded by a straight-line fit); pairs
    // entered in the Infinity Regression mode are fitted at once, its graph page draws the fit as
    // Y₉ beside the regression document, and the model picker refits both.
    @Test
    public void regressionModeFitsThePickedModelAndDrawsItAsY9() throws InterruptedException {
        CalculatorHost ti = start(false);
        ti.tapAll("STAT", "CALC", "Logistic", "2ND", "{", "1", ",", "2", ",", "3", ",", "4", ",", "5", "2ND", "}", ",");
        ti.tapAll("2ND", "{", "1", ",", "3", ",", "7", ",", "9", ",", "1", "0", "2ND", "}", "Enter");
        assertEquals("= a = 32.4751937261, b = 1.36774939289, c = 10.3309331498, r² = 0.996606356061", last(ti.history()));

        CalculatorHost infinity = start(true);
        infinity.tapAll("MainMenu", "Statistics", "Regression");
        infinity.tapAll("1", "Xi+", "3", "Xi+", "2", "Xi+", "5", "Xi+", "3", "Xi+", "8", "Xi+", "4", "Xi+", "9", "Xi+");
        assertEquals(Arrays.asList("1", "3", "1", "2", "5", "1", "3", "8", "1", "4", "9", "1"), cells(infinity.fragment().calculatorView.statEditorView, "Freq"));

        infinity.tapAll("Menu 3");
        assertTrue(screen(infinity).toString(), screen(infinity).containsAll(Arrays.asList("\u2006a\u2006 = 1", "\u2006b\u2006 = 2.1")));
        boolean drawn = false;
        for (Object object : infinity.fragment().calculationCore.graphingCore.getBasicObjects()) {
            drawn |= "Y₉".equals(((GraphingFoundation.GraphObject) object).name);
        }
        assertTrue(drawn);
        assertEquals("(1)+(2.1)X", infinity.fragment().calculationCore.getExpression("Y₉"));

        infinity.tapAll("▼", "Quadratic Y = Ax² + Bx + C");
        assertTrue(screen(infinity).toString(), screen(infinity).containsAll(Arrays.asList("Quadratic Y = Ax² + Bx + C", "\u2006a\u2006 = -0.25", "\u2006b\u2006 = 3.35")));
        assertTrue(infinity.fragment().calculationCore.getExpression("Y₉").contains("X²"));
    }

    // A test picked from the Test menu runs on the values typed after it; one value too
    // few is the core's argument error.
    @Test
    public void testMenuRunsOnePropZTest() throws InterruptedException {
        CalculatorHost ti = start(false);
        ti.tapAll("2ND", "Test", "TESTS", "\u200a1-PropZTest", ".", "5", ",", "6", "0", ",", "1", "0", "0", "Enter");
        String test = last(ti.history());
        assertTrue(test, test.startsWith("= z = 2, P = 0.0455002638981, P̂ = 0.6, n = 100"));

        ti.tapAll("2ND", "Quit", "2ND", "Test", "TESTS", "\u200a1-PropZTest", ".", "5", ",", "6", "0", "Enter");
        assertEquals("ARGUMENT ERROR", alertMessage());
    }

    // normalcdf( from the Dist menu; ShadeNorm( from its DRAW tab adds the shaded curve
    // to the graph; the Infinity CDF key (second keypad page) takes x̅ and σx of the SingleVar data.
    @Test
    public void distMenuAndCdfKeyGiveNormalProbabilities() throws InterruptedException {
        CalculatorHost ti = start(false);
        ti.tapAll("2ND", "Dist", "normalcdf(", "(–)", "1", ",", "1", ",", "0", ",", "1", ")", "Enter");
        assertEquals("= 0.682 689 492 137", last(ti.history()));
        int objects = ti.fragment().calculationCore.graphingCore.getGraphObjects().size();
        ti.tapAll("2ND", "Dist", "DRAW", "ShadeNorm(", "(–)", "1", ",", "1", ")", "Enter");
        assertEquals("= Done", last(ti.history()));
        assertEquals(objects + 1, ti.fragment().calculationCore.graphingCore.getGraphObjects().size());

        CalculatorHost infinity = start(true);
        infinity.tapAll("MainMenu", "Statistics", "1-Var Stats", "1", "Xi+", "2", "Xi+", "3", "Xi+", "4", "Xi+");
        infinity.tapAll("Menu 4", "CDF", "Menu 4", "2", ".", "5", "Equal");
        List<String> rows = infinity.history();
        assertTrue(rows.get(rows.size() - 2), rows.get(rows.size() - 2).startsWith("CDF(1E−99,2.5,"));
        assertEquals("= 0.487 326 340 661", last(rows));
    }

    // Matrix [A] built in the TI matrix editor (a size of 0 is refused) and det( from the
    // Matrix menu; in the Infinity MatVec mode Det( takes a matrix from the matrix pad.
    @Test
    public void matrixEditorAndMatrixPadGiveTheDeterminant() throws InterruptedException {
        CalculatorHost ti = start(false);
        ti.tapAll("2ND", "Matrix", "EDIT", "[A]…", "0", "Enter");
        assertEquals("INVALID DIM", alertMessage());
        ti.tapAll("OK", "2", "Enter", "2", "Enter", "1", "Enter", "2", "Enter", "3", "Enter", "4", "Enter", "2ND", "Quit");
        ti.tapAll("2ND", "Matrix", "MATH", "det(", "2ND", "Matrix", "NAMES", "[A]", ")", "Enter");
        assertEquals("= -2", last(ti.history()));

        CalculatorHost infinity = start(true);
        // The Fx bar shows "Matrix" from the TI run: the menu's MatVec item is touched instead.
        infinity.tapAll("MainMenu");
        infinity.touch(infinity.activity.findViewById(R.id.menuItem6), 0.5f, 0.5f, 0);
        infinity.tapAll("Det", "Menu 3");
        // A key that shows no text (the matrix pad's size keys).
        infinity.touch(infinity.activity.findViewById(R.id.MPadKey22), 0.5f, 0.5f, 0);
        infinity.tapAll("New");
        // Each cell of the new matrix holds a 0 to replace.
        infinity.tapAll("Right", "Del", "1", "Right", "Right", "Del", "2", "Right", "Right", "Del", "3", "Right", "Right", "Del", "4");
        assertEquals("Det([[1,2][3,4]]", infinity.input());
        infinity.tapAll("Equal");
        assertEquals("= -2", last(infinity.history()));
    }
}
