package com.ralrotec.calculatorplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.util.MutableInt;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ralrotec.AdManager;
import com.ralrotec.ViewUtils;
import com.ralrotec.calculationcore.CObject;
import com.ralrotec.calculationcore.CalculationCoreBase;
import com.ralrotec.calculationcore.TokenEvaluator;
import com.ralrotec.calculatorinfinityall.R;
import com.ralrotec.cfoundation.CUtility;
import com.ralrotec.cfoundation.VersionControl;
import com.ralrotec.doclist.Node;
import com.ralrotec.doclist.NodeListView;
import com.ralrotec.gmstrings.GMathStringFoundation;
import com.ralrotec.graphingview.GraphingView;
import com.ralrotec.gridview.MathEditorView;
import com.ralrotec.language.Language;
import com.ralrotec.listview.MathTableView;
import com.ralrotec.mathview.GMathView;
import com.ralrotec.mathview.MathEditable;
import com.ralrotec.mcfoundation.MCObject;
import com.ralrotec.uicomponent.ConfigView;
import com.ralrotec.uicomponent.YVarConfigView;
import com.ralrotec.uicomponent.documentview.DocumentPage;
import com.ralrotec.uicomponent.statplot.STATPlotView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Fragment that listens to the calculation core, tables, editors, config views and document pages.
 * It routes their events into the active editor, alerts and overlay views.
 */
public class CalculatorFragment extends CalculatorScreen implements CalculationCoreBase.CalcEventListener, MathEditorView.MoveGuard, MathTableView.Delegate, MathEditable.EditListener, ConfigView.ConfigListener, YVarConfigView.OnChangeListener, DocumentPage.ContentClickListener {
    /**
     * Used with historyRunnable. onReset cancels the pending history update through this pair.
     */
    Handler handler;
    Runnable historyRunnable;

    /**
     * Inserts text from a tapped history cell at the active editor's caret. Taps from any other
     * table are ignored. Nothing is inserted when the chosen text is empty.
     */
    public void onCellTapped(Object sender, MathTableView.IndexPath position, MathTableView.MathCellRecord record) {
        if (sender != mainDisplay.historyTable) {
            return;
        }

        String result = "";
        boolean style = true;

        // A classic editor inserts the plain display text of any valued result, even a compound
        // one. Compound results are split into items only in the other drawing modes.
        if (mainDisplay.editor.getDrawingType() == GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic && record.Result != null && record.Result.getValue() != null) {
            result = record.Result.displayText;
            if (result == null) {
                result = record.Result.getValue().format();
            }
            style = true;
        } else if (record.Result != null && MCObject.isCompound(record.Result.getValue())) {
            View view = ((MathTableView) sender).cellViewAt(position.section, position.row);
            if (!(view instanceof MathTableView.MathTableCellView)) {
                style = true;
            } else {
                int selection = ((GMathView) ((MathTableView.MathTableCellView) view).findViewById(R.id.MathView)).getSelectionIndex();
                int x;
                // Each adjacent pair of itemOffsets bounds one item as a half-open range
                // [curStart, curEnd), so n offsets give n-1 items. Example: text "a = 1, b = 2"
                // with offsets [0, 7, 12] puts selection 3 in item 0, "a = 1, ".
                for (x = 0; x < record.Result.itemOffsets.size() - 1; x++) {
                    int curStart = (Integer) record.Result.itemOffsets.get(x);
                    int curEnd = (Integer) record.Result.itemOffsets.get(x + 1);
                    if (curStart <= selection && selection < curEnd) {
                        result = record.Result.text.substring(curStart, curEnd);
                        // A trailing separator is dropped. In the example, "a = 1, " becomes "a =
                        // 1", and the " = " split below then leaves "1".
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
                            // Skips the three characters of " = ", so only the value part is
                            // inserted.
                            result = result.substring(startIndex + 3);
                            // Styled insertion is used only when neither the record nor its
                            // DrawInfo uses the classic drawing type.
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

            // An entry with no result text falls back to the text the user typed.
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

        if (result != null && result.length() > 0) {
            // The caret position is read before inserting, so the caret ends up just past the
            // inserted text.
            int selection = activeEditor.getSelectionIndex();
            activeEditor.insertText(result, style, true);
            activeEditor.setSelection(selection + result.length(), 0);
            refreshLastAnswer(result);
        }
    }

    /**
     * Inserts the clicked text unstyled at the caret, then closes the document page through its
     * list's back button.
     */
    @Override
    public boolean onContentClick(Object sender, Object item, String text, HashMap info) {
        int selection = this.activeEditor.getSelectionIndex();
        this.activeEditor.insertText(text, false, true);
        this.activeEditor.setSelection(selection + text.length(), 0);
        this.refreshLastAnswer(text);
        if (sender instanceof  DocumentPage) {
            ((DocumentPage)sender).listView.backButton.performClick();
        }
        return false;
    }

    public void showDocumentPage(Object sender, Node node, View container) {
        if (this.documentPages == null) {
            this.documentPages = new HashMap<>();
        }

        // One DocumentPage is cached per sender and reused on later calls.
        documentPage = this.documentPages.get(sender);
        if (documentPage == null) {
            LayoutInflater inflater = LayoutInflater.from(e());
            if (VersionControl.coreType == VersionControl.CoreType.CoreInfinity) {
                documentPage = (DocumentPage) inflater.inflate(R.layout.document_page_inf, null);
            } else {
                documentPage = (DocumentPage) inflater.inflate(R.layout.document_page, null);
            }

            // The localizer is static and shared by all pages, so it is set only once.
            if (DocumentPage.localizer == null) {
                DocumentPage.localizer = new DocumentPage.StringLocalizer() {
                    @Override
                    public String localize(String key) {
                        return Language.translate(key);
                    }
                };
            }

            this.documentPages.put(sender, documentPage);

        }

        // Detaches the cached page from any other parent first. Android's addView throws if the
        // child still has a parent.
        if (documentPage.getParent() != null && documentPage.getParent() != container) {
            try {
                ViewGroup viewGroup = ((ViewGroup) documentPage.getParent());
                viewGroup.removeView(documentPage);
            } catch (Exception ignored) {
            }
        }

        // For a container that is not a ConstraintLayout, the page is left detached and not shown.
        if (!(container instanceof ConstraintLayout)) {
            return;
        }

        ConstraintLayout constraintLayoutView = (ConstraintLayout) container;
        // Adds the page only if it is not already in this container, so repeated calls never add
        // it twice.
        if (documentPage.getParent() != container) {
            constraintLayoutView.addView(documentPage);
            ConstraintLayout.a ps1 = new ConstraintLayout.a(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            ps1.d = constraintLayoutView.getId();
            ps1.g = constraintLayoutView.getId();
            ps1.h = constraintLayoutView.getId();
            ps1.k = constraintLayoutView.getId();
            documentPage.setLayoutParams(ps1);
        }

        // With no node or no properties, the page is shown as it is and its content is not
        // reloaded.
        if (node == null || node.getProperties() == null) {
            return;
        }

        // Any failure while loading leaves the page showing its previous content.
        try {
            String itemId = node.getName();
            String bucketId = (String) node.getProperties().get("Bucket");
            // A "Bucket" property means the content is loaded as a catalog entry keyed by bucket
            // and node name. Otherwise the node's own properties are the content.
            HashMap content = bucketId != null
                    ? CalculatorBaseFragment.CatalogLoader.loadCatalogEntry(bucketId, itemId, e())
                    : node.getProperties();

            this.documentPage.setSkinID(this.skinIndex);
            this.documentPage.load(content);
            this.documentPage.listener = this;
            if (sender instanceof NodeListView) {
                this.documentPage.listView = (NodeListView)sender;
            }
        } catch (Exception ignored) {
        }
    }

    public void showAlert(final String title, String message) {
        String locMessage = this.localize(message);
        // A short untranslated key (under 22 characters) is shown above its translation. Example:
        // "Syntax" becomes "Syntax\n" followed by the translation. Longer messages are replaced by
        // the translation.
        if (locMessage != null && message.length() < 22 && !locMessage.equals(message)) {
            message = String.format("%s\n%s", message, locMessage);
        } else {
            if (locMessage != null) {
                message = locMessage;
            }
        }

        if (e() == null) {
            return;
        }

        AlertDialog alertDialog;
        try {
            // Even skin indexes get the light dialog theme and odd ones the dark theme. If the
            // themed builder throws, the default theme is used.
            if (skinIndex % 2 == 0) {
                alertDialog = new AlertDialog.Builder(e(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                alertDialog = new AlertDialog.Builder(e(), android.R.style.Theme_Material_Dialog_Alert).create();
            }
        } catch (Exception ignored) {
            alertDialog = new AlertDialog.Builder(e()).create();
        }

        alertDialog.setTitle(this.localize(title));
        alertDialog.setMessage(message);

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // onAlertClosed is reported only when entryCount is 1.
                        if (callbacks != null && calculationCore.entryCount == 1) {
                            callbacks.onAlertClosed(null);
                        }
                    }
                });

        alertDialog.show();
    }

    /**
     * Dialogs must be built on the main thread, so calls from other threads are posted to the main
     * looper.
     */
    public void postAlert(final String a, final String b) {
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
    
    public void showUpgradeAlert(final String title, String message, final boolean isVideo) {
        String locTitle = this.localize(title);
        String locMessage = this.localize(message);

        // When the title has no translation, the dialog shows no title. An "UPGRADE To PRO
        // Version" line is put at the top of the message instead.
        if (locTitle.equals(title)) {
            // Untranslated title: show the upgrade line in the message instead.
            locMessage = this.localize("UPGRADE To PRO Version") + "\n" + locMessage;
            locTitle = null;
        }

        if (e() == null) {
            return;
        }

        AlertDialog alertDialog;
        try {
            if (skinIndex % 2 == 0) {
                alertDialog = new AlertDialog.Builder(e(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
            } else {
                alertDialog = new AlertDialog.Builder(e(), android.R.style.Theme_Material_Dialog_Alert).create();
            }
        } catch (Exception ignored) {
            alertDialog = new AlertDialog.Builder(e()).create();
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
                            callbacks.onAlertClosed(null);
                        }

                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(VersionControl.storeUrl));
                            // The first attempt is limited to the Play Store app. If it fails, the
                            // URL is opened with any handler, and a second failure is ignored.
                            intent.setPackage("com.android.vending");
                            g().startActivity(intent);
                        } catch (Exception ex) {
                            // Do another attempt.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(VersionControl.storeUrl));
                                e().startActivity(intent);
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
                            callbacks.onAlertClosed(null);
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
                                callbacks.onAlertClosed(null);
                            }
                            // The click runs on the main thread, so this Handler posts to the main
                            // looper. The interstitial is shown 350 ms after the dialog is
                            // dismissed.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AdManager.showInterstitial(g(), null);
                                }
                            }, 350);
                        }
                    });
        }

        alertDialog.show();
    }

    public void postUpgradeAlert(final String a, final String b) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The video offer is added only on the main thread and only while videosWatchedToday
            // is below maxDailyVideos. Calls from other threads always show the alert without it.
            if (VersionControl.videosWatchedToday >= VersionControl.maxDailyVideos) {
                this.showUpgradeAlert(a, b, false);
            } else {
                // Locale.US keeps the numbers in ASCII digits. Example: with unlockMinutes 30, 1
                // video watched and a maximum of 3, the lines read "...for 30 minutes!" and "1/3
                // Daily Video(s)".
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
     * Turns an error object of one of four types into an error code. Any other type is logged and
     * keeps the TI_SUCCESS value.
     */
    public void showError(Object sender, Object error) {
        int value = CUtility.ErrorCondition.TI_SUCCESS.getValue();

        if (error instanceof Number) {
            value = ((Number) error).intValue();
        } else if (error instanceof CObject.Evaluation) {
            CObject.Evaluation obj = (CObject.Evaluation) error;
            if (obj.error != null) {
                value = obj.error.getValue();
            }
        } else if (error instanceof MCObject) {
            value = ((MCObject) error).Status;
        } else if (error instanceof CObject.Expression) {
            CObject.Expression obj = (CObject.Expression) error;
            if (obj.getResult() != null && obj.getResult().error != null) {
                value = obj.getResult().error.getValue();
            }
        } else {
            this.log("*Calculator Show Error With Object %@ From Sender %@ Class MISMATCHED", new Object[] { error, sender });
        }

        String errorMessage = TokenEvaluator.errorToString(CUtility.ErrorCondition.fromValue(value));
        // A version error opens the upgrade alert only when upgrades are enabled. Otherwise it is
        // shown as a plain error.
        if (VersionControl.upgradeEnabled == true && value == CUtility.ErrorCondition.TI_ERROR_VERSION.getValue()) {
            this.postUpgradeAlert("UPGRADE", errorMessage);
        } else {
            this.postAlert("ERROR", errorMessage);
        }
    }

    public void showProgress() {
        if (mainDisplay.progressView == null) {
            return;
        }
        mainDisplay.progressView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        // Cancels the pending delayedRunnable before hiding, so it cannot run after the progress
        // view is hidden.
        if (mainHandler != null && delayedRunnable != null) {
            mainHandler.removeCallbacks(delayedRunnable);
        }

        if (mainDisplay.progressView == null) {
            return;
        }
        mainDisplay.progressView.setVisibility(View.INVISIBLE);
    }

    public void showConfigView(Object parameters) {
        // An "Offset Config" view is never stored in this.configView. Only the standard view is
        // cached and referenced by calculatorView.
        boolean offsetMode = parameters instanceof String && parameters.equals("Offset Config");

        // The offset config view is inflated anew each time; the standard one only once.
        ConfigView configView = this.configView;
        if (this.configView == null || offsetMode) {
            LayoutInflater inflater = LayoutInflater.from(e());
            if (offsetMode) {
                configView = (ConfigView) inflater.inflate(R.layout.scroffset_config_view, null);
            } else {
                if (VersionControl.coreType == VersionControl.CoreType.CoreTi84) {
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
            if (VersionControl.coreType == VersionControl.CoreType.CoreInfinity) {
                this.styleHeader(this.configView, this.skinIndex);
            }

            configView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Records entryCount when the view opens. onConfigClosed compares against it to decide
        // whether to ask for a restart.
        this.stateCode = this.calculationCore.entryCount;

        if (configView != null) {
            // A view with no parent is added. One already in calculatorView is only brought to the
            // front.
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
        configView.coreRef = new WeakReference<>(calculationCore);

        configView.reload();

        // "Format" jumps to the format section. Otherwise the scroll is reset to the top only when
        // needsScrollReset is set.
        if (parameters instanceof String && parameters.equals("Format")) {
            configView.showFormat();

        }  else if (configView.needsScrollReset) {
            configView.needsScrollReset = false;
            configView.scrollView.scrollTo(configView.scrollView.getScrollX(), 0);
        }
    }

    @Override
    public void onConfigClosed(ConfigView theConfig) {
        // Update the display mode with the change.
        if (!calculationCore.autoSave && edgeText != null) {
            edgeText.setVisibility(View.GONE);
        }

        // When the editor's drawing type no longer matches expMode, the editor is switched and its
        // current text is cleared.
        if ((calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpMATHPRINT) && (mainDisplay.editor.getDrawingType() != GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint) ||
            (calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpCLASSIC) && (mainDisplay.editor.getDrawingType() != GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic)) {
            if (calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpMATHPRINT) {
                mainDisplay.editor.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint);
            } else {
                mainDisplay.editor.setDisplayMode(GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic);
            }

            mainDisplay.editor.setText("");
            mainDisplay.editor.setSelection(0, 0);
            mainDisplay.editor.refresh();
            mainDisplay.editor.setCaretVisible(true);
        }

        // The Y-var view is rebuilt only when it is visible (alpha above 0.2 and attached) and the
        // function mode or expression mode has changed.
        if (yVarView != null && yVarView.getAlpha() > 0.2 && yVarView.getVisibility() == View.VISIBLE && yVarView.getParent() != null &&
            // Switch from one function type to another.
            ((yVarView.fxModeIndex != (calculationCore.fxMode.ordinal())) ||
            // Or a change of the expression display mode.
            (calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpMATHPRINT) && (yVarView.getDrawingType() != GMathStringFoundation.GMathDrawingType.GMathDrawing_MathPrint) ||
            (calculationCore.expMode == CalculationCoreBase.CoreExpMode.CoreExpCLASSIC) && (yVarView.getDrawingType() != GMathStringFoundation.GMathDrawingType.GMathDrawing_Classic))) {
            popView();
            popAuxView();
            yVarView.setVisibility(View.INVISIBLE);
            showYVarView();
        }

        if (tableEditorThree != null && (tableEditorThree.getVisibility() == View.VISIBLE) && (tableEditorThree.getParent() != null)) {
            showWindowEditor();
        }

        if (mainTableView != null && (mainTableView.getVisibility() == View.VISIBLE) && (mainTableView.getParent() != null) && (mainTableView.fxModeIndex != calculationCore.fxMode.ordinal())) {
            showGraphView();
        }

        // A changed defaultIndex compared with the current skin requires a restart.
        boolean needsRestart = (calculationCore.defaultIndex != skinIndex);

        // Only a toast is shown here. A changed entryCount does not set needsRestart.
        if (calculationCore.entryCount != stateCode && e() != null) {
            try {
                Toast.makeText(e(), "Please Restart the App!", Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        }

        // When maxDigits differs from the current language index, it is applied as the language
        // index, saved, and a restart follows.
        if (calculationCore.maxDigits != Language.getLanguageIndex()) {
            Language.selectLanguage(calculationCore.maxDigits);
            this.saveAppPrefs();

            if (this.callbacks != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CalculatorFragment.this.callbacks.onLanguageChanged(null);
                    }
                }, 100);
            }
            needsRestart = true;

        }

        // The config view is removed and state saved before the restart is posted 100 ms later.
        if (needsRestart) {
            ViewUtils.removeFromParent(this.configView);

            this.saveAndCleanUp();
            if (this.callbacks != null) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CalculatorFragment.this.callbacks.restart(null);
                    }
                }, 100);
            }
        }

        // Angle labels are refreshed only when no restart is pending.
        if (!needsRestart) {
            this.updateAngleLabels();
        }
    }

    @Override
    public void onReset(Object parameters) {
        ViewUtils.removeFromParent(this.configView);

        TokenEvaluator evaluator = new TokenEvaluator();
        evaluator.appContext = e();
        evaluator.loadHistory(calculationCore.getHistory());

        // Remove the variables named by the last entries.
        for (int i = calculationCore.getHistory().size() - calculationCore.rightMargin; i < calculationCore.getHistory().size(); i++) {
            HashMap entry = (HashMap) calculationCore.getHistory().get(i);
            if (entry instanceof HashMap) {
                String entryName = (String) entry.get("Name");
                if (entryName != null) {
                    calculationCore.removeVariable(entryName);
                }
            }
        }

        // The evaluator is saved after the variables are removed, so the removals are persisted.
        evaluator.save(e());
        evaluator.savePreferences(e());

        // Cancels a pending history update so it cannot refill the table after it is cleared.
        if (this.handler != null && this.historyRunnable != null) {
            this.handler.removeCallbacks(this.historyRunnable);
        }

        mainDisplay.historyTable.clearCells();
        this.updateHistoryDisplay();
        if (callbacks != null) {
            // The restart is posted 150 ms later, after the table has been cleared and refreshed.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    CalculatorFragment.this.callbacks.restart(null);
                }
            }, 150);
        }

    }

    @Override
    public void onBack(Object parameters) {
        this.ak();
    }

    @Override
    public void onWatchVideo(Object parameters) {
        AdManager.showInterstitial(g(), parameters);
    }

    public void selectFirstCell(final MathTableView tableView) {
        tableView.selectCell(new MathTableView.IndexPath(0, 0), true);
    }

    public void selectSecondCell(final MathTableView tableView) {
        tableView.selectCell(new MathTableView.IndexPath(0, 1), true);
    }

    public void updateVariables(MathTableView tableView, Object tableInfo) {
        if (tableView == null) {
            return;
        }

        int numRecords = tableView.rowCount();
        // Rows of tableEditorOne are never evaluated here.
        if (tableEditorOne != null && (tableView == tableEditorOne.tableView)) {
            return;
        }

        MutableInt errorState = new MutableInt(CUtility.ErrorCondition.TI_SUCCESS.getValue());
        for (int i = 0; i < numRecords; i++) {
            MathTableView.MathCellRecord row = tableView.recordAt(i);

            // Update Associated Data.
            if (row.ID instanceof HashMap) {
                String varName = (String) (((HashMap) row.ID).get("VarName"));

                // Evaluate Var.
                if (varName != null) {
                    // The error state is reset for each row, so an earlier error does not block
                    // later rows.
                    errorState.value = CUtility.ErrorCondition.TI_SUCCESS.getValue();
                    CObject.Evaluation result = this.calculate(row.MathString, errorState, false);
                    if (errorState.value == CUtility.ErrorCondition.TI_SUCCESS.getValue()) {
                        CObject.Variable newVar = calculationCore.getVariable(varName);

                        // A variable with a locked type only takes a value of the same type.
                        if ((result.getValue() == null) || (newVar == null) || (!newVar.typeLocked) || MCObject.sameType(result.getValue(), newVar.getValue())) {
                            if (newVar != null) {
                                newVar.setValue(result.getValue());
                            }
                        }
                    }
                } else {
                    String fxName = (String) (((HashMap) row.ID).get("FxName"));
                    Object propValue = ((HashMap) row.ID).get("GeoProperty");
                    // Rows with a GeoProperty are skipped. Rows with neither a VarName nor an
                    // FxName are only logged.
                    if (propValue == null) {
                        if (fxName == null) {
                            this.log("Calculator Update YVar/Var No NAME ???", new Object[0]);
                        } else {
                            calculationCore.defineFunction(row.MathString.getText(), fxName, null);
                        }
                    }
                }
            }
        }
    }

    public void showStatPlotView() {
        // The view is created once and keeps the skin it was created with. Colors and properties
        // are reloaded on every call.
        if (statPlotView == null) {
            statPlotView = (STATPlotView) LayoutInflater.from(e()).inflate(R.layout.stat_plot_view, null);
            statPlotView.setSkinID(skinIndex % 2);
        }

        ArrayList<HashMap> properties = this.loadSTATPlotProperties();
        ArrayList<Integer> colors = new ArrayList<>(20);
        GraphingView.RenderingView.loadStdColors(colors, skinIndex % 2);

        statPlotView.setStdColors(colors);
        statPlotView.setProperties(properties);

        if (statPlotView != null) {
            // Detached first so that adding it to the overlay never finds an existing parent.
            ViewUtils.removeFromParent(statPlotView);
            calculatorView.overlayLayout.addView(statPlotView);
        }
    }

    public void markProRecord(MathTableView.MathCellRecord record, String title, boolean showUpgradeTitle) {
        if (!VersionControl.upgradeEnabled) {
            return;
        }
        // These three titles are never marked, even with upgrades enabled.
        if (title.equals("Y₁") || title.equals("Y₂") || title.equals("ηMin")) {
            return;
        }
        if (record.Header == null) {
            record.Header = "";
        }
        // Each call appends another "[PRO+]" tag. The record becomes read-only.
        record.Header = record.Header + "[PRO+]";
        record.Editable = false;
        if (showUpgradeTitle) {
            // The tap area of the header grows by the drawn width of the added tag.
            record.HeaderTapWidth += this.yVarView.tableView.style.metrics.textWidth("[PRO+]", this.yVarView.tableView.style.metrics.headerFont);
        }
    }
}
