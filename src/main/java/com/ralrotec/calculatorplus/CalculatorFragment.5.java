package com.ralrotec.calculatorplus;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.graphingview.MainTableView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.YVarView;
import com.ralrotec.uicomponent.documentview.DocumentPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class CalculatorFragment extends CalculatorScreen implements CalculationCoreBase.CalcEventListener, MathEditorView.MoveGuard, MathTableView.Delegate, MathEditable.EditListener, ConfigView.ConfigListener, YVarConfigView.OnChangeListener, DocumentPage.ContentClickListener {

    public void showYVarView() {

        // Returns early when the view is already shown: mostly opaque, visible and attached.
        if (yVarView != null)
            if (yVarView.getAlpha() > 0.2 && yVarView.getVisibility() == View.VISIBLE && yVarView.getParent() != null)
                return;

        // Inflated once and reused. Later calls only rebuild the rows.
        if (yVarView == null) {
            yVarView = (YVarView) inflateTableEditor(R.layout.yvar_view);
            yVarView.setUpDownUpdate(true);

            calculatorView.yVarView = yVarView;

            if (skinIndex == 0) {
                applyTheme(yVarView);
                yVarView.tableView.caretColor = ColorPalette.textGray;
                yVarView.tableView.defaultDrawInfo.textColor = ColorPalette.textGray;
                yVarView.setBackgroundColor(ColorPalette.offWhite);
            } else {
                yVarView.tableView.caretColor = Color.WHITE;
                yVarView.tableView.defaultDrawInfo.textColor = Color.WHITE;
            }

            yVarView.setDelegate(this);

        }



        yVarView.setVisibility(View.VISIBLE);

        yVarView.rowIndex = (int) calculationCore.fxMode.ordinal();

        // All rows are rebuilt on each call, so a change of fxMode gives the matching row layout.
        yVarView.tableView.clearCells();
        yVarView.tableView.clearEditingFocus();

        GMathStringFoundation.GMathDrawingType displayMode = GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint;

        if (calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpCLASSIC)
            displayMode = GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic;

        yVarView.setDisplayMode(displayMode);


        HashMap properties = loadGraphEQNProperties();
        final ArrayList<Integer> stdColors = new ArrayList<>(20);
        // skinIndex % 2 selects the colour set, so skins of the same parity share series colours.
        GraphingView.RenderingView.loadStdColors(stdColors, skinIndex % 2);

        final String yString = "Y";


        switch (calculationCore.fxMode) {
            case CoreFxPAR: {

                // each parametric pair is an X and a Y equation
                for (int i = 1; i <= 6; i++) {

                    // (i % 10) + 0x2080 is the Unicode subscript digit. For example, i = 1 gives
                    // "X₁ᴛ".
                    String eqnName = String.format("X" + "%c" + "ᴛ", (char) ((i % 10) + 0x2080));
                    CObject.Expression fn = calculationCore.getFunction(eqnName);
                    Object savedObj = properties.get(eqnName);
                    String headerName = formatSeriesLabel(eqnName, savedObj);
                    String stringValue = "";

                    if (fn != null) {

                        if (fn.editor != null) {

                            String editorText = fn.editor.getDisplayText();

                            if (editorText != null)
                                stringValue = editorText;
                        }
                    }

                    EditableMathString emString = new EditableMathString(stringValue);
                    HashMap cellRecordID = new HashMap();
                    cellRecordID.put("FxName", eqnName);

                    MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(cellRecordID, headerName, emString, null, displayMode, null, true);

                    // Theme colours go first because applyThemeColors overwrites HeaderColor,
                    // which is set to the series colour just after.
                    applyThemeColors(cellRecord);

                    final float ControlWidth = yVarView.tableView.defaultDrawInfo.metrics.stringWidth(eqnName + "  ", yVarView.tableView.defaultDrawInfo.fontSize);
                    cellRecord.HeaderTapWidth = ControlWidth;

                    cellRecord.HeaderColor = this.pickColor(i, savedObj, stdColors);
                    markProHeader(cellRecord, eqnName, true);

                    yVarView.tableView.addCell(cellRecord, false);


                    // The Y row is added right after its X row, which keeps X rows at even and Y
                    // rows at odd positions.
                    String eqnName2 = String.format(yString + "%c" + "ᴛ", (char) ((i % 10) + 0x2080));
                    CObject.Expression fn2 = calculationCore.getFunction(eqnName2);
                    Object savedObj2 = properties.get(eqnName2);
                    String headerName2 = formatSeriesLabel(eqnName2, savedObj2);
                    String stringValue2 = "";

                    if (fn2 != null) {

                        if (fn2.editor != null) {

                            String editorText2 = fn2.editor.getDisplayText();

                            if (editorText2 != null)
                                stringValue2 = editorText2;
                        }
                    }

                    EditableMathString emString2 = new EditableMathString(stringValue2);

                    HashMap cellRecordID2 = new HashMap();
                    cellRecordID2.put("FxName", eqnName2);

                    MathTableView.MathCellRecord cellRecord2 = MathTableView.MathCellRecord.create(cellRecordID2, headerName2, emString2, null, displayMode, null, true);

                    applyThemeColors(cellRecord2);

                    final float ControlWidth2 = yVarView.tableView.defaultDrawInfo.metrics.stringWidth(eqnName2 + "   ", yVarView.tableView.defaultDrawInfo.fontSize);
                    cellRecord2.HeaderTapWidth = ControlWidth2;
                    cellRecord2.HeaderColor = this.pickColor(i, savedObj2, stdColors);
                    markProHeader(cellRecord2, eqnName2, true);
                    yVarView.tableView.addCell(cellRecord2, false);
                }

                break;
            }

            case CoreFxSEQ: {
                CObject.Variable var = calculationCore.getVariable("ηMin");

                String varString = "1";

                if (var != null)
                    varString = var.getValue().toEditString();

                if (varString == null)
                    varString = "";

                EditableMathString emString = new EditableMathString(varString);
                HashMap cellRecordID = new HashMap();
                cellRecordID.put("VarName", "ηMin");


                MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(cellRecordID, "ηMin=", emString, null, displayMode, null, true
                );

                // Variable rows get no header tap width, unlike equation rows.
                cellRecord.HeaderTapWidth = 0;

                applyThemeColors(cellRecord);


                yVarView.tableView.addCell(cellRecord, false);


                for (int i = 0; i < 3; i++) {

                    // i = 0..2 gives the sequence names u, v and w.
                    String eqnName = String.format("%c", (char) ((i % 10) + 'u'));
                    CObject.Expression fn = calculationCore.getFunction(eqnName);

                    Object savedObj = properties.get(eqnName);

                    String headerName = formatSeriesLabel(eqnName + "(η)", savedObj);

                    String stringValue = "";

                    if (fn != null) {

                        if (fn.editor != null) {

                            String editorText = fn.editor.getDisplayText();

                            if (editorText != null)
                                stringValue = editorText;

                        }
                    }

                    EditableMathString emString2 = new EditableMathString(stringValue);
                    HashMap cellRecordID2 = new HashMap();
                    cellRecordID2.put("FxName", eqnName);

                    MathTableView.MathCellRecord cellRecord2 = MathTableView.MathCellRecord.create(cellRecordID2, headerName, emString2, null, displayMode, null, true);

                    applyThemeColors(cellRecord2);

                    final float ControlWidth = yVarView.tableView.defaultDrawInfo.metrics.stringWidth(eqnName + "   ", yVarView.tableView.defaultDrawInfo.fontSize);
                    cellRecord2.HeaderTapWidth = ControlWidth;
                    // The colour index is i+1 so sequences use the same 1-based index as the
                    // config view's def index.
                    cellRecord2.HeaderColor = this.pickColor(i + 1, savedObj, stdColors);
                    markProHeader(cellRecord2, eqnName, true);
                    yVarView.tableView.addCell(cellRecord2, false);

                    String varName = String.format("%s\u200a(ηMin)", eqnName);
                    CObject.Variable seqMin = calculationCore.getVariable(varName);

                    String minStringValue = "0";
                    if (seqMin != null)
                        minStringValue = seqMin.getValue().toEditString();

                    if (minStringValue == null)
                        minStringValue = "";

                    EditableMathString emString3 = new EditableMathString(minStringValue);

                    HashMap cellRecordID3 = new HashMap();
                    // The start-value row carries the equation's FxName too, so configuring it
                    // edits that equation's properties.
                    cellRecordID3.put("FxName", eqnName);
                    cellRecordID3.put("VarName", varName);


                    MathTableView.MathCellRecord cellRecord3 = MathTableView.MathCellRecord.create(cellRecordID3, varName + "=", emString3, null, displayMode, null, true
                    );

                    applyThemeColors(cellRecord3);

                    cellRecord3.HeaderTapWidth = 0;
                    // The start-value row shares its equation's colour.
                    cellRecord3.HeaderColor = this.pickColor(i + 1, savedObj, stdColors);
                    markProHeader(cellRecord3, eqnName, true);

                    yVarView.tableView.addCell(cellRecord3, false);

                }

                break;
            }


            default: {
                // Function mode shows ten equations and polar shows six. For i = 10, (10 % 10)
                // gives subscript 0, so the name is "Y₀".
                int maxEQNs = 10;

                if (calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxPOL)
                    maxEQNs = 6;

                for (int i = 1; i <= maxEQNs; i++) {

                    String eqnName;

                    if (calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxPOL)
                        eqnName = String.format("r%c", (char) ((i % 10) + 0x2080));
                    else
                        eqnName = String.format(yString + "%c", (char) ((i % 10) + 0x2080));

                    CObject.Expression fn = calculationCore.getFunction(eqnName);

                    Object savedObj = properties.get(eqnName);

                    String headerName = formatSeriesLabel(eqnName, savedObj);

                    String stringValue = "";

                    if (fn != null) {

                        if (fn.editor != null) {

                            String editorText = fn.editor.getDisplayText();

                            if (editorText != null)
                                stringValue = editorText;
                        }

                    }

                    EditableMathString emString = new EditableMathString(stringValue);
                    HashMap cellRecordID = new HashMap();
                    cellRecordID.put("FxName", eqnName);

                    MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(cellRecordID, headerName, emString, null, displayMode, null, true);

                    applyThemeColors(cellRecord);

                    final float ControlWidth = yVarView.tableView.defaultDrawInfo.metrics.stringWidth(eqnName + "   ", yVarView.tableView.defaultDrawInfo.fontSize);
                    cellRecord.HeaderTapWidth = ControlWidth;

                    cellRecord.HeaderColor = this.pickColor(i, savedObj, stdColors);
                    markProHeader(cellRecord, eqnName, true);

                    yVarView.tableView.addCell(cellRecord, false);
                }

                break;

            }
        }

            yVarView.tableView.refreshAdapter();

            // Views already on screen are popped before the Y= table becomes the active editor and
            // the aux view.
            popView();
            popAuxView();

            setActiveEditor((MathEditable) yVarView.tableView);

            pushAuxView(yVarView);

            if (yVarView != null) {

                // Attaches the view to contentLayout if it has a different parent, otherwise moves
                // it to the top of the stack.
                if (yVarView.getParent() != calculatorView.contentLayout) {
                    ViewUtils.removeFromParent(yVarView);
                    calculatorView.contentLayout.addView(yVarView);
                } else
                    calculatorView.contentLayout.bringChildToFront(yVarView);

            }

            if (VersionControl.isPurchased) {

                // When VersionControl.isPurchased is set, the rows are refreshed again after 30
                // ms.
                Handler uiHandler = new Handler();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yVarView.tableView.refreshAdapter();
                    }

                }, 30);

            }

            // The scroll to the origin is posted 50 ms later, so it runs after this method and
            // after the 30 ms refresh when that is scheduled.
            Handler uiHandler = new Handler();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveToOrigin(yVarView.tableView);
                }

            }, 50);

        }

    public void openYVarConfig(final MathTableView aTableView, final MathTableView.CellPosition cellPosition, final MathTableView.MathCellRecord record) {

        if (yVarView == null || aTableView != yVarView.tableView)
            return;

        LayoutInflater inflater = LayoutInflater.from(e());
        YVarConfigView configView = (YVarConfigView) inflater.inflate(R.layout.yvar_config_view, null);
        yVarConfigRef = new WeakReference<>(configView);
        yVarView.configRef = new WeakReference<>(configView);

        configView.setSkinID(skinIndex);

        MathTableView.MathCellRecord cellRecord = record;

        // The passed record may not match the row any more, so the row at cellPosition is taken as
        // the source.
        if (cellRecord == null || cellRecord != aTableView.getCell(cellPosition.row)) {
            cellRecord = aTableView.getCell(cellPosition.row);
        }

        configView.listener = this;

        String eqnName = null;

        // A row whose ID is not a HashMap leaves eqnName null, and onChanged then ignores changes
        // from this config view.
        if (cellRecord.ID instanceof HashMap) {
            HashMap tableID = (HashMap)cellRecord.ID;
            eqnName = (String)tableID.get("FxName");
        }

        configView.fxLabel = eqnName;

        if (configView.headerLabel != null)
            configView.headerLabel.setText(eqnName);

        // When VersionControl.isPurchased is set, only Y₁ and ηMin open the config view. Every
        // other equation shows the upgrade prompt and returns before the view is filled or
        // attached.
        if (VersionControl.isPurchased && (eqnName != null) && !eqnName.equals("Y₁") && !eqnName.equals("ηMin")) {
            showUpgradePrompt("UPGRADE", TokenEvaluator.errorMessage(CUtility.ErrorCondition.TI_ERROR_VERSION));
            return;
        }

        switch (calculationCore.fxMode) {

            case CoreFxPAR: {

                configView.spareIndex = cellPosition.row;

                int offset = 0;

                // Parametric rows alternate X (even) and Y (odd) for the same index, so the
                // partner is row+1 or row-1. For example, row 3 (Y₂ᴛ) pairs with row 2 and gets
                // def index 3/2+1 = 2.
                if (cellPosition.row % 2 == 0)
                    offset = cellPosition.row + 1;
                else offset = cellPosition.row - 1;

                configView.signIndex = offset;
                // The partner row's ID is cast to HashMap without a check.
                configView.fxDescription = (String) ((HashMap) aTableView.getCell(offset).ID).get("FxName");

                configView.setFxType("GPar");
                configView.setDefIndex((cellPosition.row / 2) + 1);

                break;
            }

            case CoreFxSEQ: {

                configView.spareIndex = cellPosition.row;

                int offset = 0;

                // Sequence rows are ηMin at row 0, then for each equation its formula row (odd)
                // and its start-value row (even). Each row points lineIndex at the other row of
                // its pair. For example, row 4 links to row 3 and gets def index (4-1)/2+1 = 2.
                // Row 0 gets lineIndex -1 and def index 1, because -1/2 truncates to 0.
                if (cellPosition.row % 2 == 0)
                    offset = cellPosition.row - 1;
                else offset = cellPosition.row + 1;

                configView.lineIndex = offset;

                configView.setFxType("GSeq");
                configView.setDefIndex(((cellPosition.row-1) / 2) + 1);
                break;
            }

            case CoreFxPOL: {
                configView.spareIndex = cellPosition.row;
                configView.setDefIndex(cellPosition.row + 1);
                configView.setFxType("GPol");
                break;
            }

            default: {
                configView.spareIndex = cellPosition.row;
                configView.setDefIndex(cellPosition.row + 1);
                configView.setFxType("GFunc");

                break;
            }

        }

        HashMap properties = loadGraphEQNProperties();
        Object savedObj = properties.get(configView.fxLabel);

        // The config view edits a shallow copy. The stored properties change only when onChanged
        // writes the result back.
        if (savedObj instanceof HashMap)
            savedObj = new HashMap((HashMap) savedObj);
        else
            savedObj = new HashMap();


        configView.setProperties((HashMap)savedObj);


        ArrayList<Integer> stdColors = new ArrayList<>(20);
        GraphingView.RenderingView.loadStdColors(stdColors, skinIndex % 2);
        configView.setStdColors(stdColors);


        yVarView.addView(configView);
        yVarView.fillConfigLayout();
        configView.setClickable(true);


    }

    @Override
    public void onChanged(YVarConfigView yVarConfigView, HashMap changedProperties) {

        if (yVarConfigView.fxLabel == null)
            return;


        final ArrayList<Integer> stdColors = new ArrayList<>();
        GraphingView.RenderingView.loadStdColors(stdColors, skinIndex % 2);

        HashMap properties = loadGraphEQNProperties();

        int recIndex = yVarConfigView.spareIndex;
        String name = yVarConfigView.fxLabel;

        boolean isSecondItem = false;

        // a parametric pair updates both of its rows
        while (true) {

            if (recIndex >= 0 && recIndex < yVarView.tableView.getCellCount()) {

                if (changedProperties != null)
                    properties.put(name, changedProperties);
                else
                    properties.remove(name);

                MathTableView.MathCellRecord cellRecord = yVarView.tableView.getCell(recIndex);

                if (calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxSEQ)
                    cellRecord.Header = formatSeriesLabel(name + "(η)", changedProperties);
                else
                    cellRecord.Header = formatSeriesLabel(name, changedProperties);


                // Colour comes from the 1-based def index, matching the index showYVarView passed
                // to pickColor for the same row.
                cellRecord.HeaderColor = pickColor(yVarConfigView.getDefIndex(), changedProperties, stdColors);
                markProHeader(cellRecord, name, false);
                yVarView.tableView.refreshAdapter();

                // A non-negative lineIndex marks the companion sequence row, which takes the same
                // colour but keeps its own header text.
                if (yVarConfigView.lineIndex >= 0) {
                    cellRecord = yVarView.tableView.getCell(yVarConfigView.lineIndex);
                    cellRecord.HeaderColor = pickColor(yVarConfigView.getDefIndex(), changedProperties, stdColors);
                    yVarView.tableView.refreshAdapter();
                }

            }

            if (isSecondItem || yVarConfigView.signIndex < 0)
                break;

            isSecondItem = true;
            recIndex = yVarConfigView.signIndex;
            if (yVarConfigView.fxDescription != null)
                name = yVarConfigView.fxDescription;

        }

        saveGraphEQNProperties();

    }

    // styleInfo holds the equation index, the style id and optionally a color id
    @Override
    public void onStyleSelected(ArrayList styleInfo) {

        // Any exception, including a short or malformed styleInfo, ends the method with no change
        // saved.
        try {

            HashMap properties = loadGraphEQNProperties();

            Object indexObj = styleInfo.get(0);
            if (!(indexObj instanceof Number))
                return;

            int eqnIndex = ((Number) indexObj).intValue();

            Object styleObj = styleInfo.get(1);
            if (!(styleObj instanceof Number))
                return;

            int styleID = ((Number) styleObj).intValue();

            String eqnName = "";

            // The index is 1-based. For example, 1 gives "Y₁" in function mode and "u" in sequence
            // mode ('t'+1). Only function mode wraps with % 10. For any other mode the name stays
            // "" and the properties are stored under that key.
            if (calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxFUNC)
                eqnName = String.format("Y%c", (char) ((eqnIndex % 10) + 0x2080));
            else if (calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxPAR)
                eqnName = String.format("Y%c" + "ᴛ", (char) (eqnIndex + 0x2080));
            else if (calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxPOL)
                eqnName = String.format("r%c", (char) (eqnIndex + 0x2080));
            else if (calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxSEQ)
                eqnName = String.format("%c", (char) (eqnIndex + 't'));

            Object savedObj = properties.get(eqnName);

            if (savedObj == null)
                savedObj = new HashMap();
            else if (!(savedObj instanceof HashMap))
                return;

            HashMap eqnProperties = new HashMap((HashMap) savedObj);

            // Style 1 resets to defaults, 2 sets width 3, 3 and 4 (function mode only) shade above
            // or below, and 7 draws dots. Any other id keeps the saved properties and changes at
            // most the colour.
            if (styleID == 1) {
                eqnProperties.clear();
            } else if (styleID == 2) {
                eqnProperties.clear();
                eqnProperties.put("Width", 3);
            } else if (styleID == 3 && calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxFUNC) {
                eqnProperties.clear();
                eqnProperties.put("DrawingType", GraphingFoundation.GEqnDrawingType.GEqnDrawinGreatOrEqual.getCode());
            } else if (styleID == 4 && calculationCore.fxMode == CalculationCoreBase.CoreFxMode.CoreFxFUNC) {
                eqnProperties.clear();
                eqnProperties.put("DrawingType", GraphingFoundation.GEqnDrawingType.GEqnDrawingLessOrEqual.getCode());
            } else if (styleID == 7) {
                eqnProperties.clear();
                eqnProperties.put("LineType", GraphingFoundation.GSTATPathType.GSTATPathDot.ordinal());
            }

            // A third entry, when present, must be a Number. Otherwise the cast throws and the
            // catch below drops the whole change before anything is saved.
            if (styleInfo.size() >= 3)
                eqnProperties.put("ColorID", ((Number) styleInfo.get(2)).intValue());

            properties.put(eqnName, eqnProperties);
            saveGraphEQNProperties();

            // Redraws only when the graph is on screen. Rendering is stopped first, and a busy
            // renderer gets 150 ms on this thread before the view is shown and rendering restarts.
            if (graphView != null && graphView.getParent() != null && graphView.getVisibility() == View.VISIBLE && graphView.getAlpha() > 0.2) {
                graphView.stopRendering();

                if (renderView.isBusy())
                    Thread.sleep(150L);

                showView(graphView, false);
                graphView.startRendering();
            }

        } catch (Exception ex) {
        }

    }

    public void showTableView() {

        // Pending edits are committed before the table is shown or created.
        commitAllViews();

        // The table graph view is created once and bound to the core in table mode.
        if (tableGraphView == null || mainTableView == null) {
            tableGraphView = (GraphingView) LayoutInflater.from(e()).inflate(R.layout.main_graph_view, null);
            tableRenderView = tableGraphView.getRenderingView();
            tableRenderView.eventListener = new GraphingView.EventListener() {
                @Override
                public void onEvent(Object first, Object second) {
                    CalculatorFragment.this.showError(first, second);
                }
            };
            tableRenderView.setCore(calculationCore);
            tableRenderView.setCoreTable(true);
        }

        showView(tableGraphView, true);

        mainTableView = calculatorView.mainTableView = (MainTableView) tableRenderView.tableView;
        // A view can have only one parent, so the table is detached before it is added to
        // contentLayout.
        ViewUtils.removeFromParent(mainTableView);
        calculatorView.contentLayout.addView(mainTableView);
        tableRenderView.reloadTable();

        if (mainTableView != null) {
            attachTable(mainTableView);
            pushAuxView(mainTableView);
        }

    }

    public void addVariableCell(String varName, MathTableView tableView, GMathStringFoundation.GMathDrawingType displayMode, boolean editable) {

        CObject.Variable var = calculationCore.getVariable(varName);

        String varString;

        // A missing variable, a missing value or a null edit string all give an empty cell.
        if (var != null && var.getValue() != null)
            varString = var.getValue().toEditString();
        else
            varString = null;

        if (varString == null)
            varString = "";

        EditableMathString emString = new EditableMathString(varString);
        HashMap cellRecordID = new HashMap();
        cellRecordID.put("VarName", varName);

        MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(cellRecordID, varName + "=", emString, null, displayMode, null, editable);

        cellRecord.HeaderTapWidth = 0;

        applyThemeColors(cellRecord);

        tableView.addCell(cellRecord, false);

    }

    public void addGeoPropertyCell(String propertyName, String value, MathTableView tableView, GMathStringFoundation.GMathDrawingType displayMode, boolean editable) {

        EditableMathString emString = new EditableMathString(value);
        HashMap cellRecordID = new HashMap();
        cellRecordID.put("GeoProperty", propertyName);

        MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(cellRecordID, propertyName + "=", emString, null, displayMode, null, editable);

        cellRecord.HeaderTapWidth = 0;

        // Redundant with applyThemeColors below, which sets HeaderColor to the same theme colour.
        if (skinIndex == 0)
            cellRecord.HeaderColor = ColorPalette.textGray;
        else
            cellRecord.HeaderColor = Color.WHITE;

        applyThemeColors(cellRecord);

        tableView.addCell(cellRecord, false);

    }

    // reloads the value of every variable row from the core
    public void refreshVariableCells(MathTableView tableView) {

        // The adapter is refreshed only when a variable row has no bound cell view. Bound rows are
        // updated in place.
        boolean needsRefresh = false;

        for (int i = 0; i < tableView.getCellCount(); i++) {

            MathTableView.MathCellRecord cellRecord = tableView.getCell(i);

            if (cellRecord.ID != null && cellRecord.ID instanceof HashMap) {

                HashMap tableID = (HashMap) cellRecord.ID;
                String varString = cellRecord.MathString.getDisplayText();
                String varName = null;

                // A non-String VarName leaves varName null, so the row is skipped.
                try {
                    varName = (String) tableID.get("VarName");
                } catch (Exception ex) {
                }

                if (varName != null) {

                    CObject.Variable var = calculationCore.getVariable(varName);

                    if (var != null && var.getValue() != null)
                        varString = var.getValue().toEditString();

                    // When the core gives no edit string, the cell keeps the text it already
                    // shows.
                    if (varString == null)
                        varString = cellRecord.MathString.getDisplayText();

                    cellRecord.MathString.setDisplayText(varString);

                    if (cellRecord.AssociationView instanceof MathTableView.MathTableCellView) {

                        GMathView mathView = (GMathView) ((MathTableView.MathTableCellView) cellRecord.AssociationView).findViewById(R.id.MathView);

                        if (mathView != null)
                            mathView.setText(varString);

                    } else
                        needsRefresh = true;
                }
            }
        }

        if (needsRefresh)
            tableView.refreshAdapter();

    }

    public TableEditorView inflateTableEditor(int layoutID) {

        // Editor defaults are white text, white caret and white title. showYVarView overrides them
        // for skin 0.
        TableEditorView editorView = (TableEditorView) LayoutInflater.from(e()).inflate(layoutID, null);

        if (editorView.tableView != null)
            editorView.tableView.defaultDrawInfo.textColor = Color.WHITE;

        if (editorView.tableView != null)
            editorView.tableView.caretColor = Color.WHITE;

        if (editorView.titleLabel != null)
            editorView.titleLabel.setTextColor(Color.WHITE);

        if (editorView.tableView != null)
            editorView.tableView.frameLineWidth = (int) ViewUtils.dipToPixels(1.0f);

        // Up/down updating is enabled only for the table editor and geo solver layouts, and solver
        // mode only for the geo solver.
        if (layoutID == R.layout.table_editor_view || layoutID == R.layout.geo_solver_view) {
            editorView.setUpDownUpdate(true);

            if (editorView.tableView != null)
                editorView.tableView.setUpDownUpdate(true);
        }

        if (layoutID == R.layout.geo_solver_view && editorView.tableView != null)
            editorView.tableView.solverMode = true;

        editorView.setDelegate(this);

        return editorView;

    }

    /**
     * Skin 0 uses gray text and headers and every other skin uses white. HeaderColor is
     * overwritten here, so callers that want a series colour must set it after this call, as
     * showYVarView does.
     */
    public void applyThemeColors(MathTableView.MathCellRecord cellRecord) {

        if (skinIndex == 0)
            cellRecord.HeaderColor = cellRecord.TextColor = ColorPalette.textGray;
        else {
            cellRecord.TextColor = Color.WHITE;
            cellRecord.HeaderColor = Color.WHITE;
        }

    }

}
