package com.ralrotec.calculatorplus;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gmstrings.MathString;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathview.MathView;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.GeoSolverView;
import com.ralrotec.uicomponent.ProgramEditorView;
import com.ralrotec.uicomponent.ProgramTableView;
import com.ralrotec.uicomponent.SkinColors;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This fragment builds and shows the calculator's panel editors: window, table setup, solvers and
 * programs. Each editor is inflated once, cached in a field, and re-attached to the container on
 * every call.
 */
public class CalculatorFragment extends BaseCalculatorFragment implements CalculationCoreBase.CoreDelegate, MathEditorView.EditorDelegate, MathTableView.TableDelegate, MathView.ViewDelegate, ConfigView.ConfigDelegate, YVarConfigView.YVarDelegate, DocumentPage.PageDelegate {

    /**
     * Only skin 0 is themed here. For other skins, the editor keeps whatever colours it was
     * inflated with. The nested null checks allow layouts that omit the title, divider or a
     * button.
     */
    public void applyTheme(TableEditorView tableEditor) {
        if (this.skinIndex == 0) {
            if (tableEditor.titleLabel != null) {
                tableEditor.titleLabel.setTextColor(SkinColors.foreground);
            }
            if (tableEditor.divider != null) {
                tableEditor.divider.setBackgroundColor(SkinColors.foreground);
            }
            tableEditor.setBackgroundColor(SkinColors.background);
            tableEditor.tableView.textStyle.color = SkinColors.foreground;
            tableEditor.tableView.textColor = SkinColors.foreground;
            GeoSolverView geoView;
            // The save, reset and clear buttons exist only on GeoSolverView, so plain table
            // editors skip this block.
            if (tableEditor instanceof GeoSolverView) {
                geoView = (GeoSolverView) tableEditor;
                if (geoView.saveButton != null) {
                    geoView.saveButton.setBackgroundColor(grayColor(0.0, 0.02));
                    geoView.saveButton.setTextColor(SkinColors.foreground);
                }
                if (geoView.resetButton != null) {
                    geoView.resetButton.setBackgroundColor(grayColor(0.0, 0.02));
                    geoView.resetButton.setTextColor(SkinColors.foreground);
                }
                if (geoView.clearButton != null) {
                    geoView.clearButton.setBackgroundColor(grayColor(0.0, 0.02));

                    geoView.clearButton.setTextColor(argbColor(1.0, 0.0, 0.2823529411764706, 1.0));
                }
            }
        }

    }

    public void showWindowEditor() {
        if (tableEditorThree == null) {
            tableEditorThree = inflateTableEditor(R.layout.table_editor_view);
            tableEditorThree.titleLabel.setText("Window");
            tableEditorThree.isPanel = true;
            applyTheme(tableEditorThree);
        }

        // Rows are rebuilt on every call, not only when the editor is first inflated, because the
        // mode-specific rows depend on the current fxMode. PAR, SEQ and POL rows come first. Any
        // other mode shows only the shared rows.
        tableEditorThree.tableView.removeAllCells();
        tableEditorThree.tableView.resetScroll();
        switch (calculationCore.fxMode) {
            case CoreFxPAR:
                addVariableRow("Tmin", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRow("Tmax", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRow("Tstep", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            case CoreFxSEQ:
                addVariableRow("η"+ "Min", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRow("PlotStart", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRow("PlotEnd", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRow("PlotStep", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            case CoreFxPOL:
                addVariableRow("θmin", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRow("θmax", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableRow("θstep", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            default:
                break;
        }
        addVariableRow("Xmin", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableRow("Xmax", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableRow("Ymin", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableRow("Ymax", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        // These four rows differ from the ones above only in passing false as the last argument.
        addVariableRow("ΔX", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        addVariableRow("ΔY", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        addVariableRow("ScrWidth", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        addVariableRow("ScrHeight", tableEditorThree.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);

        if (tableEditorThree != null) {
            // Android throws IllegalStateException when a view that already has a parent is added
            // again. The cached editor is detached first so that repeated calls can re-add it.
            ViewUtils.removeFromParent(tableEditorThree);
            this.calculatorView.container.addView(tableEditorThree);
            this.calculatorView.activeEditor = tableEditorThree;
        }
        tableEditorThree.tableView.setClearOnNextInput((char) 2);
        tableEditorThree.tableView.reloadData();
        if (tableEditorThree != null) {
            pushView((MathView) tableEditorThree);
            pushAuxView(tableEditorThree);
        }
        // The scroll reset is posted to run after this method returns, so it acts on the table
        // after reloadData and pushView. The runnable reads the field when it fires, not when it
        // is posted. The no-argument Handler binds to the calling thread's Looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CalculatorFragment.this.moveToOrigin(CalculatorFragment.this.tableEditorThree.tableView);
            }
        }, 50);
        return;
    }

    public void showTableSetup() {
        if (tableEditorFour == null) {
            tableEditorFour = inflateTableEditor(R.layout.table_editor_view);
            tableEditorFour.titleLabel.setText(this.localize("Table Setup"));
            tableEditorFour.isPanel = true;
            applyTheme(tableEditorFour);
        }
        tableEditorFour.tableView.removeAllCells();
        tableEditorFour.tableView.resetScroll();
        addVariableRow("TblStart", tableEditorFour.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableRow("ΔTbl", tableEditorFour.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableRow("TblInput", tableEditorFour.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        if (tableEditorFour != null) {
            ViewUtils.removeFromParent(tableEditorFour);
            this.calculatorView.container.addView(tableEditorFour);
        }
        this.calculatorView.activeEditor = tableEditorFour;
        tableEditorFour.tableView.setClearOnNextInput((char) 2);
        tableEditorFour.tableView.reloadData();
        // This editor resets its scroll right away, while the other editors post the reset with a
        // 50 ms delay.
        moveToOrigin(tableEditorFour.tableView);
        if (tableEditorFour != null) {
            pushView((MathView) tableEditorFour);
            this.pushAuxView(tableEditorFour);
        }
    }

    public void showEquationSolver() {
        if (tableEditorOne == null) {
            tableEditorOne = inflateTableEditor(R.layout.table_editor_view);
            tableEditorOne.titleLabel.setText(this.localize("Equation Solver"));
            tableEditorOne.isPanel = true;

            applyTheme(tableEditorOne);

            // The single EQN cell is created only once, so an equation typed earlier is still
            // there when the solver is reopened. The scroll reset below is also scheduled only on
            // that first creation.
            HashMap<String, String> map = new HashMap();
            map.put("EQN", "EQN");

            MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(map, "EQN: 0=", new MathString(""), null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, null, true);
            this.applyThemeColors(cellRecord);
            // A tap width of zero gives the "EQN: 0=" header no tap area.
            cellRecord.HeaderTapWidth = 0.0F;
            if (this.skinIndex == 0) {
                cellRecord.HeaderColor = SkinColors.foreground;
            } else {
                // For skins other than 0, the header is white, to match the non-default text
                // colour used elsewhere in this class.
                cellRecord.HeaderColor = Color.WHITE;
            }

            tableEditorOne.tableView.addCell(cellRecord, false);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    CalculatorFragment.this.moveToOrigin(CalculatorFragment.this.tableEditorOne.tableView);
                }
            }, 50);
        }

        if (tableEditorOne != null) {
            ViewUtils.removeFromParent(tableEditorOne);
            this.calculatorView.container.addView(tableEditorOne);
            this.calculatorView.activeEditor = tableEditorOne;
            tableEditorOne.tableView.setClearOnNextInput((char)2);
            tableEditorOne.tableView.reloadData();
            if (tableEditorOne != null) {
                pushView((MathView) tableEditorOne);
                this.pushAuxView(tableEditorOne);
            }
            return;
        }
        return;
    }

    public void showTvmSolver() {
        if (tableEditorTwo == null) {
            tableEditorTwo = inflateTableEditor(R.layout.table_editor_view);
            tableEditorTwo.titleLabel.setText(this.localize("TVM Solver"));
            tableEditorTwo.isPanel = true;
            applyTheme(tableEditorTwo);
            // TVM rows are built only when the editor is first created, so values stay in the
            // cells between openings. This differs from the Window and Table Setup editors, which
            // rebuild their rows each time.
            tableEditorTwo.tableView.removeAllCells();
            tableEditorTwo.tableView.resetScroll();
            // Each label is padded on both sides with U+2006, the six-per-em space.
            addVariableRow("\u2006N\u2006", tableEditorTwo.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRow("\u2006I%\u2006", tableEditorTwo.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRow("\u2006PV\u2006", tableEditorTwo.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRow("\u2006PMT\u2006", tableEditorTwo.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRow("\u2006FV\u2006", tableEditorTwo.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRow("\u2006P/Y\u2006", tableEditorTwo.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRow("\u2006C/Y\u2006", tableEditorTwo.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableRow("\u2006PMTEnd\u2006", tableEditorTwo.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            // Row 0, the N row, gets a "TVMSolver" key added to a new map copied from its ID. If
            // ID is not a HashMap, no marker is added.
            MathTableView.MathCellRecord cellRecord = tableEditorTwo.tableView.cellAt(0);
            if (cellRecord.ID instanceof HashMap) {
                HashMap<String, String> map = new HashMap(((HashMap)cellRecord.ID));
                map.put("TVMSolver", "TVMSolver");
                cellRecord.ID = map;
            }
        }
        if (tableEditorTwo != null) {
            ViewUtils.removeFromParent(tableEditorTwo);
            this.calculatorView.container.addView(tableEditorTwo);
            this.calculatorView.activeEditor = tableEditorTwo;
        }
        this.calculatorView.activeEditor = tableEditorTwo;
        tableEditorTwo.tableView.setClearOnNextInput((char)2);
        tableEditorTwo.tableView.reloadData();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CalculatorFragment.this.moveToOrigin(CalculatorFragment.this.tableEditorTwo.tableView);
            }
        }, 50);
        if (tableEditorTwo != null) {
            pushView((MathView) tableEditorTwo);
            this.pushAuxView(tableEditorTwo);
        }
    }

    public void showGeoSolver(Object s) {
        // Only a non-empty String selects a solver. Null, other types and "" return without
        // showing anything.
        String title = s != null && s instanceof String ? (String)s : "";
        if (title.length() <= 0) {
            return;
        }

        if (actionMap == null) {
            actionMap = new HashMap();
        }
        try {
            // One GeoSolverView is cached per raw title, so each shape keeps its own entries
            // between openings. If the stored value is not a GeoSolverView, the cast throws before
            // the assignment and the method returns.
            geoSolverView = (GeoSolverView)actionMap.get(title);
        } catch (Exception ex) {
            return;
        }
        MathTableView.MathCellRecord tableView;
        if (geoSolverView == null) {
            List propertys;
            try {
                geoSolverView = (GeoSolverView)inflateTableEditor(R.layout.geo_solver_view);
                if (geoSolverView == null) {
                    return;
                }
                actionMap.put(title, geoSolverView);
                // Only the label is localized. The cache key and the shape matching below both use
                // the raw title.
                geoSolverView.titleLabel.setText(localize(title));
                applyTheme(geoSolverView);
                geoSolverView.saveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View sender) {
                        CalculatorFragment.this.saveGeometry(sender);
                    }
                });
                geoSolverView.resetButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View sender) {
                        CalculatorFragment.this.resetGeometry(sender);
                    }
                });
                geoSolverView.clearButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View sender) {
                        CalculatorFragment.this.clearCells((Object)sender);
                    }
                });
                geoSolverView.tableView.removeAllCells();
                geoSolverView.tableView.resetScroll();
                propertys = null;
                // Triangle rows are added here one by one. Every other shape goes through the
                // propertys list, and a title that matches nothing leaves the table empty.
                if (title.contains("Triangle Solver")) {
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Triangle.getValue();
                    addGeoPropertyRow("Angle A", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Angle B", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Angle C", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Side a", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Side b", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Side c", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Height ha", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Height hb", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Height hc", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Perimeter P", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Area S", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Median ma", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Median mb", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Median mc", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Bisector bA", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Bisector bB", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Bisector bC", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Incircle r", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Circumcircle R", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Obtuse A?", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Obtuse B?", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyRow("Obtuse C?", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                }
                if (title.contains("Rectangle Solver")) {
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Rectangle.getValue();
                    propertys = Arrays.asList(new String[]{"Side a", "Side b", "Diagonal D", "Perimeter P", "Area S", "Circumcircle R"});
                }
                if (title.contains("Square Solver")) {
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Square.getValue();
                    propertys = Arrays.asList(new String[]{"Side a", "Diagonal D", "Perimeter P", "Area S", "Incircle r", "Circumcircle R"});
                }
                if (title.contains("Parallelogram Solver")) {
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Parallelogram.getValue();
                    propertys = Arrays.asList(new String[]{"Side a", "Side b", "Angle A", "Angle B", "Diagonal D1", "Diagonal D2", "Height ha", "Height hb", "Perimeter P", "Area S"});
                }
                if (title.contains("Trapezoid Solver")) {
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Trapezoid.getValue();
                    propertys = Arrays.asList(new String[]{"Side a", "Side b", "Height h", "Area S"});
                }
                if (title.contains("Circle Solver")) {
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Circle.getValue();
                    propertys = Arrays.asList(new String[]{"Radius R", "Perimeter P", "Area S"});
                }
                if (title.contains("Ellipse Solver")) {
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Ellipse.getValue();
                    propertys = Arrays.asList(new String[]{"Radius a", "Radius b", "Foci c", "Perimeter P", "Area S"});
                }
                // The title is matched with contains(), so "Sector Circle Solver" also matches the
                // Circle check above, and "Sector Ellipse Solver" matches the Ellipse check. Both
                // sectors work only because their checks come later and overwrite geoType and
                // propertys. Keep every longer title after any title it contains.
                if (title.contains("Sector Circle Solver")) {
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_SectorCircle.getValue();
                    propertys = Arrays.asList(new String[]{"Radius R", "Angle θ", "Arc Length", "Chord Length", "Segment", "Perimeter P", "Area S"});
                }
                if (title.contains("Sector Ellipse Solver")) {
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_SectorEllipse.getValue();
                    propertys = Arrays.asList(new String[]{"Radius a", "Radius b", "Foci c", "Angle θ₀", "Angle θ₁", "Area S"});
                }
                if (title.contains("Ring Solver")) {
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Ring.getValue();
                    propertys = Arrays.asList(new String[]{"Big Radius R", "Small Radius r", "Perimeter P", "Area S"});
                }
                if (propertys != null) {
                    Iterator property = (new ArrayList(propertys)).iterator();
                    while (property.hasNext()) {
                        String key = (String)property.next();
                        addGeoPropertyRow(key, "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    }
                }
                // Row 0 is tagged by adding a "GeoSolver" key to a new map copied from its ID. The
                // tag is added only when ID is a HashMap.
                tableView = geoSolverView.tableView.cellAt(0);
                if (tableView.ID instanceof HashMap) {
                    HashMap<String, String> map = new HashMap(((HashMap)tableView.ID));
                    map.put("GeoSolver", "GeoSolver");
                    tableView.ID = map;
                }
            } catch (Exception geoSolverViewInner) {
                return;
            }

        }
        if (geoSolverView != null) {
            ViewUtils.removeFromParent(geoSolverView);
            this.calculatorView.container.addView(geoSolverView);
            this.calculatorView.activeEditor = geoSolverView;
        }
        this.calculatorView.activeEditor = geoSolverView;
        geoSolverView.tableView.reloadData();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CalculatorFragment.this.moveToOrigin(CalculatorFragment.this.geoSolverView.tableView);
            }
        }, 50);
        if (geoSolverView != null) {
            pushView((MathView) geoSolverView);
            this.pushAuxView(geoSolverView);
        }
    }
    public void openProgram(String name, String restoreText, boolean forceMode, Object docID) {
        // The current view is popped first, so the editor replaces whatever is on top of both
        // stacks instead of stacking above it.
        this.popView();
        this.popAuxView();
        // Spaces and colons both become underscores before the lookup. For example, "MY PRG:1" is
        // stored and looked up as "MY_PRG_1".
        name = name.replace(" ", "_");
        name = name.replace(":", "_");
        CObject.Program prgmObj = this.calculationCore.getDefinition(name);
        // A program that does not exist yet starts as "PROGRAM:<name>" followed by a line holding
        // only ":". It is registered with the core before editing begins.
        String prgm = prgmObj == null ? String.format("PROGRAM:%s\n:", name) : prgmObj.getDisplayText();
        if (prgmObj == null) {
            prgmObj = new CObject.Program(prgm);
            this.calculationCore.setHistoryEntry(prgmObj, name, restoreText);
        }
        if (this.programEditorView == null) {
            // The editor is inflated once and reused for every program. Only the name, the
            // optional restore text and the content change per call.
            this.programEditorView = (ProgramEditorView)LayoutInflater.from(this.e()).inflate(R.layout.program_editor_view, null);
            this.programEditorView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
            this.programEditorView.editor.wrapLines = true;
            this.calculatorView.programEditor = this.programEditorView;
            this.programEditorView.editor.undoManager.levelsOfUndo = 25;
            this.programEditorView.editor.programMode = true;
            if (this.skinIndex == 0) {
                this.programEditorView.setBackgroundColor(SkinColors.background);
            }
            if (this.skinIndex == 0) {
                this.programEditorView.editor.setCaretColor(SkinColors.foreground);
                this.programEditorView.editor.setTextColor(SkinColors.foreground);
            } else {
                this.programEditorView.editor.setCaretColor(Color.WHITE);
                this.programEditorView.editor.setTextColor(Color.WHITE);
            }
            this.programEditorView.editor.delegate = this;
        }
        this.programEditorView.programName = name;
        // A null restoreText leaves the value from the previous opening in place.
        if (restoreText != null) {
            this.programEditorView.restoreText = restoreText;
        }

        // Undo history is cleared before the new text is loaded, so undo cannot go back into
        // another program's text.
        this.programEditorView.editor.undoManager.removeAllActions();
        this.programEditorView.editor.setText(prgm);
        // Selection is placed at the end of the text with zero length, so typing continues after
        // the last ":".
        this.programEditorView.editor.setSelectedRange(prgm.length(), 0);
        if (this.programEditorView == null) {
            return;
        }
        ViewUtils.removeFromParent(this.programEditorView);
        this.calculatorView.container.addView(this.programEditorView);
        this.pushView(this.programEditorView);
        this.pushAuxView(this.programEditorView);
    }

    public void showProgramTable() {
        if (this.programTableView == null) {
            this.programTableView = (ProgramTableView)LayoutInflater.from(this.e()).inflate(R.layout.program_table_view, null);
            this.calculatorView.programTable = this.programTableView;
            ProgramTableView table = this.programTableView;
            // Arrow-key updates are turned off on both the outer view and its inner table.
            this.programTableView.setLeftRightUpdate(false);
            this.programTableView.setUpDownUpdate(false);
            this.programTableView.tableView.setLeftRightUpdate(false);
            this.programTableView.tableView.setUpDownUpdate(false);
            this.programTableView.tableView.historyMode = true;
            this.programTableView.optionClickListener = new ProgramTableView.OptionClickListener() {
                @Override
                public void onOptionClick(Object sender, Object id) {
                    CalculatorFragment.this.handleProgramOption((View)sender, id);
                }
            };
            if (this.skinIndex == 0) {
                table.setBackgroundColor(SkinColors.background);
                table.headerView.setBackgroundColor(SkinColors.background);
                table.tableView.textStyle.color = SkinColors.foreground;
                table.tableView.textColor = table.tableView.textStyle.color;
                table.divider.setBackgroundColor(grayColor(0.1, 0.55));
                table.titleLabel.setTextColor(SkinColors.foreground);

                // Header children are recoloured one by one. Only TextViews are changed, and other
                // header views keep their colour.
                for (int k = 0; k < table.headerView.getChildCount(); ++k) {
                    View view = table.headerView.getChildAt(k);
                    if (view instanceof TextView) {
                        ((TextView)view).setTextColor(SkinColors.foreground);
                    }
                }
            } else {
                // Non-default skins get white text. Colour is stored both in textColor and in the
                // shared TextStyle, and the two must stay equal.
                GMathStringFoundation.TextStyle attrs = table.tableView.textStyle;
                table.tableView.textColor = Color.WHITE;
                attrs.color = table.tableView.textColor;
            }

            table.setDelegate(this);
        }

        // When another view is on top, the program table is added once to retainedViews before the
        // swap. Then the top view is replaced by the table. An empty stack is left alone, and so
        // is a stack that already has the table on top.
        if (this.viewStack.size() > 0 && this.viewStack.get(this.viewStack.size() - 1) != this.programTableView) {
            if (!this.retainedViews.contains(this.programTableView)) {
                this.retainedViews.add(this.programTableView);
            }
            this.popView();
            this.pushView(this.programTableView);
        }

        // The aux stack follows the same rule on its own. It may be swapped even when the main
        // stack is not, and the other way round.
        if (this.auxViewStack.size() > 0 && this.auxViewStack.get(this.auxViewStack.size() - 1) != this.programTableView) {
            if (!this.retainedAuxViews.contains(this.programTableView)) {
                this.retainedAuxViews.add(this.programTableView);
            }
            this.popAuxView();
            this.pushAuxView(this.programTableView);
        }

        // The table is attached only while it has no parent, so repeated calls do not add it
        // twice.
        if (this.programTableView != null && this.programTableView.getParent() == null) {
            this.calculatorView.container.addView(this.programTableView);
        }

        // keep at most 40 entries in the program list
        while (this.programTableView.tableView.cellCount() > 40) {
            // Cells are removed from index 0, so the earliest entries are dropped first. For
            // example, 43 cells lose their first 3.
            this.programTableView.tableView.removeCell(0, false);
        }

    }
}
