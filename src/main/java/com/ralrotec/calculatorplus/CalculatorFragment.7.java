package com.ralrotec.calculatorplus;

import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.util.SizeF;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.DataSavingCore;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingview.GraphingCALCView;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import com.calbelix.listener.KeyboardListener;
import com.calbelix.view.ButtonExView;
import com.calbelix.view.CompactKeyboardView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class CalculatorFragment extends CalculatorScreen implements
        CalculationCoreBase.CalcEventListener,
        MathEditorView.MoveGuard,
        MathTableView.Delegate,
        MathEditable.EditListener,
        ConfigView.ConfigListener,
        YVarConfigView.OnChangeListener,
        DocumentPage.ContentClickListener {


    Handler hideHandler;
    Runnable hideTask;

    Handler errorHandler;
    Runnable errorRunnable;

    @Override
    public void onStart(CObject.IndexedExpression index, CalculationCoreBase calcCore) {

        try {
            ButtonExView stopButton = (ButtonExView) staticKeyboard.findViewById(R.id.key42);
            objectHandler = index;
            // While a program runs, key 42 is relabelled STOP; onProgramEnd restores its label and
            // colour.
            stopButton.textColor = argbColor(1.0, 0.0, 1.0/3.0, 1.0);
            stopButton.setValues("STOP", stopButton.pickText(true));
            logFormatted("Program Start");
        } catch (Exception exc) {

        }
    }

    public void onError(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        // Clears the program table; does nothing while that table has not been created.
        if (this.programTableView == null) return;

        programTableView.tableView.clearCells();

        programTableView.tableView.refreshAdapter();
    }

    public void onCancel(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        CObject.ResultValue resultObj = output.result;
        // The label is filled in here when missing, because both branches below display it.
        if (resultObj.label == null || resultObj.text == null) {

            calculationCore.formatResult(resultObj);
        }
        String indentStr = "";

        // Positioned output needs both coordinates non-negative and an output-command source;
        // anything else is appended as a normal result cell.
        if (output.source != null && output.source.token.desc == CTokenSet.CTokenDesc.CTk_PR_Output && output.column >= 0.0f && output.row >= 0.0f) {

            if (this.programTableView == null) return;

            // Only rows below 7 and columns below 1024 are drawn; other positioned output is
            // dropped without any change to the table.
            if (output.row < 7.0f && output.column < 1024.0f) {

                // Pads with blank, non-editable cells until there are at least as many cells as
                // the target row, so the row has a cell to overwrite.
                while (this.programTableView.tableView.getCellCount() < output.row) {

                    MathTableView.MathCellRecord outputRecord = MathTableView.MathCellRecord.create(null, "", new EditableMathString(""), null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, null, false);
                    applyThemeColors(outputRecord);
                    this.programTableView.tableView.addCell(outputRecord, false);
                }
                // Row numbers are 1-based and count from the start of the last seven cells, so
                // with 10 cells and row 3 the index is max(10-7,0)+2 = 5; with 4 cells and row 3
                // it is 2.
                int index = Math.max(this.programTableView.tableView.getCellCount() - 7, 0) + (int) (output.row - 1.0f);
                // A row past the end falls back to the last cell, so the write always lands on an
                // existing cell.
                if (index >= this.programTableView.tableView.getCellCount()) {

                    index = this.programTableView.tableView.getCellCount() - 1;
                }
                MathTableView.MathCellRecord outputRecord = this.programTableView.tableView.getCell(index);
                // Each column step adds two spaces, and the float compare rounds fractional
                // columns up: column 2.5 runs for i = 0, 1 and 2, giving six spaces.
                for (int i = 0; (float) i < output.column; i += 1) {

                    indentStr += "  ";
                }
                String indentedText = indentStr + resultObj.label;
                // The existing cell is rewritten in place rather than replaced, so its position in
                // the table stays fixed; the ID and result are cleared so only the indented text
                // shows.
                outputRecord.ID = null;
                outputRecord.Header = "";
                outputRecord.MathString = new EditableMathString(indentedText);
                outputRecord.DrawInfo = null;
                outputRecord.DrawingType = GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint;
                outputRecord.Result = null;
                outputRecord.Editable = false;
                this.programTableView.tableView.selectLastRow(1);
            }
        } else {

            showProgramTable();
            MathTableView.MathCellRecord outputRecord = MathTableView.MathCellRecord.create(null, "", null, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, resultObj, false);
            applyThemeColors(outputRecord);
            this.programTableView.tableView.addCell(outputRecord, false);
            this.programTableView.tableView.selectLastRow(1);
        }
    }

    public void onEntryFailed(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        showProgramTable();

        MathTableView.MathCellRecord outputRecord;

        if (output.clearScreen) {

            programTableView.tableView.clearCells();
        }
        // Drops the oldest cells first until at most 30 remain, then one more is added below, so
        // the table holds at most 31 cells after this call.
        while (programTableView.tableView.getCellCount() > 30) {

            programTableView.tableView.removeCell(0, false);
        }
        // Prompt and input commands get an empty editable cell whose header is the prompt text;
        // all other strings become a read-only cell.
        if (output.source != null && (output.source.token.desc == CTokenSet.CTokenDesc.CTk_PR_Prompt || output.source.token.desc == CTokenSet.CTokenDesc.CTk_PR_Input)) {

            EditableMathString math = new EditableMathString("");
            outputRecord = MathTableView.MathCellRecord.create(null, output.text, math, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, true);
            applyThemeColors(outputRecord);
            programTableView.tableView.addCell(outputRecord, false);
            programTableView.tableView.refreshAdapter();
            if (errorHandler == null) {

                errorHandler = new Handler(Looper.getMainLooper());
            }
            if (errorRunnable == null) {

                // The runnable is built once and reused, so each prompt queues the same object and
                // a later prompt reuses the same scroll logic.
                errorRunnable = new Runnable() {

                    @Override
                    public void run() {

                        MathTableView tableView = programTableView.tableView;
                        int index = tableView.getCellCount() - 1;

                        // find the last editable cell, which takes the input
                        while (index >= 0 && !tableView.getCell(index).Editable) {

                            index -= 1;
                        }
                        MathTableView.CellPosition position = new MathTableView.CellPosition(0, index);
                        if (position.row < tableView.getCellCount()) {

                            tableView.getListView().smoothScrollToPosition(position.row);
                            tableView.scrollToCell(position, true);
                        }
                    }
                };
            }
            // The scroll runs 25 ms later on the main thread, after the new cell has been added
            // and the adapter refreshed.
            errorHandler.postDelayed(errorRunnable, 25);

        } else {

            outputRecord = MathTableView.MathCellRecord.create(null, "", new EditableMathString(output.text), null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, false);
            applyThemeColors(outputRecord);
            programTableView.tableView.addCell(outputRecord, false);
            programTableView.tableView.selectLastRow(1);
        }
    }

    public void onMenuOutput(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        this.programTableView.menuTitle.setText(output.text);

        // Items are labelled from 1, e.g. "1: Yes"; rows beyond the option count are blanked, and
        // options beyond the row count are not shown.
        for (int i = 0; i < this.programTableView.menuItems.size(); i += 1) {

            TextView view = this.programTableView.menuItems.get(i);

            if (i < output.options.size()) {

                view.setText(String.format(Locale.US, "%d: %s", i + 1, output.options.get(i)));

            } else {

                view.setText("");
            }
        }
        // A hide queued by scheduleHide is cancelled before showing the menu, otherwise it could
        // close this menu 25 ms after it opens.
        if (hideHandler != null && hideTask != null) {

            hideHandler.removeCallbacks(hideTask);
        }
        this.programTableView.menuView.setVisibility(View.VISIBLE);
        this.programTableView.menuView.setClickable(true);
    }

    public void onErrorOutput(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        showAlertOnMainThread("ERROR", calculationCore.errorMessage(output.error));
    }

    public void onGraphOutput(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        if (output.type == CalculationCoreBase.PCOutputType.PCOutputGraph) {

            handleCommandName("DispGraph", this);
        }

        if (output.type == CalculationCoreBase.PCOutputType.PCOutputTable) {

            handleCommandName("DispTable", this);
        }
    }

    @Override
    public void onOutput(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        // Result output is routed to onCancel and string output to onEntryFailed; table and graph
        // output share one handler.
        if (output.type == CalculationCoreBase.PCOutputType.PCOutputResult) {

            onCancel(output, calcCore); //ResultFound

        } else if (output.type == CalculationCoreBase.PCOutputType.PCOutputString) {

            onEntryFailed(output, calcCore);

        } else if (output.type == CalculationCoreBase.PCOutputType.PCOutputError) {

            onErrorOutput(output, calcCore);

        } else if (output.type == CalculationCoreBase.PCOutputType.PCOutputMenu) {

            onMenuOutput(output, calcCore);

        } else if (output.type == CalculationCoreBase.PCOutputType.PCOutputGraph) {

            onGraphOutput(output, calcCore);

        } else if (output.type == CalculationCoreBase.PCOutputType.PCOutputTable) {

            onGraphOutput(output, calcCore);

        } else if (output.type == CalculationCoreBase.PCOutputType.PCOutputHome) {

            // Each home output pops at most one level from each stack, and only while more than
            // two views remain.
            if (primaryViews.size() > 2) { popView(); }
            if (statViews.size() > 2) { popAuxView(); }
            // The graph is dismissed only when it is both visible and not fully transparent.
            if (graphView != null && graphView.getVisibility() == View.VISIBLE && graphView.getAlpha() > 0.0f) {

                graphView.dismiss(null);
            }
        } else if (output.type == CalculationCoreBase.PCOutputType.PCOutputNone && output.clearScreen) {

            onError(output, calcCore);
        }
    }

    @Override
    public void clearEditable(CObject.IndexedExpression index, CalculationCoreBase calcCore) {

        // Editing ends before the flags are cleared so the active cell stops taking input first;
        // afterwards no cell accepts input.
        programTableView.tableView.endEditing();

        for (int i = programTableView.tableView.getCellCount() - 1; i >= 0; i -= 1) {

            MathTableView.MathCellRecord record = programTableView.tableView.getCell(i);
            record.Editable = false;
        }
    }

    @Override
    public void scheduleHide(CObject.IndexedExpression index, CalculationCoreBase calcCore) {

        if (hideHandler == null) {

            hideHandler = new Handler(Looper.getMainLooper());
        }
        if (hideTask == null) {

            hideTask =  new Runnable() { public void run() { hideMenuView(null); } };
        }
        // The same runnable instance is always posted, which is what lets onMenuOutput cancel it
        // with removeCallbacks.
        hideHandler.postDelayed(hideTask, 25);
    }

    public void hideMenuView(Object sender) {

        programTableView.menuView.setVisibility(View.GONE);
        programTableView.menuView.setClickable(false);
    }

    public void sendMenuSelection(int sel) {

        CalculationCoreBase.CallFrame frame = new CalculationCoreBase.CallFrame();
        frame.selection = sel;
        calculationCore.submit(frame);
    }

    public void onMenuKeyClick(View sender, Object keyValue) {

        try {
            // The view tag holds a zero-based index as text; the core receives it 1-based. A
            // missing or non-numeric tag only logs and sends nothing.
            int itag = Integer.parseInt((String) sender.getTag());
            sendMenuSelection(itag + 1);

        } catch (Exception exc) {

            logFormatted("Menu Key Tag Error");
        }
    }

    /**
     * Always returns true; text is submitted only while syncing in strict mode with a focused,
     * non-empty math view.
     */
    public boolean evaluateFocusedExpression(Object sender) {

        if (calculationCore.getSyncing() && calculationCore.getStrictMode() && programTableView.tableView.getFocusMathView() != null) {

            if (programTableView.tableView.getFocusMathView().getMathString().getDisplayText().length() > 0) {

                CObject.Editor math = new CObject.Editor(programTableView.tableView.getFocusMathView().getMathString().getDisplayText());
                CalculationCoreBase.CallFrame frame = new CalculationCoreBase.CallFrame(math);
                calculationCore.submit(frame);
                return true;

            } else {

                return true;
            }

        } else {

            return true;
        }
    }

    @Override
    public void onProgramEnd(CObject.IndexedExpression index, CalculationCoreBase calcCore) {

        try {
            // Clearing the handler first marks the program as finished before the program table is
            // removed from every view list.
            objectHandler = null;

            if (programTableView != null) {

                secondaryViews.remove(programTableView);
                listViews.remove(programTableView);
                removeFromViewStack(programTableView);
                removeFromAuxStack(programTableView);
            }
            ButtonExView stopButton = (ButtonExView) staticKeyboard.findViewById(R.id.key42);
            stopButton.textColor = 0;
            stopButton.setValues("[ ? ]", stopButton.pickText(true));
            logFormatted("Program End");

        } catch (Exception exc) {

        }
    }


    public void saveGraphEQNProperties() {

        // Loading first makes sure the cached map exists, so a save before any edit writes back
        // what was stored.
        loadGraphEQNProperties();
        if (pendingMap == null) return;

        DataSavingCore.saveObject(e(), "GraphEQNProperties", pendingMap);
    }

    public HashMap loadGraphEQNProperties() {

        if (pendingMap == null) {

            Object obj = DataSavingCore.loadObject(e(), "GraphEQNProperties");
            if (obj != null && obj instanceof HashMap) {

                pendingMap = (HashMap) obj;

            } else {

                pendingMap = new HashMap();
            }
        }
        return pendingMap;
    }

    public void saveSTATPlotProperties() {

        loadSTATPlotProperties();
        if (historyList == null) return;

        DataSavingCore.saveObject(e(), "STATPlotProperties", historyList);
    }

    public ArrayList<HashMap> loadSTATPlotProperties() {

        if (historyList == null) {

            Object obj = DataSavingCore.loadObject(e(), "STATPlotProperties");
            if (obj != null && obj instanceof ArrayList) {

                historyList = (ArrayList<HashMap>) obj;
            }
        }
        if (historyList == null) {

            historyList = new ArrayList<>();
        }
        // Guarantees at least six entries and replaces each of the first six with a fresh HashMap
        // copy; entries past six are left as loaded.
        for (int i = 0; i < 6; i += 1) {

            if (i < historyList.size()) {

                HashMap map = new HashMap<String, Object>(historyList.get(i));
                historyList.set(i, map);

            } else {

                historyList.add(new HashMap<String, Object>());
            }
        }
        return historyList;
    }

    public void fitViewportToSize(SizeF size) {

        double xStep = ViewUtils.pxToDp(size.getWidth());
        double yStep = ViewUtils.pxToDp(size.getHeight());

        // Only an unset axis, where min and max are both 0, is replaced; it is centred on the
        // origin with a span equal to the view size in dp, e.g. 360 dp gives -180 to 180.
        if (calculationCore.graphingCore.xMin == 0.0 && calculationCore.graphingCore.xMin == calculationCore.graphingCore.xMax) {

            // The y bounds are passed as NaN here and the x bounds in the next call, so each axis
            // is set by its own call.
            calculationCore.graphingCore.setBounds(-xStep * 0.5, xStep * 0.5, Double.NaN, Double.NaN, null, null, null, null);
        }
        if (calculationCore.graphingCore.yMin == 0.0 && calculationCore.graphingCore.yMin == calculationCore.graphingCore.yMax) {

            calculationCore.graphingCore.setBounds(Double.NaN, Double.NaN, -yStep * 0.5, yStep * 0.5, null, null, null, null);
        }
    }

    public void ensureGraphView() {

        // The graph view is inflated once and reused on later calls.
        if (graphView == null) {

            graphView = (GraphingView) LayoutInflater.from(e()).inflate(R.layout.main_graph_view, null);
            graphRenderView = graphView.getRenderingView();

            if (VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) {

                graphRenderView.sizeRatio = 0.475f;
            }
            // A final local copy lets the key listener below reach the rendering view.
            final GraphingView.RenderingView renderView = graphRenderView;

            graphRenderView.renderListener = new GraphingView.RenderListener() {

                @Override
                public void onError(Object sender, Object date) {

                    showError(sender, date);
                }
            };
            graphRenderView.setCore(calculationCore);
            graphView.setCALCViewSetupListener(new GraphingView.SetupListener() {

                @Override
                public void onSetup(GraphingCALCView view)
                {
                    CompactKeyboardView kview = new CompactKeyboardView(e());
                    view.addView(kview);
                    ConstraintLayout.a layoutParams = new ConstraintLayout.a(0, 0);
                    layoutParams.d = view.getId();
                    layoutParams.g = view.getId();
                    layoutParams.k = view.getId();
                    layoutParams.h = R.id.guideKBTop;
                    kview.setLayoutParams(layoutParams);
                    kview.setBackgroundColor(0xffff0000);
                    view.keyboardView = kview;
                    // Even skin indexes use init(false), odd ones init(true).
                    if (skinIndex % 2 == 0) { kview.init(false); } else { kview.init(true); }

                    kview.setOnkeyListener(new KeyboardListener() {

                        @Override
                        public void onKeyUp(View sender, String tag, String name) {

                            view.onKeyPressed(sender, tag);
                        }

                        // Key-down goes to the rendering view before the CALC view; key-up goes
                        // only to the CALC view.
                        @Override
                        public void onKeyDown(View sender, String tag, String name) {

                            renderView.handleKey(sender, tag);
                            view.onKeyPressed(sender, tag);
                        }

                        @Override
                        public void onResize(int h) { }

                        @Override
                        public void onFocusChange(boolean hidden) { }
                    });
                }
            });
        }
    }

    public void loadGraphFunctions(GraphingView view, boolean isDataApp) {

        GraphingView.RenderingView renderView = view.getRenderingView();
        GraphingCore graphCore = calculationCore.graphingCore;
        // The function list is rebuilt from scratch on every call, so objects from an earlier mode
        // never remain.
        graphCore.getBasicObjects().clear();
        HashMap graphDict = loadGraphEQNProperties();

        // Under the Infinity core, F₁ to F₃ are added ahead of the mode's own functions.
        if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {

            renderView.objectClass = GraphingFoundation.FunctionObject.class;

            for (int i = 1; i <= 3; i += 1) {

                GraphingFoundation.FunctionObject function;
                // 0x2080 is the subscript digit zero
                String code = String.format("F%c", 0x2080 + (i % 10));
                CObject.Expression expression = calculationCore.getFunction(code);
                if (expression == null) continue;

                // A slot counts as defined when it has parsed items or non-empty editor text;
                // empty slots are skipped.
                if (expression.items.size() > 0 || (expression.editor != null && expression.editor.getDisplayText() != null && expression.editor.getDisplayText().length() > 0)) {

                    function = new GraphingFoundation.FunctionObject(0.0,0.0,0.0,0.0, 0, expression, false);

                } else {

                    continue;
                }
                function.lineWidth = 1.5;
                function.setIndex(i);
                function.name = code;
                // The 1.5 width above is overwritten, so these functions are always drawn at 3.5.
                function.lineWidth = 3.5;
                Object tmap = graphDict.get(code);
                if (tmap != null && tmap instanceof HashMap) {

                    function.applyProperties((HashMap)tmap);
                }
                graphCore.getBasicObjects().add(function);
            }
        }

        if (calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxFUNC) {

            renderView.objectClass = GraphingFoundation.FunctionObject.class;

            for (int i = 1; i <= 10; i += 1) {

                // The i % 10 wraps slot 10 to subscript zero, giving Y₀ after Y₉.
                String code = String.format("Y%c", 0x2080 + (i % 10));
                CObject.Expression expression = calculationCore.getFunction(code);
                if (expression == null) continue;

                GraphingFoundation.FunctionObject function;
                if (expression.items.size() > 0 || (expression.editor != null && expression.editor.getDisplayText() != null && expression.editor.getDisplayText().length() > 0)) {

                    function = new GraphingFoundation.FunctionObject(0.0,0.0,0.0,0.0, 0, expression, false);

                } else {

                    continue;
                }
                function.lineWidth = 1.5;
                function.setIndex(i);
                function.name = code;
                Object tmap = graphDict.get(code);
                if (tmap != null && tmap instanceof HashMap) {

                    function.applyProperties((HashMap)tmap);
                }
                graphCore.getBasicObjects().add(function);
            }

        } else if (calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxPAR) {

            renderView.objectClass = GraphingFoundation.ParametricFunction.class;

            for (int i = 1; i <= 6; i += 1) {

                String code = String.format("X%cᴛ", 0x2080 + i);
                CObject.Expression xSide = calculationCore.getFunction(code);
                if (xSide == null) continue;

                GraphingFoundation.ParametricFunction function;
                if (xSide.items.size() > 0 || (xSide.editor != null && xSide.editor.getDisplayText() != null && xSide.editor.getDisplayText().length() > 0)) {

                    // The code is switched to the Y side here, so saved properties are looked up
                    // under the Y name while the plot is named by its number.
                    code = String.format("Y%cᴛ", 0x2080 + i);
                } else {

                    continue;
                }
                CObject.Expression ySide = calculationCore.getFunction(code);
                if (ySide == null) continue;

                if (ySide.items.size() > 0 || (ySide.editor != null && ySide.editor.getDisplayText() != null && ySide.editor.getDisplayText().length() > 0)) {

                    function = new GraphingFoundation.ParametricFunction(0.0, 0.0, 0.0, xSide, ySide);

                } else {

                    continue;
                }
                function.lineWidth = 1.5;
                function.setIndex(i);
                function.name = String.format(Locale.US, "%d", i);
                Object tmap = graphDict.get(code);
                if (tmap != null && tmap instanceof HashMap) {

                    function.applyProperties((HashMap)tmap);
                }
                graphCore.getBasicObjects().add(function);
            }

        } else if (calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxPOL) {

            renderView.objectClass = GraphingFoundation.PolarFunction.class;

            for (int i = 1; i <= 6; i += 1) {

                String code = String.format("r%c", 0x2080 + i);
                CObject.Expression expression = calculationCore.getFunction(code);
                if (expression == null) continue;

                GraphingFoundation.PolarFunction function;
                if (expression.items.size() > 0 || (expression.editor != null && expression.editor.getDisplayText() != null && expression.editor.getDisplayText().length() > 0)) {

                    function = new GraphingFoundation.PolarFunction(0.0, 0.0, 0.0, expression);

                } else {

                    continue;
                }
                function.lineWidth = 1.5;
                function.setIndex(i);
                function.name = code;
                Object tmap = graphDict.get(code);
                if (tmap != null && tmap instanceof HashMap) {

                    function.applyProperties((HashMap)tmap);
                }
                graphCore.getBasicObjects().add(function);
            }

        } else if (calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxSEQ) {

            ArrayList<String> code2 = new ArrayList<>(Arrays.asList("u", "v", "w"));
            renderView.objectClass = GraphingFoundation.SequenceFunction.class;
            int i = -1;

            for (String code : code2) {

                i += 1;

                CObject.Expression expression = calculationCore.getFunction(code);
                if (expression == null) continue;

                if (expression.items.size() > 0 || (expression.editor != null && expression.editor.getDisplayText() != null && expression.editor.getDisplayText().length() > 0)) {

                } else {

                    continue;
                }
                // The user's text is kept, the expression is compiled as the call form such as
                // u(η), and the editor text is then set back; a compile failure skips that
                // sequence.
                String wrapped = expression.editor.getDisplayText();
                expression = new CObject.Expression();
                expression.text = code;
                expression.editor = new CObject.Editor(String.format("%s(η)", code));

                CUtility.ErrorCondition result = calculationCore.compile(expression, expression.editor, CalculationCoreBase.ParseOptions.createFlagged());
                if (result != CUtility.ErrorCondition.TI_SUCCESS) {

                    continue;
                }

                expression.editor.setText(wrapped);
                GraphingFoundation.SequenceFunction function;

                function = new GraphingFoundation.SequenceFunction(0.0, 0.0, 0.0, expression);
                function.lineWidth = 1.5;
                // Sequences u, v and w get indexes 1, 2 and 3.
                function.setIndex(i + 1);
                function.name = code;

                Object tmap = graphDict.get(code);
                if (tmap != null && tmap instanceof HashMap) {

                    function.applyProperties((HashMap)tmap);
                }
                graphCore.getBasicObjects().add(function);
            }
        }

        // Stat plots are rebuilt only outside the data app; there the existing aux objects stay as
        // they are.
        if (!isDataApp) {

            graphCore.getAuxObjects().clear();
            ArrayList<HashMap> historyList = loadSTATPlotProperties();
            int i = 0;

            while (historyList != null && i < historyList.size()) {

                GraphingFoundation.StatPlot statPlot = GraphingFoundation.StatPlot.create(null ,null, 1.5);
                statPlot.setIndex(i + 1);
                Object tmap = historyList.get(i);

                if (tmap instanceof HashMap) {

                    statPlot.applyProperties((HashMap<String, Object>)tmap);
                    // A plot with neither list index above zero is kept but marked inactive.
                    statPlot.inactive = statPlot.xListIndex <= 0 && statPlot.yListIndex <= 0;
                    // Only list indexes 1 to 6 are bound, to L₁ through L₆; other values leave the
                    // list unset.
                    if (statPlot.xListIndex > 0 && statPlot.xListIndex <= 6) {

                        statPlot.xList = calculationCore.getVariable(String.format("L%c", (char) (0x2080 + statPlot.xListIndex)));
                    }
                    if (statPlot.yListIndex > 0 && statPlot.yListIndex <= 6) {

                        statPlot.yList = calculationCore.getVariable(String.format("L%c", (char) (0x2080 + statPlot.yListIndex)));
                    }
                    graphCore.getAuxObjects().add(statPlot);
                }
                i += 1;
            }
        }
        // Only the parity of the skin index is passed to the view.
        view.setSkin((skinIndex % 2));
        // The data app refreshes functions only; otherwise autoRound chooses the rounded refresh.
        if (isDataApp) {

            view.refreshFunctionsOnly();

        } else if (calculationCore.autoRound) {

            view.refreshRounded();

        } else {

            view.refresh();
        }
    }
}
