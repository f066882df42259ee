/*
 * Drives the graph screen through CalculatorHost taps and touches, then checks what the app shows:
 * CALC tables, the graphing core's objects, dialog messages and rendered bitmaps. Several tests
 * render the same RenderingView twice, once with an object present and once without it, and treat
 * every pixel that differs as drawn by that object. Those pixels are mapped to data coordinates
 * through the core's xMin, xMax, yMin and yMax, which setWindow fixes beforehand. touchGraphAt,
 * screenX and screenY use the same linear mapping with the y axis turned over, because screen y
 * grows downward.
 */
package com.ralrotec.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.ralrotec.calculatorplus.CalculatorFragment;
import com.ralrotec.calculatorplus.CalculatorHost;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingview.GraphingCALCView;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.uicomponent.statplot.STATPlotItem;
import com.ralrotec.uicomponent.statplot.STATPlotView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The graph screen's jobs, tapped as a user would: trace and CALC on Y₁ (Y= then Graph alone is in
 * CalculatorFragmentJobsTest), Infinity's "Plot as F1", the table of values, a stat plot, the Draw
 * commands, and the skin and background photo.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class GraphingJobsTest {

    /**
     * Set by each test before anything else; setWindow, touchGraphAt, tapTab and assertReadable
     * all read it, so they may only be called after start.
     */
    private CalculatorHost host;

    /** Y₁=X²−4: a finger on the curve opens CALC; at X=3 it reads Y=5, dy/dx=6, and ∫dx from 0 to 3 is −3. */
    @Test
    public void traceAndCalcReadValueSlopeAndIntegralOfY1() throws Exception {
        host = CalculatorHost.start(false);
        host.tapAll("Close", "Y=", "X,TΦn", "X²", "–", "4");
        // With the window at −10..10 on both axes, the touch at (3, 5) below lands at fractions
        // (13/20, 5/20) = (0.65, 0.25) of the graph view.
        setWindow("-10", "10", "-10", "10");
        host.tapAll("Graph");
        GraphingView graph = host.fragment().graphView;
        assertTrue(host.fragment().isViewShown(graph));

        // 3² − 4 = 5, so the finger lands on the curve itself; that is what opens the CALC panel
        // for Y₁.
        touchGraphAt(graph, 3, 5);
        GraphingCALCView calc = graph.getGraphPanel().calcView;
        assertNotNull("no CALC panel", calc.getParent());
        assertEquals("Y₁", calc.fxLabel.getText().toString());

        // Clear empties the X field so the typed 3 replaces any X the touch left there; the slope
        // follows as 2X = 6.
        host.tapAll("2ND", "Clear", "3", "Enter");
        assertEquals("X=3", row(calc.valueTable, 0));
        assertEquals("Y=5", row(calc.valueTable, 1));
        assertEquals("dy/dx=", calc.valueTable.getCell(2).Header);
        // The slope is parsed and compared with a tolerance instead of as text, so small numeric
        // error in the derivative does not fail the test.
        assertEquals(6.0, Double.parseDouble(calc.valueTable.getCell(2).MathString.getText()), 1e-6);

        // The ▼ moves from the lower to the upper bound; the integral of X² − 4 from 0 to 3 is
        // 27/3 − 12 = −3.
        host.tapAll("Val d/dx", "0", "▼", "3", "Enter");
        assertEquals("∫dx=-3", row(calc.integralTable, 2));
    }

    /**
     * Y₁=X²−2X−3, Y₂=2X−3: a finger on their intersection (4, 5) keeps the point's kind when CALC
     * computes its rows; › shows Y₂'s rows (dy/dx=2) at once.
     */
    @Test
    public void calcKeepsTheIntersectionAndNextFunctionShowsItsRows() throws Exception {
        host = CalculatorHost.start(false);
        host.tapAll("Close", "Y=", "X,TΦn", "X²", "–", "2", "X,TΦn", "–", "3", "Enter", "2", "X,TΦn", "–", "3");
        setWindow("-10", "10", "-10", "10");
        host.tapAll("Graph");
        GraphingView graph = host.fragment().graphView;
        // X² − 2X − 3 = 2X − 3 gives X² − 4X = 0, so X = 0 or 4; at X = 4 both give 5, and Y₁'s
        // slope there is 2·4 − 2 = 6.
        touchGraphAt(graph, 4, 5);
        GraphingCALCView calc = graph.getGraphPanel().calcView;
        assertEquals("Y₁", calc.fxLabel.getText().toString());
        assertEquals(6.0, Double.parseDouble(calc.valueTable.getCell(2).MathString.getText()), 1e-6);
        // traceText keeps the last drawn string containing "X=", which is the read-out the graph
        // writes for the traced point.
        assertEquals("Intersection  X=4  Y=5", traceText(graph.getRenderingView()));

        // Moving to Y₂ must keep the intersection label, while the slope row changes to Y₂'s
        // constant 2.
        host.touch(calc.fxNextButton, 0.5f, 0.5f, 0);
        assertEquals("Y₂", calc.fxLabel.getText().toString());
        assertEquals(2.0, Double.parseDouble(calc.valueTable.getCell(2).MathString.getText()), 1e-6);
        assertEquals("Intersection  X=4  Y=5", traceText(graph.getRenderingView()));
    }

    /** Infinity: x²−4 typed, then GRP, "Plot as F1": F₁ holds it and the graph draws it. */
    @Test
    public void infinityPlotsTheInputAsF1() throws Exception {
        host = CalculatorHost.start(true);
        host.tapAll("Close", "X", "X²", "–", "4");
        // GRP is on the keypad's first page: a swipe to the right brings it.
        assertTrue(host.turnPage(false));
        host.tapAll("GRP", "Plot as F1");
        CalculatorFragment fragment = host.fragment();
        // Spaces and the U+2000–U+200B spacing characters are stripped, so only the visible
        // characters of F₁ are compared.
        assertEquals("x²−4", fragment.calculationCore.getFunction("F₁").editor.getDisplayText().replaceAll("[\\s\\u2000-\\u200b]", ""));
        assertTrue(fragment.isViewShown(fragment.graphView));
        boolean plotted = false;
        // Or-ing over every basic object passes if any one of them carries the name F₁.
        for (GraphingFoundation.GraphObject object : fragment.calculationCore.graphingCore.getBasicObjects()) {
            plotted |= "F₁".equals(object.name);
        }
        assertTrue("F₁ is not on the graph", plotted);
    }

    /** TBLSET from 0 in steps of 1, then Table: X 0, 1, 2 gives Y₁ −4, −3, 0; a bad TblStart is refused. */
    @Test
    public void tableSetupAndTableListY1() throws Exception {
        host = CalculatorHost.start(false);
        // CLEAR empties TblStart and a lone × is typed into it, which cannot be read as a number
        // and must raise the dialog checked below.
        host.tapAll("Close", "Y=", "X,TΦn", "X²", "–", "4", "2ND", "TBLSET", "CLEAR", "×", "Enter");
        AlertDialog error = (AlertDialog) CalculatorHost.dialog();
        assertNotNull("a bad TblStart is taken", error);
        assertEquals("SYNTAX ERROR", shadowOf(error).getMessage().toString());
        // The OK button dismisses the error; settle lets the UI finish before the next taps.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CalculatorHost.settle();

        // TblStart 0 and ΔTbl 1 give X = 0, 1, 2 in the first rows.
        host.tapAll("CLEAR", "0", "Enter", "CLEAR", "1", "Enter", "2ND", "Table");
        CalculatorFragment fragment = host.fragment();
        assertTrue(fragment.isViewShown(fragment.mainTableView));
        List<String> shown = CalculatorHost.texts(fragment.mainTableView);
        int at = shown.indexOf("X");
        assertTrue(shown.toString(), at >= 0);
        // The eight texts after the "X" header are the two headers, then X and Y₁ for three rows:
        // 0² − 4 = −4, 1² − 4 = −3, 2² − 4 = 0.
        assertEquals(shown.toString(), java.util.Arrays.asList("X", "Y₁", "0", "-4", "1", "-3", "2", "0"), shown.subList(at, at + 8));
        // The keys stay in reach under the table.
        host.tapAll("Y=");
        assertTrue(fragment.isViewShown(fragment.calculatorView.yVarView));
    }

    /** Plot 1 set to L₁ against L₂, mark + and colour 2, draws its three marks at (1,1), (2,4), (3,9). */
    @Test
    public void statPlotScattersL1AgainstL2() throws Exception {
        host = CalculatorHost.start(false);
        // L₁ = {1, 2, 3} and L₂ = {1, 4, 9}; the window 0..4 by 0..10 set next keeps all three
        // points inside the view.
        host.tapAll("Close", "2ND", "{", "1", ",", "2", ",", "3", "2ND", "}", "STO➧", "2ND", "L1", "Enter");
        host.tapAll("2ND", "{", "1", ",", "4", ",", "9", "2ND", "}", "STO➧", "2ND", "L2", "Enter");
        setWindow("0", "4", "0", "10");
        host.tapAll("2ND", "STAT Plot");
        CalculatorFragment fragment = host.fragment();
        STATPlotView plots = fragment.statPlotView;
        assertTrue(fragment.isViewShown(plots));
        STATPlotItem plot1 = plots.plotItems.get(0);
        // Tab 0 of the x strip and tab 1 of the y strip are the choices the asserts below expect
        // as L₁ and L₂; tab 1 of the mark strip is pointType ordinal 1.
        tapTab(plot1.xTabs, 0);
        tapTab(plot1.yTabs, 1);
        tapTab(plot1.dotTabs, 1);
        host.touch(plot1.colorButton, 0.5f, 0.5f, 0);
        host.touch(plots.colorPalette.findViewWithTag("2"), 0.5f, 0.5f, 0);
        host.tapAll("Graph");

        GraphingCore graph = fragment.calculationCore.graphingCore;
        // The first auxiliary object is taken as Plot 1, the plot just set up.
        GraphingFoundation.StatPlot plot = (GraphingFoundation.StatPlot) graph.getAuxObjects().get(0);
        assertTrue(!plot.inactive);
        assertTrue(plot.xList == fragment.calculationCore.getVariable("L₁"));
        assertTrue(plot.yList == fragment.calculationCore.getVariable("L₂"));
        assertEquals(1, plot.pointType.ordinal());
        assertEquals(Integer.valueOf(2), plot.getColorIndex());

        GraphingView.RenderingView view = fragment.graphView.getRenderingView();
        Bitmap with = render(view);
        // Making the plot inactive and rendering again leaves a bitmap that differs from the first
        // only where the plot drew.
        plot.inactive = true;
        Bitmap without = render(view);
        double[][] marks = {{1, 1}, {2, 4}, {3, 9}};
        int[] near = new int[marks.length];
        int[] a = pixels(with), b = pixels(without);
        for (int px = 0; px < with.getWidth(); px++) {
            for (int py = 0; py < with.getHeight(); py++) {
                if (a[py * with.getWidth() + px] == b[py * with.getWidth() + px]) {
                    continue;
                }
                boolean onAMark = false;
                for (int i = 0; i < marks.length; i++) {
                    // Every changed pixel must lie within 15 pixels of a mark's screen position;
                    // for example (2, 4) in the 0..4 by 0..10 window maps to half the width across
                    // and 60 % of the height down.
                    if (Math.hypot(px - screenX(graph, with, marks[i][0]), py - screenY(graph, with, marks[i][1])) < 15) {
                        near[i]++;
                        onAMark = true;
                    }
                }
                assertTrue("drawn off the marks at " + px + "," + py, onAMark);
            }
        }
        // More than 5 changed pixels near each mark proves all three were drawn, not just one or
        // two.
        for (int count : near) {
            assertTrue("a mark is missing", count > 5);
        }
    }

    /** Circle(0,0,100) from the Draw menu draws on the graph and ClrDraw takes it off; Circle(0,0) is refused. */
    @Test
    public void drawCircleThenClrDraw() throws Exception {
        host = CalculatorHost.start(false);
        // Circle( with only a centre and no radius is expected to be refused with ARGUMENT ERROR.
        host.tapAll("Close", "2ND", "Draw", "Circle(", "0", ",", "0", "Enter");
        AlertDialog error = (AlertDialog) CalculatorHost.dialog();
        assertNotNull("Circle(0,0) is taken", error);
        assertEquals("ARGUMENT ERROR", shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CalculatorHost.settle();
        host.tapAll("CLEAR", "2ND", "Draw", "Circle(", "0", ",", "0", ",", "1", "0", "0", ")", "Enter");
        // The history holds only the accepted command and its result, so the refused Circle(0,0)
        // left no entry.
        assertEquals(java.util.Arrays.asList("Circle(0,0,100)", "= Done"), host.history());

        host.tapAll("Graph");
        GraphingCore graph = host.fragment().calculationCore.graphingCore;
        GraphingView.RenderingView view = host.fragment().graphView.getRenderingView();
        Bitmap with = render(view);
        // Back leaves the graph so the Draw menu on the keypad can be reached again.
        host.activity.onBackPressed();
        CalculatorHost.settle();
        host.tapAll("2ND", "Draw", "ClrDraw", "Enter", "Graph");
        assertTrue(graph.getGraphObjects().isEmpty());
        Bitmap without = render(view);
        int drawn = 0;
        int[] a = pixels(with), b = pixels(without);
        for (int px = 0; px < with.getWidth(); px++) {
            for (int py = 0; py < with.getHeight(); py++) {
                if (a[py * with.getWidth() + px] != b[py * with.getWidth() + px]) {
                    drawn++;
                    // Each pixel's centre, hence the + 0.5, is mapped back to data coordinates
                    // with the inverse of screenX and screenY; its distance from the origin must
                    // be 100 within 2.
                    double x = graph.xMin + (px + 0.5) * (graph.xMax - graph.xMin) / with.getWidth();
                    double y = graph.yMax - (py + 0.5) * (graph.yMax - graph.yMin) / with.getHeight();
                    assertEquals("drawn off the circle at " + px + "," + py, 100.0, Math.hypot(x, y), 2.0);
                }
            }
        }
        // More than 100 differing pixels rules out a pass with next to nothing drawn.
        assertTrue("the circle is not drawn", drawn > 100);
    }

    /**
     * The dark skin (the default) and, after Light and the restart it asks for, the light skin
     * both show the display's text against a background of the other brightness; a photo picked
     * for Background Photo Fill becomes the graph's background.
     */
    @Test
    public void lightSkinAfterRestartAndBackgroundPhotoOnTheGraph() throws Exception {
        host = CalculatorHost.start(false);
        host.tapAll("Close", "2", "Enter");
        // Index 1 is the skin the app starts with and index 0 the one after Light and the restart,
        // as the two asserts show.
        assertEquals(1, host.fragment().skinIndex);
        assertReadable();

        // The app restarts into the light skin (a second launch shows the screen-offset panel again).
        host.tapAll("MODE", "Light", "Close", "Close", "2", "Enter");
        assertEquals(0, host.fragment().skinIndex);
        assertReadable();

        host.tapAll("2ND", "Draw", "BACKGROUND", "Background Photo Fill", "Enter");
        ShadowActivity.IntentForResult picker = shadowOf(host.activity).getNextStartedActivityForResult();
        // The graph expects its photo back under request code 84, so the result below is delivered
        // for that request.
        assertEquals(84, picker.requestCode);
        // A small all-red PNG is registered under a content URI and returned as the picker's
        // result, so the app reads a known image.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/1");
        shadowOf(host.activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(host.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        CalculatorHost.settle();

        host.tapAll("Graph");
        GraphingCore graph = host.fragment().calculationCore.graphingCore;
        assertTrue(graph.backgroundFill);
        Bitmap shown = render(host.fragment().graphView.getRenderingView());
        // Between the grid lines the photo shows, over the whole graph.
        assertEquals(Color.RED, shown.getPixel(5, 5));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() - 5, shown.getHeight() - 5));
    }

    /** The display's text and the labels over it differ in brightness from the display behind them. */
    private void assertReadable() {
        CalculatorFragment fragment = host.fragment();
        View decor = host.activity.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(window));
        View display = fragment.mainDisplay;
        int[] at = new int[2];
        display.getLocationInWindow(at);
        // The display's background is sampled at its horizontal centre, three quarters of the way
        // down.
        double background = luminance(window.getPixel(at[0] + display.getWidth() / 2, at[1] + display.getHeight() * 3 / 4));
        // The caret, the history's default drawing colour and the angle label stand for the
        // display's text.
        int[] texts = {fragment.mainDisplay.inputView.getCaretColor(), fragment.mainDisplay.historyView.defaultDrawInfo.color,
                fragment.calculatorView.angleLabel.getCurrentTextColor()};
        for (int text : texts) {
            // Luminance runs from 0 to 1, so a gap above 0.4 needs clearly light text on dark or
            // dark text on light.
            assertTrue(String.format("text %08x on a display of luminance %.2f", text, background),
                    Math.abs(luminance(text) - background) > 0.4);
        }
    }

    private static double luminance(int color) {
        // Weighted sum of the channels with the Rec. 601 luma weights, scaled to 0..1: white gives
        // 1.0, pure red 0.299.
        return (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255.0;
    }

    /** Window: Xmin, Xmax, Ymin, Ymax typed into the window editor's first rows; Quit leaves it. */
    private void setWindow(String... values) throws InterruptedException {
        host.tapAll("Window");
        for (String value : values) {
            host.tapAll("CLEAR");
            // A minus sign is typed with the negation key and each other character with its own
            // key, so "-10" becomes (–), 1, 0.
            for (char c : value.toCharArray()) {
                host.tapAll(c == '-' ? "(–)" : String.valueOf(c));
            }
            host.tapAll("Enter");
        }
        host.tapAll("2ND", "Quit");
    }

    /** "Header" + text of a CALC row as it shows. */
    private static String row(MathTableView table, int index) {
        MathTableView.MathCellRecord cell = table.getCell(index);
        // Rows with only a header have no MathString, so null adds nothing.
        return cell.Header + (cell.MathString != null ? cell.MathString.getText() : "");
    }

    private static Bitmap render(GraphingView.RenderingView view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // render is called with the bitmap's own size, so pixels line up with screenX and screenY.
        view.render(new Canvas(bitmap), bitmap.getWidth(), bitmap.getHeight());
        return bitmap;
    }

    /** The trace read-out the graph writes at its top left. */
    private static String traceText(GraphingView.RenderingView view) {
        final List<String> texts = new ArrayList<>();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The Canvas subclass only collects strings containing "X="; since drawText never calls
        // super, nothing is drawn and the bitmap serves as a size.
        view.render(new Canvas(bitmap) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (text.contains("X=")) {
                    texts.add(text);
                }
            }
        }, bitmap.getWidth(), bitmap.getHeight());
        // The last such string wins; null means no read-out was drawn.
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels are copied row by row with a stride of the width, so pixel (px, py) sits at index
        // py · width + px, as the comparisons use.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static double screenX(GraphingCore graph, Bitmap bitmap, double x) {
        return (x - graph.xMin) / (graph.xMax - graph.xMin) * bitmap.getWidth();
    }

    private static double screenY(GraphingCore graph, Bitmap bitmap, double y) {
        // Ymax maps to row 0 and Ymin to the bottom edge.
        return (graph.yMax - y) / (graph.yMax - graph.yMin) * bitmap.getHeight();
    }

    /** A finger on the graph at the data point (x, y). */
    private void touchGraphAt(GraphingView graph, double x, double y) throws InterruptedException {
        GraphingCore core = host.fragment().calculationCore.graphingCore;
        // touch takes fractions of the view's size, so x and y are turned into fractions of the
        // window with y measured down from Ymax.
        host.touch(graph.getRenderingView(), (float) ((x - core.xMin) / (core.xMax - core.xMin)), (float) ((core.yMax - y) / (core.yMax - core.yMin)), 0);
    }

    /** The tab's own view in the tab strip of a TabLayout. */
    private void tapTab(ViewGroup tabs, int index) throws InterruptedException {
        // The strip of tab views is the TabLayout's first child; index picks one tab's view within
        // it.
        host.touch(((ViewGroup) tabs.getChildAt(0)).getChildAt(index), 0.5f, 0.5f, 0);
    }
}
