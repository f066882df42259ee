package com.ralrotec.calculatorplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.util.MutableInt;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.MainThreadRunner;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.cfoundation.RealResult;
import com.ralrotec.gmstrings.EditableMathString;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.language.Language;
import com.ralrotec.mathcore.MathEvaluator;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.DictionaryDisplayView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Calculator screen that evaluates editor input, appends input and result cells to the history
 * table, shows dictionary results in their own view, and solves equations for a chosen variable.
 */
public class CalculatorFragment extends CalculatorScreen implements CalculationCoreBase.CalcEventListener, MathEditorView.MoveGuard, MathTableView.Delegate, MathEditable.EditListener, ConfigView.ConfigListener, YVarConfigView.OnChangeListener, DocumentPage.ContentClickListener {
    public static Context context;
    Handler handler;
    Runnable historyRunnable;
    Handler resultHandler;
    Runnable resultRunnable;
    Runnable calculateRunnable;
    Handler delayHandler;
    Runnable delayRunnable;
    Handler pendingHandler;
    Runnable pendingRunnable;
    Handler deferredHandler;
    Runnable deferredRunnable;
    Handler postHandler;
    Runnable postRunnable;
    Handler timerHandler;
    Runnable timerRunnable;
    public GestureDetector.SimpleOnGestureListener gestureListener = null;
    public GestureDetector gestureDetector = null;
    public View gestureView = null;
    boolean isCalculating = false;

    public CalculatorFragment() {
        super();

        // Uses the static context that newInstance2 assigns just before construction; constructing
        // the fragment without going through newInstance2 passes whatever context was stored last.
        Language.init(context, 0);

    }

    /**
     * Factory method to create a new CalculatorFragment instance using the provided parameters.
     *
     * @param iWidth  Width of view.
     * @param iHeight Height of view.
     * @return A new instance of fragment CalculatorFragment.
     */
    public static CalculatorFragment newInstance2(int iWidth, int iHeight, Context ctx) {

        // The constructor reads this static context through Language.init, so it must be assigned
        // before the fragment is constructed on the next line.
        context = ctx;

        CalculatorFragment fragment = new CalculatorFragment();
        Bundle args = new Bundle();
        args.putInt("WIDTH", iWidth);
        args.putInt("HEIGHT", iHeight);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initState() {
        super.initState();
    }

    @Override
    void findCalcView(View v) {
        super.findCalcView(v);
    }

    /**
     * Saves the history table once it is no longer busy. The handler is bound to the looper of the
     * first calling thread.
     */
    public void updateHistoryDisplay() {

        if (handler == null) {
            handler = new Handler();
        }
        if (historyRunnable == null) {
            historyRunnable = new Runnable() {
                @Override
                public void run() {
                    updateHistoryDisplay();
                }
            };
        }
        // Removing before posting keeps at most one retry pending, however often this is called.
        handler.removeCallbacks(historyRunnable);

        // While the table is busy, the save is retried every 150 ms and the screen stays marked
        // busy.
        if (mainDisplay.historyTable.isBusy()) {
            setBusy(true);
            handler.postDelayed(historyRunnable, 150);
            return;
        } else {
            setBusy(false);
        }
        // Saves up to 40 recent cells under "History_Data", the same key loadHistory reads.
        mainDisplay.historyTable.saveRecentCells("History_Data", 40, true);
    }

    public void loadHistory() {
        styleTable(mainDisplay.historyTable);
        MathTableView.ResultCallback callback = new MathTableView.ResultCallback() {
            @Override
            public void onResult(CObject.ResultValue result) {
                calculationCore.formatResult(result);
            }
        };
        // Uses the same key that updateHistoryDisplay saves under.
        mainDisplay.historyTable.loadHistoryWithCallback("History_Data", callback, true, true);
    }

    @Override
    public void onResult(Object sender, java.util.HashMap parameters) {
        // Only string commands are handled; a missing or non-string "Command" is ignored.
        final Object command = parameters.get("Command");
        if (command != null) {
            if (command instanceof String) {
                String cmd = (String) command;
                if (cmd.equals("Clear Entries")) {
                    // After 200 ms, clears the history, saves the now empty table, and collapses
                    // the input area.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainDisplay.historyTable.clearCells();
                            updateHistoryDisplay();

                            selectionRange = null;

                            mainDisplay.inputHeight = 0;
                            // Matches the formula used in showResult, 1 - inputHeight/height, with
                            // inputHeight just reset to 0.
                            mainDisplay.setInputHeightPercent(0.999999f);
                            mainDisplay.refreshLayout();
                        }
                    }, 200);

                    return;
                } else if (cmd.equals("Reset Default")) {
                    onClose(null);
                    return;
                } else if (cmd.startsWith("Background Photo")) {

                    // The parameters are kept so applyBackgroundImage can read "Command" once the
                    // picked image comes back.
                    unusedMap = parameters;

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chosen image returns through the activity's result with request code 84.
                    getActivity().startActivityForResult(Intent.createChooser(intent, "Select Picture"), 84);
                    return;
                } else if (cmd.equals("Share")) {
                    //share image
                    Object image = parameters.get("Image");
                    if (image == null || image instanceof Bitmap == false) {
                        return;
                    }
                    final Bitmap bitmap = (Bitmap) image;

                    try {
                        int permissionCheck = ActivityCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                        // -1 is PackageManager.PERMISSION_DENIED. In that case only the permission
                        // request is made and no save dialog appears here.
                        if (permissionCheck == -1) {
                            //request permission
                            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                        } else {
                            //show dialogue
                            AlertDialog alert = null;
                            try {
                                // Even skin indexes get the light dialog theme and odd ones the
                                // dark. If the themed builder throws, the default theme is used.
                                if (skinIndex % 2 == 0) {
                                    alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                                } else {
                                    alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
                                }
                            } catch (Exception exception) {
                                alert = new AlertDialog.Builder(getContext()).create();
                            }

                            String imageTitle = "Exported Photo";
                            if (parameters.get("Description") != null && parameters.get("Description") instanceof String) {
                                imageTitle = (String) parameters.get("Description");
                            }
                            final String finalImageTitle = imageTitle;

                            alert.setTitle(localize("Save Image"));
                            alert.setMessage(localize("Save Image to Photos Gallery"));
                            alert.setButton(DialogInterface.BUTTON_POSITIVE, localize("Save"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //save image
                                    MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, VersionControl.appName, finalImageTitle);
                                    // notifyDone fires only when the core holds exactly one entry,
                                    // on both Save and Cancel.
                                    if (callbacks != null && calculationCore.entryCount == 1) {
                                        callbacks.notifyDone(null);
                                    }
                                }
                            });
                            alert.setButton(DialogInterface.BUTTON_NEGATIVE, localize("Cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (callbacks != null && calculationCore.entryCount == 1) {
                                        callbacks.notifyDone(null);
                                    }
                                }
                            });

                            alert.show();
                        }
                    } catch (Exception error) {

                    }
                } else if (cmd.equals("Rate & Review")) {
                    com.apprate.dialog.RatePrompt.show(getContext());
                }
            }
        }
    }

    /**
     * Returns without change when the core, the graphing core or the image is null. Any exception,
     * including one from reading the stored parameter map, also leaves the background untouched.
     */
    public void applyBackgroundImage(Object sender, Bitmap image) {

        try {
            if (calculationCore == null || calculationCore.graphingCore == null) {
                return;
            }

            if (image == null) {
                return;
            }

            boolean fillScreen = false;
            String command = "";

            if (unusedMap.get("Command") instanceof String) {
                command = (String) unusedMap.get("Command");
            }

            // For example, a command "Background Photo Fill" sets backgroundFill to true; any
            // other suffix leaves it false.
            if (command.endsWith("Fill")) {
                fillScreen = true;
            }

            calculationCore.graphingCore.backgroundImage = image;
            calculationCore.graphingCore.backgroundFill = fillScreen;

            return;

        } catch (Exception error) {
            return;
        }
    }

    /**
     * Rebuilds the table from scratch. An optional subtitle row comes first, then one "key = " row
     * per key in getOrder(), skipping keys whose value is null. The title is localized, or blank
     * when null.
     */
    public void displayDictionary(MCObject.MCDictionary dictionary, TableEditorView dictionaryView) {
        dictionaryView.tableView.clearCells();
        dictionaryView.tableView.resetFocus();

        if (dictionary.SubTitle != null) {
            EditableMathString mathString = new EditableMathString(dictionary.SubTitle);
            HashMap id = new HashMap();
            id.put("Subtitle", dictionary.SubTitle);

            MathTableView.MathCellRecord record = MathTableView.MathCellRecord.create(id, "", mathString, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, false);
            record.HeaderTapWidth = 0;
            applyThemeColors(record);
            dictionaryView.tableView.addCell(record, false);
        }

        ArrayList<Object> keys = dictionary.getOrder();
        int iCount = keys.size();
        for (int i = 0; i < iCount; i++) {
            Object key = keys.get(i);
            MCObject value = (MCObject) dictionary.getDictionary().get(key);
            if (value != null) {
                EditableMathString mathString = new EditableMathString(value.toFullString());
                HashMap id = new HashMap();
                id.put("Val", value);

                // For example, key x with value 5 gives the header "x = " and the body "5".
                MathTableView.MathCellRecord record = MathTableView.MathCellRecord.create(id, String.format("%s = ", key), mathString, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, null, true);
                record.HeaderTapWidth = 0;
                applyThemeColors(record);
                dictionaryView.tableView.addCell(record, false);
            }
        }

        if (dictionaryView.titleLabel != null) {
            if (dictionary.Title == null) {
                dictionaryView.titleLabel.setText("");
            } else {
                dictionaryView.titleLabel.setText(localize(dictionary.Title));
            }
        }
        dictionaryView.tableView.refreshAdapter();
    }

    /**
     * Parses a math string into an expression
     *
     * @param input
     * @param errorCode
     * @param showError
     * @return Result record containing the result of the parsing.
     */
    public CObject.Expression parseExpression(EditableMathString input, MutableInt errorCode, boolean showError) {

        input.applyKeyword();

        // Set on every parse; nothing here resets it.
        calculationCore.debugEnabled = true;

        //---------------------------------------------------------------------------------------------------------
        // Parse expression
        //---------------------------------------------------------------------------------------------------------
        CObject.Expression

                result = calculationCore.createContext(input, null);

        if (result.getErrorState().error != CUtility.ErrorCondition.TI_SUCCESS) {

            errorCode.value = result.getErrorState().error.getValue();
            onTextReady("ERROR %d", new Object[]{Integer.valueOf(result.getErrorState().error.getValue())});

            if (showError) {
                String error = TokenEvaluator.errorToString(result.getErrorState().error);

                if (VersionControl.isPurchased && result.getErrorState().error == CUtility.ErrorCondition.TI_ERROR_VERSION) {
                    showUpgradePrompt("UPGRADE", error);
                } else {
                    showAlertOnMainThread("ERROR", error);
                }
            }
        }
        return result;
    }

    /**
     * Evaluates a math string and returns the result
     *
     * @param input
     * @param errorCode
     * @param showError
     * @return Result record containing the result of the evaluation.
     */
    public CObject.ResultValue calculate(EditableMathString input, MutableInt errorCode, boolean showError) {

        CObject.ResultValue result = null;
        // The resumed flag serves as the in-progress marker for this method, read and set under
        // this object's monitor. A second call made while one is running gets a null result and
        // TI_ERROR_OTHER instead of evaluating.
        synchronized (this) {
            if (resumed == true) {
                errorCode.value = CUtility.ErrorCondition.TI_ERROR_OTHER.getValue();
                if (showError) {
                    showAlertOnMainThread("ERROR", "Other Calculation in Progress");
                }
                return result;
            }
            resumed = true;
        }

        // The error code is reset only after the flag is taken, so a rejected call keeps
        // TI_ERROR_OTHER.
        errorCode.value = CUtility.ErrorCondition.TI_SUCCESS.getValue();
        
        //---------------------------------------------------------------------------------------------------------
        // Parse expression
        //---------------------------------------------------------------------------------------------------------
        CObject.Expression expression = parseExpression(input, errorCode, showError);
        // A null error state counts as success. When parsing fails, evaluation is skipped, the
        // result stays null, and errorCode keeps the parse error.
        if (expression.getErrorState() == null || expression.getErrorState().error == CUtility.ErrorCondition.TI_SUCCESS) {

            //---------------------------------------------------------------------------------------------------------
            // Perform expression evaluation.
            //---------------------------------------------------------------------------------------------------------
            result = this.calculationCore.evaluate(expression,null);

            // The result is formatted before its error is checked, so error results are formatted
            // too.
            calculationCore.formatResult(result);

            //---------------------------------------------------------------------------------------------------------
            // Show expression result/error.
            //---------------------------------------------------------------------------------------------------------
            if (result.error != CUtility.ErrorCondition.TI_SUCCESS) {

                errorCode.value = result.error.getValue();
                onTextReady("ERROR %d", new Object[]{Integer.valueOf(result.error.getValue())});

                //Display error alert
                if (showError) {
                    final CObject.ResultValue errorResult = result;
                    // The alert and cursor placement run on the main looper, whichever thread
                    // called calculate.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showError(errorResult);
                        }
                    });
                }
            }
        }
        synchronized (this) {
            resumed = false;
        }
        return result;
    }

    /**
     * Displays the result on the input or table view
     *
     * @param result
     * @param input  editor that provided the expression
     * @param output view that receives the result
     */
    public void showResult(final CObject.ResultValue result, final MathEditable input, final Object output) {

        // The indicator is hidden before the null check, so a null result still clears it.
        hideLoadingIndicator();
        //check result
        if (result == null) {
            return;
        }

        boolean isDictionary = MCObject.isDictionary(result.getValue());


        if (mainDisplay.historyTable == output) {

            selectionRange = null;

            //objects
            int priorSepColor = 0;
            CObject.ResultValue obj = result;

            final MathTableView view = (MathTableView) output;


            //ensure history view is ready
            for (int i = 0; i < 5; i++) {
                if (!view.isLoaded()) {

                    try {
                        Thread.currentThread();
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
            if (view.isLoaded() == false) {
                //retry after sometime
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showResult(result, input, output);
                    }
                }, 250);
                return;
            }

            styleTable(view);

            priorSepColor = view.textColor;

            // The input is copied before the editor is cleared further down, so the history cell
            // keeps the expression after setText("").
            EditableMathString mathString = input.getText().copyState();
            {

                input.getText();

                view.addCell(MathTableView.MathCellRecord.create(null, "", mathString, null, input.getDisplayMode(), null, false), false);
                view.getLastCell().HeaderColor = priorSepColor;
                view.getLastCell().TextColor = priorSepColor;
            }
            view.addCell(MathTableView.MathCellRecord.create(null, "", null, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, obj, false), false);
            view.getLastCell().HeaderColor = priorSepColor;
            view.getLastCell().TextColor = priorSepColor;


            view.getLastCell().SeparatorEnd = 1;
            cycleIndex = 0;


            setBusy(true);
            if (resultHandler == null) {
                resultHandler = new Handler(Looper.getMainLooper());
            }
            if (resultRunnable == null) {
                resultRunnable = new Runnable() {
                    @Override
                    public void run() {
                        updateHistoryDisplay();
                    }
                };
            }
            resultHandler.removeCallbacks(resultRunnable);
            // Each new result restarts this 7.5 s timer, so history is saved once after a burst of
            // results rather than once per result.
            resultHandler.postDelayed(resultRunnable, 7500);

            view.refreshAfterChange(2);

            input.setText("");
            {

                // The input cell is second to last and the result cell is last. Example:
                // inputHeight 100, cells 60 and 40, view height 1000, scaleFactor 0.5: the total
                // is 200, under the cap of 500, so the percent is 1 - 200/1000 = 0.8.
                double result2LineHeight = view.measureCellHeight(view.getCellCount() - 2);
                double result1LineHeight = view.measureCellHeight(view.getCellCount() - 1);

                double totalHeight = mainDisplay.inputHeight + (result2LineHeight + result1LineHeight);
                mainDisplay.inputHeight = (float) Math.min(totalHeight, scaleFactor * mainDisplay.getHeight());
                mainDisplay.setInputHeightPercent((float) (1.0 - (mainDisplay.inputHeight / mainDisplay.getHeight())));
                mainDisplay.refreshLayout();

                if (VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) {
                    // With the Infinity core, a result cell taller than the capped input area
                    // toggles the input panel.
                    if (result1LineHeight > mainDisplay.inputHeight) {
                        toggleInputPanel(result1LineHeight, false);
                    }
                }
            }
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Scrolling waits 20 ms so it runs after the refresh above.
                    view.scrollToLastRow(Integer.valueOf(0));

                }
            }, 20);

        } else if (matrixEditorView == output || listEditorView == output || eqnView == output) {

            // Matrix, list and equation editors take the result only when they hold focus.
            if (output == focusedEditor) {
                ((MathEditorView) output).applyResult(result, true);
            }
        }

        //load result into dictionary view
        if (isDictionary) {

            //cast to dictionary
            MCObject.MCDictionary dictionary = (MCObject.MCDictionary) result.getValue();

            //open eqn view
            if (openEquationFromDictionary(dictionary)) {
                // When the dictionary opens an equation view, no dictionary view is shown.
                return;
            }

            //create new dictionary view controller
            if (dictionaryView == null) {
                dictionaryView = (DictionaryDisplayView) inflateTableEditor(com.ralrotec.calculatorinfinityall.R.layout.dictionary_display_view);

                if (skinIndex == 0) {
                    applyTheme(dictionaryView);
                    dictionaryView.tableView.caretColor = ColorPalette.shadeOf(.8, .35);
                } else {
                    dictionaryView.tableView.caretColor = ColorPalette.grayFraction(.85, .35);
                }
            }

            displayDictionary(dictionary, dictionaryView);

            popView();

            popAuxView();

            historyListenerFor((MathEditable) dictionaryView);

            pushAuxView(dictionaryView);

            if (dictionary.SubTitle == null) {
                //automatically move down
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        moveToOrigin(dictionaryView.tableView);
                    }
                }, 40);
            } else {
                //automatically move down
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Row 0 holds the subtitle cell added by displayDictionary, so the second
                        // row is the first key.
                        moveToSecondRow(dictionaryView.tableView);
                    }
                }, 40);

            }

            if (dictionaryView != null) {
                try {
                    // A view that still has a parent cannot be added to another group, so it is
                    // detached first.
                    if (dictionaryView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) dictionaryView.getParent()).removeView(dictionaryView);
                    }
                } catch (Exception error) {

                }
                calculatorView.container.addView(dictionaryView);
            }
        }
    }

    /**
     * Presents an alert with the result error string from a result value
     */
    public void showError( final CObject.ResultValue result) {
        // Shows the error text, then moves the cursor to the error offset.
        showAlertOnMainThread("ERROR", result.text);

        if (result.data != null && result.data instanceof CObject.IndexedExpression) {

            //set cursor position
            CObject.IndexedExpression expression = (CObject.IndexedExpression) result.data;

            // If the failing index has a stored definition, its editor opens first; the cursor is
            // placed 100 ms later so the newly opened editor receives it.
            if (calculationCore.getDefinition(expression.index) != null) {

                String definition = calculationCore.getDescription(expression.index);

                // Copied to a local so the delayed runnable uses the offset from this result.
                int offset = result.offset;

                openDefinitionEditor(expression.index, definition, false, null);

                new Handler().postDelayed(

                        new Runnable() {
                            @Override
                            public void run() {
                                activeEditor.setCursor(offset);
                                activeEditor.setCaretVisible(true);
                            }
                        }, 100

                );
            }

        } else {
            //set cursor position
            activeEditor.setCursor(result.offset);
        }

    }

    /**
     * Handles the result computed
     *
     * @param params
     */
    public void handleResult( final HashMap params) {

        //default editors
        {
            CObject.ResultValue result = (CObject.ResultValue) params.get("Result");

            showResult(result, (MathEditable) params.get("Input"), params.get("Output"));

            if (focusedEditor == mainDisplay.historyTable) {

                //display string in history display
                showResult((CObject.ResultValue) null, mainDisplay.historyTable, params);

            } else {
                showResult(result, (MathEditable) null, params);
            }

            //special settings
            CalculationCoreBase.CalcMode mode = calculationCore.calcMode;
            // bypassFlag is set in every mode except the EQN2 and EQN3 unknown and degree modes.
            if (mode != CalculationCoreBase.CalcMode.Mode_UnkEQN2 && mode != CalculationCoreBase.CalcMode.Mode_UnkEQN3 &&
                    mode != CalculationCoreBase.CalcMode.Mode_DegEQN2 && mode != CalculationCoreBase.CalcMode.Mode_DegEQN3) {
                bypassFlag = true;
            }
        }
    }

    /**
     * Evaluates the active editor's text and passes the result on to the display
     *
     * @param param
     */
    public void evaluateInput( final HashMap param) {
        //---------------------------------------------------------------------------------------------------------
        // Perform expression evaluation.
        //---------------------------------------------------------------------------------------------------------
        MutableInt errorCode = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getValue());

        final HashMap params = new HashMap(3);
        params.put("Input", activeEditor);
        params.put("Output", focusedEditor);
        if (param != null) {
            // Caller entries are added after the defaults, so they override "Input" and "Output".
            params.putAll(param);
        }

        CObject.ResultValue result = calculate(activeEditor.getText(), errorCode, true);

        // The result goes to handleResult on the main looper only when the error code and the
        // result error both report success. Otherwise the loading indicator is just hidden.
        if (result != null && errorCode.value == CUtility.ErrorCondition.TI_SUCCESS.getValue() && result.error == CUtility.ErrorCondition.TI_SUCCESS) {

            params.put("Result", result);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handleResult(params);
                }
            });
            return;
        } else {

            if (calculateRunnable == null) {
                calculateRunnable = new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingIndicator();
                    }
                };
            }
            MainThreadRunner.runOnMainThread(calculateRunnable, true);
        }
    }

    /**
     * Solves the equation for the focused variable and sets the value into the variable's text box
     *
     * @param variable
     */
    public void solveVariable(TableEditorView variable) {
        if (variable.tableView.getCellCount() <= 0) {
            return;
        }

        MathTableView.MathCellRecord record = variable.tableView.getCell(0);
        if (record.ID instanceof HashMap == false) {
            return;
        }
        if (((HashMap) record.ID).get("EQN") == null) {
            return;
        }

        MathTableView.MathCellRecord varRecord = variable.tableView.getCell(variable.tableView.getFocusPath().row);
        if (varRecord.ID instanceof HashMap == false) {
            showAlertOnMainThread("ERROR", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_UNDEFINED));
            return;
        }
        String key = null;
        try {
            key = (String) ((HashMap) varRecord.ID).get("VarName");
        } catch (Exception error) {

        }
        if (key == null) {
            showAlertOnMainThread("ERROR", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_UNDEFINED));
            return;
        }

        MutableInt errorCode = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getValue());

        //Calculate
        CObject.ResultValue varResult = calculate(varRecord.MathString, errorCode, true);
        // A null result, such as when another calculation is running, ends here without solving.
        if (varResult == null) {
            return;
        }

        CObject.Variable var = calculationCore.getVariable(key);
        var.setValue(varResult.getValue());

        double currentValue = 0;
        if (var.getValue().isNumeric()) {
            // Only the real part seeds the solver; any imaginary part is dropped.
            currentValue = var.getValue().getComplex().getReal();
        }

        //parse equation
        CObject.Expression equation = parseExpression(record.MathString, errorCode, true);

        //solve equation
        RealResult result = MathEvaluator.solve(calculationCore.getExpressionEvaluator(), equation, key, currentValue, -1E307, 1E307);
        if (result.getErrorCode() != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
            showAlertOnMainThread("ERROR", TokenEvaluator.errorToString(CUtility.ErrorCondition.fromValue(result.getErrorCode())));
            return;
        }

        //update variable
        var.setValue(MCObject.fromReal(result.getValue()));

        String value = var.getValue().toFullString();
        // A null full string is shown as an empty field.
        if (value == null) {
            value = "";
        }
        // The stored record and the visible focused view are both updated so they show the same
        // value.
        varRecord.MathString.setText(value);
        variable.tableView.getFocusMathView().setText(value);

        variable.tableView.updateFocusHeight();
        variable.tableView.setCaretVisible(true);
    }

}
