package com.ralrotec.graphingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.mcfoundation.MCObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The graph screen as the calculator uses it: functions, stat plots and draw commands reach the
 * graph core, which samples them, and the rendering view draws them; trace, CALC and the table
 * read values off the same functions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphingViewTest {

    private static final int WIDTH = 400, HEIGHT = 300;

    private TokenEvaluator core;
    private GraphingCore graph;

    @Before
    public void setUp() {
        core = new TokenEvaluator();
        graph = core.graphingCore;
        graph.showAxes = false;
        graph.showGrid = false;
        graph.showLabels = false;
    }

    /** A Y= function as the Y= loader makes it: y = f(X) from the editor text. */
    private GraphingFoundation.FunctionObject function(String text) {
        CObject.Expression expression = new CObject.Expression();
        expression.editor = new CObject.Editor(text);
        GraphingFoundation.FunctionObject function = new GraphingFoundation.FunctionObject(0, 0, 0, 0, 0, expression, false);
        function.setIndex(1);
        function.name = "Y\u2081";
        graph.getBasicObjects().add(function);
        return function;
    }

    private void run(String command) {
        CObject.Expression expression = new CObject.Expression();
        expression.editor = new CObject.Editor(command);
        assertEquals(CUtility.ErrorCondition.TI_SUCCESS,
                core.compile(expression, expression.editor, CalculationCoreBase.ParseOptions.createFlagged()));
        assertEquals(CUtility.ErrorCondition.TI_SUCCESS, core.evaluate(expression, CalculationCoreBase.StateFlag.create()).error);
    }

    private Bitmap render(GraphingView.RenderingView view, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.render(new Canvas(bitmap), width, height);
        return bitmap;
    }

    /** Whether any pixel within 2 px of (x, y) differs from the background. */
    private static boolean inked(Bitmap bitmap, int x, int y) {
        int background = bitmap.getPixel(0, bitmap.getHeight() - 1);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                if (bitmap.getPixel(x + dx, y + dy) != background) {
                    return true;
                }
            }
        }
        return false;
    }

    private GraphingView.RenderingView renderingView() {
        GraphingView.RenderingView view = new GraphingView.RenderingView(RuntimeEnvironment.getApplication());
        view.setCore(core);
        return view;
    }

    private GraphingView inflatedGraphView() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        GraphingView view = (GraphingView) LayoutInflater.from(context).inflate(R.layout.main_graph_view, null);
        view.getRenderingView().setCore(core);
        view.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT * 2, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, WIDTH, HEIGHT * 2);
        return view;
    }

    @Test
    public void parabolaIsSampledOnTheCurveAndDrawnThroughItsPixels() {
        GraphingFoundation.FunctionObject parabola = function("X^2");
        graph.setBounds(-5, 5, -1, 25, null, null, null, null);

        Bitmap bitmap = render(renderingView(), WIDTH, HEIGHT);

        GraphingFoundation.CurveData data = parabola.getData();
        assertTrue(data.ready);
        GraphingFoundation.CurvePoint[] points = data.getPoints();
        assertEquals(-5.0, points[0].x, 1e-9);
        assertEquals(5.0, points[data.pointCount].x, 1e-9);
        for (int i = 0; i <= data.pointCount; i++) {
            assertEquals(GraphingFoundation.GEqnPointType.GEqnPointAccuracy, points[i].type);
            assertEquals(points[i].x * points[i].x, points[i].y, 1e-9);
        }
        // (0, 0) and (3, 9) on the curve; (0, 12) above it.
        assertTrue(inked(bitmap, 200, 288));
        assertTrue(inked(bitmap, 320, 185));
        assertTrue(!inked(bitmap, 200, 150));
    }

    @Test
    public void traceAndCalcAtThreeGiveFiveAndSlopeSix() {
        GraphingFoundation.FunctionObject function = function("X^2\u22124");
        graph.setBounds(-10, 10, -10, 10, null, null, null, null);
        GraphingView graphView = inflatedGraphView();

        GraphingFoundation.TracePoint point = graphView.getRenderingView().trace(3.0, 4.8);
        assertNotNull(point);
        assertEquals(3.0, point.x, 1e-9);
        assertEquals(5.0, point.y, 1e-9);

        graphView.showCALC(function);
        GraphingCALCView calcView = graphView.getGraphPanel().calcView;
        calcView.valueTable.getCell(0).MathString = new com.ralrotec.gmstrings.EditableMathString("3");
        graphView.getRenderingView().handleKey(null, "Enter");
        assertEquals("Y=", calcView.valueTable.getCell(1).Header);
        assertEquals("5", calcView.valueTable.getCell(1).MathString.getText());
        assertEquals("dy/dx=", calcView.valueTable.getCell(2).Header);
        assertEquals(6.0, Double.parseDouble(calcView.valueTable.getCell(2).MathString.getText()), 1e-6);
    }

    @Test
    public void tableFromZeroInStepsOfOneListsTheValues() {
        function("X^2\u22124");
        core.getVariable("TblStart").setValue(MCObject.fromReal(0.0));
        core.getVariable("\u0394Tbl").setValue(MCObject.fromReal(1.0));
        GraphingView graphView = inflatedGraphView();

        GraphingView.RenderingView view = graphView.getRenderingView();
        view.setCoreTable(true);
        view.reloadTable();

        ArrayList columns = (ArrayList) ((MainTableView) view.tableView).gridView.getDisplayObject();
        ArrayList<MCObject> x = ((MCObject.MCList) columns.get(0)).getList();
        ArrayList<MCObject> y = ((MCObject.MCList) columns.get(1)).getList();
        double[] expected = {-4, -3, 0};
        for (int row = 0; row < expected.length; row++) {
            assertEquals(row, x.get(row).Number.toDouble(), 0.0);
            assertEquals(expected[row], y.get(row).Number.toDouble(), 1e-12);
        }
    }

    @Test
    public void scatterPlotOfTwoListsDrawsItsMarks() {
        core.getVariable("L\u2081").setValue(new MCObject.MCList(MCObject.fromReal(1), MCObject.fromReal(2), MCObject.fromReal(3)));
        core.getVariable("L\u2082").setValue(new MCObject.MCList(MCObject.fromReal(1), MCObject.fromReal(4), MCObject.fromReal(9)));
        // As the Y= loader binds a plot from its saved properties.
        GraphingFoundation.StatPlot plot = GraphingFoundation.StatPlot.create(null, null, 1.5);
        plot.setIndex(1);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("LXIndex", 1);
        properties.put("LYIndex", 2);
        plot.applyProperties(properties);
        plot.xList = core.getVariable("L\u2081");
        plot.yList = core.getVariable("L\u2082");
        graph.getAuxObjects().add(plot);
        graph.setBounds(0, 4, 0, 10, null, null, null, null);

        Bitmap bitmap = render(renderingView(), WIDTH, HEIGHT);

        assertTrue(inked(bitmap, 100, 270));
        assertTrue(inked(bitmap, 200, 180));
        assertTrue(inked(bitmap, 300, 30));
        assertTrue(!inked(bitmap, 150, 225));
    }

    @Test
    public void circleAndLineCommandsDraw() {
        run("Circle(0,0,2)");
        run("Line(-4,-4,4,4)");
        graph.setBounds(-5, 5, -5, 5, null, null, null, null);

        Bitmap bitmap = render(renderingView(), WIDTH, WIDTH);

        assertTrue(inked(bitmap, 200, 120));
        assertTrue(inked(bitmap, 280, 200));
        assertTrue(inked(bitmap, 320, 80));
        assertTrue(!inked(bitmap, 160, 160));
        assertNotEquals(0, graph.getGraphObjects().size());
    }
}
