/*
 * Runs the calculator screen on top of CalculatorScreen. The active editor's formula is parsed and
 * evaluated through calculationCore, and each entry and its result are appended as a pair of rows
 * to the history table. The heights of those rows drive the split between history and input that
 * mainDisplay.inputHeight holds. Panels such as the Y= list, the window and table setup, the
 * equation, TVM and geometry solvers, dictionaries and the program editor are built lazily,
 * attached to the display frame and tracked on two stacks: primaryViews, whose top is
 * activeEditor, and statViews, whose top is focusedEditor. Program runs report back through the
 * core's listener callbacks, which fill the program table and menu or raise alerts. Graph equation
 * styles and stat plot settings are cached in pendingMap and historyList and written through
 * DataSavingCore, and onStop saves the core, recent history and app preferences.
 */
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
import com.ralrotec.cfoundation.Result.RealResult;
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
import android.graphics.Point;
import android.graphics.PointF;
import android.view.MotionEvent;
import com.ralrotec.ViewUtils;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.Result;
import com.ralrotec.mathcore.FinancialMath;
import com.ralrotec.mathcore.MCGeoFunction;
import com.ralrotec.mathcore.MCGeoFunction.MCGeoType;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.uicomponent.GeoSolverView;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.view.Gravity;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.doclist.Node;
import com.ralrotec.doclist.PlistLoader;
import com.ralrotec.graphingview.MainTableView;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.uicomponent.ProgramEditorView;
import com.ralrotec.uicomponent.ProgramTableView;
import com.ralrotec.uicomponent.cviews.CSubtitleBoxView;
import java.util.Arrays;
import java.util.Locale;
import android.net.Uri;
import android.widget.Toast;
import com.ralrotec.AdManager;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.uicomponent.statplot.STATPlotView;
import java.lang.ref.WeakReference;
import android.graphics.Color;
import com.ralrotec.graphingcore.GraphingFoundation;
import com.ralrotec.uicomponent.YVarView;
import android.widget.TextView;
import java.util.Iterator;
import java.util.List;
import android.util.SizeF;
import com.ralrotec.calculationcore.DataSavingCore;
import com.ralrotec.graphingcore.GraphingCore;
import com.ralrotec.graphingview.GraphingCALCView;
import com.calbelix.listener.KeyboardListener;
import com.calbelix.view.ButtonExView;
import com.calbelix.view.CompactKeyboardView;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import com.lorrerio.app.model.Constant;
import com.lorrerio.app.ui.ConverterFragment;
import com.ralrotec.graphingview.RegressionView;
import com.ralrotec.uicomponent.alphapad.AlphaPadFragment;
import com.ralrotec.uicomponent.documentview.HistoryView;

public class CalculatorFragment extends CalculatorScreen implements CalculationCoreBase.CalcEventListener, MathEditorView.MoveGuard, MathTableView.Delegate, MathEditable.EditListener, ConfigView.ConfigListener, YVarConfigView.OnChangeListener, DocumentPage.ContentClickListener {
    /**
     * Application context stored by newInstance and read by the constructor for Language.init.
     * Because it is static, every instance shares it and sees whatever value was stored last.
     */
    public static Context context;
    /**
     * Handler and runnable behind updateHistoryDisplay's 150 ms retry while the history table is
     * busy. onReset and saveAndCleanUp remove this runnable before saving or clearing, so no stale
     * retry runs afterwards.
     */
    Handler handler;
    Runnable historyRunnable;
    /**
     * Main-looper handler used by showResult to run updateHistoryDisplay 7.5 s after the latest
     * result. Each new result removes the pending run before posting again, so only one delayed
     * save is ever queued.
     */
    Handler resultHandler;
    Runnable resultRunnable;
    /**
     * Created once by evaluateInput and run on the main thread to hide the loading indicator when
     * an evaluation fails.
     */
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
    /**
     * Created lazily by onTouchEvent. At each ACTION_DOWN, gestureView records whether the touch
     * began over the history table or over the input view, and the scroll listener reads it.
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = null;
    public GestureDetector gestureDetector = null;
    public View gestureView = null;
    /**
     * Set in onPause and cleared in onResume. If it is still set when onResume runs, callbacks
     * exist and entryCount is 1, callbacks.onCancel is called first.
     */
    boolean isCalculating = false;

    /**
     * Fragments are re-created by the system through a public no-argument constructor, so this one
     * only initialises Language with index 0 and leaves the size to the arguments Bundle.
     */
    public CalculatorFragment() {
        super();

        // Uses the static context that newInstance assigns just before construction; constructing
        // the fragment without going through newInstance passes whatever context was stored last.
        Language.init(context, 0);

    }

    /**
     * Factory method to create a new CalculatorFragment instance using the provided parameters.
     *
     * @param iWidth  Width of view.
     * @param iHeight Height of view.
     * @return A new instance of fragment CalculatorFragment.
     */
    public static CalculatorFragment newInstance(int iWidth, int iHeight, Context ctx) {

        // Must be set before the constructor below runs, because the constructor reads this static
        // field rather than a parameter.
        context = ctx.getApplicationContext();

        CalculatorFragment fragment = new CalculatorFragment();
        // The size travels in the arguments Bundle under WIDTH and HEIGHT, which Android keeps
        // when it re-creates the fragment, unlike constructor parameters.
        Bundle args = new Bundle();
        args.putInt("WIDTH", iWidth);
        args.putInt("HEIGHT", iHeight);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * These three overrides only delegate to CalculatorScreen. Inflating the layout, the initial
     * state and the view lookup all come from the superclass.
     */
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
     * Saves the most recent history cells, but only once the history table is idle. While isBusy
     * reports true, it marks the fragment busy and posts itself again after 150 ms. Removing any
     * queued run first keeps at most one retry pending.
     */
    public void updateHistoryDisplay() {

        // The handler is created on the first call with no looper argument, so it binds to the
        // calling thread's looper, which is the main thread for the callers here.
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
        handler.removeCallbacks(historyRunnable);

        if (mainDisplay.historyView.isBusy()) {
            setBusy(true);
            handler.postDelayed(historyRunnable, 150);
            return;
        } else {
            // Clearing the busy flag tells saveAndCleanUp that no save is outstanding. That method
            // flushes history only while getBusy is true.
            setBusy(false);
        }
        // Saves up to 40 recent cells under "History_Data", the same key loadDisplayState reads.
        mainDisplay.historyView.saveRecentCells("History_Data", 40, true);
    }

    /**
     * Styles the history table and starts loading the cells saved under History_Data. Each loaded
     * result comes back through the callback so calculationCore.formatResult can rebuild its label
     * and text before the row is drawn.
     */
    public void loadDisplayState() {
        styleTable(mainDisplay.historyView);
        MathTableView.ResultCallback callback = new MathTableView.ResultCallback() {
            @Override
            public void onResult(CObject.ResultValue result) {
                calculationCore.formatResult(result);
            }
        };
        mainDisplay.historyView.loadHistoryWithCallback("History_Data", callback, true, true);
    }

    /**
     * Shows the history that loadDisplayState reads on a background thread, with its last row in
     * view and the room its rows take, as showResult gives each new entry; until the table has
     * loaded and the display is laid out it checks again every 100 ms.
     */
    public void restoreDisplayState() {
        // A height of 0 means the display has not been laid out yet. The percentage below divides
        // by this height, so the method waits for layout instead.
        if (!mainDisplay.historyView.isLoaded() || mainDisplay.getHeight() == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    restoreDisplayState();
                }
            }, 100);
            return;
        }
        // The adapter is refreshed before measuring so that measureCellHeight sees the loaded
        // rows. The sum of all row heights is how much space the history would need to show
        // everything.
        mainDisplay.historyView.refreshAdapter();
        double rowsHeight = 0;
        for (int i = 0; i < mainDisplay.historyView.getCellCount(); i++) {
            rowsHeight += mainDisplay.historyView.measureCellHeight(i);
        }
        // inputHeight holds the space given to history, capped at scaleFactor of the display.
        // Example: on a 1000 px display with scaleFactor 0.7, rows totalling 400 px give
        // inputHeight 400 and an input share of 0.6, while rows totalling 900 px are capped at
        // 700, leaving 0.3.
        mainDisplay.inputHeight = (float) Math.min(rowsHeight, scaleFactor * mainDisplay.getHeight());
        mainDisplay.setInputHeightPercent((float) (1.0 - (mainDisplay.inputHeight / mainDisplay.getHeight())));
        mainDisplay.updateLayout();
        mainDisplay.historyView.scrollToLastRow(Integer.valueOf(0));
    }

    /**
     * Handles commands sent by other views under the Command key of parameters. Only String
     * commands are acted on, and an unknown string falls through with nothing done.
     */
    @Override
    public void onResult(Object sender, java.util.HashMap parameters) {
        final Object command = parameters.get("Command");
        if (command != null) {
            if (command instanceof String) {
                String cmd = (String) command;
                if (cmd.equals("Clear Entries")) {
                    // Clearing runs 200 ms later. It empties the table, saves the now empty
                    // history, drops the selection and sets inputHeight to 0 with an input share
                    // of 0.999999, which gives almost the whole display to the input area.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainDisplay.historyView.clearCells();
                            updateHistoryDisplay();

                            selectionRange = null;

                            mainDisplay.inputHeight = 0;
                            mainDisplay.setInputHeightPercent(0.999999f);
                            mainDisplay.updateLayout();
                        }
                    }, 200);

                    return;
                } else if (cmd.equals("Reset Default")) {
                    onReset(null);
                    return;
                } else if (cmd.startsWith("Background Photo")) {

                    // The parameters are kept so that applyBackgroundImage can later read whether
                    // the command ended in Fill once the picked image arrives.
                    unusedMap = parameters;

                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser result is delivered to the hosting activity's onActivityResult
                    // with request code 84, not to this fragment.
                    getActivity().startActivityForResult(Intent.createChooser(intent, "Select Picture"), 84);
                    return;
                } else if (cmd.equals("Share")) {
                    //share image
                    Object image = parameters.get("Image");
                    // Anything other than a Bitmap under Image ends the Share command silently.
                    if (image == null || image instanceof Bitmap == false) {
                        return;
                    }
                    final Bitmap bitmap = (Bitmap) image;

                    try {
                        // A result of -1 is PackageManager.PERMISSION_DENIED. In that case
                        // permission is requested and nothing is saved, so Share must be chosen
                        // again after the user grants it.
                        int permissionCheck = ActivityCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                        if (permissionCheck == -1) {
                            //request permission
                            ActivityCompat.requestPermissions((Activity) getContext(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                        } else {
                            //show dialogue
                            AlertDialog alert = null;
                            try {
                                // Even skin indices get the light Material alert theme and odd
                                // indices the dark one. If building with a theme throws, a builder
                                // with the default theme is used instead.
                                if (skinIndex % 2 == 0) {
                                    alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
                                } else {
                                    alert = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert).create();
                                }
                            } catch (Exception exception) {
                                alert = new AlertDialog.Builder(getContext()).create();
                            }

                            // A String under Description becomes the saved image's description;
                            // otherwise it is Exported Photo. The app name is used as the title.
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
                                    // Both the Save and Cancel buttons call callbacks.onCancel
                                    // when callbacks exist and calculationCore.entryCount is 1.
                                    if (callbacks != null && calculationCore.entryCount == 1) {
                                        callbacks.onCancel(null);
                                    }
                                }
                            });
                            alert.setButton(DialogInterface.BUTTON_NEGATIVE, localize("Cancel"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    if (callbacks != null && calculationCore.entryCount == 1) {
                                        callbacks.onCancel(null);
                                    }
                                }
                            });

                            alert.show();
                        }
                    } catch (Exception error) {

                    }
                } else if (cmd.equals("Rate & Review")) {
                    // Shows the rating prompt from the app-rating library with this fragment's
                    // context.
                    com.apprate.dialog.RatePrompt.show(getContext());
                }
            }
        }
    }

    /**
     * Stores a picked image as the graph background. The fill flag comes from the command that
     * onResult saved and is true when that command ends in Fill. A missing core, a missing graph
     * core or a null image leave the background unchanged. Any exception, for example when no
     * command was saved, is swallowed without changing the background.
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
     * Rebuilds a dictionary view's table from scratch. An optional read-only subtitle row is drawn
     * classic, followed by one editable MathPrint row per key in the dictionary's own order. Each
     * row is headed key = and keeps its value under Val for insertDictionaryValue. Keys whose
     * value is null get no row.
     */
    public void displayDictionary(MCObject.MCDictionary dictionary, TableEditorView dictionaryView) {
        dictionaryView.tableView.clearCells();
        dictionaryView.tableView.clearFocusedCell();

        if (dictionary.SubTitle != null) {
            EditableMathString mathString = new EditableMathString(dictionary.SubTitle);
            HashMap id = new HashMap();
            id.put("Subtitle", dictionary.SubTitle);

            MathTableView.MathCellRecord record = MathTableView.MathCellRecord.create(id, "", mathString, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, false);
            record.HeaderTapWidth = 0;
            applyThemeColors(record);
            dictionaryView.tableView.addCell(record, false);
        }

        // getOrder gives the keys in the order the dictionary was built, which HashMap iteration
        // would not preserve.
        ArrayList<Object> keys = dictionary.getOrder();
        int iCount = keys.size();
        for (int i = 0; i < iCount; i++) {
            Object key = keys.get(i);
            MCObject value = (MCObject) dictionary.getDictionary().get(key);
            if (value != null) {
                EditableMathString mathString = new EditableMathString(value.toFullString());
                HashMap id = new HashMap();
                id.put("Val", value);

                MathTableView.MathCellRecord record = MathTableView.MathCellRecord.create(id, String.format("%s = ", key), mathString, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, null, true);
                record.HeaderTapWidth = 0;
                applyThemeColors(record);
                dictionaryView.tableView.addCell(record, false);
            }
        }

        // A null title clears the label rather than leaving a previous dictionary's title. A
        // non-null title is localized.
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

        calculationCore.debugEnabled = true;

        //---------------------------------------------------------------------------------------------------------
        // Parse expression
        //---------------------------------------------------------------------------------------------------------
        CObject.Expression

                result = calculationCore.createContext(input, null);

        // A failed parse stores its numeric error in errorCode and logs it. The expression is
        // still returned, so callers must check its error state themselves.
        if (result.getErrorState().error != CUtility.ErrorCondition.TI_SUCCESS) {

            errorCode.value = result.getErrorState().error.getValue();
            logFormatted("ERROR %d", new Object[]{Integer.valueOf(result.getErrorState().error.getValue())});

            if (showError) {
                String error = TokenEvaluator.errorToString(result.getErrorState().error);

                // A version error opens the upgrade prompt only when VersionControl.isPurchased is
                // set. Every other error, and a version error otherwise, shows a plain alert
                // posted to the main thread when needed.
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
        // The resumed flag, read and set under this object's lock, keeps two evaluations from
        // running at once. A second caller does not wait: it gets TI_ERROR_OTHER and a null
        // result.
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

        // errorCode is reset only after the guard, so a rejected call keeps TI_ERROR_OTHER for its
        // caller.
        errorCode.value = CUtility.ErrorCondition.TI_SUCCESS.getValue();
        
        //---------------------------------------------------------------------------------------------------------
        // Parse expression
        //---------------------------------------------------------------------------------------------------------
        CObject.Expression expression = parseExpression(input, errorCode, showError);
        // A parse error skips evaluation, so the method returns null with errorCode already set by
        // parseExpression.
        if (expression.getErrorState() == null || expression.getErrorState().error == CUtility.ErrorCondition.TI_SUCCESS) {

            //---------------------------------------------------------------------------------------------------------
            // Perform expression evaluation.
            //---------------------------------------------------------------------------------------------------------
            result = this.calculationCore.evaluate(expression,null);

            // formatResult fills the result's display label and text before any caller reads them.
            calculationCore.formatResult(result);

            //---------------------------------------------------------------------------------------------------------
            // Show expression result/error.
            //---------------------------------------------------------------------------------------------------------
            if (result.error != CUtility.ErrorCondition.TI_SUCCESS) {

                errorCode.value = result.error.getValue();
                logFormatted("ERROR %d", new Object[]{Integer.valueOf(result.error.getValue())});

                //Display error alert
                if (showError) {
                    final CObject.ResultValue errorResult = result;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showError(errorResult);
                        }
                    });
                }
            }
        }
        // The lock flag is released after both the success path and the error path, letting the
        // next calculate proceed.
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

        // The indicator is hidden first so that it also disappears when result is null.
        hideLoadingIndicator();
        //check result
        if (result == null) {
            return;
        }

        // Checked before the history branch because a dictionary result is both logged in history
        // and opened in a dictionary view further down.
        boolean isDictionary = MCObject.isDictionary(result.getValue());


        // History output: the entry and its result become two new rows, the editor is cleared, and
        // the history share grows by the height of both rows.
        if (mainDisplay.historyView == output) {

            selectionRange = null;

            //objects
            int priorSepColor = 0;
            CObject.ResultValue obj = result;

            final MathTableView view = (MathTableView) output;


            //ensure history view is ready
            for (int i = 0; i < 5; i++) {
                // Waits up to five times 20 ms, blocking the calling thread, for the history table
                // to finish loading. If it is still not loaded, the whole call is posted again
                // after 250 ms with the same arguments.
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

            // Both new rows take the table's text colour for their header and text.
            priorSepColor = view.textColor;

            // copyState snapshots the formula before the editor is cleared below, so the history
            // row keeps the entry as typed.
            EditableMathString mathString = input.getFormulaState().copyState();
            {

                input.getText();

                view.addCell(MathTableView.MathCellRecord.create(null, "", mathString, null, input.getDisplayMode(), null, false), false);
                view.getLastCell().HeaderColor = priorSepColor;
                view.getLastCell().TextColor = priorSepColor;
            }
            // The second row has no math string and carries the result object itself, drawn in
            // MathPrint.
            view.addCell(MathTableView.MathCellRecord.create(null, "", null, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, obj, false), false);
            view.getLastCell().HeaderColor = priorSepColor;
            view.getLastCell().TextColor = priorSepColor;


            // The separator flag is set only on the result row, the second row of the pair.
            view.getLastCell().SeparatorEnd = 1;
            cycleIndex = 0;


            // Marks the fragment busy and restarts a 7.5 s timer for updateHistoryDisplay. Results
            // entered in quick succession are therefore saved once, 7.5 s after the last.
            // saveAndCleanUp saves immediately if the app stops first.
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
            resultHandler.postDelayed(resultRunnable, 7500);

            view.refreshAfterChange(2);

            input.setText("");
            {

                // These are the heights of the two rows just added: cell count minus 2 is the
                // entry and minus 1 is the result.
                double result2LineHeight = view.measureCellHeight(view.getCellCount() - 2);
                double result1LineHeight = view.measureCellHeight(view.getCellCount() - 1);

                // Example: with inputHeight 300 and rows of 60 px and 80 px on a 1000 px display
                // with scaleFactor 0.7, inputHeight becomes 440 and the input share 0.56. Once the
                // sum passes 700 it stays at 700.
                double totalHeight = mainDisplay.inputHeight + (result2LineHeight + result1LineHeight);
                mainDisplay.inputHeight = (float) Math.min(totalHeight, scaleFactor * mainDisplay.getHeight());
                mainDisplay.setInputHeightPercent((float) (1.0 - (mainDisplay.inputHeight / mainDisplay.getHeight())));
                mainDisplay.updateLayout();

                // In the Infinity core, a result row taller than the whole history allowance makes
                // toggleInputPanel run with that row's height.
                if (VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) {
                    if (result1LineHeight > mainDisplay.inputHeight) {
                        toggleInputPanel(result1LineHeight, false);
                    }
                }
            }
            // Scrolling to the new last row is posted 20 ms later instead of running now, after
            // updateLayout has been requested.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {

                    view.scrollToLastRow(Integer.valueOf(0));

                }
            }, 20);

        } else if (matrixEditorView == output || listEditorView == output || eqnView == output) {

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

            // Both stacks are popped before the dictionary view is pushed onto each, so it becomes
            // both activeEditor and focusedEditor.
            popView();

            popAuxView();

            setActiveEditor((MathEditable) dictionaryView);

            pushAuxView(dictionaryView);

            // Without a subtitle, focus goes to row 0 after 40 ms; with one, it goes to row 1,
            // past the subtitle row.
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
                        moveToSecondRow(dictionaryView.tableView);
                    }
                }, 40);

            }

            // The view is detached from any earlier parent before being added to the display
            // frame, because an Android view can have only one parent.
            if (dictionaryView != null) {
                try {
                    if (dictionaryView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) dictionaryView.getParent()).removeView(dictionaryView);
                    }
                } catch (Exception error) {

                }
                calculatorView.displayFrame.addView(dictionaryView);
            }
        }
    }

    /**
     * Presents an alert with the result error string from a result value
     */
    public void showError( final CObject.ResultValue result) {
        // The alert shows the result's text. The caret is then moved to result.offset, the
        // position the error was reported at.
        showAlertOnMainThread("ERROR", result.text);

        // When the error came from inside a defined program, that program's editor is opened and
        // the caret is placed at the offset 100 ms later, once the editor has become activeEditor.
        // Otherwise the caret moves within the current active editor.
        if (result.data != null && result.data instanceof CObject.IndexedExpression) {

            //set cursor position
            CObject.IndexedExpression expression = (CObject.IndexedExpression) result.data;

            if (calculationCore.getDefinition(expression.text) != null) {

                String definition = calculationCore.getDescription(expression.text);

                // The offset is captured in a local variable so the delayed runnable uses the
                // value from this error.
                int offset = result.offset;

                openProgramEditor(expression.text, definition, false, null);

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
            // params comes from evaluateInput and holds the Result, Input and Output entries.
            CObject.ResultValue result = (CObject.ResultValue) params.get("Result");

            showResult(result, (MathEditable) params.get("Input"), params.get("Output"));

            // When history is the focused output, handleResultActions receives the history table
            // and no result. Otherwise it receives the result and no table.
            if (focusedEditor == mainDisplay.historyView) {

                //display string in history display
                handleResultActions((CObject.ResultValue) null, mainDisplay.historyView, params);

            } else {
                handleResultActions(result, (MathTableView) null, params);
            }

            //special settings
            CalculationCoreBase.CalcMode mode = calculationCore.calcMode;
            // bypassFlag is set for every calc mode except the four EQN2 and EQN3 modes.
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

        // Input and Output default to the active and focused editors. Entries in param with the
        // same keys replace them, because putAll runs afterwards.
        final HashMap params = new HashMap(3);
        params.put("Input", activeEditor);
        params.put("Output", focusedEditor);
        if (param != null) {
            params.putAll(param);
        }

        // calculate runs on the calling thread and may already have shown its own error alert.
        CObject.ResultValue result = calculate(activeEditor.getFormulaState(), errorCode, true);

        // Only a full success hands the result to handleResult on the main thread. Any failure
        // just hides the loading indicator there.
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
        // Expects the equation solver layout: row 0 must carry an EQN id, and the focused row must
        // name its variable under VarName. Otherwise it returns early, with an alert when the
        // variable name is missing.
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
        if (varResult == null) {
            return;
        }

        // The variable is updated before the equation is parsed, so the solver starts from the
        // value just typed.
        CObject.Variable var = calculationCore.getVariable(key);
        var.setValue(varResult.getValue());

        double currentValue = 0;
        if (var.getValue().isNumeric()) {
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
        if (value == null) {
            value = "";
        }
        varRecord.MathString.setText(value);
        variable.tableView.getFocusMathView().setText(value);

        variable.tableView.updateFocusHeight();
        variable.tableView.setCaretVisible(true);
    }


	// Solves the focused TVM variable and shows the result:
	public void solveTvm(TableEditorView view)
	{
		// Each TVM variable is read into a ViewWindow whose fields serve here only as slots: xMin
		// holds N, xMax I%, yMin PV, yMax PMT, xScale FV, yScale P/Y, thetaMin C/Y and thetaMax
		// the PMTEnd flag. The names are wrapped in U+2006 spaces, as in showTvmSolver.
		if(view.tableView.getCellCount() > 0)
		{
			MathTableView.MathCellRecord record = view.tableView.getCell(0);
			if(record.ID instanceof HashMap)
			{
				HashMap recordID = (HashMap)record.ID;
				if(recordID.get("TVMSolver") != null)
				{
					CUtility.ViewWindow solverVal = new CUtility.ViewWindow();
					solverVal.xMin = calculationCore.getVariable("\u2006N\u2006").getValue().getComplex().getReal();
					solverVal.xMax = calculationCore.getVariable("\u2006I%\u2006").getValue().getComplex().getReal();
					solverVal.yMin = calculationCore.getVariable("\u2006PV\u2006").getValue().getComplex().getReal();
					solverVal.yMax = calculationCore.getVariable("\u2006PMT\u2006").getValue().getComplex().getReal();
					solverVal.xScale = calculationCore.getVariable("\u2006FV\u2006").getValue().getComplex().getReal();
					solverVal.yScale = calculationCore.getVariable("\u2006P/Y\u2006").getValue().getComplex().getReal();
					solverVal.thetaMin = calculationCore.getVariable("\u2006C/Y\u2006").getValue().getComplex().getReal();
					solverVal.thetaMax = calculationCore.getVariable("\u2006PMTEnd\u2006").getValue().getComplex().getReal();
					// Any non-zero PMTEnd counts as 1 and zero as 0, so the solvers see a clean
					// flag.
					if(solverVal.thetaMax != 0)
						solverVal.thetaMax = 1;
					else
						solverVal.thetaMax = 0;

					MathTableView.MathCellRecord record_ = view.tableView.getCell(view.tableView.getFocusPath().row);
					if(record_ == null)
						return;
					if(record_.ID == null || !(record_.ID instanceof HashMap))
						return;
					String varName = (String)((HashMap)record_.ID).get("VarName");
					Result.RealResult result;
					// The focused row picks which value is solved. The P/Y, C/Y and PMTEnd rows
					// are not solvable, and focusing them returns silently.
					if(varName.equals("\u2006N\u2006"))
					{
						result = FinancialMath.solvePeriods(solverVal);
					}
					else if(varName.equals("\u2006I%\u2006"))
					{
						result = FinancialMath.solveRate(solverVal);
					}
					else if(varName.equals("\u2006PV\u2006"))
					{
						result = FinancialMath.solvePresentValue(solverVal);
					}
					else if(varName.equals("\u2006PMT\u2006"))
					{
						result = FinancialMath.solvePayment(solverVal);
					}
					else if(varName.equals("\u2006FV\u2006"))
					{
						result = FinancialMath.solveFutureValue(solverVal);
					}
					else
					{
						return;
					}
					if(result.getErrorCode() == CUtility.ErrorCondition.TI_SUCCESS.getValue())
					{
						MCObject value = MCObject.fromReal(result.getValue());
						CObject.Variable timeValue = calculationCore.getVariable(varName);
						// When the variable exists, the value is stored and every variable row is
						// reloaded. Otherwise it is written only into the focused row's math view.
						if(timeValue != null)
						{
							timeValue.setValue(value);
							refreshVariableCells(view.tableView);
						}
						else
						{
							if(record_.AssociationView instanceof MathTableView.MathTableCellView)
							{
								MathTableView.MathTableCellView associationView = (MathTableView.MathTableCellView)record_.AssociationView;
								GMathView resultView = (GMathView)associationView.findViewById(R.id.MathView);
								if(resultView != null)
									resultView.setText(value.toFullString());
							}
						}
					}
					else
					{
						showAlertOnMainThread("ERROR", TokenEvaluator.errorToString(CUtility.ErrorCondition.fromValue(result.getErrorCode())));
					}
				}
			}
		}
	}

	public void solveGeometry(GeoSolverView editor)
	{
		// Mode settings are filled from the core's current settings before any shape function is
		// called.
		MCObject.ModeSettings modeSettings = new MCObject.ModeSettings();
		calculationCore.applyModeSettings(modeSettings);
		MCObject status = null;
		// The target is cleared first, so a failed solve leaves no shape for saveGeometry to
		// graph.
		editor.target = null;
		HashMap optDict = new HashMap();
		// optDict carries GeometryObject in and out. On success a shape function may replace it
		// with a GeoState, which becomes editor.target.
		optDict.put("GeometryObject","");
		// Select the correct convenience method in the MCGeoFunction API:
		if(editor.geoType == MCGeoType.MCGeoType_Triangle.getValue())
			status = MCGeoFunction.createTriangle(collectResults(MCObject.fromReal(0.0), 22, 3, editor), modeSettings, optDict);
		if(editor.geoType == MCGeoType.MCGeoType_Rectangle.getValue())
			status = MCGeoFunction.createRectangle(collectResults(MCObject.fromReal(0.0), 6, 2, editor), modeSettings, optDict);
		if(editor.geoType == MCGeoType.MCGeoType_Square.getValue())
			status = MCGeoFunction.createSquare(collectResults(MCObject.fromReal(0.0), 6, 1, editor), modeSettings, optDict);
		if(editor.geoType == MCGeoType.MCGeoType_Parallelogram.getValue())
			status = MCGeoFunction.createParallelogram(collectResults(MCObject.fromReal(0.0), 10, 3, editor), modeSettings, optDict);
		if(editor.geoType == MCGeoType.MCGeoType_Trapezoid.getValue())
			status = MCGeoFunction.createTrapezoid(collectResults(MCObject.fromReal(0.0), 4, 3, editor), modeSettings, optDict);
		if(editor.geoType == MCGeoType.MCGeoType_Ellipse.getValue())
			status = MCGeoFunction.createEllipse(collectResults(MCObject.fromReal(0.0), 5, 2, editor), modeSettings, optDict);
		if(editor.geoType == MCGeoType.MCGeoType_Circle.getValue())
			status = MCGeoFunction.createCircle(collectResults(MCObject.fromReal(0.0), 3, 1, editor), modeSettings, optDict);
		if(editor.geoType == MCGeoType.MCGeoType_SectorCircle.getValue())
			status = MCGeoFunction.createSectorCircle(collectResults(MCObject.fromReal(0.0), 7, 2, editor), modeSettings, optDict);
		if(editor.geoType == MCGeoType.MCGeoType_SectorEllipse.getValue())
			status = MCGeoFunction.createSectorEllipse(collectResults(MCObject.fromReal(0.0), 6, 4, editor), modeSettings, optDict);
		if(editor.geoType == MCGeoType.MCGeoType_Ring.getValue())
			status = MCGeoFunction.createRing(collectResults(MCObject.fromReal(0.0), 4, 2, editor), modeSettings, optDict);

		// Errors from the shape function are shown as alerts. A success that is not a dictionary
		// reports a data type error instead.
		if(status.Status != CUtility.ErrorCondition.TI_SUCCESS.getValue())
		{
			showAlertOnMainThread("ERROR", TokenEvaluator.errorToString(CUtility.ErrorCondition.fromValue(status.Status)));
		}
		else if(!(status instanceof MCObject.MCDictionary))
		{
			showAlertOnMainThread("ERROR", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE));
		}
		else
		{
			Object geoObj = optDict.get("GeometryObject");
			if(geoObj != null && geoObj instanceof MCGeoFunction.GeoState)
				editor.target = optDict.get("GeometryObject");
			fillDisplayCells((MCObject.MCDictionary)status, editor);
		}
	}

	/**
	 * Returns cnt independent copies of value, so each input slot can be replaced without touching
	 * the others. A copy that throws CloneNotSupportedException is printed and left out, making
	 * the list shorter.
	 */
	public ArrayList cloneList(MCObject value, Integer cnt)
	{
		ArrayList result = new ArrayList(cnt.intValue());
		for(int ii = 0; ii < cnt.intValue(); ii++)
		{
			try
			{
				result.add(value.copy());
			}
			catch(CloneNotSupportedException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Builds the input list for a geometry function: len zero slots, with each selected row's
	 * result placed at its own row index. Rows outside the table or beyond len, and rows without a
	 * Result, are skipped.
	 */
	public ArrayList collectResults(MCObject zero, int len, int max, GeoSolverView editor)
	{
		ArrayList inputs = cloneList(zero, Integer.valueOf(len));

		// Selections are walked from last to first. Example with max 3 and rows selected in the
		// order 1, 3, 4, 5: rows 5, 4 and 3 are taken, then the list is returned, so the earliest
		// selection is dropped.
		int ii = editor.tableView.getSelectedIndices().size() - 1;
		int jj = 0;
		for(; ii >= 0; ii--)
		{
			Number index = (Number)editor.tableView.getSelectedIndices().get(ii);
			int idx = index.intValue();
			if(idx < 0 || editor.tableView.getCellCount() <= idx || len <= idx)
				continue;
			MathTableView.MathCellRecord record = editor.tableView.getCell(idx);
			if(record.Result == null)
				continue;
			// Cells flagged "Obtuse" do not count toward the input limit:
			if(record.Header.contains("Obtuse") || record.Header.contains(localize("Obtuse")))
			{
				inputs.set(idx, record.Result.getValue());
				continue;
			}
			if(jj >= max)
				return inputs;
			jj++;
			inputs.set(idx, record.Result.getValue());
		}
		return inputs;
	}

	/**
	 * Writes solved properties back in order: the n-th non-null entry in the dictionary's key
	 * order goes to row n, and entries past the last row are dropped. A row with a visible cell is
	 * updated through its math view; otherwise only its record's MathString changes.
	 */
	public void fillDisplayCells(MCObject.MCDictionary results, GeoSolverView editor)
	{
		int ii = -1;
		for(Object key : results.getOrder())
		{
			MCObject record = (MCObject)results.getDictionary().get(key);
			if(record == null || !(record instanceof MCObject))
				continue;
			ii++;
			if(ii < 0 || editor.tableView.getCellCount() <= ii)
				break;
			MathTableView.MathCellRecord cell = geoSolverView.tableView.getCell(ii);
			if(cell.AssociationView instanceof MathTableView.MathTableCellView)
			{
				MathTableView.MathTableCellView cellView = (MathTableView.MathTableCellView)cell.AssociationView;
				GMathView theEditor = (GMathView)cellView.findViewById(R.id.MathView);
				if(theEditor != null)
					theEditor.setText(record.toFullString());
				else
					cell.MathString.setText(record.toFullString());
			}
			else
			{
				cell.MathString.setText(record.toFullString());
			}
		}
	}

	/**
	 * Empties every row of the current geometry solver and drops the stored results, the solved
	 * shape and the row selection, so the next collectResults starts from nothing.
	 */
	public void clearCells(Object sender)
	{
		int cnt = geoSolverView.tableView.getCellCount();
		for(int ii = 0; ii < cnt; ii++)
		{
			MathTableView.MathCellRecord record = geoSolverView.tableView.getCell(ii);
			if(record.AssociationView instanceof MathTableView.MathTableCellView)
			{
				MathTableView.MathTableCellView cellView = (MathTableView.MathTableCellView)record.AssociationView;
				GMathView theEditor = (GMathView)cellView.findViewById(R.id.MathView);
				if(theEditor != null)
					theEditor.setText("");
				else
					record.MathString.setText("");
			}
			else
			{
				record.MathString.setText("");
			}
			record.Result = null;
		}
		geoSolverView.target = null;
		geoSolverView.tableView.getSelectedIndices().clear();
		geoSolverView.tableView.refreshAdapter();
	}

	/**
	 * Graph button: solves again and, when a shape was produced, adds it to the graph core as
	 * GeoShape and opens the graph. With no shape nothing is shown, and a failure to add the shape
	 * is ignored.
	 */
	public void saveGeometry(Object sender)
	{
		resetGeometry(sender);
		if(geoSolverView.target == null)
			return;
		try
		{
			calculationCore.graphingCore.addGeometryObjects((MCGeoFunction.GeoState)geoSolverView.target, "GeoShape");
		}
		catch(Exception e)
		{}
		showGraph(geoSolverView, sender, "GeoGraph");
	}

	/**
	 * Solve button: allowVerticalMove first stores the edited value of the focused row as its
	 * Result, then the shape is solved from the selected rows.
	 */
	public void resetGeometry(Object sender)
	{
		if(geoSolverView == null)
			return;
		allowVerticalMove(geoSolverView, null);
		solveGeometry(geoSolverView);
	}

	/**
	 * Pushes editor onto primaryViews and makes it activeEditor, with this fragment as its
	 * delegate; a null editor is ignored. An editor already on the stack is moved to the top only
	 * when the stack holds more than one view; otherwise another entry for it is added.
	 */
	public void setActiveEditor(MathEditable editor)
	{
		if(editor == null)
			return;
		if(editor instanceof GMathView)
			((GMathView)editor).undoStack.maxSize = 20;
		// Push the editor onto the view stack:
		if(primaryViews.size() > 1)
		{
			if(primaryViews.contains(editor))
				primaryViews.remove(editor);
		}
		primaryViews.add(editor);
		// The most recent view on the stack must also be the active view:
		activeEditor = (MathEditable) primaryViews.get(primaryViews.size() - 1);
		activeEditor.setDelegate(this);
	}

	/**
	 * Pops the top of primaryViews and detaches it. The stack never shrinks below one entry, and a
	 * view registered in secondaryViews is never popped. commitActiveView runs first, while the
	 * leaving view is still activeEditor, so its edits reach the core.
	 */
	void popView()
	{
		if(primaryViews.size() <= 1)
			return;
		if(secondaryViews.contains(primaryViews.get(primaryViews.size() - 1)))
			return;
		commitActiveView();
		primaryViews.remove(primaryViews.size() - 1); // the last object should be the active view
		View valid = null;
		MathEditable editable = activeEditor;
		// For the Y= table, the whole yVarView container is removed, not just the table inside it.
		if(yVarView != null && editable == yVarView.tableView)
			valid = yVarView;
		else if(editable instanceof View)
			valid = (View)editable;
		try
		{
			if(valid != null && valid.getParent() != null)
				((ViewGroup)valid.getParent()).removeView(valid);
		} catch(Exception e)
		{
		}
		// The most recent view on the stack must also be the active view:
		if(primaryViews.size() > 0)
			activeEditor = (MathEditable)primaryViews.get(primaryViews.size() - 1);
	}

	/**
	 * Removes a given editor from anywhere on primaryViews, with the same guards as popView. On
	 * top it simply pops it. An editor removed from lower down is not committed, and activeEditor
	 * stays as it is.
	 */
	public void removeFromViewStack(Object editor)
	{
		if(primaryViews.size() <= 1)
			return;
		if(secondaryViews.contains(editor))
			return;
		if(primaryViews.get(primaryViews.size() - 1) == editor)
		{
			popView();
			return;
		}
		primaryViews.remove(editor);
		View valid = null;
		if(yVarView != null && editor == yVarView.tableView)
			valid = yVarView;
		else if(editor instanceof View)
			valid = (View)editor;
		try{
			if(valid != null && valid.getParent() != null)
				((ViewGroup)valid.getParent()).removeView(valid);
		}
		catch(Exception e) {
		}
	}

	/**
	 * The statViews counterpart of setActiveEditor: moves or adds sender to the top and makes it
	 * focusedEditor, the output that evaluateInput sends results to.
	 */
	public void pushAuxView(Object sender)
	{
		if(sender == null)
			return;
		if(statViews.size() > 1)
		{
			if(statViews.contains(sender))
				statViews.remove(sender);
		}
		statViews.add(sender);
		// The most recent view on the stack must also be the active view:
		focusedEditor = statViews.get(statViews.size() - 1);
	}

	/**
	 * Pops statViews, keeping at least one entry and leaving listViews members in place. The
	 * leaving view is detached; for the graph table the secondary render view is dismissed
	 * instead.
	 */
	public void popAuxView()
	{
		if(statViews.size() <= 1)
			return;
		if(listViews.contains(statViews.get(statViews.size() - 1)))
			return;
		resetState();
		statViews.remove(statViews.size() - 1);
		View pop = null;
		Object focused = focusedEditor;
		if(yVarView != null && focused == yVarView.tableView)
			pop = yVarView;
		else if(focused == mainTableView)
			secondRenderView.dismiss();
		else if(focused instanceof View)
			pop = (View)focused;
		try{
			if(pop != null && pop.getParent() != null)
				((ViewGroup)pop.getParent()).removeView(pop);
		}
		catch(Exception e) {
		}
		// The most recent view on the stack must also be the active view:
		focusedEditor = statViews.get(statViews.size() - 1);
	}

	/**
	 * Removes a given view from anywhere on statViews, with the same guards as popAuxView, and
	 * pops it when it is on top. focusedEditor changes only in that case.
	 */
	public void removeFromAuxStack(Object sender)
	{
		if(statViews.size() <= 1)
			return;
		if(listViews.contains(sender))
			return;
		if(statViews.get(statViews.size() - 1) == sender)
		{
			popAuxView();
			return;
		}
		statViews.remove(sender);
		View valid = null;
		if(yVarView != null && sender == yVarView.tableView)
			valid = yVarView;
		else if(sender == mainTableView)
			secondRenderView.dismiss();
		else if(sender instanceof View)
			valid = (View)sender;
		try{
			if(valid != null && valid.getParent() != null)
				((ViewGroup)valid.getParent()).removeView(valid);
		} catch(Exception e) {
		}
	}

	/**
	 * Writes the active editor's edits to the core before it leaves. The Y= list and table editors
	 * evaluate their rows through updateVariables. The program editor stores its text as the
	 * definition named programName and saves the code. A dictionary view is read-only, and any
	 * other editor is left as it is.
	 */
	public void commitActiveView()
	{
		MathEditable editor = activeEditor;
		if(yVarView != null && (editor == yVarView || editor == yVarView.tableView))
		{
			updateVariables(yVarView.tableView, (Object)yVarView);
			return;
		}
		if(editor == programEditor)
		{
			CObject.Editor savedEditor = new CObject.Editor(programEditor.editor.getText());
			calculationCore.setHistoryEntry(savedEditor, programEditor.programName, programEditor.restoreText);
			calculationCore.saveCode(programEditor.programName);
			return;
		}
		if(editor instanceof DictionaryDisplayView)
			return;
		if(editor instanceof TableEditorView) // groupEdit
		{
			TableEditorView groupEdit = (TableEditorView)editor;
			updateVariables(groupEdit.tableView, (Object)groupEdit);
		}
	}

	/**
	 * Commits the active view and then calls resetState.
	 */
	void commitAllViews()
	{
		commitActiveView();
		resetState();
	}

///	Handle Touch Gesture

	public void scrollTable(MathTableView view, float distanceY)
	{
		// Grows the history area by up to distanceY as the user drags down. It returns early when
		// dragging the other way, when history already has its full scaleFactor share, or when the
		// list cannot scroll at all.
		if(distanceY <= 0)
			return;
		if(mainDisplay.inputHeight >= scaleFactor * mainDisplay.getHeight())       // No room for History.
			return;
		if(!(view.getListView().canScrollList(-1) || view.getListView().canScrollList(1)))
			return;
		// offset measures how much history is hidden, stopping once it covers distanceY. It counts
		// rows below the last visible one, then rows above the first visible one, then the clipped
		// parts of partly visible children.
		double offset = 0;
		double scrollY = distanceY;
		double inputY = 0;

		int ii = view.getListView().getLastVisiblePosition() + 1;
		for(; ii < view.getCellCount() && offset < scrollY; ii++)
		{
			inputY = (double)view.measureCellHeight(ii);
			offset += inputY;
		}
		ii = view.getListView().getFirstVisiblePosition() - 1;
		for(; ii >= 0 && offset < scrollY; ii--)
		{
			inputY = (double)view.measureCellHeight(ii);
			offset += inputY;
		}
		if(offset < scrollY) // else: no need if we spanned the distance
		{
			ViewGroup group = view.getListView();
			for(ii = 0; ii < group.getChildCount() && offset < scrollY; ii++)
			{
				View child = group.getChildAt(ii);
				if(child.getTop() < group.getPaddingTop())
					offset += (double)Math.abs(child.getTop() - group.getPaddingTop());
				else if(child.getBottom() > group.getHeight() - group.getPaddingBottom())
					offset += (double)(child.getBottom() - (group.getHeight() - group.getPaddingBottom()));
			}
		}
		// Example: a 120 px drag with one hidden 50 px row and 30 px clipped gives an offset of
		// 80, so inputHeight grows by 80, not 120.
		double distance = Math.min(scrollY, offset);
		if((double)distance <= 0)
			return;

		// Grow the input area by the scrollable distance, up to its limit:
		inputY = (double)mainDisplay.inputHeight + distance;
		mainDisplay.inputHeight = (float)Math.min(inputY, scaleFactor * mainDisplay.getHeight());
		mainDisplay.setInputHeightPercent((float)(1 - (mainDisplay.inputHeight / mainDisplay.getHeight())));
		mainDisplay.updateLayout();
	}

	/**
	 * Passes every touch to a lazily created GestureDetector and always returns false, so callers
	 * treat the touch as not consumed.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		if(event.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			// On ACTION_DOWN the touch point is converted into the input view's coordinates. A
			// negative y means the touch began above it, over the history.
			Point p = new Point((int)event.getX(), (int)event.getY());
			p = ViewUtils.offsetPointBetweenViews(p, mainDisplay, mainDisplay.inputView);
			if(p.y < 0)
				gestureView = mainDisplay.historyView;
			else
				gestureView = mainDisplay.inputView;
		}

		if(gestureListener == null)
		{
			gestureListener = new GestureDetector.SimpleOnGestureListener()
			{
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
				{
					if(mainDisplay.historyView.getCellCount() <= 0)
						return false;

					// Only downward drags, with negative distanceY, enlarge history. A drag that
					// started on the input view does so only when its content is scrolled to
					// within 1 px of the top.
					if(distanceY < 0)
					{
						if(gestureView == mainDisplay.inputView)
						{
							// Not more than 1px of space to eat for History:
							if(mainDisplay.inputView.getClipPoint().y <= 1)
								scrollTable(mainDisplay.historyView, Math.abs(distanceY));
						}
						else
							scrollTable(mainDisplay.historyView, Math.abs(distanceY));
					}
					return false;
				}
			};
		}
		if(gestureDetector == null)
			gestureDetector = new GestureDetector(getContext(), gestureListener);
		gestureDetector.onTouchEvent(event);

		return false;
	}

	/**
	 * clearHandler runs adjustScrollHeight's delayed clip reset. caretHandler delays the function
	 * hint after key taps in onKeyTapped.
	 */
	Handler clearHandler;
	Runnable clearRunnable;
	Handler caretHandler;
	Runnable caretRunnable;

	/**
	 * Scrolls the main input view back to the top, keeping its horizontal position, when its
	 * content fits within its height plus 1.75 dp. Any other active editor is left alone.
	 */
	public void resetClipPoint()
	{
		if(activeEditor != mainDisplay.inputView)
			return;
		GMathView ip = (GMathView)activeEditor;
		if(ip.getContentHeight() <= ip.getHeight() + ViewUtils.dpToPx(1.75f))
			ip.setClipPoint(new PointF(ip.getClipPoint().x,0));
	}

	/**
	 * Sizes the main input area to its content as a fraction of the display, clamped to between
	 * 0.0001 and 0.9999. Editors other than the main input view are ignored.
	 */
	public void adjustScrollHeight()
	{
		if(activeEditor != mainDisplay.inputView)
			return;
		GMathView ip = (GMathView)activeEditor;
		double paddedHeight = ip.getContentHeight();
		double newRatio = paddedHeight / mainDisplay.getHeight();
		if(newRatio > 0.9999)
			newRatio = 0.9999;
		if(newRatio < 0.0001)
			newRatio = 0.0001;

		// Resize the input area to fit its content:
		if(Math.abs(newRatio - mainDisplay.getInputHeightPercent()) > 0.001 && paddedHeight > mainDisplay.getHeight() - mainDisplay.inputHeight)
		{
			mainDisplay.setInputHeightPercent((float)newRatio);      // This controls the [inputEditor] size.

			mainDisplay.updateLayout();

			mainDisplay.historyView.scrollToLastRow(Integer.valueOf(0));

			if(clearHandler == null) clearHandler = new Handler();
			if(clearRunnable == null) clearRunnable = new Runnable()
			{
				public void run()
				{
					resetClipPoint();
				}
			};

			// The clip reset is posted 1 ms later, after the new layout has been requested.
			clearHandler.postDelayed(clearRunnable, 1);
			return;
		}
		// When the content has shrunk below the input share that a full history leaves, 1 -
		// scaleFactor, and history holds that full share within 1 px, the input share is set back
		// to exactly 1 - scaleFactor.
		if(newRatio < (1-scaleFactor) && mainDisplay.inputHeight >= scaleFactor * mainDisplay.getHeight() - 1)
		{
			if(Math.abs((1-scaleFactor) - mainDisplay.getInputHeightPercent()) > 0.001)
			{
				mainDisplay.setInputHeightPercent((float)(1-scaleFactor));
				mainDisplay.updateLayout();
				mainDisplay.historyView.scrollToLastRow(Integer.valueOf(0));
			}
		}
	}

	/**
	 * A delegate change is handled exactly like a key tap.
	 */
	@Override
	public void onDelegateChanged(Object sender)
	{
		onKeyTapped(sender);
	}

	/**
	 * Closes the Y= style popup if it still exists, and the stat plot view if it is attached. Stat
	 * plot selections are stored in the view before it is detached, and the plot properties are
	 * then saved.
	 */
	public void dismissPopup(Object sender)
	{
		if(yVarConfigRef != null)
			ViewUtils.removeFromParent(yVarConfigRef.get());

		if(statPlotView != null && statPlotView.getParent() != null)
		{
			statPlotView.saveSelections();
			ViewUtils.removeFromParent(statPlotView);
			saveSTATPlotProperties();
		}
	}

	/**
	 * Runs after every key and menu command has been handled, with the key or command that ran.
	 */
	public void finishKeyAction(Object sender)
	{
		onKeyTapped(sender);
	}

	/**
	 * After the base handling, when calculationCore.autoSave is set, the function hint is
	 * refreshed 335 ms after the last key. Each tap cancels the pending refresh first. varViews is
	 * left holding only the latest sender.
	 */
	@Override
	public void onKeyTapped(Object sender)
	{
		super.onKeyTapped(sender);
		if(calculationCore.autoSave)
		{
			if(varViews == null)
				varViews = new ArrayList(1);
			varViews.clear();
			varViews.add(sender);
			if(caretHandler == null)
				caretHandler = new Handler();
			if(caretRunnable == null)
				caretRunnable = new Runnable()
				{
					@Override
					public void run()
					{
						showFunctionHint(null);
					}
				};
			// Restart the delay on every key tap:
			caretHandler.removeCallbacks(caretRunnable);
			caretHandler.postDelayed(caretRunnable, 335);
		}
	}

	/**
	 * An input change shows the hint at once and cancels any delayed refresh queued by
	 * onKeyTapped.
	 */
	public void onInputChanged(Object sender)
	{
		if(calculationCore.autoSave)
		{
			if(caretHandler != null && caretRunnable != null)
				caretHandler.removeCallbacks(caretRunnable);
			showFunctionHint(sender);
		}
	}

	/**
	 * After CLEAR emptied the active editor, the input area shrinks back to fit it and its content is
	 * shown from the top.
	 */
	public void onInputCleared(Object sender)
	{
		adjustScrollHeight();
		resetClipPoint();
	}
    /**
     * Shows a one-line help label near the caret for the command the caret is in, looked up by
     * name in the function_hints plist. With no command at the caret, the label fades out over 125
     * ms. A command without String hint text leaves the label as it was.
     */
    public void showFunctionHint(Object optional)
    {
        if (calculationCore.autoSave == false)
            return;

        if (activeEditor.getFormulaState() == null)
            return;

        CTokenSet.TokenEntry commandEntry = activeEditor.getFormulaState().findCommandAtCursor(
                activeEditor.getDisplayMode() == GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);

        if (commandEntry == null) {
            if (edgeText == null) return;
            edgeText.animate().alpha(0f).setDuration(125);
            return;
        }

        // The plist is loaded once. If loading fails, it is tried again on the next call.
        if (menuMap == null) {
            try {
                menuMap = PlistLoader.loadPlist(R.raw.function_hints, getContext());
            }
            catch (Exception e) {}
        }

        if (menuMap == null) return;

        Object obj = menuMap.get(commandEntry.text);
        if (obj != null && obj instanceof String) {
            String helpText = (String) obj;

            // The label view is created once and styled by skin: skin 0 uses the popup_light_bg_0
            // background and other skins popup_dark_bg_1 with white text.
            if (edgeText == null) {
                edgeText = new MathGridView.EdgeTextView(getContext());

                edgeText.setGravity(Gravity.CENTER);
                edgeText.setMinimumScaleFactor(0.575f);
                edgeText.setIncludeFontPadding(false);
                edgeText.setTextSize(13.5f);

                if (skinIndex == 0) {
                    edgeText.setTextColor(ColorPalette.shadeOf(0.8, 0.9));
                    edgeText.setBackground(getResources().getDrawable(R.drawable.popup_light_bg_0));
                }
                else {
                    edgeText.setTextColor(ColorPalette.rgbaFraction(1.0, 1.0, 1.0, 1.0));
                    edgeText.setBackground(getResources().getDrawable(R.drawable.popup_dark_bg_1));
                }
            }

            MathEditable editable = activeEditor;

            if ((editable = activeEditor) == null)
                return;

            // Only a GMathView, a program editor or a program table can host the label. The latter
            // two are resolved to their inner math views.
            if (editable instanceof GMathView || editable instanceof ProgramEditorView ||
                    editable instanceof ProgramTableView) {
                if (editable instanceof ProgramEditorView)
                    editable = ((ProgramEditorView) editable).editor;

                if (editable instanceof ProgramTableView)
                    editable = ((ProgramTableView) editable).tableView.getFocusMathView();
            }
            else return;

            View view = editable instanceof View ? (View) editable : null;
            if (view == null) return;

            ViewGroup parentGroup = null;
            try {
                parentGroup = (ViewGroup) view.getParent();
            }
            catch (Exception ea) {}
            if (parentGroup == null) return;

            Rect mainR = new Rect(0, 0, view.getWidth(), view.getHeight());
            mainR = ViewUtils.offsetRectBetweenViews(mainR, view, calculatorView);

            // The caret view gives the vertical anchor. A view that is not a GMathView has no
            // caret view and gets no label.
            View mainView = view instanceof GMathView ? ((GMathView) view).getCaretView() : null;
            if (mainView == null) return;

            Rect headerR = new Rect(0, 0, mainView.getWidth(), mainView.getHeight());
            headerR = ViewUtils.offsetRectBetweenViews(headerR, mainView, calculatorView);


            // The label starts 5 dp right of the editor's left edge and 27 dp above the caret's
            // top, in calculatorView coordinates.
            Point labelOrigin = new Point (mainR.left + (int)ViewUtils.dpToPx(5f),
                                           headerR.top - (int)ViewUtils.dpToPx(27f));

            double effective_col_width = ViewUtils.dpToPx(60f);
            // The division is done in double, so this comes to the caret's left edge minus 30 dp,
            // but never less than that start. Example with 1 dp = 1 px: editor left 10 and caret
            // left 150 give max(120, 15) = 120.
            labelOrigin.x = (int)(Math.max((Math.max(headerR.left/effective_col_width,0.0))*effective_col_width - ViewUtils.dpToPx(30f),labelOrigin.x));
            boolean display_under = false;

            // Show the hint below the line when there is no room above it, or inside a program editor
            if (labelOrigin.y < (mainDisplay.getTop() + ViewUtils.dpToPx(2f)) || activeEditor instanceof ProgramEditorView) {
                display_under = true;
                labelOrigin.y = headerR.top + headerR.height() + (int)ViewUtils.dpToPx(2f);
            }


            int maxWidth = (int)ViewUtils.dpToPx(230f);
            // The origin is converted into the coordinates of the editor's parent, where the label
            // is placed.
            Point localOrigin = ViewUtils.offsetPointBetweenViews(labelOrigin, calculatorView, (View)view.getParent());

            edgeText.setAdjustsFontSizeToFitWidth(false);
            edgeText.setTextSize(13.5f);
            edgeText.setMaxLines(1);

            edgeText.setText(helpText);

            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            edgeText.setLayoutParams(params);
            // Measured with unspecified specs to get the natural size of the one-line text. The
            // real layout params are then built from that size.
            edgeText.measure(0, 0);

            params = new ConstraintLayout.LayoutParams(edgeText.getMeasuredWidth(), edgeText.getMeasuredHeight());
            params.leftMargin = localOrigin.x;
            params.topMargin = localOrigin.y;
            params.leftToLeft = parentGroup.getId();
            params.topToTop = parentGroup.getId();
            // Width is capped at 230 dp, plus 6 dp of padding, and height gets 3 dp extra.
            params.width = Math.min(params.width, maxWidth) + (int)ViewUtils.dpToPx(6f);
            params.height += (int)ViewUtils.dpToPx(3f);

            // A hint with several lines, split at newlines with surrounding spaces trimmed,
            // multiplies the height by its line count. When shown above the caret it is also
            // raised so its last line sits where a one-line label would. Example: three lines of
            // 20 px give 60 px, raised by 40 px.
            ArrayList<String> labelArray = new ArrayList<String>(Arrays.asList(helpText.split("\\s*\n\\s*")));
            if (labelArray.size() > 1) {
                edgeText.setMaxLines(labelArray.size());
                int origHeight = params.height;
                params.height *= labelArray.size();

                if (!display_under)
                    params.topMargin -= origHeight*(labelArray.size()-1);
            }

            // The label is kept inside the parent's right edge.
            if ((params.leftMargin + params.width) > parentGroup.getWidth())
                params.leftMargin = parentGroup.getWidth() - params.width;

            // Text wider than 98.5% of the cap is scaled down proportionally. Example with 1 dp =
            // 1 px: 300 px of natural width against a 230 px cap gives 13.5 × 226.55 / 300 ≈ 10.2.
            if (edgeText.getMeasuredWidth() > maxWidth*0.985f) {
                edgeText.setTextSize(13.5f*(maxWidth*0.985f)/edgeText.getMeasuredWidth());
            }

            edgeText.setAdjustsFontSizeToFitWidth(true);

            // Add the label to the editor's parent
            if (edgeText.getParent() != view.getParent()) {
                if (edgeText.getParent() != null) ViewUtils.removeFromParent(edgeText);
                parentGroup.addView(edgeText);
            }

            edgeText.setLayoutParams(params);

            // It fades in to 0.85 over 100 ms only when not already at that opacity, so repeated
            // calls while it is shown do not restart the fade.
            final float desiredOpacity = 0.85f;
            if (Math.abs(edgeText.getAlpha() - desiredOpacity) > 0.001) {
                edgeText.setAlpha(0f);
                edgeText.animate().alpha(desiredOpacity).setDuration(100);
            }
        }
    }

    /**
     * calculationCore.historyIndex selects the click: 0 plays nothing, 2 the standard keypress
     * effect and any other value the key click. Only effect index 0 plays, which is the default
     * when optional is not a Number. Failures to reach the audio service are ignored.
     */
    public void playKeySound(Object optional)
    {
        if (calculationCore.historyIndex == 0) return;

        int effectIndex = optional != null && optional instanceof Number ? ((Number)optional).intValue() : 0;
        if (effectIndex == 0) {
            try {

                if (calculationCore.historyIndex == 2)
                    ((AudioManager)getContext().getSystemService(
                            getContext().AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0f);
                else ((AudioManager)getContext().getSystemService(
                        getContext().AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);

            } catch (Exception e) {}
        }
    }

    /**
     * Vibrates for 45 ms on each key, but only while calculationCore.locked is true. Errors are
     * ignored.
     */
    public void vibrateOnKey(Object optional)
    {
        if (calculationCore.locked == false) return;

        try {
            ((Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(45);
        }
        catch (Exception e) {}
    }

    /**
     * Records a function call in the function history bar. Once the bar holds more than one entry,
     * it shows a Functions History hint above key3 while the keyboard is up.
     * calculationCore.stepIndex limits this to three times, and it counts even when the keyboard
     * is down.
     */
    public void showHistorySubtitle(HashMap props)
    {
        // In alpha state 2, a title that is a single letter A to Z, char codes 65 to 90 after
        // upper-casing, is not recorded.
        if (this.alphaState == 2) {
            String title = ((String)props.get("MainTitle")).toUpperCase();
            if (title.length() == 1 && 65 <= title.charAt(0) && title.charAt(0) <= 90)
                return;
        }

        Node historyNode = new Node(props);
        if (fxHistoryBar != null) {
            fxHistoryBar.addToHistory(historyNode);
        }

        if (fxHistoryBar != null && fxHistoryBar.getHistory() != null && fxHistoryBar.getHistory().size() > 1 &&
                calculationCore.stepIndex < 3) {
            calculationCore.stepIndex++;

            if (calculatorView.keyboardDown == false) {
                try {
                    // The subtitle box is inflated once and registered in
                    // calculatorView.subtitleBoxes. Skin 0 gives it gray text and its own
                    // background image.
                    if (subtitleBox == null) {
                        subtitleBox = (CSubtitleBoxView) LayoutInflater.from(getContext()).inflate(R.layout.subtitle_box_view, null);

                        if (calculatorView.subtitleBoxes == null) calculatorView.subtitleBoxes = new ArrayList<CSubtitleBoxView>();
                        calculatorView.subtitleBoxes.add(subtitleBox);

                        if (skinIndex == 0) {
                            subtitleBox.subtitleText.setTextColor(ColorPalette.textGray);
                            Drawable bg = getContext().getResources().getDrawable(R.mipmap.subtitle_box_0);
                            subtitleBox.setBackground(bg);
                        }

                    }

                    if (subtitleBox != null) {

                        subtitleBox.setVisibility(View.VISIBLE);
                        subtitleBox.setAlpha(1f);

                        // Without the static keyboard there is no key to anchor to, so positioning
                        // stops here.
                        if (staticKeyboard == null) return;
                        subtitleBox.anchorView = staticKeyboard.findViewById(R.id.key3);
                        subtitleBox.parentView = calculatorView;
                        subtitleBox.subtitleText.setText(localize("Functions History"));

                        subtitleBox.positionAboveAnchor();
                        subtitleBox.show();

                    }
                }
                catch (Exception ex) {}
            }
        }
    }

    /**
     * Handler used by refreshLastAnswer to run adjustScrollHeight 1 ms after text is inserted.
     */
    Handler dictionaryHandler;
    Runnable dictionaryRunnable;
    // Positions the caret after inserted text and schedules a layout update
    @Override
    public void refreshLastAnswer(Object optional)
    {
        // adjustScrollHeight is posted 1 ms later so that it measures the editor after the
        // inserted text is in place. The same runnable is reused on every insert.
        if (dictionaryHandler == null) dictionaryHandler = new Handler();
        if (dictionaryRunnable == null) dictionaryRunnable = new Runnable() {
            @Override
            public void run() {
                adjustScrollHeight();
            }
        };
        dictionaryHandler.postDelayed(dictionaryRunnable, 1);

        // buttonMap maps inserted text to a caret offset. An Integer moves the selection start to
        // that offset inside the text; any other non-null value places it at the text's start and
        // then moves right once. Example: a 4-character key with offset 3 and the caret at 10
        // gives 10 − 4 + 3 = 9.
        if (optional instanceof String) {
            if (buttonMap != null) {
                String key = (String) optional;
                Object offset = buttonMap.get(key);

                if (offset instanceof Integer) {
                    int idx = ((Number) offset).intValue();
                    activeEditor.selectRange(activeEditor.getSelectionIndex() - key.length() + idx,
                            activeEditor.getSelectionLength());
                } else if (offset != null) {
                    activeEditor.selectRange(activeEditor.getSelectionIndex() - key.length(),
                            activeEditor.getSelectionLength());
                    activeEditor.moveRight();
                }
            }

        }

        // Any notification label is hidden once new text goes in.
        if (mainDisplay != null && mainDisplay.notiLabel != null) {
            mainDisplay.notiLabel.setVisibility(View.INVISIBLE);
        }

        super.refreshLastAnswer(optional);
    }

    /**
     * Inserts text typed or picked from a pad into the active editor, then places the caret
     * through refreshLastAnswer.
     */
    @Override
    public void onTextReady(String text, Object optional)
    {
        // While the core is syncing and verbose, a single digit 1 to 7, char codes 49 to 55, is
        // sent as menu choice 1 to 7 instead of being typed.
        if (calculationCore.getSyncing() && calculationCore.getVerbose() && text.length() == 1) {
            int key = text.charAt(0);
            if (49 <= key && key <= 55) { key -= 48;
                this.sendMenuSelection(key);
                return;
            }
        }

        // When the recall indicator is on, this insert turns it off. The text is replaced by the
        // named variable's value, or by the stored expression of that name when one exists; an
        // empty expression keeps the text.
        if (indicatorVisible) {
            indicatorVisible = !indicatorVisible;
            if (!indicatorVisible)
                mainDisplay.rclLabel.setVisibility(View.INVISIBLE);
            else mainDisplay.rclLabel.setVisibility(View.VISIBLE);

            CObject.Variable theVariable = calculationCore.getVariable(text);
            if (theVariable != null) {
                if (theVariable.getValue() != null)
                    text = theVariable.getValue().toFullString();
                else text = "";
            }
            else
            {
                String str = calculationCore.getExpression(text);

                if (str.length() > 0)
                    text = str;
            }
        }


        // Insert mode comes from the fragment and is forced on when optional is the string Insert.
        boolean testInsert = this.insertMode;

        if (optional != null && optional instanceof String) {
            String str = (String) optional;
            if (str.equals("Insert"))
                testInsert = true;
        }

        activeEditor.insertObject(text, false, testInsert);
        refreshLastAnswer(text);
    }


    /**
     * Applies a rows × cols size to the selection and reports Matrix[rows,cols] with US digits, so
     * refreshLastAnswer can place the caret through its buttonMap entry.
     */
    @Override
    public void onSizeHint(int rows, int cols)
    {
        activeEditor.selectRangeWithFlag(rows, cols, insertMode);

        String matListStr = String.format(Locale.US,"Matrix[%d,%d]",rows,cols);
        refreshLastAnswer(matListStr);
    }


    /**
     * Called before focus leaves a cell; returning false keeps it there. It commits the cell being
     * left: table editors store a variable, function, equation or geometry value according to the
     * row's id, the graph table stores TblInput, and matrix, list and equation editors evaluate
     * and apply the cell.
     */
    @Override
    public boolean allowVerticalMove(Object sender, Object optional)
    {
        MathEditable editable = activeEditor;

        if (this.activeEditor != matrixEditorView && this.activeEditor != listEditorView && this.activeEditor != eqnView) {
            // Dictionary views are read-only and always allow the move.
            if (editable instanceof DictionaryDisplayView) return true;

            if (editable instanceof MathTableView || editable instanceof TableEditorView) {

                try {
                    TableEditorView tableEditor = editable instanceof TableEditorView ? (TableEditorView) editable : null;
                    MathTableView activeView = editable instanceof MathTableView ? (MathTableView) editable : null;
                    if (editable instanceof TableEditorView)
                        activeView = ((TableEditorView) editable).tableView;

                    if (activeView == null) return true;

                    MathTableView.MathCellRecord cellRecord = activeView.getCell(activeView.getFocusPath().row);

                    if (cellRecord.ID instanceof HashMap) {
                        HashMap hashMap = (HashMap) cellRecord.ID;
                        String theName = (String) hashMap.get("VarName");

                        // A VarName row with text is evaluated and stored in its variable. A
                        // persistent variable only accepts a value of the same kind, and a
                        // persistent list left as {} is accepted unchanged without evaluating it.
                        if (theName != null && activeView.getText().length() > 0) {
                            int errorCode = CUtility.ErrorCondition.TI_SUCCESS.getValue();
                            MutableInt error = new MutableInt(errorCode);

                            CObject.Variable theVar = calculationCore.getVariable(theName);
                            if (theVar.persistent && MCObject.isList(theVar.getValue()) &&
                                    activeEditor.getFormulaState().getDisplayText().equals("{}"))
                                return true;

                            CObject.ResultValue val = calculate(activeEditor.getFormulaState(), error, true);

                            // An evaluation error keeps the caret in the row.
                            if (error.value != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                                return false;
                            }

                            if (val.getValue() != null) {
                                if (theVar.persistent && MCObject.isSameKind(val.getValue(), theVar.getValue()) == false) {
                                    showAlertOnMainThread("ERROR", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE));
                                    return false;
                                }

                                theVar.setValue(val.getValue());
                            }

                            // The row is rewritten from the stored value's full string, so the
                            // record and the visible view show the same text.
                            String str = theVar.getValue().toFullString();
                            if (str == null) str = "";
                            cellRecord.MathString.setText(str);
                            activeView.getFocusMathView().setText(str);
                        } else
                        if (theName != null && activeEditor.getSelectedText().length() <= 0) {
                            CObject.Variable theVar = calculationCore.getVariable(theName);
                            String str = theVar.getValue().toFullString();
                            if (str == null) str = "";
                            cellRecord.MathString.setText(str);
                            activeView.getFocusMathView().setText(str);
                        }

                        if (theName != null) {
                            activeView.updateFocusHeight();
                            activeView.setCaretVisible(true);
                        }

                        // apply function definition
                        String fxName = (String) hashMap.get("FxName");
                        if (fxName != null)
                            calculationCore.defineFunction(cellRecord.MathString.getDisplayText(), fxName, (ArrayList) null);

                        // apply table variables to cells
                        if (hashMap.get("EQN") != null && tableEditor != null) {
                            int errorCode = CUtility.ErrorCondition.TI_SUCCESS.getValue();
                            MutableInt error = new MutableInt(errorCode);

                            CObject.Expression expression = parseExpression(tableEditor.tableView.getCell(0).MathString, error, true);
                            if (expression.getErrorState().error == CUtility.ErrorCondition.TI_SUCCESS) {
                                while (tableEditor.tableView.getCellCount() > 1) {
                                    tableEditor.tableView.removeCell(tableEditor.tableView.getCellCount() - 1, false);
                                }

                                tableEditor.tableView.clearFocusedCell();

                                ArrayList<String> variables = expression.getVariableNames();
                                for (String vname : variables)
                                    addVariableCell(vname, tableEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);

                                tableEditor.tableView.refreshAdapter();

                                if (variables.size() > 0) moveToSecondRow(equationEditor.tableView);
                                else moveToOrigin(equationEditor.tableView);
                            }
                        }

                        // apply a geometry property
                        if (hashMap.get("GeoProperty") != null) {
                            int errorCode = CUtility.ErrorCondition.TI_SUCCESS.getValue();
                            MutableInt error = new MutableInt(errorCode);

                            if (activeEditor.getFormulaState().getDisplayText() != null && activeEditor.getFormulaState().getDisplayText().length() <= 0) {
                                cellRecord.Result = null;
                                cellRecord.MathString.setText("");
                                activeView.getFocusMathView().setText("");
                            } else {
                                CObject.ResultValue val = calculate(activeEditor.getFormulaState(), error, true);

                                if (error.value != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                                    return false;
                                }

                                cellRecord.Result = val;

                                String str = val != null && val.getValue() != null ? val.getValue().toFullString() : "";
                                cellRecord.MathString.setText(str);
                                activeView.getFocusMathView().setText(str);
                            }
                        }

                        // Panels then reload every variable row from the core.
                        if (tableEditor != null && tableEditor.isPanel)
                            refreshVariableCells(tableEditor.tableView);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            else if (editable instanceof MainTableView) {
                MainTableView activeView = (MainTableView) editable;

                int errorCode = CUtility.ErrorCondition.TI_SUCCESS.getValue();
                MutableInt error = new MutableInt(errorCode);

                CObject.Variable tbl = calculationCore.getVariable("TblInput");
                if (tbl.persistent && MCObject.isList(tbl.getValue()) &&
                        activeEditor.getFormulaState().getDisplayText().equals("{}"))
                    return true;

                CObject.ResultValue tableRes = calculate(activeEditor.getFormulaState(), error, true);
                if (error.value == CUtility.ErrorCondition.TI_SUCCESS.getValue() && tableRes != null) {
                    if (MCObject.isList(tableRes.getValue()))
                        tbl.setValue(tableRes.getValue());
                    else if (tableRes.getValue() != null && tableRes.getValue().isNumeric()) {
                        MCObject.MCList mcArray = new MCObject.MCList(new Object[]{tableRes.getValue()});
                        tbl.setValue(mcArray);
                    }
                    activeView.gridView.refresh();
                }
                else return false;
            }

        }
        else {
            int errorCode = CUtility.ErrorCondition.TI_SUCCESS.getValue();
            MutableInt error = new MutableInt(errorCode);

            CObject.ResultValue val = calculate(activeEditor.getFormulaState(), error, true);
            if (error.value != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return false;
            }

            if (this.activeEditor == matrixEditorView)
                matrixEditorView.applyResult(val, false);

            if (this.activeEditor == listEditorView)
                listEditorView.applyResult(val, false);

            if ((this.activeEditor == eqnView))
                eqnView.applyResult(val, false);
        }
        return true;
    }

    /**
     * Only the matrix, list and equation editors check horizontal moves, evaluating and applying
     * the cell as allowVerticalMove does. Other editors always allow them.
     */
    @Override
    public boolean allowHorizontalMove(Object sender, Object optional)
    {
        if (this.activeEditor == matrixEditorView || this.activeEditor == listEditorView || this.activeEditor == eqnView) {

            int errorCode = CUtility.ErrorCondition.TI_SUCCESS.getValue();
            MutableInt error = new MutableInt(errorCode);
    
            CObject.ResultValue val = calculate(activeEditor.getFormulaState(), error, true);
            if (error.value != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                return false;
            }

            if (this.activeEditor == matrixEditorView)
                matrixEditorView.applyResult(val, false);

            if (this.activeEditor == listEditorView)
                listEditorView.applyResult(val, false);

            if ((this.activeEditor == eqnView))
                eqnView.applyResult(val, false);

        }
        return true;

    }

    /**
     * Focusing another cell in a table editor goes through the same commit as a vertical move, so
     * a tap cannot skip storing the cell being left.
     */
    @Override
    public boolean canFocusCell(Object sender, Object optional)
    {
        MathEditable editable = activeEditor;
        if (editable instanceof MathTableView || editable instanceof TableEditorView)
            return allowVerticalMove(sender, optional);

        return true;
    }


    /**
     * Inserts the value of the focused dictionary row, taken from its Val entry. When the
     * dictionary view is itself the active editor, both stacks are popped first, so the text goes
     * into the editor beneath. Returns false when nothing is focused, the row has no value or its
     * text is empty.
     */
    public boolean insertDictionaryValue(DictionaryDisplayView ddview, Object original)
    {
        if (ddview.tableView.getFocusPath() == null) return false;

        int row = ddview.tableView.getFocusPath().row;
        MathTableView.MathCellRecord cellRecord = ddview.tableView.getCell(row);


        if (cellRecord.ID instanceof HashMap) {
            HashMap hashMap = (HashMap) cellRecord.ID;
            MCObject theObject = (MCObject) hashMap.get("Val");
            if (theObject == null ) return false;

            String str = theObject.toFullString();

            if (str != null && str.length() > 0) {
                if (ddview == activeEditor) {
                    popAuxView();
                    popView();
                }

                int insertIndex = activeEditor.getSelectionIndex();

                activeEditor.insertObject(str, false, true);
                activeEditor.selectRange(insertIndex + str.length(), 0);
                refreshLastAnswer(str);
                return true;
            }
        }

        return false;
    }

    /**
     * Forwarded cell events carrying a record insert that cell's content; events without a record
     * are ignored.
     */
    @Override
    public void onForwardedCellEvent(Object sender, int rows, int cols, Object optional)
    {
        if (optional instanceof MathTableView.MathCellRecord == false) return;

        insertCellResult(sender, new MathTableView.CellPosition(rows, cols), (MathTableView.MathCellRecord)optional);
    }

    /**
     * Cell events open the style popup for that row; openYVarConfig ignores any table other than
     * the Y= table.
     */
    @Override
    public void onCellEvent(MathTableView gridView, int rows, int cols, Object optional)
    {
        if (optional instanceof MathTableView.MathCellRecord == false) return;

        openYVarConfig(gridView, new MathTableView.CellPosition(rows, cols), (MathTableView.MathCellRecord)optional);

        return;
    }


    /**
     * Copies a history row into the active editor; other senders are ignored. In classic input
     * mode the result's label is used, or its display string. For a dictionary result only the
     * item under the caret is used. Otherwise the result text is used, or the entry text when that
     * is empty.
     */
    public void insertCellResult(Object sender, MathTableView.CellPosition position, MathTableView.MathCellRecord record) {
        if (sender != mainDisplay.historyView) {
            return;
        }

        String result = "";
        boolean style = true;

        if (mainDisplay.inputView.getDisplayMode() == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic && record.Result != null && record.Result.getValue() != null) {
            result = record.Result.label;
            if (result == null) {
                result = record.Result.getValue().toDisplayString();
            }
            style = true;
        } else if (record.Result != null && MCObject.isDictionary(record.Result.getValue())) {
            View view = ((MathTableView) sender).findCellView(position.column, position.row);
            if (!(view instanceof MathTableView.MathTableCellView)) {
                style = true;
            } else {
                int selection = ((GMathView) ((MathTableView.MathTableCellView) view).findViewById(R.id.MathView)).getSelectionIndex();
                int x;
                // items holds the start offset of each item in text, so item x spans items[x] to
                // items[x+1]. Example: text a = 1, b = 2 with items [0, 7, 12] and the caret at 9
                // picks b = 2, which is inserted as 2.
                for (x = 0; x < record.Result.items.size() - 1; x++) {
                    int curStart = (Integer) record.Result.items.get(x);
                    int curEnd = (Integer) record.Result.items.get(x + 1);
                    if (curStart <= selection && selection < curEnd) {
                        result = record.Result.text.substring(curStart, curEnd);
                        if (result.endsWith(",")) {
                            result = result.substring(0, result.length() - 1);
                        } else if (result.endsWith(", ")) {
                            result = result.substring(0, result.length() - 2);
                        }
                        int startIndex = result.indexOf(" = ");
                        if (startIndex < 0) {
                            // No "name = value" form: insert the item as it is.
                            style = true;
                        } else {
                            result = result.substring(startIndex + 3);
                            // Styled insertion is used unless the row or its draw info is drawn
                            // classic.
                            style = ((record.DrawingType != GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) &&
                                    ((record.DrawInfo == null) || (record.DrawInfo.drawingType != GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic)));
                            result = result.replace(" ", "");
                        }
                        break;
                    }
                }
            }
        } else {
            if (record.Result != null && record.Result.text != null) {
                result = record.Result.text;
            } else {
                result = "";
            }

            if (result == null || result.length() <= 0) {
                result = record.MathString.getText();
            }
            style = ((record.DrawingType != GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic) &&
                    ((record.DrawInfo == null) || (record.DrawInfo.drawingType != GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic)));
            if (record.Result != null) {
                // Remove the spaces from the result text.
                result = result.replace(" ", "");
            }
        }

        // Empty text inserts nothing. Otherwise the caret goes after the inserted text.
        if (result != null && result.length() > 0) {
            int selection = activeEditor.getSelectionIndex();
            activeEditor.insertText(result, style, true);
            activeEditor.selectRange(selection + result.length(), 0);
            refreshLastAnswer(result);
        }
    }

    /**
     * Inserts the text clicked in a document page at the caret, then goes back one level in the
     * page's document list. Always returns false.
     */
    @Override
    public boolean onContentClick(Object sender, Object item, String text, HashMap info) {
        int selection = this.activeEditor.getSelectionIndex();
        this.activeEditor.insertText(text, false, true);
        this.activeEditor.selectRange(selection + text.length(), 0);
        this.refreshLastAnswer(text);
        if (sender instanceof  DocumentPage) {
            ((DocumentPage)sender).documentList.backButton.performClick();
        }
        return false;
    }

    /**
     * Shows one document page per sender, inflated on first use and cached in documentPages. It is
     * moved into container, pinned to all four edges and loaded with the node's content. A
     * container that is not a ConstraintLayout leaves the page detached.
     */
    public void showDocumentPage(Object sender, Node node, View container) {
        if (this.documentPages == null) {
            this.documentPages = new HashMap<>();
        }

        documentPage = this.documentPages.get(sender);
        if (documentPage == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
                documentPage = (DocumentPage) inflater.inflate(R.layout.document_page_inf, null);
            } else {
                documentPage = (DocumentPage) inflater.inflate(R.layout.document_page, null);
            }

            // The localizer is static and shared by every page, so it is set only once.
            if (DocumentPage.localizer == null) {
                DocumentPage.localizer = new DocumentPage.StringLocalizer() {
                    @Override
                    public String translate(String key) {
                        return Language.translate(key);
                    }
                };
            }

            this.documentPages.put(sender, documentPage);

        }

        if (documentPage.getParent() != null && documentPage.getParent() != container) {
            try {
                ViewGroup viewGroup = ((ViewGroup) documentPage.getParent());
                viewGroup.removeView(documentPage);
            } catch (Exception ignored) {
            }
        }

        if (!(container instanceof ConstraintLayout)) {
            return;
        }

        ConstraintLayout constraintLayoutView = (ConstraintLayout) container;
        if (documentPage.getParent() != container) {
            constraintLayoutView.addView(documentPage);
            ConstraintLayout.LayoutParams ps1 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ps1.leftToLeft = constraintLayoutView.getId();
            ps1.rightToRight = constraintLayoutView.getId();
            ps1.topToTop = constraintLayoutView.getId();
            ps1.bottomToBottom = constraintLayoutView.getId();
            documentPage.setLayoutParams(ps1);
        }

        if (node == null || node.getMap() == null) {
            return;
        }

        try {
            String itemId = node.getMainTitle();
            String bucketId = (String) node.getMap().get("Bucket");
            // Content named by a Bucket entry comes from the catalog cache by bucket and title;
            // otherwise the node's own map is used.
            HashMap content = bucketId != null
                    ? CalculatorBaseFragment.CatalogCache.lookup(bucketId, itemId, getActivity())
                    : node.getMap();

            this.documentPage.setSkinID(this.skinIndex);
            this.documentPage.setContent(content);
            this.documentPage.clickListener = this;
            if (sender instanceof HistoryView) {
                this.documentPage.documentList = (HistoryView)sender;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Builds a themed alert with a single OK button. A message shorter than 22 characters whose
     * translation differs shows both lines, original first. A longer message is replaced by its
     * translation. Nothing is shown once the fragment has no activity.
     */
    public void showAlert(final String title, String message) {
        String locMessage = this.localize(message);
        if (locMessage != null && message.length() < 22 && !locMessage.equals(message)) {
            message = String.format("%s\n%s", message, locMessage);
        } else {
            if (locMessage != null) {
                message = locMessage;
            }
        }

        if (getActivity() == null) {
            return;
        }

        AlertDialog alertDialog;
        try {
            if (skinIndex % 2 == 0) {
                alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert).create();
            }
        } catch (Exception ignored) {
            alertDialog = new AlertDialog.Builder(getActivity()).create();
        }

        alertDialog.setTitle(this.localize(title));
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // OK also calls callbacks.onCancel when callbacks exist and entryCount is
                        // 1, the same rule the other dialogs here follow.
                        if (callbacks != null && calculationCore.entryCount == 1) {
                            callbacks.onCancel(null);
                        }
                    }
                });

        alertDialog.show();
    }

    /**
     * Dialogs must be created on the UI thread, so off the main thread the alert is posted to the
     * main looper instead of being shown directly.
     */
    public void showAlertOnMainThread(final String a, final String b) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.showAlert(a, b);
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    CalculatorFragment.this.showAlert(a, b);
                }
            });
        }
    }
    
    /**
     * Upgrade dialog with Upgrade and Cancel buttons, plus Watch Video when isVideo is set. When
     * the title has no translation it is dropped, and a translated UPGRADE To PRO Version line
     * starts the message instead.
     */
    public void showUpgradeAlert(final String title, String message, final boolean isVideo) {
        String locTitle = this.localize(title);
        String locMessage = this.localize(message);

        if (locTitle.equals(title)) {
            // Untranslated title: show the upgrade line in the message instead.
            locMessage = this.localize("UPGRADE To PRO Version") + "\n" + locMessage;
            locTitle = null;
        }

        if (getActivity() == null) {
            return;
        }

        AlertDialog alertDialog;
        try {
            if (skinIndex % 2 == 0) {
                alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                alertDialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert).create();
            }
        } catch (Exception ignored) {
            alertDialog = new AlertDialog.Builder(getActivity()).create();
        }

        if (locTitle != null) {
            alertDialog.setTitle(locTitle);
        }
        alertDialog.setMessage(locMessage);

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, CalculatorFragment.this.localize("Upgrade"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callbacks != null && calculationCore.entryCount == 1) {
                            callbacks.onCancel(null);
                        }

                        // Upgrade first opens the app's store URL restricted to the
                        // com.android.vending package. If that throws, any app that handles the
                        // URL is tried, and a second failure is ignored.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(VersionControl.playStoreUrl));
                            intent.setPackage("com.android.vending");
                            getContext().startActivity(intent);
                        } catch (Exception ex) {
                            // Do another attempt.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionControl.playStoreUrl));
                                getActivity().startActivity(intent);
                            } catch (Exception ex2) { }
                        }
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, CalculatorFragment.this.localize("Cancel"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callbacks != null && calculationCore.entryCount == 1) {
                            callbacks.onCancel(null);
                        }
                    }
                });

        if (isVideo) {
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, CalculatorFragment.this.localize("Watch Video"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (callbacks != null && calculationCore.entryCount == 1) {
                                callbacks.onCancel(null);
                            }
                            // The interstitial is shown 350 ms after the dialog has been
                            // dismissed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AdManager.showInterstitial(getContext(), null);
                                }
                            }, 350);
                        }
                    });
        }

        alertDialog.show();
    }

    /**
     * On the main thread, the video offer is added while videosWatchedToday is below
     * maxDailyVideos; for example, 1 of 3 watched adds the unlock line and 1/3 Daily Video(s).
     * From another thread, the plain upgrade alert is posted with no video option.
     */
    public void showUpgradePrompt(final String a, final String b) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (VersionControl.videosWatchedToday >= VersionControl.maxDailyVideos) {
                this.showUpgradeAlert(a, b, false);
            } else {
                this.showUpgradeAlert(a, b + " " + this.localize("OR")
                        + "\n" + String.format(Locale.US, this.localize("Watch a Video to UNLOCK UPGRADE for %d minutes!"), VersionControl.unlockMinutes)
                        + "\n" + String.format(Locale.US, this.localize("%d/%d Daily Video(s)"), VersionControl.videosWatchedToday, VersionControl.maxDailyVideos),
                    true);
            }
        } else {
            (new Handler(Looper.getMainLooper())).post(new Runnable() {
                @Override
                public void run() {
                    CalculatorFragment.this.showUpgradeAlert(a, b, false);
                }
            });
        }
    }

    /**
     * Reduces an error of any supported form to one error code: a Number, a ResultValue's error,
     * an MCObject's Status or an Expression's error state. An unknown type is logged, and the
     * message for TI_SUCCESS is shown.
     */
    public void showError(Object sender, Object error) {
        int value = CUtility.ErrorCondition.TI_SUCCESS.getValue();

        if (error instanceof Number) {
            value = ((Number) error).intValue();
        } else if (error instanceof CObject.ResultValue) {
            CObject.ResultValue obj = (CObject.ResultValue) error;
            if (obj.error != null) {
                value = obj.error.getValue();
            }
        } else if (error instanceof MCObject) {
            value = ((MCObject) error).Status;
        } else if (error instanceof CObject.Expression) {
            CObject.Expression obj = (CObject.Expression) error;
            if (obj.getErrorState() != null && obj.getErrorState().error != null) {
                value = obj.getErrorState().error.getValue();
            }
        } else {
            logFormatted("*Calculator Show Error With Object %@ From Sender %@ Class MISMATCHED", new Object[] { error, sender });
        }

        String errorMessage = TokenEvaluator.errorToString(CUtility.ErrorCondition.fromValue(value));
        // A version error opens the upgrade alert only when upgrades are enabled. Otherwise it is
        // shown as a plain error.
        // Upgrades are enabled in the restricted core (isPurchased), as in calculate.
        if (VersionControl.isPurchased && value == CUtility.ErrorCondition.TI_ERROR_VERSION.getValue()) {
            this.showUpgradePrompt("UPGRADE", errorMessage);
        } else {
            this.showAlertOnMainThread("ERROR", errorMessage);
        }
    }

    /**
     * Shows the loading view when the display has one.
     */
    public void showLoadingIndicator() {
        if (mainDisplay.loadingView == null) {
            return;
        }
        mainDisplay.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes delayedRunnable from mainHandler before hiding, so a queued run of it does not fire
     * after this.
     */
    public void hideLoadingIndicator() {
        if (mainHandler != null && delayedRunnable != null) {
            mainHandler.removeCallbacks(delayedRunnable);
        }

        if (mainDisplay.loadingView == null) {
            return;
        }
        mainDisplay.loadingView.setVisibility(View.INVISIBLE);
    }

    /**
     * entryCount when the config view opened; onConfigClosed compares against it.
     */
    int stateCode;

    /**
     * MODE opens the settings.
     */
    public void showModeView(Object sender) {
        showConfigView(sender);
    }

    /**
     * Shows the settings view over the calculator. The standard view is inflated once with the
     * layout for the active core and referenced weakly by calculatorView. The offset config is
     * never stored in this.configView. stateCode records entryCount now so that onConfigClosed can
     * tell whether it changed.
     */
    public void showConfigView(Object parameters) {
        boolean offsetMode = parameters instanceof String && parameters.equals("Offset Config");

        // The offset config view is inflated anew each time; the standard one only once.
        ConfigView configView = this.configView;
        if (this.configView == null || offsetMode) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            if (offsetMode) {
                configView = (ConfigView) inflater.inflate(R.layout.scroffset_config_view, null);
            } else {
                if (VersionControl.activeCore == VersionControl.CoreType.CoreTi84) {
                    configView = (ConfigView) inflater.inflate(R.layout.config_view, null);

                    this.configView = configView;
                } else {
                    configView = (ConfigView) inflater.inflate(R.layout.config_view_infinity, null);

                    this.configView = configView;
                }
            }
            configView.listener = this;
            if (!offsetMode) {
                this.calculatorView.configViewRef = new WeakReference<>(this.configView);
            }
            configView.setSkin(this.skinIndex);
            if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {
                this.styleHeader(configView, this.skinIndex);
            }

            configView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        this.stateCode = this.calculationCore.entryCount;

        // The view is added to calculatorView when it is detached, or brought to the front when it
        // is already there.
        if (configView != null) {
            if (configView.getParent() == null) {
                this.calculatorView.addView(configView);
            }
            // Bring it to front if it is already in the calculator view.
            else if (this.calculatorView == configView.getParent()) {
                this.calculatorView.bringChildToFront(configView);
            }
            configView.setVisibility(View.VISIBLE);
        }
        configView.hostView = mainContainer;
        configView.coreReference = new WeakReference<>(calculationCore);

        configView.reload();

        // Format scrolls to the graph table section; otherwise a pending scroll reset returns the
        // content to the top.
        if (parameters instanceof String && parameters.equals("Format")) {
            configView.scrollToGraphTable();

        }  else if (configView.needsScrollReset) {
            configView.needsScrollReset = false;
            configView.container.scrollTo(configView.container.getScrollX(), 0);
        }
    }

    /**
     * Applies settings changed in the config view when it closes.
     */
    @Override
    public void onConfigClosed(ConfigView theConfig) {
        // Update the display mode with the change.
        if (!calculationCore.autoSave && edgeText != null) {
            edgeText.setVisibility(View.GONE);
        }

        // A switch between MathPrint and classic clears the input editor and puts the caret at the
        // start in the new mode.
        if ((calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpMATHPRINT) && (mainDisplay.inputView.getDisplayMode() != GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint) ||
            (calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpCLASSIC) && (mainDisplay.inputView.getDisplayMode() != GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic)) {
            if (calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpMATHPRINT) {
                mainDisplay.inputView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);
            } else {
                mainDisplay.inputView.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
            }

            mainDisplay.inputView.setText("");
            mainDisplay.inputView.selectRange(0, 0);
            mainDisplay.inputView.invalidate();
            mainDisplay.inputView.setCaretVisible(true);
        }

        // An open Y= list is rebuilt through openSectionTwo when the function type or display mode
        // changed.
        if (yVarView != null && yVarView.getAlpha() > 0.2 && yVarView.getVisibility() == View.VISIBLE && yVarView.getParent() != null &&
            // Switch from one function type to another.
            ((yVarView.fxModeIndex != (calculationCore.fxMode.ordinal())) ||
            // Or a change of the expression display mode.
            (calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpMATHPRINT) && (yVarView.getDisplayMode() != GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint) ||
            (calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpCLASSIC) && (yVarView.getDisplayMode() != GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic))) {
            popView();
            popAuxView();
            yVarView.setVisibility(View.INVISIBLE);
            openSectionTwo();
        }

        // An open window editor is refilled. An open graph table is rebuilt only when the function
        // type changed.
        if (windowEditor != null && (windowEditor.getVisibility() == View.VISIBLE) && (windowEditor.getParent() != null)) {
            showWindowEditor();
        }

        if (mainTableView != null && (mainTableView.getVisibility() == View.VISIBLE) && (mainTableView.getParent() != null) && (mainTableView.fxModeIndex != calculationCore.fxMode.ordinal())) {
            showGraphView();
        }

        // A skin change, or a language change held in maxDigits, needs a restart: the config view
        // is removed, state is saved and callbacks.onClose is posted after 100 ms. A language
        // change also posts onOpen after 100 ms.
        boolean needsRestart = (calculationCore.defaultIndex != skinIndex);

        // A changed entryCount only shows a restart toast.
        if (calculationCore.entryCount != stateCode && getActivity() != null) {
            try {
                Toast.makeText(getActivity(), "Please Restart the App!", Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }

        if (calculationCore.maxDigits != Language.getLanguageIndex()) {
            Language.selectLanguage(calculationCore.maxDigits);
            this.saveAppPrefs();

            if (this.callbacks != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CalculatorFragment.this.callbacks.onOpen(null);
                    }
                }, 100);
            }
            needsRestart = true;

        }

        if (needsRestart) {
            ViewUtils.removeFromParent(this.configView);

            this.saveAndCleanUp();
            if (this.callbacks != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CalculatorFragment.this.callbacks.onClose(null);
                    }
                }, 100);
            }
        }

        // Without a restart, only the angle labels are refreshed.
        if (!needsRestart) {
            this.updateAngleLabels();
        }
    }

    /**
     * Resets to defaults. A fresh TokenEvaluator receives the solvers from the core's history, and
     * its core data and config are saved as the new state. History is emptied and saved, and
     * callbacks.onClose runs 150 ms later.
     */
    @Override
    public void onReset(Object parameters) {
        ViewUtils.removeFromParent(this.configView);

        TokenEvaluator evaluator = new TokenEvaluator();
        evaluator.context = getActivity();
        evaluator.setSolvers(calculationCore.getHistory());

        // Remove the variables named by the last entries.
        for (int i = calculationCore.getHistory().size() - calculationCore.rightMargin; i < calculationCore.getHistory().size(); i++) {
            HashMap entry = (HashMap) calculationCore.getHistory().get(i);
            if (entry instanceof HashMap) {
                String entryName = (String) entry.get("Name");
                if (entryName != null) {
                    calculationCore.clearVariable(entryName);
                }
            }
        }

        evaluator.saveCoreData(getActivity());
        evaluator.saveConfig(getActivity());
        // The restart's stop must not save the old core over the reset one.
        started = false;

        // The pending history save is cancelled before clearing, then updateHistoryDisplay saves
        // the empty history.
        if (this.handler != null && this.historyRunnable != null) {
            this.handler.removeCallbacks(this.historyRunnable);
        }

        mainDisplay.historyView.clearCells();
        this.updateHistoryDisplay();
        if (callbacks != null) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    CalculatorFragment.this.callbacks.onClose(null);
                }
            }, 150);
        }

    }

    @Override
    public void onBack(Object parameters) {
        // Going back only reapplies the view sizing.
        this.applyViewSizing();
    }

    /**
     * Passes the parameters straight to the ad manager's interstitial.
     */
    @Override
    public void onWatchVideo(Object parameters) {
        AdManager.showInterstitial(getContext(), parameters);
    }

    /**
     * Scrolls to row 0 of the table; moveToSecondRow does the same for row 1.
     */
    public void moveToOrigin(final MathTableView tableView) {
        tableView.scrollToCell(new MathTableView.CellPosition(0, 0), true);
    }

    public void moveToSecondRow(final MathTableView tableView) {
        tableView.scrollToCell(new MathTableView.CellPosition(0, 1), true);
    }

    /**
     * Evaluates every row of a table into the core. VarName rows are calculated without alerts.
     * FxName rows without a VarName define the function, and GeoProperty rows are left alone. A
     * row that fails to evaluate keeps the variable's old value.
     */
    public void updateVariables(MathTableView tableView, Object tableInfo) {
        if (tableView == null) {
            return;
        }

        int numRecords = tableView.getCellCount();
        // Rows of equationEditor are never evaluated here.
        if (equationEditor != null && (tableView == equationEditor.tableView)) {
            return;
        }

        MutableInt errorState = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getValue());
        for (int i = 0; i < numRecords; i++) {
            MathTableView.MathCellRecord row = tableView.getCell(i);

            // Update Associated Data.
            if (row.ID instanceof HashMap) {
                String varName = (String) (((HashMap) row.ID).get("VarName"));

                // Evaluate Var.
                if (varName != null) {
                    // The error code is reset for each row so one failing row does not block the
                    // rest.
                    errorState.value = CUtility.ErrorCondition.TI_SUCCESS.getValue();
                    CObject.ResultValue result = this.calculate(row.MathString, errorState, false);
                    if (errorState.value == CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                        CObject.Variable newVar = calculationCore.getVariable(varName);

                        // A variable with a locked type only takes a value of the same type.
                        if ((result.getValue() == null) || (newVar == null) || (!newVar.persistent) || MCObject.isSameType(result.getValue(), newVar.getValue())) {
                            if (newVar != null) {
                                newVar.setValue(result.getValue());
                            }
                        }
                    }
                } else {
                    String fxName = (String) (((HashMap) row.ID).get("FxName"));
                    Object propValue = ((HashMap) row.ID).get("GeoProperty");
                    if (propValue == null) {
                        if (fxName == null) {
                            logFormatted("Calculator Update YVar/Var No NAME ???", new Object[0]);
                        } else {
                            calculationCore.defineFunction(row.MathString.getText(), fxName, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the stat plot editor: inflated once with the skin parity, given the standard colours
     * and the six saved plot maps, then moved into the display frame.
     */
    public void openSectionOne() {
        if (statPlotView == null) {
            statPlotView = (STATPlotView) LayoutInflater.from(getActivity()).inflate(R.layout.stat_plot_view, null);
            statPlotView.setSkinID(skinIndex % 2);
        }

        ArrayList<HashMap> properties = this.loadSTATPlotProperties();
        ArrayList<Integer> colors = new ArrayList<>(20);
        GraphingView.RenderingView.loadStdColors(colors, skinIndex % 2);

        statPlotView.setStdColors(colors);
        statPlotView.setProperties(properties);

        if (statPlotView != null) {
            ViewUtils.removeFromParent(statPlotView);
            calculatorView.displayFrame.addView(statPlotView);
        }
    }

    /**
     * Locks a Y= row: [PRO+] is appended to its header and the row becomes read-only; Y₁, Y₂ and
     * ηMin are never locked. With showUpgradeTitle set, the header's tap width grows by the
     * measured width of the tag.
     */
    public void markProRecord(MathTableView.MathCellRecord record, String title, boolean showUpgradeTitle) {
        // Upgrades are enabled in the restricted core (isPurchased), where openYVarConfig opens only
        // Y₁ and ηMin.
        if (!VersionControl.isPurchased) {
            return;
        }
        if (title.equals("Y₁") || title.equals("Y₂") || title.equals("ηMin")) {
            return;
        }
        if (record.Header == null) {
            record.Header = "";
        }
        record.Header = record.Header + "[PRO+]";
        record.Editable = false;
        if (showUpgradeTitle) {
            record.HeaderTapWidth += this.yVarView.tableView.defaultDrawInfo.style.measureString("[PRO+]", this.yVarView.tableView.defaultDrawInfo.style.fontSize);
        }
    }

    /**
     * Opens the Y= editor, rebuilt from the core on every call unless it is already showing. The
     * rows depend on fxMode. Each row shows the function's editor text, a header from
     * formatSeriesLabel and a colour from pickColor.
     */
    public void openSectionTwo() {

        // Returns when the Y= view is already visible and attached, so editing in progress is not
        // rebuilt.
        if (yVarView != null)
            if (yVarView.getAlpha() > 0.2 && yVarView.getVisibility() == View.VISIBLE && yVarView.getParent() != null)
                return;

        if (yVarView == null) {
            yVarView = (YVarView) inflateTableEditor(R.layout.yvar_view);
            // The view is inflated once. Caret, text and background colours follow the skin.
            yVarView.setUpDownUpdate(true);

            calculatorView.yVarView = yVarView;

            if (skinIndex == 0) {
                applyTheme(yVarView);
                yVarView.tableView.caretColor = ColorPalette.textGray;
                yVarView.tableView.defaultDrawInfo.color = ColorPalette.textGray;
                yVarView.setBackgroundColor(ColorPalette.offWhite);
            } else {
                yVarView.tableView.caretColor = Color.WHITE;
                yVarView.tableView.defaultDrawInfo.color = Color.WHITE;
            }

            yVarView.setDelegate(this);

        }



        yVarView.setVisibility(View.VISIBLE);

        yVarView.fxModeIndex = (int) calculationCore.fxMode.ordinal();

        yVarView.tableView.clearCells();
        yVarView.tableView.clearFocusedCell();

        GMathStringFoundation.GMathDrawingType displayMode = GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint;

        if (calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpCLASSIC)
            displayMode = GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic;

        yVarView.setDisplayMode(displayMode);


        HashMap properties = loadGraphEQNProperties();
        final ArrayList<Integer> stdColors = new ArrayList<>(20);
        GraphingView.RenderingView.loadStdColors(stdColors, skinIndex % 2);

        final String yString = "Y";


        switch (calculationCore.fxMode) {
            case CoreFxPAR: {

                // each parametric pair is an X and a Y equation
                for (int i = 1; i <= 6; i++) {

                    // Parametric names are X plus a subscript digit and the ᴛ suffix, so i = 3
                    // gives X₃ᴛ. Its Y partner follows directly, so pair k occupies rows 2k and 2k
                    // + 1.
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

                    applyThemeColors(cellRecord);

                    // The header's tap width is the measured width of the name plus two spaces.
                    final float ControlWidth = yVarView.tableView.defaultDrawInfo.style.measureString(eqnName + "  ", yVarView.tableView.defaultDrawInfo.style.fontSize);
                    cellRecord.HeaderTapWidth = ControlWidth;

                    // Colour index i gives the X and Y rows of a pair the same palette entry,
                    // unless their saved properties differ.
                    cellRecord.HeaderColor = this.pickColor(i, savedObj, stdColors);
                    markProRecord(cellRecord, eqnName, true);

                    yVarView.tableView.addCell(cellRecord, false);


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

                    final float ControlWidth2 = yVarView.tableView.defaultDrawInfo.style.measureString(eqnName2 + "   ", yVarView.tableView.defaultDrawInfo.style.fontSize);
                    cellRecord2.HeaderTapWidth = ControlWidth2;
                    cellRecord2.HeaderColor = this.pickColor(i, savedObj2, stdColors);
                    markProRecord(cellRecord2, eqnName2, true);
                    yVarView.tableView.addCell(cellRecord2, false);
                }

                break;
            }

            case CoreFxSEQ: {
                CObject.Variable var = calculationCore.getVariable("ηMin");

                // ηMin shows 1 when the variable is missing.
                String varString = "1";

                if (var != null)
                    varString = var.getValue().toFullString();

                if (varString == null)
                    varString = "";

                EditableMathString emString = new EditableMathString(varString);
                HashMap cellRecordID = new HashMap();
                cellRecordID.put("VarName", "ηMin");


                MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(cellRecordID, "ηMin=", emString, null, displayMode, null, true
                );

                cellRecord.HeaderTapWidth = 0;

                applyThemeColors(cellRecord);


                yVarView.tableView.addCell(cellRecord, false);


                for (int i = 0; i < 3; i++) {

                    // Characters 'u' + 0 to 2 give the names u, v and w.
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

                    final float ControlWidth = yVarView.tableView.defaultDrawInfo.style.measureString(eqnName + "   ", yVarView.tableView.defaultDrawInfo.style.fontSize);
                    cellRecord2.HeaderTapWidth = ControlWidth;
                    // Colour index i + 1 matches function mode's 1-based numbering.
                    cellRecord2.HeaderColor = this.pickColor(i + 1, savedObj, stdColors);
                    markProRecord(cellRecord2, eqnName, true);
                    yVarView.tableView.addCell(cellRecord2, false);

                    // The initial value variable is named like u(ηMin), with a hair space before
                    // the bracket, and shows 0 when missing. The row carries both FxName and
                    // VarName.
                    String varName = String.format("%s\u200a(ηMin)", eqnName);
                    CObject.Variable seqMin = calculationCore.getVariable(varName);

                    String minStringValue = "0";
                    if (seqMin != null)
                        minStringValue = seqMin.getValue().toFullString();

                    if (minStringValue == null)
                        minStringValue = "";

                    EditableMathString emString3 = new EditableMathString(minStringValue);

                    HashMap cellRecordID3 = new HashMap();
                    cellRecordID3.put("FxName", eqnName);
                    cellRecordID3.put("VarName", varName);


                    MathTableView.MathCellRecord cellRecord3 = MathTableView.MathCellRecord.create(cellRecordID3, varName + "=", emString3, null, displayMode, null, true
                    );

                    applyThemeColors(cellRecord3);

                    cellRecord3.HeaderTapWidth = 0;
                    cellRecord3.HeaderColor = this.pickColor(i + 1, savedObj, stdColors);
                    markProRecord(cellRecord3, eqnName, true);

                    yVarView.tableView.addCell(cellRecord3, false);

                }

                break;
            }


            default: {
                // Polar mode lists r₁ to r₆. Function mode lists Y₁ to Y₉ and then Y₀, because 10
                // % 10 gives subscript 0.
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

                    final float ControlWidth = yVarView.tableView.defaultDrawInfo.style.measureString(eqnName + "   ", yVarView.tableView.defaultDrawInfo.style.fontSize);
                    cellRecord.HeaderTapWidth = ControlWidth;

                    cellRecord.HeaderColor = this.pickColor(i, savedObj, stdColors);
                    markProRecord(cellRecord, eqnName, true);

                    yVarView.tableView.addCell(cellRecord, false);
                }

                break;

            }
        }

            // Once filled, both stacks are popped. The Y= table becomes activeEditor and its
            // container yVarView becomes focusedEditor.
            yVarView.tableView.refreshAdapter();

            popView();
            popAuxView();

            setActiveEditor((MathEditable) yVarView.tableView);

            pushAuxView(yVarView);

            if (yVarView != null) {

                // The view is added to the display frame, or brought to the front when it is
                // already there.
                if (yVarView.getParent() != calculatorView.displayFrame) {
                    ViewUtils.removeFromParent(yVarView);
                    calculatorView.displayFrame.addView(yVarView);
                } else
                    calculatorView.displayFrame.bringChildToFront(yVarView);

            }

            // In the restricted build the adapter is refreshed again 30 ms later. In every build,
            // focus moves to row 0 after 50 ms.
            if (VersionControl.isPurchased) {

                Handler uiHandler = new Handler();
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        yVarView.tableView.refreshAdapter();
                    }

                }, 30);

            }

            Handler uiHandler = new Handler();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveToOrigin(yVarView.tableView);
                }

            }, 50);

        }

    /**
     * Opens the style popup for one Y= row. Both the fragment and yVarView track it weakly. With
     * isPurchased set, only the Y₁ and ηMin rows open; any other row shows the upgrade prompt.
     */
    public void openYVarConfig(final MathTableView aTableView, final MathTableView.CellPosition cellPosition, final MathTableView.MathCellRecord record) {

        if (yVarView == null || aTableView != yVarView.tableView)
            return;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        YVarConfigView configView = (YVarConfigView) inflater.inflate(R.layout.yvar_config_view, null);
        yVarConfigRef = new WeakReference<>(configView);
        yVarView.configRef = new WeakReference<>(configView);

        configView.setSkinID(skinIndex);

        MathTableView.MathCellRecord cellRecord = record;

        // The row at the tapped position is used whenever the record passed in is not that row.
        if (cellRecord == null || cellRecord != aTableView.getCell(cellPosition.row)) {
            cellRecord = aTableView.getCell(cellPosition.row);
        }

        configView.listener = this;

        String eqnName = null;

        if (cellRecord.ID instanceof HashMap) {
            HashMap tableID = (HashMap)cellRecord.ID;
            eqnName = (String)tableID.get("FxName");
        }

        configView.fxLabel = eqnName;

        if (configView.headerLabel != null)
            configView.headerLabel.setText(eqnName);

        if (VersionControl.isPurchased && (eqnName != null) && !eqnName.equals("Y₁") && !eqnName.equals("ηMin")) {
            showUpgradePrompt("UPGRADE", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION));
            return;
        }

        switch (calculationCore.fxMode) {

            // Parametric: spareIndex is this row and signIndex its partner, the next row for even
            // rows and the previous row for odd ones. The partner's name goes to fxDescription so
            // onChanged updates both. The def index is the pair number; for example, row 5 pairs
            // with row 4 and is def 3.
            case CoreFxPAR: {

                configView.spareIndex = cellPosition.row;

                int offset = 0;

                if (cellPosition.row % 2 == 0)
                    offset = cellPosition.row + 1;
                else offset = cellPosition.row - 1;

                configView.signIndex = offset;
                configView.fxDescription = (String) ((HashMap) aTableView.getCell(offset).ID).get("FxName");

                configView.setFxType("GPar");
                configView.setDefIndex((cellPosition.row / 2) + 1);

                break;
            }

            // Sequence: row 0 is ηMin, so function rows are odd and initial value rows even.
            // lineIndex is the other row of the same sequence, and the def index is (row − 1) / 2
            // + 1. Example: row 3, v, has its initial value row at 4 and is def 2.
            case CoreFxSEQ: {

                configView.spareIndex = cellPosition.row;

                int offset = 0;

                if (cellPosition.row % 2 == 0)
                    offset = cellPosition.row - 1;
                else offset = cellPosition.row + 1;

                configView.lineIndex = offset;

                configView.setFxType("GSeq");
                configView.setDefIndex(((cellPosition.row-1) / 2) + 1);
                break;
            }

            // Polar and function rows are numbered from 1 by their row position.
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

        // The saved properties are copied before being handed to the popup, so its edits reach the
        // cache only through onChanged.
        HashMap properties = loadGraphEQNProperties();
        Object savedObj = properties.get(configView.fxLabel);

        if (savedObj instanceof HashMap)
            savedObj = new HashMap((HashMap) savedObj);
        else
            savedObj = new HashMap();


        configView.setProperties((HashMap)savedObj);


        ArrayList<Integer> stdColors = new ArrayList<>(20);
        GraphingView.RenderingView.loadStdColors(stdColors, skinIndex % 2);
        configView.setStdColors(stdColors);


        // The popup is added inside yVarView, which lays it out with fillConfigLayout. Making it
        // clickable stops taps from reaching the rows underneath.
        yVarView.addView(configView);
        yVarView.fillConfigLayout();
        configView.setClickable(true);


    }

    /**
     * Stores a popup's changes under the row's function name; null removes them. It refreshes that
     * row's header and colour and, for a sequence, the colour of its initial value row. For a
     * parametric pair, the loop runs a second time for the partner named by fxDescription. The
     * cache is then saved.
     */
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

            // An index outside the table skips the update, but the step to the partner row still
            // runs.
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


                // Colour comes from the 1-based def index, matching the index openSectionTwo passed
                // to pickColor for the same row.
                cellRecord.HeaderColor = pickColor(yVarConfigView.getDefIndex(), changedProperties, stdColors);
                markProRecord(cellRecord, name, false);
                yVarView.tableView.refreshAdapter();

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

        // Style ids map to properties: 1 clears them, 2 sets Width 3, 3 and 4 set the
        // greater-or-equal and less-or-equal drawing types in function mode only, and 7 sets a
        // dotted line. Any other id keeps the saved properties, and a third entry sets ColorID.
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

            // The equation name comes from the index: Y with subscript index % 10, parametric Yᴛ,
            // polar r, and sequence 't' + index, so index 1 gives u. Other modes leave the name
            // empty.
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

            if (styleInfo.size() >= 3)
                eqnProperties.put("ColorID", ((Number) styleInfo.get(2)).intValue());

            properties.put(eqnName, eqnProperties);
            saveGraphEQNProperties();

            // A visible graph is stopped. If its renderer is busy, the calling thread sleeps 150
            // ms once. The graph is then shown again and restarted so it draws with the new style.
            if (graphView != null && graphView.getParent() != null && graphView.getVisibility() == View.VISIBLE && graphView.getAlpha() > 0.2) {
                graphView.stopRendering();

                if (graphRenderView.isBusy())
                    Thread.sleep(150L);

                showView(graphView, false);
                graphView.startRendering();
            }

        } catch (Exception ex) {
        }

    }

    /**
     * Opens the graph table. Pending edits are committed first. The secondary graph view is
     * inflated when it or the table is missing, routes errors to showError and is bound to the
     * core in table mode. Its table view is moved into the display frame and pushed onto both
     * stacks.
     */
    public void showGraphView() {

        commitAllViews();

        if (secondGraphView == null || mainTableView == null) {
            secondGraphView = (GraphingView) LayoutInflater.from(getActivity()).inflate(R.layout.main_graph_view, null);
            secondRenderView = secondGraphView.getRenderingView();
            secondRenderView.eventListener = new GraphingView.EventListener() {
                @Override
                public void onEvent(Object first, Object second) {
                    CalculatorFragment.this.showError(first, second);
                }
            };
            secondRenderView.setCore(calculationCore);
            secondRenderView.setCoreTable(true);
        }

        showView(secondGraphView, true);

        mainTableView = calculatorView.mainTableView = (MainTableView) secondRenderView.tableView;
        ViewUtils.removeFromParent(mainTableView);
        calculatorView.displayFrame.addView(mainTableView);
        // The table lists the Y= functions as they are now.
        loadGraphFunctions(secondGraphView, false);
        secondRenderView.reloadTable();

        if (mainTableView != null) {
            setActiveEditor(mainTableView);
            pushAuxView(mainTableView);
        }

    }

    /**
     * Appends a VarName row headed name= that shows the variable's current value, or is empty when
     * the variable is unset. The window editor adds ΔX, ΔY and the screen size with editable
     * false.
     */
    public void addVariableCell(String varName, MathTableView tableView, GMathStringFoundation.GMathDrawingType displayMode, boolean editable) {

        CObject.Variable var = calculationCore.getVariable(varName);

        String varString;

        if (var != null && var.getValue() != null)
            varString = var.getValue().toFullString();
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

    /**
     * Appends a GeoProperty row headed name= with the given value. allowVerticalMove stores its
     * evaluated result there for the geometry solver.
     */
    public void addGeoPropertyCell(String propertyName, String value, MathTableView tableView, GMathStringFoundation.GMathDrawingType displayMode, boolean editable) {

        EditableMathString emString = new EditableMathString(value);
        HashMap cellRecordID = new HashMap();
        cellRecordID.put("GeoProperty", propertyName);

        MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(cellRecordID, propertyName + "=", emString, null, displayMode, null, editable);

        cellRecord.HeaderTapWidth = 0;

        if (skinIndex == 0)
            cellRecord.HeaderColor = ColorPalette.textGray;
        else
            cellRecord.HeaderColor = Color.WHITE;

        applyThemeColors(cellRecord);

        tableView.addCell(cellRecord, false);

    }

    // reloads the value of every variable row from the core
    public void refreshVariableCells(MathTableView tableView) {

        // A row whose cell is visible is updated in place through its math view. If any VarName
        // row has no view, the adapter is refreshed once at the end so the row is redrawn from its
        // record. A variable without a value keeps the row's current text.
        boolean needsRefresh = false;

        for (int i = 0; i < tableView.getCellCount(); i++) {

            MathTableView.MathCellRecord cellRecord = tableView.getCell(i);

            if (cellRecord.ID != null && cellRecord.ID instanceof HashMap) {

                HashMap tableID = (HashMap) cellRecord.ID;
                String varString = cellRecord.MathString.getDisplayText();
                String varName = null;

                try {
                    varName = (String) tableID.get("VarName");
                } catch (Exception ex) {
                }

                if (varName != null) {

                    CObject.Variable var = calculationCore.getVariable(varName);

                    if (var != null && var.getValue() != null)
                        varString = var.getValue().toFullString();

                    if (varString == null)
                        varString = cellRecord.MathString.getDisplayText();

                    cellRecord.MathString.setText(varString);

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

    /**
     * Inflates a table editor layout with white defaults, a 1 dp frame and this fragment as
     * delegate. table_editor_view and geo_solver_view enable setUpDownUpdate on the container and
     * the table. The geometry layout also allows several selected rows, which collectResults
     * reads.
     */
    public TableEditorView inflateTableEditor(int layoutID) {

        // Editor defaults are white text, white caret and white title. openSectionTwo overrides them
        // for skin 0.
        TableEditorView editorView = (TableEditorView) LayoutInflater.from(getActivity()).inflate(layoutID, null);

        if (editorView.tableView != null)
            editorView.tableView.defaultDrawInfo.color = Color.WHITE;

        if (editorView.tableView != null)
            editorView.tableView.caretColor = Color.WHITE;

        if (editorView.titleLabel != null)
            editorView.titleLabel.setTextColor(Color.WHITE);

        if (editorView.tableView != null)
            editorView.tableView.frameLineWidth = (int) ViewUtils.dpToPx(1.0f);

        if (layoutID == R.layout.table_editor_view || layoutID == R.layout.geo_solver_view) {
            editorView.setUpDownUpdate(true);

            if (editorView.tableView != null)
                editorView.tableView.setUpDownUpdate(true);
        }

        if (layoutID == R.layout.geo_solver_view && editorView.tableView != null)
            editorView.tableView.multiSelect = true;

        editorView.setDelegate(this);

        return editorView;

    }

    /**
     * Skin 0 uses gray text and headers and every other skin uses white. HeaderColor is
     * overwritten here, so callers that want a series colour must set it after this call, as
     * openSectionTwo does.
     */
    public void applyThemeColors(MathTableView.MathCellRecord cellRecord) {

        if (skinIndex == 0)
            cellRecord.HeaderColor = cellRecord.TextColor = ColorPalette.textGray;
        else {
            cellRecord.TextColor = Color.WHITE;
            cellRecord.HeaderColor = Color.WHITE;
        }

    }


    /**
     * Restyles only skin 0: gray title, separator and text on the off-white background, and for
     * geometry solvers the Graph, Solve and Reset buttons. Other skins keep the white defaults
     * from inflateTableEditor.
     */
    public void applyTheme(TableEditorView tableEditor) {
        if (this.skinIndex == 0) {
            if (tableEditor.titleLabel != null) {
                tableEditor.titleLabel.setTextColor(ColorPalette.textGray);
            }
            if (tableEditor.titleSeparator != null) {
                tableEditor.titleSeparator.setBackgroundColor(ColorPalette.textGray);
            }
            tableEditor.setBackgroundColor(ColorPalette.offWhite);
            tableEditor.tableView.defaultDrawInfo.color = ColorPalette.textGray;
            tableEditor.tableView.textColor = ColorPalette.textGray;
            GeoSolverView geoView;
            if (tableEditor instanceof GeoSolverView) {
                geoView = (GeoSolverView) tableEditor;
                if (geoView.butGraph != null) {
                    geoView.butGraph.setBackgroundColor(grayColor(0.0, 0.02));
                    geoView.butGraph.setTextColor(ColorPalette.textGray);
                }
                if (geoView.butSolve != null) {
                    geoView.butSolve.setBackgroundColor(grayColor(0.0, 0.02));
                    geoView.butSolve.setTextColor(ColorPalette.textGray);
                }
                if (geoView.butReset != null) {
                    geoView.butReset.setBackgroundColor(grayColor(0.0, 0.02));

                    geoView.butReset.setTextColor(argbColor(1.0, 0.0, 0.2823529411764706, 1.0));
                }
            }
        }

    }

    /**
     * Opens the Window panel, rebuilt on every call. Mode-specific range rows come first: T for
     * parametric, ηMin and the plot range for sequence, and θ for polar. The X and Y bounds
     * follow, and the ΔX, ΔY and screen size rows are read-only.
     */
    public void showWindowEditor() {
        if (windowEditor == null) {
            windowEditor = inflateTableEditor(R.layout.table_editor_view);
            windowEditor.titleLabel.setText("Window");
            windowEditor.isPanel = true;
            applyTheme(windowEditor);
        }

        windowEditor.tableView.clearCells();
        windowEditor.tableView.getListView().setSelection(0);
        switch (calculationCore.fxMode) {
            case CoreFxPAR:
                addVariableCell("Tmin", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableCell("Tmax", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableCell("Tstep", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            case CoreFxSEQ:
                addVariableCell("η"+ "Min", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableCell("PlotStart", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableCell("PlotEnd", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableCell("PlotStep", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            case CoreFxPOL:
                addVariableCell("θmin", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableCell("θmax", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                addVariableCell("θstep", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                break;
            default:
                break;
        }
        addVariableCell("Xmin", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableCell("Xmax", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableCell("Ymin", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableCell("Ymax", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableCell("ΔX", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        addVariableCell("ΔY", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        addVariableCell("ScrWidth", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);
        addVariableCell("ScrHeight", windowEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, false);

        if (windowEditor != null) {
            ViewUtils.removeFromParent(windowEditor);
            this.calculatorView.displayFrame.addView(windowEditor);
            // calculatorView.activeEditor is set alongside the fragment's own activeEditor, which
            // setActiveEditor updates below.
            this.calculatorView.activeEditor = windowEditor;
        }
        windowEditor.tableView.setClearOnNextInput((char) 2);
        windowEditor.tableView.refreshAdapter();
        if (windowEditor != null) {
            setActiveEditor(windowEditor);
            pushAuxView(windowEditor);
        }
        // Focus moves to row 0 after 50 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CalculatorFragment.this.moveToOrigin(CalculatorFragment.this.windowEditor.tableView);
            }
        }, 50);
        return;
    }

    /**
     * Opens Table Setup with TblStart, ΔTbl and TblInput rows, rebuilt on every call. Unlike the
     * other panels, focus moves to row 0 at once instead of after 50 ms.
     */
    public void showTableSetup() {
        if (tableSetEditor == null) {
            tableSetEditor = inflateTableEditor(R.layout.table_editor_view);
            tableSetEditor.titleLabel.setText(this.localize("Table Setup"));
            tableSetEditor.isPanel = true;
            applyTheme(tableSetEditor);
        }
        tableSetEditor.tableView.clearCells();
        tableSetEditor.tableView.getListView().setSelection(0);
        addVariableCell("TblStart", tableSetEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableCell("ΔTbl", tableSetEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        addVariableCell("TblInput", tableSetEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
        if (tableSetEditor != null) {
            ViewUtils.removeFromParent(tableSetEditor);
            this.calculatorView.displayFrame.addView(tableSetEditor);
        }
        this.calculatorView.activeEditor = tableSetEditor;
        tableSetEditor.tableView.setClearOnNextInput((char) 2);
        tableSetEditor.tableView.refreshAdapter();
        moveToOrigin(tableSetEditor.tableView);
        if (tableSetEditor != null) {
            setActiveEditor(tableSetEditor);
            this.pushAuxView(tableSetEditor);
        }
    }

    /**
     * The equation solver keeps its rows between openings. Only the first opening creates the EQN
     * row, and allowVerticalMove adds the variable rows when focus leaves it.
     */
    public void showEquationSolver() {
        if (equationEditor == null) {
            equationEditor = inflateTableEditor(R.layout.table_editor_view);
            equationEditor.titleLabel.setText(this.localize("Equation Solver"));
            equationEditor.isPanel = true;

            applyTheme(equationEditor);

            HashMap<String, String> map = new HashMap();
            map.put("EQN", "EQN");

            MathTableView.MathCellRecord cellRecord = MathTableView.MathCellRecord.create(map, "EQN: 0=", new EditableMathString(""), null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, null, true);
            this.applyThemeColors(cellRecord);
            cellRecord.HeaderTapWidth = 0.0F;
            if (this.skinIndex == 0) {
                cellRecord.HeaderColor = ColorPalette.textGray;
            } else {
                cellRecord.HeaderColor = Color.WHITE;
            }

            equationEditor.tableView.addCell(cellRecord, false);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    CalculatorFragment.this.moveToOrigin(CalculatorFragment.this.equationEditor.tableView);
                }
            }, 50);
        }

        if (equationEditor != null) {
            ViewUtils.removeFromParent(equationEditor);
            this.calculatorView.displayFrame.addView(equationEditor);
            this.calculatorView.activeEditor = equationEditor;
            equationEditor.tableView.setClearOnNextInput((char)2);
            equationEditor.tableView.refreshAdapter();
            if (equationEditor != null) {
                setActiveEditor(equationEditor);
                this.pushAuxView(equationEditor);
            }
            return;
        }
        return;
    }

    /**
     * Built once with the eight TVM variable rows. Row 0's id gets a TVMSolver entry, which
     * solveTvm checks before solving; the id map is copied before that entry is added.
     */
    public void showTvmSolver() {
        if (tvmEditor == null) {
            tvmEditor = inflateTableEditor(R.layout.table_editor_view);
            tvmEditor.titleLabel.setText(this.localize("TVM Solver"));
            tvmEditor.isPanel = true;
            applyTheme(tvmEditor);
            tvmEditor.tableView.clearCells();
            tvmEditor.tableView.getListView().setSelection(0);
            addVariableCell("\u2006N\u2006", tvmEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableCell("\u2006I%\u2006", tvmEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableCell("\u2006PV\u2006", tvmEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableCell("\u2006PMT\u2006", tvmEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableCell("\u2006FV\u2006", tvmEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableCell("\u2006P/Y\u2006", tvmEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableCell("\u2006C/Y\u2006", tvmEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            addVariableCell("\u2006PMTEnd\u2006", tvmEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
            MathTableView.MathCellRecord cellRecord = tvmEditor.tableView.getCell(0);
            if (cellRecord.ID instanceof HashMap) {
                HashMap<String, String> map = new HashMap(((HashMap)cellRecord.ID));
                map.put("TVMSolver", "TVMSolver");
                cellRecord.ID = map;
            }
        }
        if (tvmEditor != null) {
            ViewUtils.removeFromParent(tvmEditor);
            this.calculatorView.displayFrame.addView(tvmEditor);
            this.calculatorView.activeEditor = tvmEditor;
        }
        this.calculatorView.activeEditor = tvmEditor;
        tvmEditor.tableView.setClearOnNextInput((char)2);
        tvmEditor.tableView.refreshAdapter();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CalculatorFragment.this.moveToOrigin(CalculatorFragment.this.tvmEditor.tableView);
            }
        }, 50);
        if (tvmEditor != null) {
            setActiveEditor(tvmEditor);
            this.pushAuxView(tvmEditor);
        }
    }

    /**
     * Opens the solver named by title, one cached view per title in actionMap. The shape is chosen
     * by substring, and later checks override earlier ones: Sector Circle Solver also contains
     * Circle Solver, but ends as a sector. Graph, Solve and Reset call saveGeometry, resetGeometry
     * and clearCells.
     */
    public void showGeoSolver(Object s) {
        String title = s != null && s instanceof String ? (String)s : "";
        if (title.length() <= 0) {
            return;
        }

        if (actionMap == null) {
            actionMap = new HashMap();
        }
        try {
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
                geoSolverView.titleLabel.setText(localize(title));
                applyTheme(geoSolverView);
                geoSolverView.butGraph.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View sender) {
                        CalculatorFragment.this.saveGeometry(sender);
                    }
                });
                geoSolverView.butSolve.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View sender) {
                        CalculatorFragment.this.resetGeometry(sender);
                    }
                });
                geoSolverView.butReset.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View sender) {
                        CalculatorFragment.this.clearCells((Object)sender);
                    }
                });
                geoSolverView.tableView.clearCells();
                geoSolverView.tableView.getListView().setSelection(0);
                propertys = null;
                // The triangle adds its 22 rows directly; the other shapes list their property
                // names, which are added below.
                if (title.contains("Triangle Solver")) {
                    geoSolverView.geoType = MCGeoFunction.MCGeoType.MCGeoType_Triangle.getValue();
                    addGeoPropertyCell("Angle A", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Angle B", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Angle C", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Side a", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Side b", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Side c", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Height ha", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Height hb", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Height hc", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Perimeter P", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Area S", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Median ma", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Median mb", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Median mc", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Bisector bA", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Bisector bB", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Bisector bC", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Incircle r", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Circumcircle R", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Obtuse A?", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Obtuse B?", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    addGeoPropertyCell("Obtuse C?", "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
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
                        addGeoPropertyCell(key, "", geoSolverView.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);
                    }
                }
                // Row 0's id gets a GeoSolver entry in a copied map, leaving the original
                // untouched.
                tableView = geoSolverView.tableView.getCell(0);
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
            this.calculatorView.displayFrame.addView(geoSolverView);
            this.calculatorView.activeEditor = geoSolverView;
        }
        this.calculatorView.activeEditor = geoSolverView;
        geoSolverView.tableView.refreshAdapter();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CalculatorFragment.this.moveToOrigin(CalculatorFragment.this.geoSolverView.tableView);
            }
        }, 50);
        if (geoSolverView != null) {
            setActiveEditor(geoSolverView);
            this.pushAuxView(geoSolverView);
        }
    }
    /**
     * Opens a program in the program editor after popping both stacks. Spaces and colons in the
     * name become underscores, so my prog:1 becomes my_prog_1. A program not yet defined is
     * created as PROGRAM:name followed by a colon line and registered with restoreText.
     */
    public void openProgramEditor(String name, String restoreText, boolean forceMode, Object docID) {
        this.popView();
        this.popAuxView();
        name = name.replace(" ", "_");
        name = name.replace(":", "_");
        CObject.Editor prgmObj = this.calculationCore.getDefinition(name);
        String prgm = prgmObj == null ? String.format("PROGRAM:%s\n:", name) : prgmObj.getDisplayText();
        if (prgmObj == null) {
            prgmObj = new CObject.Editor(prgm);
            this.calculationCore.setHistoryEntry(prgmObj, name, restoreText);
        }
        // The editor is inflated once, with a classic display, auto indent and 25 undo steps.
        // Every opening clears the undo history and puts the caret at the end of the text.
        if (this.programEditor == null) {
            this.programEditor = (ProgramEditorView)LayoutInflater.from(this.getActivity()).inflate(R.layout.program_editor_view, null);
            this.programEditor.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
            this.programEditor.editor.getTextField().setHorizontallyScrolling(false);
            this.calculatorView.programEditor = this.programEditor;
            this.programEditor.editor.undoStack.maxSize = 25;
            this.programEditor.editor.autoIndent = true;
            if (this.skinIndex == 0) {
                this.programEditor.setBackgroundColor(ColorPalette.offWhite);
            }
            if (this.skinIndex == 0) {
                this.programEditor.editor.setCaretColor(ColorPalette.textGray);
                this.programEditor.editor.setTextColor(ColorPalette.textGray);
            } else {
                this.programEditor.editor.setCaretColor(Color.WHITE);
                this.programEditor.editor.setTextColor(Color.WHITE);
            }
            this.programEditor.editor.delegate = this;
        }
        this.programEditor.programName = name;
        if (restoreText != null) {
            this.programEditor.restoreText = restoreText;
        }

        this.programEditor.editor.undoStack.clear();
        this.programEditor.editor.setText(prgm);
        this.programEditor.editor.selectRange(prgm.length(), 0);
        if (this.programEditor == null) {
            return;
        }
        ViewUtils.removeFromParent(this.programEditor);
        this.calculatorView.displayFrame.addView(this.programEditor);
        this.setActiveEditor(this.programEditor);
        this.pushAuxView(this.programEditor);
    }

    /**
     * Shows the program output table, built once; its menu options send their choice through
     * onMenuKeyClick. Being registered in secondaryViews and listViews keeps popView and
     * popAuxView from removing it until onProgramFinished does.
     */
    public void showProgramTable() {
        if (this.programTable == null) {
            this.programTable = (ProgramTableView)LayoutInflater.from(this.getActivity()).inflate(R.layout.program_table_view, null);
            this.calculatorView.programTable = this.programTable;
            ProgramTableView table = this.programTable;
            this.programTable.setLeftRightUpdate(false);
            this.programTable.setUpDownUpdate(false);
            this.programTable.tableView.setLeftRightUpdate(false);
            this.programTable.tableView.setUpDownUpdate(false);
            this.programTable.tableView.forwardTaps = true;
            this.programTable.optionListener = new ProgramTableView.OptionClickListener() {
                @Override
                public void onOptionClick(Object sender, Object id) {
                    CalculatorFragment.this.onMenuKeyClick((View)sender, id);
                }
            };
            if (this.skinIndex == 0) {
                table.setBackgroundColor(ColorPalette.offWhite);
                table.menuView.setBackgroundColor(ColorPalette.offWhite);
                table.tableView.defaultDrawInfo.color = ColorPalette.textGray;
                table.tableView.textColor = table.tableView.defaultDrawInfo.color;
                table.menuSeparator.setBackgroundColor(grayColor(0.1, 0.55));
                table.menuTitle.setTextColor(ColorPalette.textGray);

                for (int k = 0; k < table.menuView.getChildCount(); ++k) {
                    View view = table.menuView.getChildAt(k);
                    if (view instanceof TextView) {
                        ((TextView)view).setTextColor(ColorPalette.textGray);
                    }
                }
            } else {
                // Non-default skins get white text. Colour is stored both in textColor and in the
                // shared DrawInfo, and the two must stay equal.
                GMathStringFoundation.DrawInfo attrs = table.tableView.defaultDrawInfo;
                table.tableView.textColor = Color.WHITE;
                attrs.color = table.tableView.textColor;
            }

            table.setDelegate(this);
        }

        // It replaces the current top of primaryViews only when it is not already on top; the same
        // holds for statViews below.
        if (this.primaryViews.size() > 0 && this.primaryViews.get(this.primaryViews.size() - 1) != this.programTable) {
            if (!this.secondaryViews.contains(this.programTable)) {
                this.secondaryViews.add(this.programTable);
            }
            this.popView();
            this.setActiveEditor(this.programTable);
        }

        if (this.statViews.size() > 0 && this.statViews.get(this.statViews.size() - 1) != this.programTable) {
            if (!this.listViews.contains(this.programTable)) {
                this.listViews.add(this.programTable);
            }
            this.popAuxView();
            this.pushAuxView(this.programTable);
        }

        if (this.programTable != null && this.programTable.getParent() == null) {
            this.calculatorView.displayFrame.addView(this.programTable);
        }

        // keep at most 40 entries in the program list
        while (this.programTable.tableView.getCellCount() > 40) {
            this.programTable.tableView.removeCell(0, false);
        }

    }


    /**
     * Used by onMenuFinished to hide the program menu 25 ms later.
     */
    Handler hideHandler;
    Runnable hideTask;

    /**
     * Used by onEntryFailed to scroll to the input row 25 ms later.
     */
    Handler errorHandler;
    Runnable errorRunnable;

    /**
     * Stores the running program's expression in objectHandler. Any failure to find the key is
     * ignored.
     */
    @Override
    public void onProgramStarted(CObject.IndexedExpression index, CalculationCoreBase calcCore) {

        try {
            ButtonExView stopButton = (ButtonExView) staticKeyboard.findViewById(R.id.key42);
            objectHandler = index;
            // While a program runs, key 42 is relabelled STOP; onProgramFinished restores its label and
            // colour.
            stopButton.textColor = argbColor(1.0, 0.0, 1.0/3.0, 1.0);
            stopButton.setValues("STOP", stopButton.pickText(true));
            logFormatted("Program Start");
        } catch (Exception exc) {

        }
    }

    /**
     * Clears the program table when a run finishes without output; does nothing before the table
     * exists.
     */
    public void onError(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        if (this.programTable == null) return;

        programTable.tableView.clearCells();

        programTable.tableView.refreshAdapter();
    }

    /**
     * Shows a program's result output, formatting it first when it lacks a label or text. An
     * output command with both widths set writes text into a seven-row window. Other results are
     * appended as a new row that holds the result object.
     */
    public void onCancel(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        CObject.ResultValue resultObj = output.result;
        if (resultObj.label == null || resultObj.text == null) {

            calculationCore.formatResult(resultObj);
        }
        String indentStr = "";

        if (output.formatter != null && output.formatter.token.desc == CTokenSet.CTokenDesc.CTk_PR_Output && output.minWidth >= 0.0f && output.maxWidth >= 0.0f) {

            if (this.programTable == null) return;

            // maxWidth acts as the row and minWidth as the indent in double spaces. Example: with
            // 10 rows, maxWidth 3 and minWidth 2, row max(10 − 7, 0) + 2 = 5 gets the label
            // indented by four spaces.
            if (output.maxWidth < 7.0f && output.minWidth < 1024.0f) {

                while (this.programTable.tableView.getCellCount() < output.maxWidth) {

                    MathTableView.MathCellRecord outputRecord = MathTableView.MathCellRecord.create(null, "", new EditableMathString(""), null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, null, false);
                    applyThemeColors(outputRecord);
                    this.programTable.tableView.addCell(outputRecord, false);
                }
                int index = Math.max(this.programTable.tableView.getCellCount() - 7, 0) + (int) (output.maxWidth - 1.0f);
                if (index >= this.programTable.tableView.getCellCount()) {

                    index = this.programTable.tableView.getCellCount() - 1;
                }
                MathTableView.MathCellRecord outputRecord = this.programTable.tableView.getCell(index);
                for (int i = 0; (float) i < output.minWidth; i += 1) {

                    indentStr += "  ";
                }
                String indentedText = indentStr + resultObj.label;
                outputRecord.ID = null;
                outputRecord.Header = "";
                outputRecord.MathString = new EditableMathString(indentedText);
                outputRecord.DrawInfo = null;
                outputRecord.DrawingType = GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint;
                outputRecord.Result = null;
                outputRecord.Editable = false;
                this.programTable.tableView.selectLastRow(1);
            }
        } else {

            showProgramTable();
            MathTableView.MathCellRecord outputRecord = MathTableView.MathCellRecord.create(null, "", null, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint, resultObj, false);
            applyThemeColors(outputRecord);
            this.programTable.tableView.addCell(outputRecord, false);
            this.programTable.tableView.selectLastRow(1);
        }
    }

    /**
     * Handles string output, including Prompt and Input requests. A finished output clears the
     * table first, and the table is trimmed to the newest 30 rows before adding. Prompt and Input
     * add an editable row headed by the label; plain strings add a read-only row.
     */
    public void onEntryFailed(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        showProgramTable();

        MathTableView.MathCellRecord outputRecord;

        if (output.done) {

            programTable.tableView.clearCells();
        }
        while (programTable.tableView.getCellCount() > 30) {

            programTable.tableView.removeCell(0, false);
        }
        if (output.formatter != null && (output.formatter.token.desc == CTokenSet.CTokenDesc.CTk_PR_Prompt || output.formatter.token.desc == CTokenSet.CTokenDesc.CTk_PR_Input)) {

            EditableMathString math = new EditableMathString("");
            outputRecord = MathTableView.MathCellRecord.create(null, output.label, math, null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, true);
            applyThemeColors(outputRecord);
            programTable.tableView.addCell(outputRecord, false);
            programTable.tableView.refreshAdapter();
            if (errorHandler == null) {

                errorHandler = new Handler(Looper.getMainLooper());
            }
            if (errorRunnable == null) {

                errorRunnable = new Runnable() {

                    @Override
                    public void run() {

                        MathTableView tableView = programTable.tableView;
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
            errorHandler.postDelayed(errorRunnable, 25);

        } else {

            outputRecord = MathTableView.MathCellRecord.create(null, "", new EditableMathString(output.label), null, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, null, false);
            applyThemeColors(outputRecord);
            programTable.tableView.addCell(outputRecord, false);
            programTable.tableView.selectLastRow(1);
        }
    }

    /**
     * Sets the menu title and numbers the option slots 1:, 2:, and so on; slots beyond the items
     * are blanked.
     */
    public void onMenuOutput(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        this.programTable.menuTitle.setText(output.label);

        for (int i = 0; i < this.programTable.optionViews.size(); i += 1) {

            TextView view = this.programTable.optionViews.get(i);

            if (i < output.items.size()) {

                view.setText(String.format(Locale.US, "%d: %s", i + 1, output.items.get(i)));

            } else {

                view.setText("");
            }
        }
        // A hide queued by onMenuFinished is cancelled before showing the menu, otherwise it could
        // close this menu 25 ms after it opens.
        if (hideHandler != null && hideTask != null) {

            hideHandler.removeCallbacks(hideTask);
        }
        this.programTable.menuView.setVisibility(View.VISIBLE);
        this.programTable.menuView.setClickable(true);
    }

    /**
     * Program errors are shown as an alert on the main thread.
     */
    public void onErrorOutput(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        showAlertOnMainThread("ERROR", TokenEvaluator.errorToString(output.error));
    }

    /**
     * Graph and table outputs run the DispGraph and DispTable commands.
     */
    public void onGraphOutput(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        if (output.outputType == CalculationCoreBase.PCOutputType.PCOutputGraph) {

            handleCommandName("DispGraph", this);
        }

        if (output.outputType == CalculationCoreBase.PCOutputType.PCOutputTable) {

            handleCommandName("DispTable", this);
        }
    }

    /**
     * Dispatches program output by type. Home pops one level from each stack when it holds more
     * than two views and dismisses a visible graph. A finished run with no output clears the
     * table.
     */
    @Override
    public void onOutput(CalculationCoreBase.OutputRecord output, CalculationCoreBase calcCore) {

        if (output.outputType == CalculationCoreBase.PCOutputType.PCOutputResult) {

            onCancel(output, calcCore); //ResultFound

        } else if (output.outputType == CalculationCoreBase.PCOutputType.PCOutputString) {

            onEntryFailed(output, calcCore);

        } else if (output.outputType == CalculationCoreBase.PCOutputType.PCOutputError) {

            onErrorOutput(output, calcCore);

        } else if (output.outputType == CalculationCoreBase.PCOutputType.PCOutputMenu) {

            onMenuOutput(output, calcCore);

        } else if (output.outputType == CalculationCoreBase.PCOutputType.PCOutputGraph) {

            onGraphOutput(output, calcCore);

        } else if (output.outputType == CalculationCoreBase.PCOutputType.PCOutputTable) {

            onGraphOutput(output, calcCore);

        } else if (output.outputType == CalculationCoreBase.PCOutputType.PCOutputHome) {

            if (primaryViews.size() > 2) { popView(); }
            if (statViews.size() > 2) { popAuxView(); }
            if (graphView != null && graphView.getVisibility() == View.VISIBLE && graphView.getAlpha() > 0.0f) {

                graphView.dismiss(null);
            }
        } else if (output.outputType == CalculationCoreBase.PCOutputType.PCOutputNone && output.done) {

            onError(output, calcCore);
        }
    }

    /**
     * After input has been taken, focus is cleared and every row of the program table is made
     * read-only.
     */
    @Override
    public void onInputFinished(CObject.IndexedExpression index, CalculationCoreBase calcCore) {

        programTable.tableView.clearFocusedCell();

        for (int i = programTable.tableView.getCellCount() - 1; i >= 0; i -= 1) {

            MathTableView.MathCellRecord record = programTable.tableView.getCell(i);
            record.Editable = false;
        }
    }

    /**
     * Hides the menu 25 ms later through the single shared hideTask.
     */
    @Override
    public void onMenuFinished(CObject.IndexedExpression index, CalculationCoreBase calcCore) {

        if (hideHandler == null) {

            hideHandler = new Handler(Looper.getMainLooper());
        }
        if (hideTask == null) {

            hideTask =  new Runnable() { public void run() { hideMenuView(null); } };
        }
        hideHandler.postDelayed(hideTask, 25);
    }

    public void hideMenuView(Object sender) {

        programTable.menuView.setVisibility(View.GONE);
        programTable.menuView.setClickable(false);
    }

    /**
     * Queues a 1-based menu choice for the running program as a CallFrame index.
     */
    public void sendMenuSelection(int sel) {

        CalculationCoreBase.CallFrame frame = new CalculationCoreBase.CallFrame();
        frame.index = sel;
        calculationCore.queueInput(frame);
    }

    /**
     * Option views carry their 0-based slot as a String tag and send it as tag + 1, so tag 2 gives
     * choice 3. A missing or non-numeric tag is logged.
     */
    public void onMenuKeyClick(View sender, Object keyValue) {

        try {
            int itag = Integer.parseInt((String) sender.getTag());
            sendMenuSelection(itag + 1);

        } catch (Exception exc) {

            logFormatted("Menu Key Tag Error");
        }
    }

    /**
     * While syncing in strict mode, non-empty text in the focused program cell is queued as input
     * for the program. Always returns true.
     */
    public boolean runSelectedProgram(Object sender) {

        if (calculationCore.getSyncing() && calculationCore.getStrictMode() && programTable.tableView.getFocusMathView() != null) {

            if (programTable.tableView.getFocusMathView().getFormulaState().getDisplayText().length() > 0) {

                CObject.Editor math = new CObject.Editor(programTable.tableView.getFocusMathView().getFormulaState().getDisplayText());
                CalculationCoreBase.CallFrame frame = new CalculationCoreBase.CallFrame(math);
                calculationCore.queueInput(frame);
                return true;

            } else {

                return true;
            }

        } else {

            return true;
        }
    }

    /**
     * Undoes onProgramStarted: the program table leaves both stacks, and key42's colour and label
     * are reset.
     */
    @Override
    public void onProgramFinished(CObject.IndexedExpression index, CalculationCoreBase calcCore) {

        try {
            objectHandler = null;

            if (programTable != null) {

                // The table leaves secondaryViews and listViews first, because removeFromViewStack
                // and removeFromAuxStack refuse members of those lists.
                secondaryViews.remove(programTable);
                listViews.remove(programTable);
                removeFromViewStack(programTable);
                removeFromAuxStack(programTable);
            }
            ButtonExView stopButton = (ButtonExView) staticKeyboard.findViewById(R.id.key42);
            stopButton.textColor = 0;
            stopButton.setValues("[ ? ]", stopButton.pickText(true));
            logFormatted("Program End");

        } catch (Exception exc) {

        }
    }


    /**
     * Saves the cached pendingMap under GraphEQNProperties. Loading first guarantees a map exists
     * even when nothing has read it yet.
     */
    public void saveGraphEQNProperties() {

        loadGraphEQNProperties();
        if (pendingMap == null) return;

        DataSavingCore.saveObject(getActivity(), "GraphEQNProperties", pendingMap);
    }

    /**
     * Reads the map from DataSavingCore once and returns the same cached instance afterwards.
     * Callers that modify it therefore change what the next save writes. Anything other than a
     * HashMap on disk starts an empty map.
     */
    public HashMap loadGraphEQNProperties() {

        if (pendingMap == null) {

            Object obj = DataSavingCore.loadObject(getActivity(), "GraphEQNProperties");
            if (obj != null && obj instanceof HashMap) {

                pendingMap = (HashMap) obj;

            } else {

                pendingMap = new HashMap();
            }
        }
        return pendingMap;
    }

    /**
     * Saves the cached stat plot list under STATPlotProperties, loading it first so it exists.
     */
    public void saveSTATPlotProperties() {

        loadSTATPlotProperties();
        if (historyList == null) return;

        DataSavingCore.saveObject(getActivity(), "STATPlotProperties", historyList);
    }

    /**
     * Returns the cached list of stat plot property maps with at least six entries. The first six
     * are replaced by copies and missing ones are added empty; for example, two saved plots give
     * copies of both plus four empty maps.
     */
    public ArrayList<HashMap> loadSTATPlotProperties() {

        if (historyList == null) {

            Object obj = DataSavingCore.loadObject(getActivity(), "STATPlotProperties");
            if (obj != null && obj instanceof ArrayList) {

                historyList = (ArrayList<HashMap>) obj;
            }
        }
        if (historyList == null) {

            historyList = new ArrayList<>();
        }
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

    /**
     * Sets a default graph range from the calculator's size when an axis is unset, with both
     * bounds 0. The range is centred on 0 and as wide as the size in dp; 360 dp gives −180 to 180.
     * NaN is passed for the other axis.
     */
    public void onCalculatorSized(SizeF size) {

        double xStep = ViewUtils.pxToDp(size.getWidth());
        double yStep = ViewUtils.pxToDp(size.getHeight());

        if (calculationCore.graphingCore.xMin == 0.0 && calculationCore.graphingCore.xMin == calculationCore.graphingCore.xMax) {

            calculationCore.graphingCore.setBounds(-xStep * 0.5, xStep * 0.5, Double.NaN, Double.NaN, null, null, null, null);
        }
        if (calculationCore.graphingCore.yMin == 0.0 && calculationCore.graphingCore.yMin == calculationCore.graphingCore.yMax) {

            calculationCore.graphingCore.setBounds(Double.NaN, Double.NaN, -yStep * 0.5, yStep * 0.5, null, null, null, null);
        }
    }

    /**
     * Creates the main graph view once, bound to the core, with render errors routed to showError.
     * In the Infinity core its size ratio is 0.475.
     */
    public void ensureGraphView() {

        if (graphView == null) {

            graphView = (GraphingView) LayoutInflater.from(getActivity()).inflate(R.layout.main_graph_view, null);
            graphRenderView = graphView.getRenderingView();

            if (VersionControl.defaultCore == VersionControl.CoreType.CoreInfinity) {

                graphRenderView.sizeRatio = 0.475f;
            }
            final GraphingView.RenderingView renderView = graphRenderView;

            graphRenderView.renderListener = new GraphingView.RenderListener() {

                @Override
                public void onError(Object sender, Object date) {

                    showError(sender, date);
                }
            };
            graphRenderView.setCore(calculationCore);
            // When the CALC view is set up, a compact keyboard is added, constrained to its sides
            // and bottom and to the guideKBTop guideline at the top. Even skins initialise it with
            // false and odd skins with true.
            graphView.setCALCViewSetupListener(new GraphingView.SetupListener() {

                @Override
                public void onSetup(GraphingCALCView view)
                {
                    CompactKeyboardView kview = new CompactKeyboardView(getActivity());
                    view.addView(kview);
                    ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
                    layoutParams.leftToLeft = view.getId();
                    layoutParams.rightToRight = view.getId();
                    layoutParams.bottomToBottom = view.getId();
                    layoutParams.topToTop = R.id.guideKBTop;
                    kview.setLayoutParams(layoutParams);
                    kview.setBackgroundColor(0xffff0000);
                    view.keyboardView = kview;
                    if (skinIndex % 2 == 0) { kview.init(false); } else { kview.init(true); }

                    kview.setOnkeyListener(new KeyboardListener() {

                        @Override
                        public void onKeyLongPressed(View sender, String tag, String name) {

                            view.onKeyPressed(sender, tag);
                        }

                        // A key press goes to the rendering view before the CALC view; a long press
                        // goes only to the CALC view.
                        @Override
                        public void onKeyPressed(View sender, String tag, String name) {

                            // A key press goes to the rendering view first and then to the CALC
                            // view.
                            renderView.handleKey(sender, tag);
                            view.onKeyPressed(sender, tag);
                        }

                        @Override
                        public void onStyleChanged(int h) { }

                        @Override
                        public void onShiftChanged(boolean hidden) { }
                    });
                }
            });
        }
    }

    /**
     * Joins a graph view that is being shown to the core: an unset window is fitted to the
     * calculator's size, and the Y= functions and stat plots become the graph's objects.
     */
    public void attachGraphView(GraphingView view, boolean isDataApp) {
        if (calculatorView.getWidth() > 0 && calculatorView.getHeight() > 0) {
            onCalculatorSized(new SizeF(calculatorView.getWidth(), calculatorView.getHeight()));
        }
        loadGraphFunctions(view, isDataApp);
    }

    /**
     * Rebuilds the graph's objects from the core. The basic objects are cleared, and one graph
     * function is added for each defined function of the current mode, together with its saved
     * properties. Unless isDataApp is set, the stat plots are rebuilt as aux objects.
     */
    public void loadGraphFunctions(GraphingView view, boolean isDataApp) {

        GraphingView.RenderingView renderView = view.getRenderingView();
        GraphingCore graphCore = calculationCore.graphingCore;
        graphCore.getBasicObjects().clear();
        HashMap graphDict = loadGraphEQNProperties();

        if (VersionControl.activeCore == VersionControl.CoreType.CoreInfinity) {

            renderView.objectClass = GraphingFoundation.FunctionObject.class;

            // The Infinity core also adds F₁ to F₃, drawn with a line width of 3.5.
            for (int i = 1; i <= 3; i += 1) {

                GraphingFoundation.FunctionObject function;
                // 0x2080 is the subscript digit zero
                String code = String.format("F%c", 0x2080 + (i % 10));
                CObject.Expression expression = calculationCore.getFunction(code);
                if (expression == null) continue;

                // A function counts as defined when it has compiled items or non-empty editor
                // text; the others are skipped.
                if (expression.items.size() > 0 || (expression.editor != null && expression.editor.getDisplayText() != null && expression.editor.getDisplayText().length() > 0)) {

                    function = new GraphingFoundation.FunctionObject(0.0,0.0,0.0,0.0, 0, expression, false);

                } else {

                    continue;
                }
                function.lineWidth = 1.5;
                function.setIndex(i);
                function.name = code;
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

            // Parametric pair i is added only when both its X and Y sides are defined. Its
            // properties are read under the Y name and its graph name is the plain number i.
            for (int i = 1; i <= 6; i += 1) {

                String code = String.format("X%cᴛ", 0x2080 + i);
                CObject.Expression xSide = calculationCore.getFunction(code);
                if (xSide == null) continue;

                GraphingFoundation.ParametricFunction function;
                if (xSide.items.size() > 0 || (xSide.editor != null && xSide.editor.getDisplayText() != null && xSide.editor.getDisplayText().length() > 0)) {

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

            // Each sequence is compiled afresh as a call such as u(η), then its editor text is set
            // back to the user's definition. One that fails to compile is skipped, and u, v and w
            // get indexes 1 to 3.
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
                function.setIndex(i + 1);
                function.name = code;

                Object tmap = graphDict.get(code);
                if (tmap != null && tmap instanceof HashMap) {

                    function.applyProperties((HashMap)tmap);
                }
                graphCore.getBasicObjects().add(function);
            }
        }

        if (!isDataApp) {

            graphCore.getAuxObjects().clear();
            ArrayList<HashMap> historyList = loadSTATPlotProperties();
            int i = 0;

            while (historyList != null && i < historyList.size()) {

                // Each saved map becomes a stat plot numbered from 1. A plot with neither list
                // index set is inactive, and list indexes 1 to 6 link the lists L₁ to L₆.
                GraphingFoundation.StatPlot statPlot = GraphingFoundation.StatPlot.create(null ,null, 1.5);
                statPlot.setIndex(i + 1);
                Object tmap = historyList.get(i);

                if (tmap instanceof HashMap) {

                    statPlot.applyProperties((HashMap<String, Object>)tmap);
                    statPlot.inactive = statPlot.xListIndex <= 0 && statPlot.yListIndex <= 0;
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
        // The graph skin follows the skin parity. A data app refreshes only the functions;
        // otherwise autoRound chooses a rounded refresh.
        view.setSkin((skinIndex % 2));
        if (isDataApp) {

            view.refreshFunctionsOnly();

        } else if (calculationCore.autoRound) {

            view.refreshRounded();

        } else {

            view.refresh();
        }
    }

    /**
     * Places the keyboard guideline 1 px below key9 as a fraction of the alpha container's height
     * in the CoreTi84 core, and at 0 otherwise. Example: a point 300 px down a 1000 px container
     * gives 0.3.
     */
    void updateGuideline() {
        if (calculatorView.guideline == null || staticKeyboard == null) return;

        if (calculatorView.alphaContainer.getHeight() <= 0) return;
        View keyNine = staticKeyboard.findViewById(R.id.key9);
        Point p = ViewUtils.offsetPointBetweenViews(new Point(0, keyNine.getHeight()+1), keyNine, calculatorView.alphaContainer);
        if (VersionControl.defaultCore == VersionControl.CoreType.CoreTi84) {
            calculatorView.guideline.setGuidelinePercent((float)p.y / calculatorView.alphaContainer.getHeight());
        }
        else {
            calculatorView.guideline.setGuidelinePercent(0);
        }
    }

    // Shows the alpha pad, or hides its container when the alpha state does not use it
    @Override
    public void onDismissed(Object item) {
        // The pad fragment is created once. Converter or Constant make a floating converter pad
        // that opens on tab 4; anything else makes a plain pad. It replaces the content of
        // AlphaContainer without animation, and later calls reuse the same pad whatever the item.
        if (this.alphaState == 1 || this.alphaState == 2) {
            calculatorView.alphaContainer.setVisibility(View.INVISIBLE);
            if (alphaPad == null) {
                if (("Converter".equals(item)) || ("Constant".equals(item))) {
                    alphaPad = AlphaPadFragment.newInstance(R.layout.converter_pad);
                    alphaPad.floating = true;
                    alphaPad.initialTab = 4;
                }
                else {
                    alphaPad = new AlphaPadFragment();
                }
                alphaPad.theme = skinIndex;
                alphaPad.listener = this;
                ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction().setCustomAnimations(0, 0).replace(R.id.AlphaContainer, alphaPad).commit();
                calculatorView.activeAlphaPad = alphaPad;
                // Any pick other than CLOSE is inserted, constants through insertWithMultiply and
                // everything else as plain text, and a floating pad then slides out.
                alphaPad.closeListener = new ConverterFragment.OnItemPickedListener() {
                    @Override
                    public int onItemPicked(Object sender, String itemPicked, Object itemData) {
                        if (itemPicked.equals("CLOSE")) {
                            // As Back does: alpha goes off and the plain pad's container is
                            // hidden, so the next ALPHA shows it again; a floating pad slides out.
                            alphaState = 0;
                            if (alphaPad.floating) hideAlphaPad(null); else onDismissed(null);
                        }
                        else {
                            if (itemData instanceof Constant){
                                CalculatorFragment.this.insertWithMultiply(itemPicked);
                            }
                            else {
                                CalculatorFragment.this.insertText(itemPicked);
                            }

                            if (alphaPad.floating) hideAlphaPad(null);
                        }
                        return 0;
                    }
                };
                alphaPad.freeBadgeListener = new AlphaPadFragment.FreeBadgeListener() {
                    @Override
                    public void onBadgeClick(Object sender) {
                        TokenEvaluator core = calculationCore;
                        String errorString = TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_VERSION);
                        showUpgradePrompt("UPGRADE", errorString);
                    }
                };
            }


            // Animated in
            if (("Converter".equals(item)) || ("Constant".equals(item))) {
                alphaPad.animateIn();
            }

            if ("Constant".equals(item)) {
                alphaPad.setConverterVisible(true);
            }
            if ("Converter".equals(item)) {
                alphaPad.setConverterVisible(false);
            }

            // Display body
            if (staticKeyboard != null) {
                staticKeyboard.post(new Runnable() {
                    @Override
                    public void run() {
                        calculatorView.alphaContainer.setVisibility(View.VISIBLE);
                        updateGuideline();
                    }
                });
            }
            else if (slideKeyboard != null) {
                slideKeyboard.post(new Runnable() {
                    @Override
                    public void run() {
                        calculatorView.alphaContainer.setVisibility(View.VISIBLE);
                        updateGuideline();
                    }
                });
            }
        }
        else
            calculatorView.alphaContainer.setVisibility(View.GONE);
    }

    /**
     * The periodic table, kept while the app runs; the regression document of the graph.
     */
    View spareView;
    HistoryView graphOwner;

    /**
     * Opens the alpha pad on a page named by the Infinity keypad: "Converter" (units) or
     * "Constant" (constants).
     */
    public void openPage(Object page) {
        // Alpha state 1 makes onDismissed show the pad instead of hiding its container.
        alphaState = 1;
        onDismissed(page);
    }

    /**
     * Starts the slide-out animation and hides the container 200 ms later.
     */
    public void hideAlphaPad(Object sender) {
        alphaPad.animateOut();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                calculatorView.alphaContainer.setVisibility(View.GONE);
            }
        }, 200);

    }

    /**
     * Builds the regression document once and links it to the graph's regression view; every call
     * refreshes it and installs the selection listener. A model choice sets regressionIndex to 0
     * for linear, 1 for power, 2 for exponent, 3 for logarithm or 4 for quadratic.
     */
    public void initRegressionView() {

        if (graphOwner == null) {
            LayoutInflater.from(getActivity());
            try {

                graphOwner = (HistoryView) createDocument("Infinity Regression Doc", R.raw.inf_reg_vars, "inf_reg_hist");

                graphView.getGraphPanel().regressionView.setInfoView(graphOwner);
                graphOwner.closeOnLeaf = true;
            }
            catch (Exception e) {

            }
        }


        graphOwner.refreshAll();

        graphView.getGraphPanel().regressionView.selectListener = new RegressionView.OnSelectListener() {
            @Override
            public void onSelect(Object sender, String item) {
                if ("Linear Y = A + Bx".equals(item)) {
                    regressionIndex = 0;
                }
                else if ("Logarithm Y = A + B⋅Ln(x)".equals(item)) {
                    regressionIndex = 3;
                }
                else if ("Exponent Y = A⋅Bˣ".equals(item)) {
                    regressionIndex = 2;
                }
                else if ("Power Y = A⋅x\u1D2E".equals(item)) {
                    regressionIndex = 1;
                }
                else if ("Quadratic Y = Ax² + Bx + C".equals(item)) {
                    regressionIndex = 4;
                }
                showStatSummary();
                graphOwner.refreshAll();
                // Need to update graph
                HashMap props = loadGraphEQNProperties();
                // Y₉ is rebuilt from its current definition with style 9 and its saved properties,
                // and the graph is asked to recalculate.
                for (int i = 0; i < calculationCore.graphingCore.getBasicObjects().size(); i++) {
                    GraphingFoundation.GraphObject obj = (GraphingFoundation.GraphObject) calculationCore.graphingCore.getBasicObjects().get(i);
                    if (obj.name.equals("Y\u2089")) {
                        CObject.Expression expr = calculationCore.getFunction(obj.name);
                        if (expr != null && (expr.items.size() > 0 || (expr.editor != null && ((expr.editor.getDisplayText() != null) && (expr.editor.getDisplayText().length() > 0))))) {
                            GraphingFoundation.FunctionObject newFunc = new GraphingFoundation.FunctionObject(0,0,0,0,0, expr, false);
                            newFunc.lineWidth = 1.5;
                            newFunc.setStyle(Integer.valueOf(9));
                            newFunc.name = obj.name;
                            Object properties = props.get(obj.name);
                            if (properties != null && properties instanceof HashMap) {
                                newFunc.setProperties((HashMap) properties);
                            }
                            calculationCore.graphingCore.getBasicObjects().set(i, newFunc);
                            graphView.getGraphPanel().setNeedCalculation(true);
                        }
                    }

                }
            }
        };
    }

    /**
     * Brings a view to the front of calculatorView, moving it there from any other parent. When
     * animated, a ViewGroup slides in and a HistoryView is also flagged to animate its dismissal.
     * currentView then records the view.
     */
    public void showView(Object sender, boolean animated) {
        if (sender == null) return;
        if (sender instanceof View) {
            View v = (View)sender;
            if (v.getParent() == calculatorView) {
                v.setVisibility(View.VISIBLE);
                try {
                    calculatorView.bringChildToFront(v);
                } catch (Exception e) {
                }

            }
            else {
                if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
                    ((ViewGroup)v.getParent()).removeView(v);
                }
                calculatorView.addView(v);
            }

            if (animated && sender instanceof ViewGroup) {
                if (sender instanceof HistoryView) {
                    HistoryView nodeListView = (HistoryView) sender;
                    nodeListView.animateDismiss = true;
                }


                ViewGroup group = (ViewGroup) sender;
                // Slides in from below by the calculator view's height. fillAfter keeps the end
                // position after the animation.
                TranslateAnimation anim = new TranslateAnimation(0, 0, calculatorView.getHeight(), 0);
                anim.setDuration(400);
                anim.setFillAfter(true);
                group.startAnimation(anim);
            }
            currentView = v;


        }
    }

    /**
     * Shows the view at once, with no slide-in.
     */
    public void showViewWithoutAnimation(Object sender) {
        showView(sender, false);
    }

    /**
     * Shows a document, such as the tutorial, sliding in over the calculator.
     */
    public void presentDocument(HistoryView document) {
        showView(document, true);
    }

    /**
     * Shows the periodic table, inflated once with a close button that detaches it. Skin 1 gets a
     * grayColor background. If it is already in calculatorView it is brought to the front;
     * otherwise it is added through addChildView.
     */
    public void showPeriodicTable(Object sender) {
        if (spareView == null) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            spareView = inflater.inflate(R.layout.periodic_table, null);

            View closeButton = spareView.findViewById(R.id.ButClose);
            if (closeButton != null)
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.removeFromParent(spareView);
                    }
                });

        }

        if (skinIndex == 1) {
                spareView.setBackgroundColor(grayColor(0.165, 1));
        }
        if (spareView.getParent() == calculatorView) {
            spareView.setVisibility(View.VISIBLE);
            try {
                calculatorView.bringChildToFront(spareView);
            } catch (Exception e) {
            }
        }
        else {
            ViewUtils.removeFromParent(spareView);
            addChildView(spareView);
        }
    }

    /**
     * Styles a panel header by skin: skin 0 uses the data_compact header image and any other skin
     * sk1_data_compact. The close button and title colours follow the skin parity.
     */
    public static void styleHeader(View view, int skinIndex) {

        View HeaderView = view.findViewById(R.id.HeaderView);
        if (HeaderView != null) {
            HeaderView.setBackgroundResource(skinIndex == 0 ? R.mipmap.data_compact : R.mipmap.sk1_data_compact);
        }

        View close = view.findViewWithTag("HeaderViewButClose");
        if (close instanceof Button) {
            ((Button) close).setTextColor(skinIndex % 2 == 0 ? ColorPalette.textGray : ColorPalette.nearWhite);
        }
        if (close instanceof TextView) {
            ((TextView) close).setTextColor(skinIndex % 2 == 0 ? ColorPalette.textGray : ColorPalette.nearWhite);
        }

        View label = view.findViewById(R.id.LbTitle);
        if (label instanceof TextView) {
            ((TextView) label).setTextColor(Color.parseColor(skinIndex % 2 == 0 ? "#538ac3" : "#DEDEDE"));
        }

        view.findViewById(R.id.tabs);
    }


    /**
     * Creates a HistoryView document for a raw resource. The stat and regression documents use
     * their own result layouts. Regression, um_tut and um_inf_tut hide the history queue. Even
     * skins get the white style, and every skin except 1 gets styleHeader.
     */
    public Object createDocument(String name, int resourceID, String historyID) {

        HistoryView doc;

        if (name.equals("Infinity Doc")) {
            doc = new HistoryView(getActivity(), R.layout.stat_result_view);
        }
        else if (name.equals("Infinity Regression Doc")) {
            doc = new HistoryView(getActivity(), R.layout.regression_result_view);
            doc.setHideHistoryQueue(true);
        }
        else {
            doc = new HistoryView(getActivity());
        }

        if (resourceID == R.raw.um_tut) doc.setHideHistoryQueue(true);
        if (resourceID == R.raw.um_inf_tut) doc.setHideHistoryQueue(true);



        if (skinIndex % 2  == 0) {
            doc.applyStyle("white");
        }

        if (skinIndex != 1) {
            styleHeader(doc, skinIndex);
        }

        doc.setAnimationOn(false);
        doc.setClickable(true);
        doc.setFocusable(true);

        doc.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The history name is set before the content is loaded, and the catalog additionally
        // builds its section index.
        doc.setHistName(historyID);
        doc.setUpContent(resourceID);

        if (resourceID == R.raw.catalog) doc.buildSectionIndex();

        doc.setListInfoListener(historyListenerFor(doc));
        return doc;
    }

    /**
     * Header for a Y= row. A non-zero Disable entry appends ⛔ and nothing else. Otherwise the
     * drawing type symbol, = by default, is appended with a space on each side, so Y₁ with no
     * properties gives "Y₁ = ".
     */
    public String formatSeriesLabel(String seriesLabel, Object properties) {
        String drawingTypeName = "=";
        if (properties != null && properties instanceof HashMap) {
            HashMap info = (HashMap) properties;
            Object disable = info.get("Disable");
            if (disable instanceof Number && ((Number) disable).intValue() != 0) {
                return seriesLabel + "\u26D4";
            }
            Object drawingType = info.get("DrawingType");
            if (drawingType != null) {
                drawingTypeName = GraphingFoundation.drawingTypeSymbol(Integer.valueOf(((Number) drawingType).intValue()));
            }
        }

        return seriesLabel + String.format(" %s ", drawingTypeName);
    }

    /**
     * Colour for a series: an explicit Color string wins, then ColorID into the standard colours,
     * then colorIndex. Palette colours are scaled by 0.95 on even skins and 1.1275 on odd ones,
     * each channel capped at 255 and alpha made opaque; a channel of 200 becomes 190 or 225.
     * Out-of-range indexes fall back to Color.BLUE.
     */
    public int pickColor(int colorIndex, Object properties, ArrayList<Integer> colors) {
        if (properties == null || (!(properties instanceof HashMap))) {
            properties = new HashMap();
        }

        double br = skinIndex % 2 == 0 ? 0.95 : 1.1275;


        HashMap map = (HashMap) properties;
        Object value = map.get("Color");
        if (value != null && value instanceof String) {
            return Color.parseColor((String) value);
        }
        Object colorID = map.get("ColorID");
        if (colorID instanceof Number) {
            int id = ((Number) colorID).intValue();
            if (id >= 0 && id < colors.size()) {
                int nextColor0 = colors.get(id);
                int r0 = Color.red(nextColor0);
                int g0 = Color.green(nextColor0);
                int b0 = Color.blue(nextColor0);
                return Color.argb(255, Math.min(255, (int)(r0 * br)), Math.min(255, (int)(g0 * br)), Math.min(255, (int)(b0 * br)));
            }
        }
        if (colorIndex >= 0 && colorIndex < colors.size()) {
            int nextColor = colors.get(colorIndex);
            int r = Color.red(nextColor);
            int g = Color.green(nextColor);
            int b = Color.blue(nextColor);
            return Color.argb(255, Math.min(255, (int)(r * br)), Math.min(255, (int)(g * br)), Math.min(255, (int)(b * br)));
        }
        return Color.BLUE;
    }

    /**
     * Writes the language, the skin and three more settings to the AppPreData preferences from the
     * core fields that hold them: TopOffset from lastErrorCode, BotOffset from errorCount and
     * ForceFullScreen from entryCount. apply writes them in the background.
     */
    public void saveAppPrefs() {
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("AppPreData", 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("MainAppLanguage", calculationCore.maxDigits);
            edit.putInt("Skin", calculationCore.defaultIndex);

            edit.putInt("TopOffset", calculationCore.lastErrorCode);

            edit.putInt("BotOffset", calculationCore.errorCount);
            edit.putInt("ForceFullScreen", calculationCore.entryCount);
            edit.apply();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Saves everything before the fragment stops. A visible config view is written to the core and
     * open program edits are committed. The core's config and data are saved only while started is
     * set, which onReset clears. A pending history save runs at once, and the app preferences are
     * written.
     */
    void saveAndCleanUp() {
        if (configView != null && configView.getParent() != null && configView.getVisibility() == View.VISIBLE) {
            configView.saveToCore();
        }
        if (activeEditor != null) {
            if (activeEditor == programEditor) {
                commitActiveView();
            }
        }

        if (started) {
            calculationCore.saveConfig(getActivity());
            calculationCore.saveCoreData(getActivity());
        }
        if (getBusy()) {
            setBusy(false);
            if (this.handler != null && historyRunnable != null) handler.removeCallbacks(historyRunnable);
            mainDisplay.historyView.saveRecentCells("History_Data", 40, false);
        }
        saveAppPrefs();
    }

    /**
     * Saves before the base class stops the fragment.
     */
    @Override
    public void onStop() {
        saveAndCleanUp();
        super.onStop();
    }

    /**
     * Adds the whole seconds since onResume to runningTime and stores it with launchTimes.
     * Example: resumed at 10 000 ms and paused at 75 500 ms adds 65 s.
     */
    @Override
    public void onPause() {
        super.onPause();
        isCalculating = true;

        try {
            SharedPreferences prefs = getActivity().getSharedPreferences("AppPreData", 0);
            SharedPreferences.Editor edit = prefs.edit();
            runningTime += ((System.currentTimeMillis() - startTimeMs) / 1000);
            edit.putInt("LaunchTimes", launchTimes);
            edit.putLong("RunningTimes", runningTime);
            edit.apply();
        } catch (Exception e) {
            // ignore
        }
    }


    /**
     * Restarts the running-time clock that onPause reads.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isCalculating && callbacks != null && calculationCore.entryCount == 1) {
            callbacks.onCancel(null);
        }
        isCalculating = false;
        // start timing
        startTimeMs = System.currentTimeMillis();
    }

    /**
     * Drops the periodic table view; showPeriodicTable inflates it again when needed.
     */
    @Override
    public void onLowMemory() {
        spareView = null;

        super.onLowMemory();
    }

    /**
     * Empty in this class; popAuxView and commitAllViews still call it.
     */
    public void resetState() {
    }

    void releaseResources() {
    }
}
