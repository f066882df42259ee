package com.ralrotec.graphingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mcfoundation.MCBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The graph core's rules under the rendering view: a function is sampled on its curve and drawn
 * through its pixels, Circle and Line commands draw, and a geometry sector given in degrees fills
 * its angle. (Trace, CALC, the table, stat plots and the Draw menu are run through the app in
 * GraphingJobsTest.)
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

    /** A geometry sector of 90° fills the quarter from the x axis counter-clockwise, nothing else. */
    @Test
    public void geometrySectorFillsItsQuarter() {
        MCGeoFunction.GeoState sector = new MCGeoFunction.GeoState();
        sector.type = MCGeoFunction.MCGeoType.MCGeoType_SectorCircle;
        sector.angleUnit = MCBase.MCAngleUnit.MCAngleUnitDEG;
        sector.circumradius = 4;
        sector.thetaStart = 90;
        graph.addGeometryObjects(sector, "GeoShape");
        graph.setBounds(-5, 5, -5, 5, null, null, null, null);

        Bitmap bitmap = render(renderingView(), WIDTH, WIDTH);

        // (2, 2) inside the quarter; (-2, 2), (-2, -2) and (2, -2) inside the circle, outside it.
        assertTrue(inked(bitmap, 280, 120));
        assertTrue(!inked(bitmap, 120, 120));
        assertTrue(!inked(bitmap, 120, 280));
        assertTrue(!inked(bitmap, 280, 280));
    }
}
