/*
 * A ConstraintLayout that places a RenderingView behind its inflated children and, in
 * onFinishInflate, collects the CALC, table and regression panels from those children.
 * RenderingView reads the window bounds from the GraphingCore that setCore takes from the
 * TokenEvaluator, samples each visible object and draws into a bitmap covering the graph's share
 * of the height. It also turns taps, drags and pinches into traces and setBounds calls. A tap on a
 * curve opens the CALC view through showCALC, fills its input cell and runs calculate, which
 * evaluates the typed inputs and writes the core's trace or integral rows into the CALC table. The
 * panelShown flag, shared by both classes, sets the graph's height, and needCalculation defers a
 * CALC recompute to the next onDraw. Until setCore is called with a core, drawing, gestures and
 * calculate do nothing.
 */
package com.ralrotec.graphingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.MutableInt;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.SizeD;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mcfoundation.MCObject;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The graph screen. Its RenderingView samples the graph objects through GraphingCore and draws
 * them through GraphDrawing. The graph panel holds the CALC view (value and integral of a
 * function), the table view and the regression view; they come from the inflated layout, and the
 * RenderingView is created here.
 */
public class GraphingView extends ConstraintLayout {

    public interface SetupListener {
        void onSetup(GraphingCALCView view);
    }

    public interface RenderListener {
        /**
         * In the shown code render calls onError with the RenderingView as sender and the caught
         * RuntimeException as the second argument.
         */
        void onError(Object sender, Object date);
    }

    public interface EventListener {
        void onEvent(Object first, Object second);
    }

    /**
     * Val mode reads the x input from row 0 of the value table and writes its results from row 1
     * on. Intg mode reads Lower and Upper from rows 0 and 1 of the integral table and writes from
     * row 2 on.
     */
    public enum GraphCALCMode {
        GraphCALCModeVal,
        GraphCALCModeIntg
    }

    /**
     * The views shown below or over the graph.
     */
    public class GraphPanel {
        public GraphingCALCView calcView;
        public MainTableView tableView;
        public RegressionView regressionView;
        /**
         * Set by setNeedCalculation and consumed by RenderingView.onDraw, which clears it after
         * drawing and runs calculate only if the CALC view is attached at that moment.
         */
        boolean needCalculation;

        /**
         * The graph objects changed: the graph is drawn again and an open CALC view recomputes.
         */
        public void setNeedCalculation(boolean need) {
            // The flag is set before invalidate so the draw it requests sees it. A false value
            // only clears the flag and asks for no redraw.
            needCalculation = need;
            if (need) {
                renderingView.invalidate();
            }
        }

        boolean isCALCShown() {
            // Shown means attached, not visible: onFinishInflate detaches the CALC view and sets
            // it VISIBLE, so its parent is the only thing that tells whether it is open.
            return calcView != null && calcView.getParent() != null;
        }
    }

    protected RenderingView renderingView;
    protected GraphPanel graphPanel;
    protected SetupListener calcSetupListener;
    /**
     * Once true it stays true for the life of this view, so the setup listener runs at most once
     * even if CALC is closed and reopened.
     */
    protected boolean calcSetupDone;

    public GraphingView(Context context) {
        super(context);
        setupViews();
    }

    public GraphingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public GraphingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Runs in every constructor, before inflation adds the layout's children, so the rendering
     * view is always the first child.
     */
    void setupViews() {
        graphPanel = new GraphPanel();
        renderingView = new RenderingView(getContext());
        renderingView.owner = this;
        renderingView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Index 0 puts the rendering view first in drawing order, so the panels inflated later are
        // drawn over the graph.
        addView(renderingView, 0);
        if (getId() == View.NO_ID) {
            setId(View.generateViewId());
        }
    }

    /**
     * Takes the panel views from the layout. The CALC view is detached, since it attaches itself
     * when shown.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Only direct children are scanned. A panel nested deeper stays null, and every use of the
        // three panel fields checks for null.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GraphingCALCView) {
                graphPanel.calcView = (GraphingCALCView) child;
            } else if (child instanceof MainTableView) {
                graphPanel.tableView = (MainTableView) child;
            } else if (child instanceof RegressionView) {
                graphPanel.regressionView = (RegressionView) child;
            }
        }
        // Linked after the scan, so the rendering view's reloadTable fills the same table the
        // panel shows. Without a MainTableView both stay null and reloadTable returns at once.
        renderingView.tableView = graphPanel.tableView;

        final GraphingCALCView calcView = graphPanel.calcView;
        if (calcView != null) {
            // Detached right away so isCALCShown is false until showCALC attaches it. Visibility
            // is forced to VISIBLE here because opening and closing work by attaching and
            // detaching.
            ViewUtils.removeFromParent(calcView);
            calcView.setVisibility(View.VISIBLE);
            // Every inflation starts the CALC view in value mode.
            calcView.setCalcMode(GraphCALCMode.GraphCALCModeVal);
            if (calcView.closeButton != null) {
                calcView.closeButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideCALC();
                    }
                });
            }
            if (calcView.fxBackButton != null) {
                calcView.fxBackButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Back and next both go through selectNextFunction, which wraps around the
                        // list of enabled curves.
                        selectNextFunction(-1);
                    }
                });
            }
            if (calcView.fxNextButton != null) {
                calcView.fxNextButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectNextFunction(1);
                    }
                });
            }
        }
    }

    public RenderingView getRenderingView() {
        return renderingView;
    }

    public GraphPanel getGraphPanel() {
        return graphPanel;
    }

    /**
     * Called once, the first time the CALC view is shown, so the host can add its keyboard.
     */
    public void setCALCViewSetupListener(SetupListener listener) {
        calcSetupListener = listener;
    }

    /**
     * parity 0 is the light skin, 1 the dark one.
     */
    public void setSkin(int parity) {
        renderingView.setSkin(parity);
        if (graphPanel.calcView != null) {
            graphPanel.calcView.setSkin(parity);
            // setCalcMode is called again with the mode already set, so whatever it applies for
            // the mode is redone after the skin changes.
            graphPanel.calcView.setCalcMode(graphPanel.calcView.getCalcMode());
        }
        // The table and regression views are reskinned only when their inner grid or separator
        // exists, so a layout without them is left as it is.
        if (graphPanel.tableView != null && graphPanel.tableView.gridView != null) {
            graphPanel.tableView.setSkinID(parity);
        }
        if (graphPanel.regressionView != null && graphPanel.regressionView.topSeparator != null) {
            graphPanel.regressionView.setSkinID(parity);
        }
    }

    /**
     * Draws the graph again, with the trace cleared.
     */
    public void refresh() {
        // Clearing tracePoint removes the marker and read-out that drawTrace paints. traceObject
        // is kept, so the next tap still prefers the last traced object.
        renderingView.tracePoint = null;
        renderingView.invalidate();
    }

    /**
     * Draws the functions again and keeps the trace.
     */
    public void refreshFunctionsOnly() {
        renderingView.invalidate();
    }

    /**
     * The graph-table layout (G-T): the table of the functions is shown below the graph.
     */
    public void refreshRounded() {
        if (graphPanel.tableView != null) {
            showPanel(graphPanel.tableView);
            // The table is rebuilt here (100 rows from TblStart in steps of ΔTbl) each time this
            // layout is chosen.
            renderingView.reloadTable();
        }
        refresh();
    }

    public void startRendering() {
        // While renderingEnabled is false, onDraw returns before drawing the frame. stopRendering
        // therefore needs no invalidate, and the next redraw after it draws no graph.
        renderingView.renderingEnabled = true;
        renderingView.invalidate();
    }

    public void stopRendering() {
        renderingView.renderingEnabled = false;
    }

    /**
     * Shows the regression view below the graph.
     */
    public void showRegression() {
        // With no regression view the argument is null, and showPanel then hides the table as
        // well.
        showPanel(graphPanel.regressionView);
    }

    /**
     * The graph alone: the panels are hidden.
     */
    public void showDefaultPage() {
        showPanel(null);
        // showPanel already recomputes panelShown. hideCALC recomputes it again from the panels'
        // new visibility.
        hideCALC();
    }

    /**
     * Closes the CALC view when it is open, otherwise the graph.
     */
    public void dismiss(Object sender) {
        // A first dismiss closes only the CALC view; a second one closes the whole graph.
        if (graphPanel.isCALCShown()) {
            hideCALC();
            return;
        }
        close(sender);
    }

    public void close(Object sender) {
        // CALC is closed and the trace dropped before this view leaves its parent, so reopening
        // the graph starts with no CALC view and no marker.
        hideCALC();
        renderingView.tracePoint = null;
        setVisibility(View.GONE);
        ViewUtils.removeFromParent(this);
    }

    /**
     * Makes panel the visible one of the table and regression views (null hides both), and gives
     * the graph the upper part of the view while a panel is shown.
     */
    void showPanel(View panel) {
        // Only panels whose parent is this layout are touched. A table removed by
        // RenderingView.dismiss is skipped and keeps its own visibility.
        View[] panels = {graphPanel.tableView, graphPanel.regressionView};
        for (View view : panels) {
            if (view == null || view.getParent() != this) {
                continue;
            }
            if (view == panel) {
                // A height of 0 with MATCH_CONSTRAINT_PERCENT makes the height a fraction of this
                // layout. Top and bottom constraints with vertical bias 1 pin the panel to the
                // bottom. With graphShare 0.5 the panel gets 1 - 0.5 = 0.5 of the height.
                LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
                params.topToTop = LayoutParams.PARENT_ID;
                params.bottomToBottom = LayoutParams.PARENT_ID;
                params.verticalBias = 1.0f;
                params.matchConstraintPercentHeight = 1.0f - graphShare();
                params.matchConstraintDefaultHeight = LayoutParams.MATCH_CONSTRAINT_PERCENT;
                view.setLayoutParams(params);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        // panelShown makes graphHeight shrink the graph frame to the upper share. invalidate
        // redraws it at the new size.
        renderingView.panelShown = panel != null;
        renderingView.invalidate();
    }

    /**
     * The part of the height the graph keeps while a panel is shown.
     */
    float graphShare() {
        // A sizeRatio outside the open range (0, 1), such as 0, 1 or 1.2, falls back to 0.5, so
        // graph and panel each keep part of the height.
        return (renderingView.sizeRatio > 0.0f && renderingView.sizeRatio < 1.0f) ? renderingView.sizeRatio : 0.5f;
    }

    void showCALC(GraphingFoundation.GraphObject function) {
        GraphingCALCView calcView = graphPanel.calcView;
        if (calcView == null) {
            return;
        }
        // The view is attached and the setup listener called only on the first open. Later calls
        // while it is open only switch the function.
        if (!graphPanel.isCALCShown()) {
            calcView.show(this);
            if (!calcSetupDone) {
                calcSetupDone = true;
                if (calcSetupListener != null) {
                    calcSetupListener.onSetup(calcView);
                }
            }
        }
        // panelShown is set so the graph is drawn in the upper share while the CALC view covers
        // the rest.
        renderingView.panelShown = true;
        // The color goes through colorOf, so it is the palette color of the current skin when the
        // function has a color index in range.
        calcView.setFunction(function.name, renderingView.colorOf(function), function);
    }

    void hideCALC() {
        if (graphPanel.isCALCShown()) {
            graphPanel.calcView.hide(this);
        }
        // The && terms bind before ||. The table counts only while it is visible and attached
        // here, the regression view only needs to be visible, and with neither the graph gets the
        // full height again.
        renderingView.panelShown = graphPanel.tableView != null && graphPanel.tableView.getVisibility() == View.VISIBLE
                && graphPanel.tableView.getParent() == this
                || graphPanel.regressionView != null && graphPanel.regressionView.getVisibility() == View.VISIBLE;
        renderingView.invalidate();
    }

    /**
     * Moves the CALC view to the previous (-1) or next (1) function of the graph and computes its rows.
     */
    void selectNextFunction(int direction) {
        GraphingCALCView calcView = graphPanel.calcView;
        if (calcView == null || renderingView.graphCore == null) {
            return;
        }
        ArrayList<GraphingFoundation.GraphObject> curves = new ArrayList<>();
        // Only enabled curves among the basic objects are cycled, in getBasicObjects order. Aux
        // and graph objects are never chosen.
        for (GraphingFoundation.GraphObject obj : renderingView.graphCore.getBasicObjects()) {
            if (obj instanceof GraphingFoundation.CurveObject && !((GraphingFoundation.CurveObject) obj).isDisabled()) {
                curves.add(obj);
            }
        }
        if (curves.isEmpty()) {
            return;
        }
        // indexOf gives -1 when the CALC function is not in the list (none yet, or now disabled).
        // Adding size keeps the sum non-negative before the modulo. With 3 curves: from index 2
        // going +1 gives (2+1+3)%3 = 0, from 0 going -1 gives (0-1+3)%3 = 2, and from -1 going +1
        // gives 0.
        int index = curves.indexOf(calcView.currentFunction);
        index = (index + direction + curves.size()) % curves.size();
        showCALC(curves.get(index));
        // calculate runs after showCALC has set the new function, so the rows are computed for the
        // curve just selected.
        calculate();
    }

    /**
     * The CALC view's computation for its function: in value mode, the rows after the input get
     * the trace read-out at the input (Y= and dy/dx= for a function); in integral mode the third
     * row gets ∫dx from Lower to Upper. Returns the [label, value] pairs, or null when an input
     * does not evaluate.
     */
    public ArrayList calculate() {
        GraphingCALCView calcView = graphPanel.calcView;
        RenderingView view = renderingView;
        // view.core compiles the typed inputs, and the graph core it carries (set by setCore)
        // computes the rows.
        if (calcView == null || calcView.currentFunction == null || view.core == null) {
            return null;
        }
        // evaluateText writes error only on failure, so after two evaluations it still holds
        // success only if both inputs evaluated.
        MutableInt error = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getValue());
        ArrayList results;
        int firstResultRow;
        if (calcView.getCalcMode() == GraphCALCMode.GraphCALCModeIntg) {
            double lower = evaluateText(view.core, cellText(calcView.integralTable, 0), error);
            double upper = evaluateText(view.core, cellText(calcView.integralTable, 1), error);
            if (error.value != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return null;
            }
            // firstResultRow 2 leaves the Lower and Upper input rows untouched and writes the
            // integral rows after them.
            results = view.graphCore.getIntegralInfo(calcView.currentFunction, lower, upper, 1e-5, error);
            firstResultRow = 2;
        } else {
            double x = evaluateText(view.core, cellText(calcView.valueTable, 0), error);
            if (error.value != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return null;
            }
            results = view.graphCore.getTraceInfo(calcView.currentFunction, x, error);
            // traceAt moves the graph's marker to the same input, so the graph and the CALC rows
            // show the same point.
            view.traceAt(calcView.currentFunction, x);
            firstResultRow = 1;
        }
        MathTableView table = calcView.activeTable;
        if (results != null && table != null) {
            // Writing stops at whichever runs out first, results or table cells. For example, two
            // results in value mode on a three-row table go to rows 1 and 2.
            for (int i = 0; i < results.size() && firstResultRow + i < table.getCellCount(); i++) {
                ArrayList pair = (ArrayList) results.get(i);
                MathTableView.MathCellRecord cell = table.getCell(firstResultRow + i);
                cell.Header = (String) pair.get(0);
                Object value = pair.get(1);
                String text = "";
                // Real numbers are rounded to 10 significant digits by formatNumber. Other
                // MCObjects use their full string, and a value that is not an MCObject leaves the
                // cell text empty.
                if (value instanceof MCObject) {
                    MCObject number = (MCObject) value;
                    text = (number.isReal()) ? RenderingView.formatNumber(number.Number.toDouble()) : number.toFullString();
                }
                cell.MathString = new EditableMathString(text);
            }
            // refreshAdapter is called once, after all the cells are written, so the table shows
            // the new headers and values.
            table.refreshAdapter();
        }
        // The results are returned even when no active table exists to show them.
        return results;
    }

    static String cellText(MathTableView table, int row) {
        // A missing table, a row past the last cell and a cell without a MathString all read as
        // the empty string rather than failing.
        if (table == null || row >= table.getCellCount() || table.getCell(row).MathString == null) {
            return "";
        }
        return table.getCell(row).MathString.getText();
    }

    /**
     * The real value of an entered expression; error gets the code when it does not evaluate to
     * a number.
     */
    static double evaluateText(TokenEvaluator core, String text, MutableInt error) {
        CObject.Expression expr = new CObject.Expression();
        expr.editor = new CObject.Editor(text);
        // The text is compiled with flagged parse options and then evaluated in a fresh state. A
        // failure at either step returns NaN with error set.
        CUtility.ErrorCondition result = core.compile(expr, expr.editor, CalculationCoreBase.ParseOptions.createFlagged());
        if (result != CUtility.ErrorCondition.TI_SUCCESS) {
            error.value = result.getValue();
            return Double.NaN;
        }
        CObject.ResultValue value = core.evaluate(expr, CalculationCoreBase.StateFlag.create());
        if (value == null || value.error != CUtility.ErrorCondition.TI_SUCCESS || value.getValue() == null
                || !value.getValue().isNumeric()) {
            // An evaluation error keeps its own code. A null result, or a value that is not
            // numeric, reports TI_ERROR_DATA_TYPE.
            error.value = (value != null && value.error != CUtility.ErrorCondition.TI_SUCCESS)
                    ? value.error.getValue() : CUtility.ErrorCondition.TI_ERROR_DATA_TYPE.getValue();
            return Double.NaN;
        }
        return value.getValue().Number.toDouble();
    }

    /**
     * The canvas view of the graph. On each draw it samples every object of the graph core
     * (basic, aux and graph objects) for the current window, builds the paths of changed curves
     * and draws each object with its GraphDrawing drawer, over the grid and axes. A tap traces the
     * nearest point, a drag pans and a pinch zooms the window.
     */
    public static class RenderingView extends View {
        /**
         * The part of the height the graph keeps while a panel is shown below it.
         */
        public float sizeRatio = 0.5f;
        /**
         * Receives the RuntimeException of a failed render pass. Without a listener the error is
         * dropped and the partly drawn frame is shown.
         */
        public RenderListener renderListener;
        public EventListener eventListener;
        /**
         * The kind of the Y= functions: FunctionObject, ParametricFunction, PolarFunction or
         * SequenceFunction. It names the table's first column.
         */
        public Class objectClass = GraphingFoundation.FunctionObject.class;
        /**
         * The MainTableView this view fills with the table of the functions.
         */
        public View tableView;

        /**
         * Set by GraphingView.setupViews. A RenderingView made elsewhere has no owner, and every
         * use checks for null.
         */
        GraphingView owner;
        TokenEvaluator core;
        /**
         * Always set together with core by setCore, from core.graphingCore. When it is null,
         * drawing, gestures and tracing all return early.
         */
        GraphingCore graphCore;
        boolean coreTable;
        boolean renderingEnabled = true;
        boolean panelShown;
        /**
         * Both flags are volatile, so isBusy and isRendering report the latest value. busy covers
         * only the object-drawing loop, rendering covers the whole pass.
         */
        volatile boolean busy;
        volatile boolean rendering;
        /**
         * Starts at 1 (dark), matching the dark palette the constructor loads and the initial
         * black background.
         */
        int skin = 1;
        int backgroundColor = Color.BLACK, axisColor = Color.WHITE, gridColor = 0x40FFFFFF;
        /**
         * Indexed by a graph object's color index in colorOf; setSkin refills it with the palette
         * for the new skin.
         */
        final ArrayList<Integer> colors = new ArrayList<>();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * The frame size of the last render pass. A change makes drawObject rebuild every curve's
         * paths. Both start at 0, so the first pass always counts as resized.
         */
        int builtWidth, builtHeight;
        /**
         * Reused between draws and reallocated only when the width or graph height changes. render
         * clears it with the background color first.
         */
        Bitmap frame;
        GraphingFoundation.TracePoint tracePoint;
        /**
         * The object of the last non-null trace, passed to traceObjects so a tap prefers it. It
         * survives a cleared tracePoint.
         */
        GraphingFoundation.GraphObject traceObject;

        GestureDetector gestureDetector;
        ScaleGestureDetector scaleDetector;

        public RenderingView(Context context) {
            super(context);
            // The dark palette matches the default skin of 1.
            loadStdColors(colors, 1);
            textPaint.setTextSize(ViewUtils.dpToPx(12.0f));
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    onTap(e.getX(), e.getY());
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // moving a finger left gives a positive dx. pan then moves the window right,
                    // and the graph follows the finger.
                    pan(distanceX, distanceY);
                    return true;
                }
            });
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Spreading the fingers gives a factor above 1, which zoom divides the span
                    // by, so the graph zooms in.
                    zoom(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
                    return true;
                }
            });
        }

        /**
         * The standard colors: entry 0 is the foreground, and entry i the default color of Y= slot
         * i and of stat plot i. parity 0 gives the colors for the light skin, 1 for the dark.
         */
        public static void loadStdColors(ArrayList<Integer> out, int parity) {
            // Both palettes have 16 entries, so colorOf accepts indices 0 to 15 in either skin.
            // Entry i of one palette is the counterpart of entry i in the other.
            int[] light = {0xFF202020, 0xFF1E64DC, 0xFFDC2828, 0xFF1E9632, 0xFFC81EB4, 0xFFE6820A, 0xFF96501E,
                    0xFF14286E, 0xFF2E9AD8, 0xFFB4A000, 0xFF7A7A7A, 0xFF0A6428, 0xFF6E28B4, 0xFF148C8C, 0xFFE0507C,
                    0xFF505050};
            int[] dark = {0xFFF0F0F0, 0xFF5A9CFF, 0xFFFF5A5A, 0xFF5AD26E, 0xFFF064DC, 0xFFFFAA3C, 0xFFD28C5A,
                    0xFF8C9CFF, 0xFF78D2FF, 0xFFFFF064, 0xFFB4B4B4, 0xFF46B464, 0xFFB478FF, 0xFF50D2D2, 0xFFFF8CB4,
                    0xFFD2D2D2};
            out.clear();
            // Any even parity selects light and any other value dark; for example -1 % 2 is -1, so
            // -1 selects dark.
            for (int color : (parity % 2 == 0) ? light : dark) {
                out.add(color);
            }
        }

        public void setCore(TokenEvaluator core) {
            this.core = core;
            // A null core clears both fields, and the next draw then shows no graph.
            this.graphCore = (core != null) ? core.graphingCore : null;
        }

        /**
         * This view serves the table view: the table is shown and filled from the functions.
         */
        public void setCoreTable(boolean coreTable) {
            this.coreTable = coreTable;
            // Only a MainTableView is shown and wired. Its refresh button rebuilds the table
            // through reloadTable.
            if (coreTable && tableView instanceof MainTableView) {
                final MainTableView table = (MainTableView) tableView;
                table.setVisibility(View.VISIBLE);
                if (table.refreshButton != null) {
                    table.refreshButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            reloadTable();
                        }
                    });
                }
            }
            // The calculator shows the table in its display (CalculatorFragment.showGraphView):
            // this view only computes it, so it draws nothing and lets touches through to the keys.
            if (coreTable && owner != null) {
                // Passing false later does not undo this: the view stays GONE and the owner keeps
                // no background.
                setVisibility(View.GONE);
                owner.setBackground(null);
            }
        }

        void setSkin(int parity) {
            skin = parity;
            loadStdColors(colors, parity);
            // The light and dark grids are translucent black and white (alpha 0x30 and 0x40), so a
            // background image shows through them.
            if (parity % 2 == 0) {
                backgroundColor = Color.WHITE;
                axisColor = 0xFF404040;
                gridColor = 0x30000000;
            } else {
                backgroundColor = Color.BLACK;
                axisColor = 0xFFE0E0E0;
                gridColor = 0x40FFFFFF;
            }
            invalidate();
        }

        public boolean isBusy() {
            return busy;
        }

        /**
         * True only while a render pass runs.
         */
        public boolean isRendering() {
            return rendering;
        }

        /**
         * Puts the table away and drops the trace.
         */
        public void dismiss() {
            // The table is detached from its parent, so showPanel and hideCALC skip it afterwards.
            tracePoint = null;
            if (tableView != null) {
                ViewUtils.removeFromParent(tableView);
            }
        }

        /**
         * Keys from the CALC keyboard, before the CALC view gets them: Enter computes the CALC
         * view's values.
         */
        public void handleKey(View sender, String key) {
            // Any other key, or Enter while CALC is closed, is ignored here.
            if ("Enter".equals(key) && owner != null && owner.graphPanel.isCALCShown()) {
                owner.calculate();
            }
        }

        int colorOf(GraphingFoundation.GraphObject obj) {
            Integer index = obj.getColorIndex();
            // An index in range picks the color from the current skin's palette, so it follows
            // setSkin. Otherwise, for example with no index or index 20 of 16, the object's own
            // color is used.
            if (index != null && index >= 0 && index < colors.size()) {
                return colors.get(index);
            }
            return obj.getColor();
        }

        int graphHeight() {
            // With a panel shown, a 1000-pixel view and a share of 0.5, the graph is 500 pixels
            // high. Without an owner, sizeRatio is used as it is, with no range check.
            return panelShown ? (int) (getHeight() * (owner != null ? owner.graphShare() : sizeRatio)) : getHeight();
        }

        GraphingFoundation.ViewScale viewScale(int width, int height) {
            // Data units per pixel on each axis. For example, x from -10 to 10 over 400 pixels
            // gives 0.05. Math.max keeps a 0-sized view from dividing by zero.
            return new GraphingFoundation.ViewScale((graphCore.xMax - graphCore.xMin) / Math.max(width, 1),
                    (graphCore.yMax - graphCore.yMin) / Math.max(height, 1));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (graphCore != null && w > 0 && h > 0) {
                // The core gets the full view size, not graphHeight, and only when both sides are
                // positive.
                graphCore.setViewSize(w, h);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (!renderingEnabled || graphCore == null) {
                return;
            }
            // GraphDrawing maps onto the whole canvas, so the graph is drawn into a frame of its own
            // size and then onto the view.
            int height = graphHeight();
            if (getWidth() <= 0 || height <= 0) {
                return;
            }
            // The bitmap is kept across draws as long as its size matches the width and graph
            // height.
            if (frame == null || frame.getWidth() != getWidth() || frame.getHeight() != height) {
                frame = Bitmap.createBitmap(getWidth(), height, Bitmap.Config.ARGB_8888);
            }
            render(new Canvas(frame), getWidth(), height);
            // The frame is drawn at the top left. Below it, where a panel sits, this view draws
            // nothing.
            canvas.drawBitmap(frame, 0, 0, null);
            // The CALC recompute runs after the frame is drawn and at most once per
            // setNeedCalculation(true). The flag is cleared even when CALC is closed, so opening
            // CALC later does not recompute from it.
            if (owner != null && owner.graphPanel.needCalculation) {
                owner.graphPanel.needCalculation = false;
                if (owner.graphPanel.isCALCShown()) {
                    owner.calculate();
                }
            }
        }

        /**
         * One render pass onto canvas, for a graph of width by height pixels.
         */
        public void render(Canvas canvas, int width, int height) {
            if (graphCore == null || width <= 0 || height <= 0) {
                return;
            }
            // rendering is reset in finally, so it is false again even after an exception.
            rendering = true;
            try {
                GraphingCore g = graphCore;
                // The bounds are read once, so the grid, objects and trace of one pass use the
                // same window even if setBounds runs during the pass.
                double xMin = g.xMin, xMax = g.xMax, yMin = g.yMin, yMax = g.yMax;

                paint.reset();
                paint.setAntiAlias(true);
                canvas.drawColor(backgroundColor);
                drawBackgroundImage(canvas, width, height);
                drawGridAndAxes(canvas, width, height, xMin, xMax, yMin, yMax);

                GraphDrawing.DrawContext context = new GraphDrawing.DrawContext();
                context.canvas = canvas;
                context.paint = paint;
                context.size = new SizeD(width, height);
                context.colors = colors;
                context.xMin = xMin;
                context.xMax = xMax;
                context.yMin = yMin;
                context.yMax = yMax;

                GraphingCore.Viewport viewport = new GraphingCore.Viewport(xMin, yMin, xMax, yMax);
                // The core's sample counts follow the frame size in pixels.
                g.xSamples = width;
                g.ySamples = height;
                // A change of width or height since the last pass makes every curve rebuild its
                // paths in drawObject.
                boolean resized = width != builtWidth || height != builtHeight;
                builtWidth = width;
                builtHeight = height;

                busy = true;
                // Lists are copied before drawing. Later objects are drawn over earlier ones:
                // basic first, then aux, then graph objects, then the points.
                ArrayList<GraphingFoundation.GraphObject> objects = new ArrayList<>(g.getBasicObjects());
                objects.addAll(g.getAuxObjects());
                objects.addAll(g.getGraphObjects());
                for (GraphingFoundation.GraphObject obj : objects) {
                    drawObject(obj, context, viewport, resized, width, height);
                }
                for (GraphingFoundation.PointObject point : new ArrayList<>(g.getGraphPoints())) {
                    if (!point.hidden) {
                        GraphDrawing.drawPointMarker(point, context);
                    }
                }
                busy = false;

                // The trace is drawn last, over every object, and outside the busy span.
                drawTrace(canvas, context);
            } catch (RuntimeException e) {
                busy = false;
                if (renderListener != null) {
                    renderListener.onError(this, e);
                }
            } finally {
                rendering = false;
            }
        }

        /**
         * Samples a curve for the viewport (only what changed is sampled again), builds its paths
         * when needed, and draws the object.
         */
        void drawObject(GraphingFoundation.GraphObject obj, GraphDrawing.DrawContext context,
                        GraphingCore.Viewport viewport, boolean resized, int width, int height) {
            if (obj == null || obj.hidden) {
                return;
            }
            // An inactive stat plot is skipped just like a hidden object.
            if (obj instanceof GraphingFoundation.StatPlot && ((GraphingFoundation.StatPlot) obj).inactive) {
                return;
            }
            if (obj instanceof GraphingFoundation.CurveObject) {
                GraphingFoundation.CurveObject curve = (GraphingFoundation.CurveObject) obj;
                if (curve.isDisabled()) {
                    return;
                }
                // Sampling runs every pass for each enabled curve. Paths are rebuilt only when the
                // curve changed, the frame was resized or no paths exist yet; otherwise the paths
                // built earlier are drawn.
                sample(curve, viewport);
                if (curve.isChanged() || resized || curve.getPaths() == null) {
                    GraphDrawing.drawSampleCurve(curve, width, height);
                }
            }
            // Every visible object that is not skipped, curve or not, is drawn through
            // dispatchDraw.
            GraphDrawing.dispatchDraw(obj, context);
        }

        /**
         * Functions are sampled over the window's x range, parametric curves over Tmin..Tmax,
         * polar ones over θmin..θmax and sequences over PlotStart..PlotEnd.
         */
        void sample(GraphingFoundation.CurveObject curve, GraphingCore.Viewport viewport) {
            GraphingCore g = graphCore;
            if (curve instanceof GraphingFoundation.FunctionObject) {
                // A function gets an x-range pass and then a y-range pass. sampleFunction runs
                // only when the curve's data has estimates. The other kinds take their parameters
                // from graph core fields, and a CurveObject of any other class is not sampled
                // here.
                g.dragCartesian(curve, viewport.minX, viewport.maxX, viewport);
                g.dragCartesianScaled(curve, viewport.minY, viewport.maxY, viewport);
                if (curve.getData().hasEstimates) {
                    g.sampleFunction(curve);
                }
            } else if (curve instanceof GraphingFoundation.ParametricFunction) {
                g.dragParametric(curve, g.startAngle, g.maxRadius, g.stepSize, viewport);
            } else if (curve instanceof GraphingFoundation.PolarFunction) {
                g.dragPolar(curve, g.startTheta, g.fullCircle, g.degToRad, viewport);
            } else if (curve instanceof GraphingFoundation.SequenceFunction) {
                g.dragSequence(curve, g.unitScale, g.zoomSpeed, g.sizeScale, viewport);
            }
        }

        void drawBackgroundImage(Canvas canvas, int width, int height) {
            Bitmap image = graphCore.backgroundImage;
            if (image == null || image.getWidth() <= 0 || image.getHeight() <= 0) {
                return;
            }
            Rect target;
            // With backgroundFill the image is stretched over the whole graph area.
            if (graphCore.backgroundFill) {
                target = new Rect(0, 0, width, height);
            } else {
                // Fitted inside the graph with its proportions kept, centered.
                double scale = Math.min((double) width / image.getWidth(), (double) height / image.getHeight());
                // For example, a 200x100 image in a 400x400 graph: scale = min(2, 4) = 2, size
                // 400x200, target (0, 100, 400, 300).
                int w = (int) (image.getWidth() * scale), h = (int) (image.getHeight() * scale);
                target = new Rect((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
            }
            canvas.drawBitmap(image, null, target, null);
        }

        /**
         * A tick spacing of 1, 2 or 5 times a power of ten giving about eight ticks over span.
         */
        static double tickStep(double span) {
            double raw = Math.abs(span) / 8.0;
            // A span of 0 or NaN fails raw > 0, and an infinite span is caught too; both give a
            // step of 1.
            if (!(raw > 0.0) || Double.isInfinite(raw)) {
                return 1.0;
            }
            double power = Math.pow(10.0, Math.floor(Math.log10(raw)));
            double mantissa = raw / power;
            // For example, span 20: raw 2.5, power 1, mantissa 2.5, step 2. Span 0.37: raw
            // 0.04625, power 0.01, mantissa 4.625, step 0.05.
            return (mantissa < 1.5 ? 1.0 : mantissa < 3.5 ? 2.0 : mantissa < 7.5 ? 5.0 : 10.0) * power;
        }

        void drawGridAndAxes(Canvas canvas, int width, int height, double xMin, double xMax, double yMin, double yMax) {
            double xStep = tickStep(xMax - xMin), yStep = tickStep(yMax - yMin);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ViewUtils.dpToPx(0.75f));
            if (graphCore.showGrid) {
                paint.setColor(gridColor);
                // The first line sits at the smallest multiple of the step that is not below xMin.
                // For example, xMin -9.5 with step 2 gives ceil(-4.75) * 2 = -8.
                for (double x = Math.ceil(xMin / xStep) * xStep; x <= xMax; x += xStep) {
                    float px = GraphDrawing.toScreenX(canvas, x, xMin, xMax);
                    canvas.drawLine(px, 0, px, height, paint);
                }
                for (double y = Math.ceil(yMin / yStep) * yStep; y <= yMax; y += yStep) {
                    float py = GraphDrawing.toScreenY(canvas, y, yMin, yMax);
                    canvas.drawLine(0, py, width, py, paint);
                }
            }
            // The axis positions are computed even when the axes are hidden, because the labels
            // are placed by them.
            float xAxis = GraphDrawing.toScreenY(canvas, 0.0, yMin, yMax);
            float yAxis = GraphDrawing.toScreenX(canvas, 0.0, xMin, xMax);
            if (graphCore.showAxes) {
                paint.setColor(axisColor);
                paint.setStrokeWidth(ViewUtils.dpToPx(1.0f));
                // Each axis is drawn only when 0 lies inside the window on the other axis.
                if (yMin <= 0.0 && 0.0 <= yMax) {
                    canvas.drawLine(0, xAxis, width, xAxis, paint);
                }
                if (xMin <= 0.0 && 0.0 <= xMax) {
                    canvas.drawLine(yAxis, 0, yAxis, height, paint);
                }
            }
            if (graphCore.showLabels) {
                textPaint.setColor(axisColor);
                // X labels sit one text height below the x-axis but stay between one text height
                // from the top and 2 pixels above the bottom. When the axis is out of view they
                // stick to that edge.
                float labelY = Math.max(textPaint.getTextSize(), Math.min(height - 2.0f, xAxis + textPaint.getTextSize()));
                // Y labels sit 3 pixels right of the y-axis, kept between 2 pixels from the left
                // and three text heights from the right edge.
                float labelX = Math.max(2.0f, Math.min(width - textPaint.getTextSize() * 3, yAxis + 3.0f));
                for (double x = Math.ceil(xMin / xStep) * xStep; x <= xMax; x += xStep) {
                    // The label at 0 is skipped. The tolerance catches tick values near 0, such as
                    // -8 + 4 * 2 computed in floating point.
                    if (Math.abs(x) < xStep * 1e-6) {
                        continue;
                    }
                    canvas.drawText(formatNumber(x), GraphDrawing.toScreenX(canvas, x, xMin, xMax) + 2.0f, labelY, textPaint);
                }
                for (double y = Math.ceil(yMin / yStep) * yStep; y <= yMax; y += yStep) {
                    if (Math.abs(y) < yStep * 1e-6) {
                        continue;
                    }
                    canvas.drawText(formatNumber(y), labelX, GraphDrawing.toScreenY(canvas, y, yMin, yMax) - 2.0f, textPaint);
                }
            }
        }

        /**
         * A value rounded to 10 significant digits, written as the calculator writes numbers.
         */
        static String formatNumber(double value) {
            // Uppercase %G would write NAN or INFINITY, which parseDouble does not read back, so
            // these values skip the rounding step.
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                return MCObject.fromReal(value).toFullString();
            }
            // Locale.US makes the decimal separator a period for parseDouble. For example, 0.1 +
            // 0.2 formats as 0.3000000000 and parses back as 0.3.
            return MCObject.fromReal(Double.parseDouble(String.format(Locale.US, "%.10G", value))).toFullString();
        }

        /**
         * The traced point is marked, and its coordinates are written at the top left: X and Y,
         * or R and θ under PolarGC, after the point's kind when it has one.
         */
        void drawTrace(Canvas canvas, GraphDrawing.DrawContext context) {
            // Read once into a local variable, so the whole method works on one trace point.
            GraphingFoundation.TracePoint point = tracePoint;
            if (point == null) {
                return;
            }
            // The marker takes its object's palette color; a point with no owner uses the axis
            // color.
            int color = (point.owner != null) ? colorOf(point.owner) : axisColor;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(color);
            paint.setStrokeWidth(ViewUtils.dpToPx(1.5f));
            float px = GraphDrawing.toScreenX(canvas, point.x, context.xMin, context.xMax);
            float py = GraphDrawing.toScreenY(canvas, point.y, context.yMin, context.yMax);
            canvas.drawCircle(px, py, ViewUtils.dpToPx(5.0f), paint);

            String text;
            // θ comes from atan2, in radians between -π and π. For example, the point (0, 2) shows
            // R=2 and θ=1.570796327.
            if (graphCore.polarCoordinates) {
                text = String.format("R=%s  \u03b8=%s", formatNumber(Math.hypot(point.x, point.y)),
                        formatNumber(Math.atan2(point.y, point.x)));
            } else {
                text = String.format("X=%s  Y=%s", formatNumber(point.x), formatNumber(point.y));
            }
            // The kind is put in front of the coordinates, for example Zero followed by the X and
            // Y values.
            String kind = indicatorName(point.indicator);
            if (kind != null) {
                text = kind + "  " + text;
            }
            textPaint.setColor(axisColor);
            canvas.drawText(text, ViewUtils.dpToPx(6.0f), textPaint.getTextSize() + ViewUtils.dpToPx(4.0f), textPaint);
        }

        static String indicatorName(GraphingFoundation.GPointIndicatorType indicator) {
            if (indicator == null) {
                return null;
            }
            String name;
            switch (indicator) {
                case GPointIndicatorIntersection:
                    name = "Intersection";
                    break;
                case GPointIndicatorSeparator:
                    name = "Bound";
                    break;
                case GPointIndicatorOxIntersection:
                    name = "Zero";
                    break;
                case GPointIndicatorOyIntersection:
                    name = "Y-Intercept";
                    break;
                case GPointIndicatorVertex:
                    name = "Vertex";
                    break;
                case GPointIndicatorMin:
                    name = "Minimum";
                    break;
                case GPointIndicatorMax:
                    name = "Maximum";
                    break;
                // Any indicator type not listed above reads as Critical.
                default:
                    name = "Critical";
                    break;
            }
            // The English name is passed through the translator when one is set.
            return (GraphingFoundation.translator != null) ? GraphingFoundation.translator.translate(name, null) : name;
        }

        double toDataX(float px) {
            // For example, 400 pixels wide with x from -10 to 10: px 100 gives -10 + 0.25 * 20 =
            // -5.
            return graphCore.xMin + px / Math.max(getWidth(), 1) * (graphCore.xMax - graphCore.xMin);
        }

        double toDataY(float py) {
            // Y grows upward in data but downward on screen, so the offset is taken from yMax. The
            // graph height is used because the frame covers only that part of the view.
            return graphCore.yMax - py / Math.max(graphHeight(), 1) * (graphCore.yMax - graphCore.yMin);
        }

        /**
         * Traces at the data point (x, y): a special point of a nearby object (a root, an extremum,
         * an intersection ...) when there is one, otherwise the nearest point of an object on
         * the vertical line at x. Returns the traced point, or null.
         */
        public GraphingFoundation.TracePoint trace(double x, double y) {
            if (graphCore == null) {
                return null;
            }
            GraphingFoundation.ViewScale scale = viewScale(getWidth(), graphHeight());
            GraphingFoundation.TracePoint best = null;
            // The first TracePoint from traceObjects, which starts from the last traced object in
            // selected mode, is taken as it comes.
            for (Object o : graphCore.traceObjects(x, y, scale, traceObject, GraphingCore.GCoreTraceMode.GCoreTraceSelected)) {
                if (o instanceof GraphingFoundation.TracePoint) {
                    best = (GraphingFoundation.TracePoint) o;
                    break;
                }
            }
            if (best == null) {
                // Otherwise, among the points at the tap, the one whose y is closest to the tapped
                // y wins. Of two equal distances the first one is kept.
                for (Object o : graphCore.getObjectsAt(x, y, scale)) {
                    if (o instanceof GraphingFoundation.TracePoint
                            && (best == null || Math.abs(((GraphingFoundation.TracePoint) o).y - y) < Math.abs(best.y - y))) {
                        best = (GraphingFoundation.TracePoint) o;
                    }
                }
            }
            // A tap that finds nothing clears the marker but leaves traceObject as it was.
            setTrace(best);
            return best;
        }

        /**
         * Traces obj at parameter x: the point of the curve there (x, T, θ or n). A point of obj
         * snapped to at the same x (a zero, an intersection ...) keeps its kind.
         */
        public GraphingFoundation.TracePoint traceAt(GraphingFoundation.GraphObject obj, double x) {
            GraphingFoundation.TracePoint point = null;
            if (obj instanceof GraphingFoundation.CurveObject && graphCore != null) {
                ArrayList<GraphingFoundation.TracePoint> stack = new ArrayList<>();
                graphCore.collectPointsAt((GraphingFoundation.CurveObject) obj, x, 0.0,
                        viewScale(getWidth(), graphHeight()), false, stack);
                for (GraphingFoundation.TracePoint p : stack) {
                    // Only a point owned by obj itself is taken, the first one in the stack.
                    if (p.owner == obj) {
                        point = p;
                        break;
                    }
                }
                // Parameters are compared after rounding to 10 significant digits, so a typed 1.5
                // matches a traced 1.4999999999999998. The current point's kind is then kept, and
                // other becomes the second object of that point.
                if (point != null && tracePoint != null && (tracePoint.owner == obj || tracePoint.other == obj)
                        && formatNumber(tracePoint.parameter).equals(formatNumber(x))) {
                    point.indicator = tracePoint.indicator;
                    point.other = (tracePoint.owner == obj) ? tracePoint.other : tracePoint.owner;
                }
            }
            // No point, for example obj is not a curve, clears the marker.
            setTrace(point);
            return point;
        }

        void setTrace(GraphingFoundation.TracePoint point) {
            tracePoint = point;
            if (point != null) {
                // traceObject changes only on a non-null trace, so clearing the trace keeps the
                // object preferred by the next tap.
                traceObject = point.owner;
            }
            invalidate();
        }

        void onTap(float px, float py) {
            if (graphCore == null) {
                return;
            }
            GraphingFoundation.TracePoint point = trace(toDataX(px), toDataY(py));
            if (point != null && point.owner instanceof GraphingFoundation.CurveObject && owner != null
                    && owner.graphPanel.calcView != null) {
                owner.showCALC(point.owner);
                GraphingCALCView calcView = owner.graphPanel.calcView;
                // Only value mode gets the input filled and computed. In integral mode a tap only
                // switches the CALC view to the tapped curve.
                if (calcView.getCalcMode() == GraphCALCMode.GraphCALCModeVal && calcView.valueTable.getCellCount() > 0) {
                    // The input is the point's parameter (x, T, θ or n), rounded like every other
                    // shown number.
                    calcView.valueTable.getCell(0).MathString = new EditableMathString(formatNumber(point.parameter));
                    owner.calculate();
                }
            }
        }

        /**
         * Moves the window by a drag of dx, dy pixels.
         */
        void pan(float dx, float dy) {
            if (graphCore == null) {
                return;
            }
            // For example, a 40-pixel drag on a 400-pixel-wide graph spanning 20 units shifts x by
            // 2. The vertical shift is scaled by the graph height, not the view height.
            double shiftX = dx / Math.max(getWidth(), 1) * (graphCore.xMax - graphCore.xMin);
            double shiftY = -dy / Math.max(graphHeight(), 1) * (graphCore.yMax - graphCore.yMin);
            graphCore.setBounds(graphCore.xMin + shiftX, graphCore.xMax + shiftX, graphCore.yMin + shiftY,
                    graphCore.yMax + shiftY, null, null, null, null);
            invalidate();
        }

        /**
         * Scales the window by 1/factor about the pixel (px, py).
         */
        void zoom(float px, float py, float factor) {
            // A factor of zero, below zero or NaN fails factor > 0 and leaves the window
            // unchanged.
            if (graphCore == null || !(factor > 0.0f)) {
                return;
            }
            double cx = toDataX(px), cy = toDataY(py);
            // The focus point keeps its data position. For example, x from -10 to 10 zoomed about
            // 0 with factor 2 becomes -5 to 5.
            graphCore.setBounds(cx + (graphCore.xMin - cx) / factor, cx + (graphCore.xMax - cx) / factor,
                    cy + (graphCore.yMin - cy) / factor, cy + (graphCore.yMax - cy) / factor, null, null, null, null);
            invalidate();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first. While a pinch is in progress the gesture
            // detector gets nothing, so a pinch neither pans nor taps. The event is always
            // reported as handled.
            scaleDetector.onTouchEvent(event);
            if (!scaleDetector.isInProgress()) {
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }

        /**
         * The table of the functions from TblStart in steps of ΔTbl: a first column of inputs (X,
         * T, θ or n) and, for each enabled function, a column of its values (two for a parametric
         * curve); a value that does not evaluate shows ERROR. labels gets the column names.
         */
        public ArrayList buildTable(int rowCount, ArrayList<String> labels) {
            ArrayList columns = new ArrayList();
            if (core == null || graphCore == null) {
                // Without a core the result is empty, and labels gets nothing.
                return columns;
            }
            // A missing or non-numeric TblStart or ΔTbl falls back to 0 and 1.
            double start = variableValue("TblStart", 0.0);
            double step = variableValue("\u0394Tbl", 1.0);

            String input = "X";
            if (objectClass == GraphingFoundation.ParametricFunction.class) {
                input = "T";
            } else if (objectClass == GraphingFoundation.PolarFunction.class) {
                input = "\u03b8";
            } else if (objectClass == GraphingFoundation.SequenceFunction.class) {
                input = "n";
            }
            MCObject.MCList inputs = new MCObject.MCList(rowCount);
            for (int row = 0; row < rowCount; row++) {
                // For example, TblStart 0 and ΔTbl 0.5 give inputs 0, 0.5, 1 and so on.
                inputs.getList().add(MCObject.fromReal(start + row * step));
            }
            columns.add(inputs);
            labels.add(input);

            // The step is used as the scale on both axes when points are collected.
            GraphingFoundation.ViewScale scale = new GraphingFoundation.ViewScale(step, step);
            for (GraphingFoundation.GraphObject obj : new ArrayList<>(graphCore.getBasicObjects())) {
                if (!(obj instanceof GraphingFoundation.CurveObject) || ((GraphingFoundation.CurveObject) obj).isDisabled()) {
                    continue;
                }
                boolean parametric = obj instanceof GraphingFoundation.ParametricFunction;
                MCObject.MCList xValues = new MCObject.MCList(rowCount), yValues = new MCObject.MCList(rowCount);
                for (int row = 0; row < rowCount; row++) {
                    ArrayList<GraphingFoundation.TracePoint> stack = new ArrayList<>();
                    graphCore.collectPointsAt((GraphingFoundation.CurveObject) obj, start + row * step, 0.0, scale, false, stack);
                    // The last point in the stack is used. When the stack is empty, that row of
                    // the column reads ERROR.
                    GraphingFoundation.TracePoint point = stack.isEmpty() ? null : stack.get(stack.size() - 1);
                    xValues.getList().add(point != null ? MCObject.fromReal(point.x) : new MCObject.MCString("ERROR"));
                    yValues.getList().add(point != null ? MCObject.fromReal(point.y) : new MCObject.MCString("ERROR"));
                }
                // A parametric curve adds an X column and a Y column with two labels, and any
                // other curve adds only its Y values. This keeps labels aligned one to one with
                // columns after the input column.
                if (parametric) {
                    columns.add(xValues);
                    labels.add(obj.name + "X");
                    labels.add(obj.name + "Y");
                } else {
                    labels.add(obj.name);
                }
                columns.add(yValues);
            }
            return columns;
        }

        /**
         * Falls back to otherwise when the variable is missing, has no value or is not numeric.
         */
        double variableValue(String name, double otherwise) {
            CObject.Variable variable = core.getVariable(name);
            if (variable == null || variable.getValue() == null || !variable.getValue().isNumeric()) {
                return otherwise;
            }
            return variable.getValue().Number.toDouble();
        }

        /**
         * Fills the table view's grid with buildTable; a selected cell is shown in the table's
         * math view with its column's name.
         */
        public void reloadTable() {
            if (!(tableView instanceof MainTableView)) {
                return;
            }
            final MainTableView table = (MainTableView) tableView;
            table.setVisibility(View.VISIBLE);
            if (core != null) {
                // The table gets the index of the core's fx mode, taken from the enum's
                // declaration order.
                table.fxModeIndex = core.fxMode.ordinal();
            }
            // The table is made visible even when it has no grid to fill.
            if (table.gridView == null) {
                return;
            }
            final ArrayList<String> labels = new ArrayList<>();
            // The grid always holds 100 rows.
            final ArrayList columns = buildTable(100, labels);
            table.gridView.columnLabels = labels;
            table.gridView.setDisplayObject(columns);
            // The listener is replaced on every reload and captures this reload's columns and
            // labels, so a selection reads the data the grid shows.
            table.gridView.listener = new MathGridView.GridListener() {
                @Override
                public void onSelectionChanged(Object grid, MathGridView.CellPosition position) {
                    // A position past the last column, or with no math view, is ignored, and so is
                    // a row outside that column.
                    if (position == null || table.mathView == null || position.getColumn() >= columns.size()) {
                        return;
                    }
                    ArrayList<MCObject> values = ((MCObject.MCList) columns.get(position.getColumn())).getList();
                    if (position.getRow() >= 0 && position.getRow() < values.size()) {
                        table.mathView.setHeader(labels.get(position.getColumn()) + "=");
                        table.mathView.setText(values.get(position.getRow()).toFullString());
                    }
                }

                @Override
                public void onCellSelected(Object grid, MathGridView.MathGridCellView view) {
                }
            };
            table.gridView.refresh();
        }
    }
}
