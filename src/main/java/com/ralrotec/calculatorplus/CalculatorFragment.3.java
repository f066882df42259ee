package com.ralrotec.calculatorplus;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.util.MutableInt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CTokenSet;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.doclist.Node;
import com.ralrotec.doclist.PlistLoader;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.graphingview.MainTableView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.gridview.MathGridView;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ColorPalette;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.DictionaryDisplayView;
import com.ralrotec.uicomponent.ProgramEditorView;
import com.ralrotec.uicomponent.ProgramTableView;
import com.ralrotec.uicomponent.TableEditorView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.cviews.CSubtitleBoxView;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

public class CalculatorFragment extends CalculatorScreen implements CalculationCoreBase.CalcEventListener,
        MathEditorView.MoveGuard, MathTableView.Delegate, MathEditable.EditListener, ConfigView.ConfigListener,
        YVarConfigView.OnChangeListener, DocumentPage.ContentClickListener {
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
            // With no command under the cursor the hint fades out but stays attached for reuse.
            edgeText.animate().alpha(0f).setDuration(125);
            return;
        }

        // Loaded once. A failed load leaves menuMap null, so loading is retried on the next call.
        if (menuMap == null) {
            try {
                menuMap = PlistLoader.loadPlist(R.raw.function_hints, getHostContext());
            }
            catch (Exception e) {}
        }

        if (menuMap == null) return;

        Object obj = menuMap.get(commandEntry.text);
        if (obj != null && obj instanceof String) {
            String helpText = (String) obj;

            // Created once. Colors follow skinIndex at creation only, since a later call reuses
            // the existing label.
            if (edgeText == null) {
                edgeText = new MathGridView.EdgeTextView(getHostContext());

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

            // Program editors are replaced by their inner math view. Only a GMathView can supply
            // the header used for placement.
            if (editable instanceof GMathView || editable instanceof ProgramEditorView ||
                    editable instanceof ProgramTableView) {
                if (editable instanceof ProgramEditorView)
                    editable = ((ProgramEditorView) editable).inputView;

                if (editable instanceof ProgramTableView)
                    editable = ((ProgramTableView) editable).listView.getFocusMathView();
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

            View mainView = view instanceof GMathView ? ((GMathView) view).getHeaderView() : null;
            if (mainView == null) return;

            Rect headerR = new Rect(0, 0, mainView.getWidth(), mainView.getHeight());
            headerR = ViewUtils.offsetRectBetweenViews(headerR, mainView, calculatorView);


            // Default position is 5dp right of the editor's left edge and 27dp above its header.
            Point labelOrigin = new Point (mainR.left + (int)ViewUtils.dpToPx(5f),
                                           headerR.top - (int)ViewUtils.dpToPx(27f));

            double effective_col_width = ViewUtils.dpToPx(60f);
            // The division is done in doubles, so this reduces to max(headerR.left, 0) minus 30dp,
            // kept no further left than the 5dp inset. At density 2, headerR.left 400 and
            // mainR.left 20 give max(400 - 60, 20 + 10) = 340.
            labelOrigin.x = (int)(Math.max((Math.max(headerR.left/effective_col_width,0.0))*effective_col_width - ViewUtils.dpToPx(30f),labelOrigin.x));
            boolean display_under = false;

            // Show the hint below the line when there is no room above it, or inside a program editor
            if (labelOrigin.y < (mainDisplay.getTop() + ViewUtils.dpToPx(2f)) || activeEditor instanceof ProgramEditorView) {
                display_under = true;
                // Placed 2dp below the bottom of the header.
                labelOrigin.y = headerR.top + headerR.height() + (int)ViewUtils.dpToPx(2f);
            }


            int maxWidth = (int)ViewUtils.dpToPx(230f);
            // Margins are relative to the editor's parent, so the origin is converted out of
            // calculatorView coordinates.
            Point localOrigin = ViewUtils.offsetPointBetweenViews(labelOrigin, calculatorView, (View)view.getParent());

            // Autosizing is off and the size is reset before measuring, so the measured width is
            // the natural width at 13.5. Autosizing is switched back on only after the size is
            // chosen.
            edgeText.setAdjustsFontSizeToFitWidth(false);
            edgeText.setTextSize(13.5f);
            edgeText.setMaxLines(1);

            edgeText.setText(helpText);

            ConstraintLayout.a params = new android.support.constraint.d.a(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            edgeText.setLayoutParams(params);
            // MeasureSpec 0 is UNSPECIFIED, so this yields the text's natural size with no width
            // limit.
            edgeText.measure(0, 0);

            params = new android.support.constraint.d.a(edgeText.getMeasuredWidth(), edgeText.getMeasuredHeight());
            params.leftMargin = localOrigin.x;
            params.topMargin = localOrigin.y;
            params.d = parentGroup.getId();
            params.h = parentGroup.getId();
            // Width is capped at 230dp, then padded by 6dp, and height is padded by 3dp.
            params.width = Math.min(params.width, maxWidth) + (int)ViewUtils.dpToPx(6f);
            params.height += (int)ViewUtils.dpToPx(3f);

            ArrayList<String> labelArray = new ArrayList<String>(Arrays.asList(helpText.split("\\s*\n\\s*")));
            if (labelArray.size() > 1) {
                edgeText.setMaxLines(labelArray.size());
                int origHeight = params.height;
                params.height *= labelArray.size();

                // A label shown above grows upward: the top margin moves up by the extra lines so
                // its bottom edge stays put. With 3 lines of height 20 the height becomes 60 and
                // topMargin drops by 40.
                if (!display_under)
                    params.topMargin -= origHeight*(labelArray.size()-1);
            }

            // Shifts the label left so its right edge stays within the parent.
            if ((params.leftMargin + params.width) > parentGroup.getWidth())
                params.leftMargin = parentGroup.getWidth() - params.width;

            // Scales the font down in proportion to the overflow. With maxWidth 460 and a measured
            // width of 600, the size becomes 13.5 * 453.1 / 600, about 10.2.
            if (edgeText.getMeasuredWidth() > maxWidth*0.985f) {
                edgeText.setTextSize(13.5f*(maxWidth*0.985f)/edgeText.getMeasuredWidth());
            }

            edgeText.setAdjustsFontSizeToFitWidth(true);

            // Add the label to the editor's parent
            if (edgeText.getParent() != view.getParent()) {
                // addView throws if the child still has a parent, so the label is detached first.
                // It is moved only when the editor's parent has changed.
                if (edgeText.getParent() != null) ViewUtils.removeFromParent(edgeText);
                parentGroup.addView(edgeText);
            }

            edgeText.setLayoutParams(params);

            final float desiredOpacity = 0.85f;
            // Fades in only when the label is not already at the target opacity, so repeated
            // cursor moves do not make a visible label flicker.
            if (Math.abs(edgeText.getAlpha() - desiredOpacity) > 0.001) {
                edgeText.setAlpha(0f);
                edgeText.animate().alpha(desiredOpacity).setDuration(100);
            }
        }
    }

    public void playKeySound(Object optional)
    {
        // historyIndex selects the sound: 0 plays nothing, 2 plays the standard keypress, and any
        // other value plays the key click.
        if (calculationCore.historyIndex == 0) return;

        // Only effect 0, including a null or non-numeric argument, plays a sound.
        int effectIndex = optional != null && optional instanceof Number ? ((Number)optional).intValue() : 0;
        if (effectIndex == 0) {
            try {

                if (calculationCore.historyIndex == 2)
                    ((AudioManager)getHostContext().getSystemService(
                            getHostContext().AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, 1.0f);
                else ((AudioManager)getHostContext().getSystemService(
                        getHostContext().AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK, 1.0f);

            } catch (Exception e) {}
        }
    }

    public void vibrateOnKey(Object optional)
    {
        // Vibrates for 45 ms only while calculationCore.locked is true. Service failures are
        // ignored.
        if (calculationCore.locked == false) return;

        try {
            ((Vibrator)getHostContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(45);
        }
        catch (Exception e) {}
    }

    public void showHistorySubtitle(HashMap props)
    {
        // In this state a single letter A–Z (char codes 65–90) is dropped before it reaches the
        // history. MainTitle must be a non-null String here.
        if (this.alphaState == 2) {
            String title = ((String)props.get("MainTitle")).toUpperCase();
            if (title.length() == 1 && 65 <= title.charAt(0) && title.charAt(0) <= 90)
                return;
        }

        Node historyNode = new Node(props);
        if (fxHistoryBar != null) {
            fxHistoryBar.addEntry(historyNode);
        }

        // The subtitle appears only once the history holds more than one entry. stepIndex is
        // capped at 3 and counts every attempt, even when the view is hidden or no keyboard
        // exists.
        if (fxHistoryBar != null && fxHistoryBar.getHistory() != null && fxHistoryBar.getHistory().size() > 1 &&
                calculationCore.stepIndex < 3) {
            calculationCore.stepIndex++;

            if (calculatorView.hidden == false) {
                try {
                    if (subtitleBox == null) {
                        // Inflated once and registered with calculatorView. A background is set
                        // only for skin 0.
                        subtitleBox = (CSubtitleBoxView) LayoutInflater.from(getHostContext()).inflate(R.layout.subtitle_box_view, null);

                        if (calculatorView.subtitleBoxes == null) calculatorView.subtitleBoxes = new ArrayList<CSubtitleBoxView>();
                        calculatorView.subtitleBoxes.add(subtitleBox);

                        if (skinIndex == 0) {
                            subtitleBox.subtitleText.setTextColor(ColorPalette.textGray);
                            Drawable bg = getHostContext().getResources().getDrawable(R.mipmap.subtitle_box_0);
                            subtitleBox.setBackground(bg);
                        }

                    }

                    if (subtitleBox != null) {

                        subtitleBox.setVisibility(View.VISIBLE);
                        subtitleBox.setAlpha(1f);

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

    Handler dictionaryHandler;
    Runnable dictionaryRunnable;
    // Positions the caret after inserted text and schedules a layout update
    @Override
    public void refreshLastAnswer(Object optional)
    {
        if (dictionaryHandler == null) dictionaryHandler = new Handler();
        if (dictionaryRunnable == null) dictionaryRunnable = new Runnable() {
            @Override
            public void run() {
                adjustScrollHeight();
            }
        };
        // The same runnable is reposted on every call, so each call queues another
        // adjustScrollHeight run after the current message.
        dictionaryHandler.postDelayed(dictionaryRunnable, 1);

        if (optional instanceof String) {
            if (buttonMap != null) {
                String key = (String) optional;
                Object offset = buttonMap.get(key);

                // An Integer offset places the caret inside the inserted key, counted from its
                // start. A 5-character key inserted with the caret at 10 and offset 4 gives 10 - 5
                // + 4 = 9. Any other non-null value moves the caret to the start of the inserted
                // text. This assumes the caret sits right after the insertion.
                if (offset instanceof Integer) {
                    int idx = ((Number) offset).intValue();
                    activeEditor.selectRange(activeEditor.getSelectionIndex() - key.length() + idx,
                            activeEditor.getSelectionLength());
                } else if (offset != null) {
                    activeEditor.selectRange(activeEditor.getSelectionIndex() - key.length(),
                            activeEditor.getSelectionLength());
                    activeEditor.getLength();
                }
            }

        }

        if (mainDisplay != null && mainDisplay.refreshButton != null) {
            mainDisplay.refreshButton.setVisibility(View.INVISIBLE);
        }

        // The superclass runs after the caret has been placed.
        super.refreshLastAnswer(optional);
    }

    @Override
    public void onTextReady(String text, Object optional)
    {
        // A single digit '1'–'7' is taken as a menu choice 1–7 rather than as text. For example,
        // "3" is char code 51, and 51 - 48 = 3.
        if (calculationCore.getSyncing() && calculationCore.getVerbose() && text.length() == 1) {
            int key = text.charAt(0);
            if (49 <= key && key <= 55) { key -= 48;
                this.sendMenuSelection(key);
                return;
            }
        }

        // The flag is cleared here, so the lookup below runs for one text only. The text is
        // treated as a name: a variable becomes its value's full string (empty if it has none),
        // otherwise its non-empty stored expression is used, otherwise the text stays as typed.
        if (indicatorVisible) {
            indicatorVisible = !indicatorVisible;
            if (!indicatorVisible)
                mainDisplay.mathView.setVisibility(View.INVISIBLE);
            else mainDisplay.mathView.setVisibility(View.VISIBLE);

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


        // "Insert" forces insert mode for this call only and leaves insertMode untouched.
        boolean testInsert = this.insertMode;

        if (optional != null && optional instanceof String) {
            String str = (String) optional;
            if (str.equals("Insert"))
                testInsert = true;
        }

        activeEditor.insertObject(text, false, testInsert);
        // The inserted text doubles as the buttonMap key for caret placement.
        refreshLastAnswer(text);
    }


    @Override
    public void onSizeHint(int rows, int cols)
    {
        activeEditor.selectRangeWithFlag(rows, cols, insertMode);

        // Locale.US keeps the digits ASCII on any device locale. For example, 2 and 3 give
        // "Matrix[2,3]", which is then looked up in buttonMap.
        String matListStr = String.format(Locale.US,"Matrix[%d,%d]",rows,cols);
        refreshLastAnswer(matListStr);
    }


    /**
     * Returning false blocks the move. As a side effect, leaving a cell commits its content to the
     * variable, function, table or geometry entry it is tied to.
     */
    @Override
    public boolean allowVerticalMove(Object sender, Object optional)
    {
        MathEditable editable = activeEditor;

        if (this.activeEditor != matrixEditorView && this.activeEditor != listEditorView && this.activeEditor != eqnView) {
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

                        if (theName != null && activeView.getFocusedText().length() > 0) {
                            int errorCode = CUtility.ErrorCondition.TI_SUCCESS.getValue();
                            MutableInt error = new MutableInt(errorCode);

                            CObject.Variable theVar = calculationCore.getVariable(theName);
                            // An empty "{}" for a persistent list variable leaves the variable
                            // unchanged and allows the move without evaluating.
                            if (theVar.persistent && MCObject.isList(theVar.getValue()) &&
                                    activeEditor.getFormulaState().getDisplayText().equals("{}"))
                                return true;

                            CObject.ResultValue val = calculate(activeEditor.getFormulaState(), error, true);

                            if (error.value != CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                                return false;
                            }

                            if (val.getObject() != null) {
                                // A persistent variable keeps its kind. A result of another type
                                // raises a data-type error and blocks the move.
                                if (theVar.persistent && MCObject.isSameKind(val.getObject(), theVar.getValue()) == false) {
                                    showAlertOnMainThread("ERROR", TokenEvaluator.errorToString(CUtility.ErrorCondition.TI_ERROR_DATA_TYPE));
                                    return false;
                                }

                                // A null result leaves the variable as it was, and the cell is
                                // then rewritten with that old value.
                                theVar.setValue(val.getObject());
                            }

                            String str = theVar.getValue().toFullString();
                            if (str == null) str = "";
                            cellRecord.MathString.setText(str);
                            activeView.getFocusMathView().setText(str);
                        } else
                        if (theName != null && activeEditor.getSelectedText().length() <= 0) {
                            // With no typed text, the cell is refreshed from the variable, so
                            // clearing a cell never clears the variable.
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
                        // The function is redefined from the cell text on every vertical move out
                        // of such a cell.
                        if (fxName != null)
                            calculationCore.defineFunction(cellRecord.MathString.getDisplayText(), fxName, (ArrayList) null);

                        // apply table variables to cells
                        if (hashMap.get("EQN") != null && tableEditor != null) {
                            // Row 0 holds the equation. On a successful parse, every other row is
                            // dropped and one row is added per variable name.
                            int errorCode = CUtility.ErrorCondition.TI_SUCCESS.getValue();
                            MutableInt error = new MutableInt(errorCode);

                            CObject.Expression expression = parseExpression(tableEditor.tableView.getCell(0).MathString, error, true);
                            if (expression.getErrorState().error == CUtility.ErrorCondition.TI_SUCCESS) {
                                while (tableEditor.tableView.getCellCount() > 1) {
                                    tableEditor.tableView.removeCell(tableEditor.tableView.getCellCount() - 1, false);
                                }

                                tableEditor.tableView.resetFocus();

                                ArrayList<String> variables = expression.getVariableNames();
                                for (String vname : variables)
                                    addVariableRow(vname, tableEditor.tableView, GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic, true);

                                tableEditor.tableView.refreshAdapter();

                                // Focus moves in tableOne's table, not necessarily the editor just
                                // rebuilt.
                                if (variables.size() > 0) moveToSecondRow(tableOne.tableView);
                                else moveToOrigin(tableOne.tableView);
                            }
                        }

                        // apply a geometry property
                        if (hashMap.get("GeoProperty") != null) {
                            int errorCode = CUtility.ErrorCondition.TI_SUCCESS.getValue();
                            MutableInt error = new MutableInt(errorCode);

                            // Empty text clears the cell and its stored result instead of being
                            // evaluated.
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

                                String str = val != null && val.getObject() != null ? val.getObject().toFullString() : "";
                                cellRecord.MathString.setText(str);
                                activeView.getFocusMathView().setText(str);
                            }
                        }

                        if (tableEditor != null && tableEditor.leftRightUpdate)
                            refreshRecordNames(tableEditor.tableView);

                    }
                } catch (Exception e) {
                    // Exceptions while committing a table cell are printed, and the move is still
                    // allowed.
                    e.printStackTrace();
                }

            }
            else if (editable instanceof MainTableView) {
                MainTableView activeView = (MainTableView) editable;

                int errorCode = CUtility.ErrorCondition.TI_SUCCESS.getValue();
                MutableInt error = new MutableInt(errorCode);

                // A list result is stored as is, and a numeric scalar is wrapped in a one-element
                // list (5 becomes {5}). Other non-null results change nothing but still allow the
                // move. Errors block it.
                CObject.Variable tbl = calculationCore.getVariable("TblInput");
                if (tbl.persistent && MCObject.isList(tbl.getValue()) &&
                        activeEditor.getFormulaState().getDisplayText().equals("{}"))
                    return true;

                CObject.ResultValue tableRes = calculate(activeEditor.getFormulaState(), error, true);
                if (error.value == CUtility.ErrorCondition.TI_SUCCESS.getValue() && tableRes != null) {
                    if (MCObject.isList(tableRes.getObject()))
                        tbl.setValue(tableRes.getObject());
                    else if (tableRes.getObject() != null && tableRes.getObject().isNumeric()) {
                        MCObject.MCList mcArray = new MCObject.MCList(new Object[]{tableRes.getObject()});
                        tbl.setValue(mcArray);
                    }
                    activeView.gridView.refresh();
                }
                else return false;
            }

        }
        else {
            // Matrix, list and equation editors evaluate the cell and apply the result. Any
            // evaluation error blocks the move.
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
     * Only the matrix, list and equation editors validate before a horizontal move. All others
     * always allow it.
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
     * Tapping another cell in a table editor goes through the same validation and commit as a
     * vertical move.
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
     * Returns true only when a non-empty value was inserted.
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
                // When the dictionary view is itself the active editor it is popped first, so
                // activeEditor and the selection read below belong to the editor underneath.
                if (ddview == activeEditor) {
                    popAuxView();
                    popView();
                }

                int insertIndex = activeEditor.getSelectionIndex();

                activeEditor.insertObject(str, false, true);
                // insertIndex was captured before inserting, so the caret lands right after the
                // value. Inserting "12.5" at index 4 leaves the caret at 8.
                activeEditor.selectRange(insertIndex + str.length(), 0);
                refreshLastAnswer(str);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onForwardedCellEvent(Object sender, int rows, int cols, Object optional)
    {
        // Payloads that are not cell records are ignored.
        if (optional instanceof MathTableView.MathCellRecord == false) return;

        insertCellResult(sender, new MathTableView.CellPosition(rows, cols), (MathTableView.MathCellRecord)optional);
    }

    @Override
    public void onCellEvent(MathTableView gridView, int rows, int cols, Object optional)
    {
        if (optional instanceof MathTableView.MathCellRecord == false) return;

        openYVarConfig(gridView, new MathTableView.CellPosition(rows, cols), (MathTableView.MathCellRecord)optional);

        return;
    }


}
