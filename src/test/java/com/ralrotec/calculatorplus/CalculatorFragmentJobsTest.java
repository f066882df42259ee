/*
 * Each test starts the TI-84 core through CalculatorHost, closes the first-launch panel, taps keys
 * by label and then reads the result from the fragment's calculation core and views. The graph
 * test renders the same rendering view twice, with and without Y₁, and checks that the pixels that
 * differ lie near y = x². The TVM test moves between table rows with the arrow helpers, because
 * those keys show no text for tap() to find. The program test flattens the program table into
 * strings with rows() and checks that each result follows its label.
 */
package com.ralrotec.calculatorplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.listview.MathTableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The calculator screen's jobs that go through CalculatorFragment, tapped as a user would: Y= and
 * GRAPH draw Y₁, the TVM solver computes the payment, and a program's output and prompts reach the
 * display.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class CalculatorFragmentJobsTest {

    @Test
    public void yEqualsThenGraphDrawsY1AlongItsCurve() throws Exception {
        CalculatorHost host = CalculatorHost.start(false);
        host.tapAll("Close"); // the screen-offset panel of a first launch
        host.tapAll("Y=", "X,TΦn", "X²", "Graph");
        CalculatorFragment fragment = host.fragment();

        // Whitespace and the characters U+2000 to U+200B are stripped first, so only the entered
        // tokens are compared, not the display's spacing.
        assertEquals("X²", fragment.calculationCore.getFunction("Y₁").editor.getDisplayText().replaceAll("[\\s\\u2000-\\u200b]", ""));
        GraphingCore graph = fragment.calculationCore.graphingCore;
        GraphingFoundation.GraphObject y1 = null;
        // The loop keeps the last object named Y₁, and y1 stays null when there is none.
        for (GraphingFoundation.GraphObject object : graph.getBasicObjects()) {
            if ("Y₁".equals(object.name)) {
                y1 = object;
            }
        }
        assertNotNull("Y₁ is not among the graph's objects", y1);
        assertTrue(fragment.isViewShown(fragment.graphView));

        // What Y₁ adds to the picture lies on y = x², and there is some of it.
        int width = 400, height = 300;
        GraphingView.RenderingView view = fragment.graphView.getRenderingView();
        Bitmap with = render(view, width, height);
        // Removing Y₁ from the live object list leaves everything else, such as axes and grid, in
        // the second render, so the differing pixels are the ones Y₁ draws.
        graph.getBasicObjects().remove(y1);
        Bitmap without = render(view, width, height);
        double xMin = graph.xMin, xMax = graph.xMax, yMin = graph.yMin, yMax = graph.yMax;
        int drawn = 0;
        for (int px = 0; px < width; px++) {
            for (int py = 0; py < height; py++) {
                if (with.getPixel(px, py) == without.getPixel(px, py)) {
                    continue;
                }
                drawn++;
                boolean nearCurve = false;
                for (double dx = -3; dx <= 3 && !nearCurve; dx += 0.05) {
                    // Each pixel column maps to x at its centre (px + 0.5), and dx scans ±3
                    // columns in 0.05 steps to allow for line width. For example, a window of
                    // -10..10 on 400 px would map px 200 with dx 0 to x = 0.025.
                    double x = xMin + (px + dx + 0.5) * (xMax - xMin) / width;
                    // This is the row from the top where x² would fall. A pixel counts as on the
                    // curve when this row is within 3 of py for some x in the scanned range.
                    double row = (yMax - x * x) * height / (yMax - yMin);
                    nearCurve = Math.abs(row - py) <= 3;
                }
                assertTrue("drawn off the curve at " + px + "," + py, nearCurve);
            }
        }
        // The check needs more than 20 differing pixels, so a blank or nearly blank curve fails
        // even though no pixel is off the curve.
        assertTrue("Y₁ is not drawn", drawn > 20);
    }

    @Test
    public void tvmSolverComputesThePaymentFromItsScreen() throws Exception {
        CalculatorHost host = CalculatorHost.start(false);
        host.tapAll("Close"); // the screen-offset panel of a first launch
        host.tapAll("APPS", "TVM Solver...");
        CalculatorFragment fragment = host.fragment();
        MathTableView table = fragment.tvmEditor.tableView;
        assertTrue(fragment.isViewShown(fragment.tvmEditor));

        // N, I%, PV; PMT is left for the solver, FV stays 0; P/Y and C/Y.
        host.tapAll("3", "6", "0");
        // Each down moves the focus to the next row: N=360, I%=6 and PV=200000 are entered, three
        // downs pass over PMT and FV, and then P/Y and C/Y get 12 each.
        down(host);
        host.tapAll("6");
        down(host);
        host.tapAll("2", "0", "0", "0", "0", "0");
        down(host);
        down(host);
        down(host);
        host.tapAll("1", "2");
        down(host);
        host.tapAll("1", "2");
        down(host);
        // The four ups are expected to land on row 3, PMT's row, which the assertion pins before
        // Solve.
        for (int i = 0; i < 4; i++) {
            up(host);
        }
        assertEquals(3, table.getFocusPath().row);
        host.tapAll("ALPHA", "Solve");

        // The core keys the variable by its name wrapped in U+2006 characters. The expected value
        // follows from 200000·0.005 / (1 − 1.005^−360) ≈ 1199.10, with the sign negative as a
        // payment out.
        double pmt = fragment.calculationCore.getVariable("\u2006PMT\u2006").getValue().getComplex().getReal();
        assertEquals(-1199.10, pmt, 0.005);
        assertTrue(table.getCell(3).MathString.getText().startsWith("-1199.1"));
    }

    @Test
    public void aProgramsOutputAndPromptsReachTheDisplay() throws Exception {
        CalculatorHost host = CalculatorHost.start(false);
        host.tapAll("Close"); // the screen-offset panel of a first launch
        host.tapAll("PRGM", "QUAD_SOLVER", "Enter");
        CalculatorFragment fragment = host.fragment();
        assertNotNull(fragment.programTable);
        assertTrue(fragment.isViewShown(fragment.programTable));
        assertTrue(rows(fragment.programTable.tableView).contains("AX²+BX+C=0"));

        // x² - 3x + 2 = 0
        host.tapAll("1", "Enter");
        // "(–)" is the negation key, not subtraction, so B is entered as -3.
        host.tapAll("(–)", "3", "Enter");
        host.tapAll("2", "Enter");
        List<String> rows = rows(fragment.programTable.tableView);
        // Each result row directly follows its label row. The roots of x² − 3x + 2 are (3 ± 1)/2,
        // so X1 is 2 and X2 is 1.
        int x1 = rows.indexOf("X1=");
        assertTrue(rows.toString(), x1 >= 0);
        assertEquals("2", rows.get(x1 + 1));
        assertEquals("X2=", rows.get(x1 + 2));
        assertEquals("1", rows.get(x1 + 3));
    }

    private static Bitmap render(GraphingView.RenderingView view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The view renders directly into a bitmap of the given size, whatever its own layout size
        // is.
        view.render(new Canvas(bitmap), width, height);
        return bitmap;
    }

    private static void down(CalculatorHost host) throws InterruptedException {
        arrow(host, R.id.btnDown);
    }

    private static void up(CalculatorHost host) throws InterruptedException {
        arrow(host, R.id.btnUp);
    }

    /** The arrow keys show no text: the finger lands on the key's face. */
    private static void arrow(CalculatorHost host, int id) throws InterruptedException {
        View key = host.fragment().staticKeyboard.findViewById(id);
        // When the key is a ViewGroup, its first child is the face that takes the click.
        // CalculatorHost.settle() then lets the app finish its response.
        View face = key instanceof ViewGroup ? ((ViewGroup) key).getChildAt(0) : key;
        assertTrue(face.performClick());
        CalculatorHost.settle();
    }

    /** The program screen's rows: prompts and strings as shown, results as their text. */
    private static List<String> rows(MathTableView table) {
        // For each cell a Result label wins, then a non-empty trimmed Header, then the MathString
        // text. Cells with none of these are skipped, so list positions can differ from cell
        // indices.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getCellCount(); i++) {
            MathTableView.MathCellRecord row = table.getCell(i);
            if (row.Result != null) {
                rows.add(row.Result.label);
            } else if (row.Header != null && row.Header.length() > 0) {
                rows.add(row.Header.trim());
            } else if (row.MathString != null) {
                rows.add(row.MathString.getText().trim());
            }
        }
        return rows;
    }
}
